/*
 * Binds the claims on one red packet to rows showing the claimer's avatar, name, open time and
 * amount. It uses the same recycled-row and ViewHolder pattern as the other adapters. The
 * constructor initializes the Universal Image Loader singleton before any row loads an image.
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
import com.dorroto.quanminyuebu.bean.LQXQBean;
import com.dorroto.quanminyuebu.view.ImageLoaderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Locale;

/**
 * 领取详情列表
 */
public class LQXQAdapter extends BaseAdapter {
    private List<LQXQBean> list;
    private Context context;

    public LQXQAdapter(List<LQXQBean> list, Context context) {
        this.list = list;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lqxq, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_time);
            holder.money = (TextView) convertView.findViewById(R.id.item_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        LQXQBean bean = list.get(position);
        holder.name.setText(bean.getName());
        holder.time.setText(bean.getOpen_time());
        // money is a double, so it is formatted to two decimals, with Locale.US keeping a dot as
        // the separator whatever the device locale; 3.5 shows as 3.50元 and 12 as 12.00元.
        holder.money.setText(String.format(Locale.US, "%.2f", bean.getMoney()) + "元");
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.img, ImageLoaderView.normalImageOptions);
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView name;
        TextView time;
        TextView money;
    }
}
