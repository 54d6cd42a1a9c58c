/*
 * Holds one carousel entry read from a JSON object; optString turns any missing key into an empty
 * string rather than null.
 */
package com.ralvitra.yxhz.entity;

import org.json.JSONObject;

/**
 * 首页轮播图片中单条数据信息
 *
 */
public class AdvertiseImage {

    /**
     * 图片访问路径
     */
    public String imgPath;

    /**
     * 该图片对应的文章id
     */
    public String articleId;

    /**
     * 该图片对应的标题
     */
    public String title;

    /**
     * 初始化静态广告图信息对象<br>
     * 从json中取出imgpath、articleId和title字段
     */
    public AdvertiseImage(JSONObject property) {
        this.imgPath = property.optString("imgpath");
        this.articleId = property.optString("articleId");
        this.title = property.optString("title");
    }
}
