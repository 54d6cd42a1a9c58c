/*
 * Feeds a list view with announcement rows, each showing a drawable resource image and a text
 * taken from one Announcement in the list passed to the constructor. The AncViewHolder keeps a
 * row's two child views on that row's tag, so recycled rows skip the view lookups. The adapter
 * holds the caller's list by reference rather than copying it, so the row count and contents
 * follow whatever that list holds when the view asks.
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
import com.ralvitra.yxhz.entity.Announcement;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏公告界面数据适配器
 * 
 * 
 */
public class AnnouncementAdapter extends BaseAdapter {

    // Adapter控制的上下文环境
    private Context context;

    // 布局填充器
    private LayoutInflater inflater;

    // 公告数据
    private List<Announcement> announcements = new ArrayList<Announcement>();

    /**
     * 构造器
     * 
     * @param context
     * @param announcements
     */
    public AnnouncementAdapter(Context context,List<Announcement> announcements) {
        this.context = context;
        this.announcements = announcements;
        // The inflater is built once from the same context and reused for every new row.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The count is read on each call, so rows added to the shared list show up after the list
        // view is told to refresh.
        return announcements.size();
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
        AncViewHolder holder;

        // A null convertView means no row is available for reuse, so a fresh layout is inflated
        // and its children are looked up once; otherwise the holder stored on the tag supplies
        // them.
        if (convertView == null) {
            holder = new AncViewHolder();
            convertView = inflater.inflate(R.layout.fragment_announcement_item,
                    null);

            holder.announcementImageView = (ImageView) convertView
                    .findViewById(R.id.annoucement_item_image);

            holder.announcementTextView = (TextView) convertView
                    .findViewById(R.id.annoucement_item_title);

            // Storing the holder on the tag is what lets the else branch recover the child views
            // when this row is recycled.
            convertView.setTag(holder);
        } else {
            holder = (AncViewHolder) convertView.getTag();
        }

        // 填充数据
        holder.announcementImageView
                .setImageResource(announcements.get(position).getImage()); // 图像
        // Both views are set on every call, fresh or recycled, so a reused row never keeps the
        // previous announcement's image or text.
        holder.announcementTextView
        .setText(announcements.get(position).getContext()); // 公告内容

        return convertView;
    }
}
