/*
 * Binds unopened red packets to rows showing the sender's name, the amount with 元 and an avatar
 * loaded through Universal Image Loader. The adapter keeps the list reference passed in, so remove
 * changes that list and refreshes the view, and getView reads positions from it on each bind.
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
import com.dorroto.quanminyuebu.bean.KaiHongBaoBean;
import com.dorroto.quanminyuebu.view.ImageLoaderView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

/**
 * 未拆红包列表
 */
public class KaiHongBaoAdapter extends BaseAdapter {
    private List<KaiHongBaoBean> list;
    private Context context;

    public KaiHongBaoAdapter(List<KaiHongBaoBean> list, Context context) {
        this.list = list;
        this.context = context;
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
    }

    //拆开后移除该行
    public void remove(int position) {
        // Later positions shift down by one: removing position 1 from three rows makes the old row
        // 2 the new row 1, so a caller holding old positions has to allow for this. An
        // out-of-range position throws from List.remove.
        list.remove(position);
        // Makes the ListView call getCount and getView again, so the removed row disappears.
        notifyDataSetChanged();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_kaihongbao, parent, false);
            holder = new ViewHolder();
            holder.img = (ImageView) convertView.findViewById(R.id.item_img);
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.money = (TextView) convertView.findViewById(R.id.item_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        KaiHongBaoBean bean = list.get(position);
        holder.name.setText(bean.getName());
        holder.money.setText(bean.getMoney() + "元");
        ImageLoader.getInstance().displayImage(bean.getImg(), holder.img, ImageLoaderView.normalImageOptions);
        return convertView;
    }

    static class ViewHolder {
        ImageView img;
        TextView name;
        TextView money;
    }
}
