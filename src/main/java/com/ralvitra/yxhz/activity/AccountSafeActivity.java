/*
 * Shows and edits the logged-in user's profile. On create it fetches the profile by phone number
 * and fills the name, ID, email, gender and photo views; the finish icon sends the edited values
 * back as a GET request. Tapping the photo offers gallery or camera, and either result goes
 * through the system crop activity. The cropped bitmap is shown, stored on the User and posted on
 * a background thread whose reply comes back through the handler. One ProgressDialog created in
 * onCreate is reused by the load, save and upload steps, retitled each time.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.User;
import com.ralvitra.yxhz.http.HttpHelper;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.network.image.ImageCacheManager;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.TextUtil;
import com.ralvitra.yxhz.util.Tools;
import com.ralvitra.yxhz.view.NetworkCircleImageView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSafeActivity extends Activity {
	private static final String TAG = "AccountSafeActivity";
	/**
	 * Query templates filled by String.format: each %s is replaced in argument order, and in both
	 * templates the last slot takes the sign.
	 */
	private String showUserInfoUrl = "http://www.gamebox.example/api/editinforation.php?action=a&phone=%s&sign=%s";
	private String changeUserInfoUrl = "http://www.gamebox.example/api/editinforation.php?action=c&userid=%s&phone=%s&sex=%s&cardid=%s&realname=%s&mail=%s&sign=%s";
	/**
	 * The upload goes to the bare endpoint; action, phone, face and sign travel in the POST body
	 * instead of the query.
	 */
	private String upLoadFaceUrl = "http://www.gamebox.example/api/editinforation.php";

	private ImageView finish;
	private View back;

	private RequestQueue mQueue;
	private User mUser;
	private EditText userNameEditText, idEditText, emailEditText;
	private RadioGroup genderGroup;
	private RadioButton maleRadioButton, femaleRadioButton;
	private NetworkCircleImageView userPhotoCircleImageView;
	private Button exitLoad, modifyPsw;
	private ProgressDialog dialog;
	private Context mContext;

	/**
	 * Gender text for changeInfo; the radio listener writes a Unicode form here, but changeInfo
	 * overwrites it from the radio state before use.
	 */
	private String sex;

	/**
	 * Result codes for the caller; LOGIN is the one set when the user logs out.
	 */
	public static final int UNLOGIN = 404;
	public static final int LOGIN = 100;
	/**
	 * Request codes that tell onActivityResult which step returned: camera capture, gallery pick
	 * or crop.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Set only when a camera result arrives, and deleted after the crop result is handled.
	 */
	private File tempFile;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	private Bitmap userBitmap;
	/**
	 * Handler message kinds: MSG_SUC carries the parsed upload reply in obj, and MSG_FL means the
	 * reply was not JSON.
	 */
	private static final int MSG_SUC = 999;
	private static final int MSG_FL = 888;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_safe_layout);

		// The application context is handed to the request and user singletons and used for every
		// toast.
		mContext = getApplicationContext();
		RequestManager.init(mContext);
		mQueue = RequestManager.getRequestQueue();
		User.init(mContext);
		mUser = User.getInstance();
		findViews();
		setClicks();
		getInfo();

		// Created after the request is queued; Volley delivers responses on the main thread after
		// onCreate returns, so the field is set before any callback dismisses it.
		dialog = ProgressDialog.show(AccountSafeActivity.this, "加载个人信息",
				"正在加载...");
		dialog.show();

	}

	private void findViews() {

		userNameEditText = (EditText) findViewById(R.id.acti_information_edittext_username);
		idEditText = (EditText) findViewById(R.id.acti_information_edittext_id_number);
		emailEditText = (EditText) findViewById(R.id.acti_information_edittext_email);

		genderGroup = (RadioGroup) findViewById(R.id.acti_information_radioGroup_gender);
		maleRadioButton = (RadioButton) findViewById(R.id.acti_information_radioButton_male);
		femaleRadioButton = (RadioButton) findViewById(R.id.acti_information_radioButton_female);

		userPhotoCircleImageView = (NetworkCircleImageView) this
				.findViewById(R.id.acti_information_user_photo);

		back = findViewById(R.id.acti_information_back_btn);
		finish = (ImageView) findViewById(R.id.acti_information_finish_btn);

		exitLoad = (Button) findViewById(R.id.exit_load);

		modifyPsw = (Button) findViewById(R.id.button_modifyPassword);// 修改密码按钮，跳转修改密码界面
		modifyPsw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(AccountSafeActivity.this,
						ChangePwdActivity.class));

			}
		});

	}

	private void getInfo() {
		// The sign is built from action letter "a" and the phone, the same values sent in the
		// query.
		String sign = Tools.getMD5String("a", mUser.getPhone());
		String url = String.format(showUserInfoUrl, mUser.getPhone(), sign);

		android.util.Log.e("123", "get-----" + url);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// optInt yields 0 when status is missing, so such a reply takes the
						// success branch.
						int status = response.optInt("status");
						Log.e("123", status + "-----");
						if (status == 0) {
							dialog.dismiss();
							String userid = response.optString("userid");
							String face = response.optString("face");
							String phone = response.optString("phone");
							String sex = response.optString("sex");
							String cardid = response.optString("cardid");
							// realname arrives URL-encoded and is decoded here; changeInfo encodes
							// it again on the way out.
							String realname = Tools.urlDecode(response
									.optString("realname"));
							String mail = response.optString("mail");
							android.util.Log.e("123", "face-----" + face);
							User.getInstance().setPhotoUrl(face);
							userPhotoCircleImageView.setImageUrl(face,
									ImageCacheManager.getInstance()
											.getImageLoader());
							idEditText.setText(cardid);
							userNameEditText.setText(realname);
							emailEditText.setText(mail);
							// Only an exact "男" or "女" checks a button; any other value leaves
							// gender as the layout set it.
							if (sex.equals("男")) {
								maleRadioButton.setChecked(true);
							} else if (sex.equals("女")) {
								femaleRadioButton.setChecked(true);
							}
						} else {
							dialog.dismiss();
							Log.i(TAG, response.optString("info"));
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors only close the dialog; no message is shown.
						dialog.dismiss();
					}
				});
		// 将请求加入全局的请求队列
		mQueue.add(mJsonObjectRequest);

	}

	private void changeInfo() {
		dialog.setTitle("提交信息");
		dialog.setMessage("正在提交...");
		dialog.show();

		// Anything other than male being checked, including nothing checked, is sent as "女".
		sex = maleRadioButton.isChecked() ? "男" : "女";
		String cardid = idEditText.getText().toString();
		String realname = Tools.urlEncode(userNameEditText.getText().toString());
		String mail = emailEditText.getText().toString();

		// The sign covers the raw values (realname unencoded, sex before encoding) in the order
		// cardid, mail, phone, realname, sex, userid, while the URL carries the encoded forms.
		String sign = Tools.getMD5String("c", cardid, mail, mUser.getPhone(),
				userNameEditText.getText().toString(), sex, mUser.getUserId());
		// Encoding happens after signing, so the sign above saw the plain text.
		sex = Tools.urlEncode(sex);
		String url = String.format(changeUserInfoUrl, mUser.getUserId(),
				mUser.getPhone(), sex, Tools.urlEncode(cardid), realname, Tools.urlEncode(mail), sign);
		Log.i("updateInfo", url);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Status is compared as the string "0" here; a missing status gives "" and
						// counts as failure.
						String status = response.optString("status");
						String info = response.optString("info");
						dialog.dismiss();
						if (status.equals("0")) {
							// The reply may carry a new photo URL in src, and it replaces the
							// stored one only when non-empty.
							if (!TextUtil.isEmpty(response.optString("src"))) {
								User.getInstance().setPhotoUrl(
										response.optString("src"));
							}
							Tools.showToast(mContext, "提交成功！");
						} else {
							Tools.showToast(mContext, "提交失败！" + info);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						Tools.showToast(mContext, "提交失败！");
					}
				});
		// 将请求加入全局的请求队列
		mQueue.add(mJsonObjectRequest);

	}

	private void upLoadFace() {
		dialog.setTitle("上传头像");
		dialog.setMessage("正在上传...");
		dialog.show();
		// The bitmap is turned into text by Tools.bitmaptoString; the phone field is filled from
		// getUsername.
		String faceString = Tools.bitmaptoString(userBitmap);
		String phone = mUser.getUsername();
		String sign = Tools.getMD5String("b", phone);
		// The form body holds phone, action=b, face and sign, in that order, joined by &.
		final String param = new StringBuffer().append("phone=").append(phone)
				.append("&action=b").append("&face=").append(faceString)
				.append("&sign=").append(sign).toString();

		// sendPost blocks, so it runs on AsyncTask's executor; the result is handed to the handler
		// so the User update and toasts happen on the UI thread.
		AsyncTask.execute(new Runnable() {

			@Override
			public void run() {

				String json = HttpHelper.sendPost(upLoadFaceUrl, param);
				dialog.dismiss();
				Message msg = new Message();
				try {
					// A reply that fails to parse raises JSONException and becomes MSG_FL; a
					// parsed reply goes out as MSG_SUC.
					JSONObject result = new JSONObject(json);
					msg.obj = result;
					msg.what = MSG_SUC;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					msg.what = MSG_FL;
					handler.sendMessage(msg);
				}

			}
		});
	}

	private void setClicks() {

		exitLoad.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(AccountSafeActivity.this)
						.setTitle("退出登录").setMessage("是否退出登录?")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Logout clears the login flag, returns LOGIN to the caller and
								// closes the screen.
								mUser.setLogin(false);
								setResult(LOGIN);
								finish();
							}
						}).setNegativeButton("否", null).create().show();
			}
		});
		genderGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Any checked id other than the male button counts as female.
						if (checkedId == R.id.acti_information_radioButton_male) {
							sex = Tools.toUnicode("男");
						} else {
							sex = Tools.toUnicode("女");
						}
					}
				});
		userPhotoCircleImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The positive button opens the gallery and the negative one the camera.
				Dialog alertDialog = new AlertDialog.Builder(
						AccountSafeActivity.this)
						.setTitle("从本地获得头像")
						.setMessage("选择获取图片方式")
						.setPositiveButton("相册",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										gallery();
									}
								})
						.setNegativeButton("相机",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										camera();
									}
								}).create();
				alertDialog.show();

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The finish icon submits the form rather than closing the screen.
		finish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 提交信息
				changeInfo();

			}
		});
	}

	/**
	 * 从相册获得
	 */
	public void gallery() {
		// 激活系统图库，选择一张图片
		Intent intent = new Intent(Intent.ACTION_PICK);
		// Picks any image type; the result comes back under PHOTO_REQUEST_GALLERY.
		intent.setType("image/*");
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_GALLERY
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 从相机获取
	 */
	public void camera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 判断存储卡是否可用，存储照片文件
		if (hasSdcard()) {
			// When external storage is mounted, the camera writes the full image to temp_photo.jpg
			// in the storage root; otherwise no output file is given.
			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
		}

		startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// This branch ignores resultCode and crops whenever data is non-null.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				// 得到图片的Uri
				Uri uri = data.getData();
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA && resultCode == RESULT_OK) {
			// Storage is checked again because the camera's file only exists when it was mounted
			// at capture time.
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(Uri.fromFile(tempFile));
			} else {
				Toast.makeText(AccountSafeActivity.this, "未找到存储卡，无法存储照片！",
						Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// The crop returns its bitmap inline under "data"; if data is null, the exception
				// is caught below and only printed.
				userBitmap = data.getParcelableExtra("data");
				// 上传头像
				upLoadFace();

				userPhotoCircleImageView.setImageBitmap(userBitmap);
				// Only the camera path sets tempFile, so crops that start from the gallery delete
				// nothing.
				if (tempFile != null) {
					tempFile.delete();
				}
				mUser.setUserPhotoBitmap(userBitmap);

			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		// The super call runs for every request code, including ones not handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 截取图片
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// // aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private boolean hasSdcard() {
		// True only when the state equals MEDIA_MOUNTED; a read-only or missing card gives false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Built during construction on the main thread, so handleMessage runs on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == MSG_SUC) {
				JSONObject result = (JSONObject) msg.obj;
				String status = result.optString("status");
				String info = result.optString("info");
				Log.e("123", "face---info-------" + info);
				// On status "0" the face URL from the reply becomes the stored photo URL.
				if (status.equals("0")) {
					User.getInstance().setPhotoUrl(result.optString("face"));
					Tools.showToast(mContext, "上传成功！");
				} else {
					Tools.showToast(mContext, "上传失败！");
				}
			} else if (msg.what == MSG_FL) {
				Tools.showToast(mContext, "上传失败！");
			}
			super.handleMessage(msg);
		};
	};
}
