/*
 * Binds a list of InfoBean messages into a RecyclerView, one text line each, coloured by the
 * bean's error flag.
 */
package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.InfoBean;

import java.util.ArrayList;

public class BatteryInfoLeftAdapter extends RecyclerView.Adapter<BatteryInfoLeftAdapter.BatteryInfoLeftViewHolder> {
    private ArrayList<InfoBean> infoBeans;
    private Context context;

    /**
     * Stores the caller's list by reference and does not notify. The caller must call
     * notifyDataSetChanged afterwards for the view to redraw.
     */
    public void setData(ArrayList<InfoBean> infoBeans) {
        this.infoBeans = infoBeans;
    }

    public BatteryInfoLeftAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BatteryInfoLeftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(parent.getContext(), R.layout.info_item, null);
        BatteryInfoLeftViewHolder batteryInfoLeftViewHolder = new BatteryInfoLeftViewHolder(view);
        return batteryInfoLeftViewHolder;
    }

    @Override
    public void onBindViewHolder(BatteryInfoLeftViewHolder holder, int position) {

        InfoBean infoBean = infoBeans.get(position);
        String info = infoBean.getInfo();
        holder.textView.setText(info);
        boolean iseerror = infoBean.isIseerror();
        // Both branches set a colour because a recycled holder keeps whatever colour it was last
        // given. Non-error lines are black and error lines are red.
        if (!iseerror) {
            holder.textView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.textView.setTextColor(context.getResources().getColor(R.color.red));
        }

    }

    @Override
    public int getItemCount() {
        // Returns 0 until setData supplies a list, so the RecyclerView can be attached before any
        // data exists.
        return infoBeans == null ? 0 : infoBeans.size();
    }

    static class BatteryInfoLeftViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public BatteryInfoLeftViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.info_text);
        }
    }


}
