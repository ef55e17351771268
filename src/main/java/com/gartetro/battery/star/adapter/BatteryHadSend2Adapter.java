/*
 * Renders each TransportDetailBean as a sent-shipment row with payment time, new, service and
 * original battery counts, carrier and tracking number, destination address, receiver name with
 * phone, and a status label. Tapping the underlined tracking number posts a Message to the Handler
 * supplied by setmHandler. setTransportDetailBeans swaps the list by reference, and rows are
 * rebuilt from it on each getView.
 */
package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

public class BatteryHadSend2Adapter extends BaseAdapter {


    private Context mContext;

    /**
     * Set through setmHandler; read only when a tracking number is tapped.
     */
    private Handler mHandler;

    /**
     * Starts empty so getCount is 0 until data is set.
     */
    private List<TransportDetailBean> transportDetailBeans = new ArrayList<>();

    public BatteryHadSend2Adapter(Context context) {
        mContext = context;
    }

    public Handler getmHandler() {
        return mHandler;
    }

    public void setmHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    public List<TransportDetailBean> getTransportDetailBeans() {
        return transportDetailBeans;
    }

    public void setTransportDetailBeans(List<TransportDetailBean> transportDetailBeans) {
        this.transportDetailBeans = transportDetailBeans;
    }

    @Override
    public int getCount() {
        return transportDetailBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return transportDetailBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
       final TransportDetailBean detailBean = transportDetailBeans.get(position);
       // Each call inflates a new row and ignores convertView.
       View view = LayoutInflater.from(mContext).inflate(R.layout.pay_had_send_item_2, null);

        TextView pay_time_tv = (TextView) view.findViewById(R.id.pay_time_tv);
        TextView pay_for_new_battery_num = (TextView) view.findViewById(R.id.pay_for_new_battery_num);
        TextView pay_for_service_battery_tv = (TextView) view.findViewById(R.id.pay_for_service_battery_tv);
        TextView transport_name = (TextView) view.findViewById(R.id.transport_name);
        TextView transport_num = (TextView) view.findViewById(R.id.transport_num);
        TextView org_address_tv = (TextView) view.findViewById(R.id.send_received_address_tv);
        TextView receiver_name_tv = (TextView) view.findViewById(R.id.receiver_name_tv);
        // The receiver is shown as name(phone).
        receiver_name_tv.setText(detailBean.getUserName() + "(" + detailBean.getPhone() + ")");
        TextView pay_for_orginal_battery_num = (TextView) view.findViewById(R.id.pay_for_orginal_battery_num);
        // The original count gets the same fixed unit suffix as the other counts.
        pay_for_orginal_battery_num.setText(detailBean.getOriginalnums() + "组");
       TextView pay_for_status_tv = (TextView) view.findViewById(R.id.pay_for_status_tv);
        // Status "3" picks the first label; any other value picks the second, including null,
        // since "3".equals(null) is false.
        pay_for_status_tv.setText("3".equals(detailBean.getStatus())?"未签收":"已签收");
        pay_time_tv.setText(detailBean.getBptime());
        // A count of 4 shows 4 followed by the unit suffix.
        pay_for_new_battery_num.setText(detailBean.getPayNewBattery() + "组");
        pay_for_service_battery_tv.setText(detailBean.getPayServiceBattery() + "组");
        transport_name.setText(detailBean.getTransportName());
        transport_num.setText(detailBean.getTransportNum());
        org_address_tv.setText(detailBean.getAddress());
        // Underline replaces the whole paint flag set, marking the number as tappable.
        transport_num.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The listener captures detailBean, so each row reports its own tracking number.
        transport_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask the handler to look up logistics info for this tracking number
                Message msg = new Message();
                msg.obj = detailBean.getTransportNum();
                // What code 1032 tags the lookup request, with the tracking number in obj.
                msg.what = 1032;
                mHandler.sendMessage(msg);
            }
        });
        return view;
    }
}
