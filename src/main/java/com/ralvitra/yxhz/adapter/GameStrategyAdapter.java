/*
 * Lists strategy articles, one row per ArticleItem, showing its title next to the launcher icon.
 * Each row's two child views are cached in a GameStaViewHolder on the row's tag, so recycled rows
 * skip the lookups. The list is held by reference from the constructor, so the row count and
 * titles follow the caller's list.
 */
package com.ralvitra.yxhz.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvitra.yxhz.R;
import com.ralvitra.yxhz.entity.ArticleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏攻略界面数据适配器
 * 
 * 
 */
public class GameStrategyAdapter extends BaseAdapter {

    // Adapter控制的上下文环境
    private Context context;

    // 布局填充器
    private LayoutInflater inflater;

    // 攻略数据
    private List<ArticleItem> gameStrategys = new ArrayList<ArticleItem>();

    /**
     * 构造器
     * 
     * @param context
     * @param gameStrategys
     */
    public GameStrategyAdapter(Context context,
            List<ArticleItem> gameStrategys) {
        this.context = context;
        // The list is stored without copying, so later edits by the caller change what the rows
        // show.
        this.gameStrategys = gameStrategys;

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is read on each call, so articles added to the shared list appear on the next
        // refresh.
        return gameStrategys.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, android.view.View convertView,
            android.view.ViewGroup parent) {

        // 视图持有者
        GameStaViewHolder holder;

        // A null convertView means no row can be reused, so the layout is inflated and its views
        // are looked up once; otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new GameStaViewHolder();
            convertView = inflater.inflate(
                    R.layout.fragment_game_strategy_item, null);

            holder.strategyImageView = (ImageView) convertView
                    .findViewById(R.id.game_strategy_item_image);

            holder.strategyTextView = (TextView) convertView
                    .findViewById(R.id.game_strategy_item_title);

            // The tag is how the else branch recovers the holder when this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (GameStaViewHolder) convertView.getTag();
        }

        // 填充数据
        holder.strategyImageView
                .setImageResource(R.drawable.ic_launcher); // 图像
        // Only the title comes from the ArticleItem; the image above is the same launcher icon for
        // every row, and both are set on every call.
        holder.strategyTextView.setText(gameStrategys.get(position)
                .getTitle()); // 攻略标题

        return convertView;
    }
}
