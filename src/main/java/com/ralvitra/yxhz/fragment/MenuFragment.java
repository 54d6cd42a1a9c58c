/*
 * Builds the sliding menu: a user area with an avatar and a register button, plus entries for
 * account, downloads, messages and about. On creation it sets up the User singleton, finds and
 * wires the views, then shows the username if the user is signed in. Taps open the matching
 * activity. The login and account screens are started for a result, and onActivityResult uses
 * request codes 1 and 100 to refresh or reset the name and avatar.
 */
package com.ralvitra.yxhz.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.AboutGameBoxActivity;
import com.ralvitra.yxhz.activity.AccountSafeActivity;
import com.ralvitra.yxhz.activity.DownloadManagerActivity;
import com.ralvitra.yxhz.activity.LoginActivity;
import com.ralvitra.yxhz.activity.MessageActivity;
import com.ralvitra.yxhz.data.User;
import com.ralvitra.yxhz.network.image.ImageCacheManager;
import com.ralvitra.yxhz.view.NetworkCircleImageView;

public class MenuFragment extends Fragment implements View.OnClickListener {
	private View rootView;

	private LinearLayout userLayout;

	private LinearLayout accountLayout;
	private LinearLayout downloadLayout;
	private LinearLayout messageLayout;
	private LinearLayout aboutLayout;

	private Button registerButton;
	private User user;
	private NetworkCircleImageView avator;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
		// User.init runs before getInstance, so the singleton is set up with the activity before
		// it is used.
		User.init(getActivity());
		user = User.getInstance();

		findViews();
		setListeners();
		changeLoginStyle();

		return rootView;
	}

	private void setListeners() {
		userLayout.setOnClickListener(this);

		accountLayout.setOnClickListener(this);
		downloadLayout.setOnClickListener(this);
		messageLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);

		registerButton.setOnClickListener(this);
	}

	private void findViews() {
		userLayout = (LinearLayout) rootView.findViewById(R.id.container_user);

		accountLayout = (LinearLayout) rootView.findViewById(R.id.button_menu_account);
		downloadLayout = (LinearLayout) rootView.findViewById(R.id.button_menu_download);
		messageLayout = (LinearLayout) rootView.findViewById(R.id.button_menu_message);
		aboutLayout = (LinearLayout) rootView.findViewById(R.id.button_menu_about);
		registerButton = (Button) rootView.findViewById(R.id.button_menu_user_register);
		avator = (NetworkCircleImageView) rootView.findViewById(R.id.avator);
		// The bundled avatar drawable covers both the loading state and a failed image load.
		avator.setDefaultImageResId(R.drawable.avatar);
		avator.setErrorImageResId(R.drawable.avatar);
		// Signed-in users get their photo URL; signed-out users get no photo address.
		if (User.getInstance().isLogin()) {
			avator.setImageUrl(user.getPhotoUrl(),  ImageCacheManager.getInstance().getImageLoader());
		} else {
			avator.setImageUrl("",  ImageCacheManager.getInstance().getImageLoader());
		}
	}

	@Override
	public void onClick(View v) {
		// userLayout has no case of its own, so its taps reach default and do nothing.
		switch (v.getId()) {
			case R.id.button_menu_user_register:
				if (!user.isLogin()) {
					// Request code 1 is matched in onActivityResult; tapping the button while
					// signed in does nothing.
					startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
				}
				break;

			case R.id.button_menu_account:
				if (user.isLogin()) {
					// Request code 100 pairs with the result AccountSafeActivity.LOGIN in
					// onActivityResult, which resets the button text.
					startActivityForResult(new Intent(getActivity(), AccountSafeActivity.class), 100);
				} else {
					Toast.makeText(getActivity(), "请先登录！", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.button_menu_message:
				startActivity(new Intent(getActivity(), MessageActivity.class));
				break;
			case R.id.button_menu_download:
				startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
				break;
			case R.id.button_menu_about:
				startActivity(new Intent(getActivity(), AboutGameBoxActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Only sets the username; the switch back to the sign-in text happens in onActivityResult
	 * after leaving the account screen.
	 */
	private void changeLoginStyle() {
		if (user.isLogin()) {
			registerButton.setText(user.getUsername());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 100: account screen, signed out
		if (requestCode == 100) {
			if (resultCode == AccountSafeActivity.LOGIN) {
				registerButton.setText("请登录");
				avator.setImageUrl("", ImageCacheManager.getInstance().getImageLoader());
			}

		} else if (requestCode == 1) {
			// Only result code 1 refreshes the name and photo; a cancelled login returns 0 and
			// leaves the menu as it was.
			if (resultCode == 1) {
				changeLoginStyle();
				avator.setImageUrl(user.getPhotoUrl(), ImageCacheManager.getInstance().getImageLoader());
			}
		}
	}
}
