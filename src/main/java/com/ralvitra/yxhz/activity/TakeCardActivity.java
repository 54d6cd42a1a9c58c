/*
 * Shows one game's details and lets the user claim a card for a chosen server. onCreate reads the
 * game id, name and photo from the intent, binds the views and calls initGameInfo, which loads the
 * intro and server list, preselects the first server and chains into getCardData for that server's
 * cards. One popup list serves both spinners, and popupListChoosed tells its item handler whether
 * a server or a card was picked. Click handlers are attached by setClicks only after a response
 * with status "0"; takeCard then sends the phone, game, card and server ids with a signature and
 * shows the result in a toast.
 */
package com.ralvitra.yxhz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.adapter.TakeCardAdapter;
import com.ralvitra.yxhz.data.TakeCardData;
import com.ralvitra.yxhz.data.User;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.network.image.ImageCacheManager;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.TextUtil;
import com.ralvitra.yxhz.util.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TakeCardActivity extends Activity{
	private TextView returnTextView;
	private TextView cardIntroTextView;
	private RelativeLayout serverSpinnerLayout;
	private RelativeLayout cardSpinnerLayout;
	private Button takeCardButton;
	private TextView serverTextView;
	private TextView cardTextView;
	private ListView dataListView;
	private PopupWindow popupWindow;
	/**
	 * Cards for the current server, also the backing list of mAdapter; built in the same loop as
	 * cardNameList, so a popup position indexes both alike.
	 */
	private List<TakeCardData> mDatas = new ArrayList<>();
	/**
	 * 0 while the popup shows server names, 1 while it shows card names; read by the popup's item
	 * click listener.
	 */
	private int popupListChoosed = 0;
	private String TAG = TakeCardActivity.class.getSimpleName();
	private List<TakeCardData> datas = new ArrayList<>();
	private User user;
	private TakeCardAdapter mAdapter;
	/**
	 * Parallel to serverIdList: both are filled from the same serverlist entries, so index i names
	 * the server whose id is serverIdList[i]; null until initGameInfo succeeds.
	 */
	private String[] serverNameList;
	private String gameId;
	private String[] serverIdList;
	/**
	 * Null until the first server is preselected or picked; the card spinner uses null to ask for
	 * a server first.
	 */
	private String serverIdChoosed;
	private String cardIdChoosed;
	private String[] cardNameList;
	/**
	 * Templates filled by String.format in the order of their %s slots, with the sign value always
	 * last.
	 */
	private String gameInfoUrl = "http://www.cardapi.example/api/gamecard.php?action=a&gameid=%s&sign=%s";
	private String cardInfoUrlString = "http://www.cardapi.example/api/gamecard.php?action=b&gameid=%s&serverid=%s&sign=%s";
	private String takeCardUrl = "http://www.cardapi.example/api/gamecard.php?action=c&phone=%s&gameid=%s&typeid=%s&serverid=%s&sign=%s";
	private String gameName;
	private String gamePhoto;
	private TextView gameIntroTextView;
	private NetworkImageView gamePhotoImageView;
	private TextView gameNameTextView;
	private RequestQueue mRequestQueue;
	private ListView takeCardList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_card);
		mRequestQueue = RequestManager.getRequestQueue();
		RequestManager.init(this);
		// The adapter wraps mDatas itself, so getCardData clearing and refilling that list and
		// then calling notifyDataSetChanged is what refreshes takeCardList.
		mAdapter = new TakeCardAdapter(this, mDatas);
		User.init(this);
		user = User.getInstance();
		Intent intent = getIntent();
		gameId = intent.getStringExtra("gameId");
		gameName = intent.getStringExtra("gameName");
		gamePhoto = intent.getStringExtra("gamePhoto");
		// Must come after the intent extras are read, because findView writes gameName and
		// gamePhoto into the views.
		findView();
		takeCardList.setAdapter(mAdapter);
		// Starts the request chain: game info, then cards for the first server.
		initGameInfo();
		returnTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void findView(){
		gamePhotoImageView = (NetworkImageView) findViewById(R.id.take_card_game_photo);
		gameIntroTextView = (TextView) findViewById(R.id.take_card_game_intro);
		gameNameTextView = (TextView) findViewById(R.id.take_card_game_name);
		returnTextView = (TextView) findViewById(R.id.take_card_textView_back);
		cardIntroTextView = (TextView) findViewById(R.id.take_card_card_intro);
		serverSpinnerLayout = (RelativeLayout) findViewById(R.id.take_card_spinner_server);
		cardSpinnerLayout = (RelativeLayout) findViewById(R.id.take_card_spinner_card);
		takeCardButton = (Button) findViewById(R.id.take_card_take_card_btn);
		takeCardList = (ListView) findViewById(R.id.take_card_listview);
		serverTextView = (TextView) findViewById(R.id.take_card_spinner_server_tv);
		cardTextView = (TextView) findViewById(R.id.take_card_spinner_card_tv);
		View view = LayoutInflater.from(this).inflate(R.layout.popup_take_card, null);
		// A non-null background together with outside-touchable and focusable lets a tap outside
		// the popup close it.
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		dataListView = (ListView) view.findViewById(R.id.popup_take_card_lv);
		cardSpinnerLayout.setClickable(false);
		gameNameTextView.setText(gameName);
		gamePhotoImageView.setDefaultImageResId(R.drawable.img_default);
		gamePhotoImageView.setErrorImageResId(R.drawable.img_error);
		// While loading, the view shows img_default, and it shows img_error if the load fails.
		gamePhotoImageView.setImageUrl(gamePhoto, ImageCacheManager
				.getInstance().getImageLoader());
		
		
	}
	/**
	 * Wires both spinners, the shared popup list, the claim button and the popup's touch
	 * dismissal; called from each successful info or card response.
	 */
	private void setClicks(){
		serverSpinnerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.showAsDropDown(v);
					// Switch the popup to server mode and load the server names into it.
					popupListChoosed = 0;
					dataListView.setAdapter(new ArrayAdapter<String>(TakeCardActivity.this, 
							android.R.layout.simple_list_item_1, serverNameList));
			}
		});
		cardSpinnerLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Order matters: a chosen server with no card list yet gives the "no cards" toast,
				// and only then is a missing server reported. An empty card list is a zero-length
				// array, not null, so it passes to the popup.
				if(serverIdChoosed != null && cardNameList == null){
					Tools.showToast(TakeCardActivity.this, "抱歉，暂时没有卡");
					return;
				}
				if(serverIdChoosed == null){
					Tools.showToast(TakeCardActivity.this, "请先选择服务器");
					return;
				}else {
					dataListView.setAdapter(new ArrayAdapter<String>(TakeCardActivity.this, 
							android.R.layout.simple_list_item_1, cardNameList));
					popupListChoosed = 1;
					popupWindow.showAsDropDown(v);
				}
				
			}
		});
		dataListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Server mode: position indexes both server arrays, and choosing a server reloads
				// its cards, which also resets the chosen card.
				if(popupListChoosed == 0){
					serverIdChoosed = serverIdList[position];
					serverTextView.setText(serverNameList[position]);
					getCardData();
				}else {
					// Card mode: position indexes mDatas, which lines up with cardNameList because
					// both are built in one loop.
					cardIdChoosed = mDatas.get(position).getCardId();
					cardTextView.setText(cardNameList[position]);
				}
				
				popupWindow.dismiss();
				Log.e(TAG, "item");
			}
		});
		takeCardButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The card is checked before the server, so with neither chosen the card toast is
				// the one shown.
				if(TextUtil.isEmpty(cardIdChoosed)){
					Tools.showToast(TakeCardActivity.this, "请先选择卡片");
					return;
				}else if(TextUtil.isEmpty(serverIdChoosed)){
					Tools.showToast(TakeCardActivity.this, "请先选择服务器");
					return;
				}else {
					takeCard();
				}
			}
		});
		//取消popupwindow
		View.OnTouchListener popupOnTouch = new View.OnTouchListener() { 

            @Override 
            public boolean onTouch(View v, MotionEvent event) { 
                // Any touch on the popup content closes it and consumes the event.
                if (popupWindow != null) { 
                    popupWindow.setFocusable(false); 
                    popupWindow.dismiss(); 
                    return true; 
                } 
                return false; 
            }
        };
        popupWindow.getContentView().setOnTouchListener(popupOnTouch);
	}
	private void getCardData(){
		
		// The signature covers the action letter "b", the game id and the server id.
		String sign = Tools.getMD5String("b", gameId, "" + serverIdChoosed);
		String url = String.format(cardInfoUrlString, gameId, serverIdChoosed, sign);
		Log.e(TAG, "getCardDataUrl-->" + url);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, 
				null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						try {
							// Only status "0" updates the screen; any other status leaves the
							// previous cards and selection as they were.
							if(response.getString("status").equals("0")){
								setClicks();
								if(mDatas != null){
									// Clearing first keeps cards of the previously chosen server
									// out of the new list.
									mDatas.clear();
								}
								// Read as a string and parsed again, so the field may hold either
								// a JSON array or JSON array text.
								String cardList = response.getString("cardlist");
								JSONArray mArray = new JSONArray(cardList);
								int size = mArray.length();
								
								// For example, a cardlist of 2 entries gives a cardNameList and an
								// mDatas of length 2, with the first card preselected below.
								cardNameList = new String[size];
								for(int j = 0; j < size; j ++){
									TakeCardData mCardData = new TakeCardData();
									JSONObject mObject = mArray.getJSONObject(j);
									mCardData.setCardId(mObject.getString("id"));
									mCardData.setCardName(mObject.getString("cardname"));
									mCardData.setCardSummary(mObject.getString("summary"));
									cardNameList[j] = mObject.getString("cardname");
									mDatas.add(mCardData);
								}
								
								// 默认选中第一张卡，没有卡时不选
								cardIdChoosed = null;
								if(mDatas.size() > 0){
									cardTextView.setText(mDatas.get(0).getCardName());
									cardIdChoosed = mDatas.get(0).getCardId();
								}
								mAdapter.notifyDataSetChanged();
								cardSpinnerLayout.setClickable(true);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.showToast(TakeCardActivity.this, "服务器出错啦");
					}
				});
		mRequestQueue.add(mJsonObjectRequest);
	}
	
	private void initGameInfo(){
		// The signature covers the action letter "a" and the game id.
		String sign = Tools.getMD5String("a", gameId);
		String url = String.format(gameInfoUrl, gameId, sign);
		Log.e(TAG, "TakeCardUrl" + url);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, 
				null, 
				new Response.Listener<JSONObject>(){

					@Override
					public void onResponse(JSONObject response) {
						try {
							if(response.getString("status").equals("0")){
								setClicks();
								gameIntroTextView.setText(response.getString("content"));
								String serverList = response.getString("serverlist");
								JSONArray mArray = new JSONArray(serverList);
								int size = mArray.length();
								serverIdList = new String[size];
								serverNameList = new String[size];
								for(int i = 0; i < size; i ++){
									JSONObject mObject = mArray.getJSONObject(i);
									serverIdList[i] = mObject.getString("id");
									serverNameList[i] = mObject.getString("servername");
								}
								// With at least one server, index 0 is preselected and its cards
								// are requested; with an empty list, the server label stays
								// unchanged and no card request is made.
								if(serverNameList.length > 0){
									serverTextView.setText(serverNameList[0]);
									serverIdChoosed = serverIdList[0];
									getCardData();
								}
							}
						} catch (JSONException e) {
							// A parse failure here shows the same toast as a network error.
							Tools.showToast(TakeCardActivity.this, "服务器出错啦");
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.showToast(TakeCardActivity.this, "服务器出错啦");
					}
				});
		mRequestQueue.add(mJsonObjectRequest);
	}
	
	private void takeCard(){
		String userPhone = user.getPhone();
		// The signature order (action, game, phone, server, card) differs from the URL order
		// (phone, game, card as typeid, server); each order has to stay as it is.
		String sign = Tools.getMD5String("c", gameId, userPhone, serverIdChoosed, cardIdChoosed);
		String url = String.format(takeCardUrl, userPhone, gameId, cardIdChoosed, serverIdChoosed, sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, 
				null, 
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// optString yields an empty string when status is absent, so a missing
						// status counts as failure instead of throwing.
						if(response.optString("status").equals("0")){
							Tools.showToast(TakeCardActivity.this, "领取成功");
						}else {
							Tools.showToast(TakeCardActivity.this, "暂时无法领取");
						}
					}
				}, 
				new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.showToast(TakeCardActivity.this, "服务器出错啦");
					}
				});
		mRequestQueue.add(mJsonObjectRequest);
	}
	
	@Override
	protected void onStop() {
		// Cancels the entries in the shared queue that are tagged with this activity.
		mRequestQueue.cancelAll(this);
		super.onStop();
	}

}
