/*
 * Binds a list of ChengYuanBean to rows that show each member's name and avatar. getView reuses
 * recycled row views through the ViewHolder kept in the row's tag. Universal Image Loader loads
 * each avatar address into the row's image with the shared normalImageOptions. The constructor
 * initializes the loader singleton, which has to happen before displayImage is called.
 */
package com.dorroto.quanminyuebu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.bean.ChengYuanBean;
import com.dorroto.quanminyuebu.view.ImageLoaderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 约步成员列表
 */
public class ChengyuanAdapter extends BaseAdapter {
    private List<ChengYuanBean> list;
    private Context context;

    public ChengyuanAdapter(List<ChengYuanBean> list, Context context) {
        this.list = list;
        this.context = context;
        // ImageLoader.init applies a configuration only the first time; later calls leave the
        // existing one in place.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chengyuan, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ChengYuanBean bean = list.get(position);
        holder.name.setText(bean.getName());
        // This runs on every bind, including for recycled rows, so the view's earlier image
        // request is replaced by this member's avatar.
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.img, ImageLoaderView.normalImageOptions);
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView name;
    }
}
