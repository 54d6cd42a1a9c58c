/*
 * One banner page: inflates a NetworkImageView, loads the ad's image through the shared Volley
 * ImageLoader with default and error drawables, and on click starts ArticleDetailActivity with the
 * ad's article id under the articleId extra.
 */
package com.ralvitra.yxhz.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.toolbox.NetworkImageView;
import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.activity.ArticleDetailActivity;
import com.ralvitra.yxhz.entity.AdvertiseImage;
import com.ralvitra.yxhz.network.image.ImageCacheManager;

/**
 * banner的一页：显示广告图片，点击打开对应文章
 */
public class ImageFragment extends Fragment {
    private Activity mActivity;
    private AdvertiseImage mImage;

    /**
     * The activity and image live in fields, not arguments, so they exist only on instances built
     * through this constructor; the click handler uses the activity to start the detail screen.
     */
    public ImageFragment(Activity activity, AdvertiseImage image) {
        super();
        mActivity = activity;
        mImage = image;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NetworkImageView imageView = (NetworkImageView) inflater.inflate(R.layout.fragment_image, container, false);
        // Both placeholder ids are set before setImageUrl, so the view has them when the image
        // request starts.
        imageView.setDefaultImageResId(R.drawable.img_default);
        imageView.setErrorImageResId(R.drawable.img_error);
        imageView.setImageUrl(mImage.imgPath, ImageCacheManager.getInstance().getImageLoader());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ArticleDetailActivity.class);
                intent.putExtra("articleId", mImage.articleId);
                mActivity.startActivity(intent);
            }
        });
        return imageView;
    }
}
