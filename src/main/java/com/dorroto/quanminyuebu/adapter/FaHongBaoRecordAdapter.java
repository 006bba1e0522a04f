/*
 * Binds red packet records to rows that show the name, the time and the amount with 元. A row whose
 * bean id is not 0 opens LingQuXiangQingActivity with that id; a row with id 0 gets no click
 * action. The ViewHolder is kept in the row tag so that recycled rows skip findViewById.
 */
package com.dorroto.quanminyuebu.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorroto.quanminyuebu.R;
import com.dorroto.quanminyuebu.activitys.LingQuXiangQingActivity;
import com.dorroto.quanminyuebu.bean.FhbrBean;

import java.util.List;

/**
 * 红包记录列表；发出的红包（id != 0）点击查看领取详情
 */
public class FaHongBaoRecordAdapter extends BaseAdapter {
    private List<FhbrBean> list;
    private Context context;

    public FaHongBaoRecordAdapter(List<FhbrBean> list, Context context) {
        this.list = list;
        this.context = context;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_fhb_record, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.item_name);
            holder.time = (TextView) convertView.findViewById(R.id.item_time);
            holder.money = (TextView) convertView.findViewById(R.id.item_money);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FhbrBean bean = list.get(position);
        holder.name.setText(bean.getName());
        holder.time.setText(bean.getTime());
        holder.money.setText(bean.getMoney() + "元");
        // Rows are recycled, so both branches are needed. Without clearing the listener in the
        // else branch, a row that showed record 42 and is reused for an id-0 record would still
        // open the details of 42.
        if (bean.getId() != 0) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, LingQuXiangQingActivity.class);
                    intent.putExtra("id", bean.getId());
                    context.startActivity(intent);
                }
            });
        } else {
            convertView.setOnClickListener(null);
            // setOnClickListener, even with null, makes the view clickable, so press feedback is
            // turned off separately here.
            convertView.setClickable(false);
        }
        return convertView;
    }

    static class ViewHolder {
        TextView name;
        TextView time;
        TextView money;
    }
}
