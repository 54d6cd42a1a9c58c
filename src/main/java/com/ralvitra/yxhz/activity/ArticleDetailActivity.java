/*
 * Shows one article's title and HTML body, fetched by the articleId extra with action "c" and a
 * sign from Tools.getMD5String; the back text view finishes the activity. The response callback
 * stores title, others and content in a GameArticleDetail. setGameArticleDetail then re-renders
 * both views from it as HTML, replacing the plain text set just before.
 */
package com.ralvitra.yxhz.activity;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.data.GameArticleDetail;
import com.ralvitra.yxhz.network.RequestManager;
import com.ralvitra.yxhz.util.Log;
import com.ralvitra.yxhz.util.Tools;

import org.json.JSONObject;

public class ArticleDetailActivity extends ActionBarActivity {
	private static final String TAG = "ArticleDetailActivity";
	private GameArticleDetail detail = new GameArticleDetail();
	private TextView articleTitle;
	private TextView articleDetail;
	private TextView mTvBack;
	
	private RequestQueue mQueue;
	private String getArticleUrl = "http://www.gamebox.example/api/articles.php?action=c&articleid=%s&sign=%s";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_article_detail);
		
		articleTitle = (TextView) findViewById(R.id.article_title);
		articleDetail = (TextView) findViewById(R.id.article_detail);
		
		mTvBack = (TextView) findViewById(R.id.game_content_textView_back);
		
		mTvBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		// The launching intent must carry extras holding articleId; without extras, getExtras()
		// returns null and this line throws.
		String articleId = intent.getExtras().getString("articleId");
		
		Log.i(TAG, articleId);
		
		mQueue = RequestManager.getRequestQueue();
		loadArticleDetail(articleId);
	}

	private void setGameArticleDetail() {
		Log.i(TAG, "setGameArticleDetail:" + detail.getTitle());
		Log.i(TAG, "setGameArticleDetail:" + detail.getContext());
		// The title is parsed as HTML too, so entities and tags in it are rendered, not shown raw.
		articleTitle.setText(Html.fromHtml(detail.getTitle()));
		// The image getter returns null for every source, so no images are fetched, and no tag
		// handler is given.
		articleDetail.setText(Html.fromHtml(detail.getContext(), new Html.ImageGetter() {  
            
            @Override  
            public Drawable getDrawable(String source) {  
                return null;  
            }  
        }, null), TextView.BufferType.SPANNABLE);  
	}
	public void loadArticleDetail(String articleId) {
		Log.i(TAG, articleId);
		
		String sign = Tools.getMD5String("c", articleId);
		String url = String.format(getArticleUrl, articleId, sign);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// optInt gives 0 when status is missing, so that case is handled as
						// success; other statuses change nothing.
						int status = response.optInt("status");
						Log.i(TAG, status + "");
						if (status == 0) {
							String info = response.optString("info");
							Log.i(TAG, info);
							
							String title = response.optString("title");
							Log.i(TAG, "title:" + title);
							articleTitle.setText(title);
							detail.setTitle(title);
							
							String others = response.optString("others");
							detail.setOthers(others);
							String content = response
									.optString("content");
							Log.i(TAG, "content:" + content);
							detail.setContext(content);
							// This plain text is shown only briefly, since the next call replaces
							// it with the HTML rendering.
							articleDetail.setText(content);
							// This call must follow the setters above because it reads title and
							// content back from detail.
							setGameArticleDetail();
							
						} 
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Tools.showToast(ArticleDetailActivity.this, "加载失败");
					}
				});
		// Volley runs both listeners on the main thread, so they can update the views directly.
		mQueue.add(mJsonObjectRequest);
		
	}
	
	/**
	 * 设置自定义Layout
	 * 
	 * @param layoutId
	 */
	public void setActionBarLayout(int layoutId) {
        // The inflated layout fills the bar; nothing happens when getActionBar returns null.
        ActionBar actionBar = getActionBar();
        if (null != actionBar) {
            actionBar.setDisplayShowHomeEnabled(false); //不显示应用图标
            actionBar.setDisplayShowCustomEnabled(true); //设置是否能进入自定义样式
            LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = inflator.inflate(layoutId, null);
            ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            actionBar.setCustomView(v, layout);
        }
    }
	
}
