/*
 * Renders each TransportDetailBean as a received-shipment row showing payment and signing times,
 * new and service battery counts, the return time and total, the carrier and tracking number, and
 * the organization with its phone. Tapping the underlined tracking number posts a Message to the
 * Handler given through setmHandler, so that handler has to be set before rows are tapped.
 * setTransportDetailBeans replaces the whole list by reference.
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

public class BatteryHadReceived1Adapter extends BaseAdapter {


    private Context mContext;

    /**
     * Receives tracking-number taps; stays null until setmHandler is called.
     */
    private Handler mHandler;

    /**
     * The empty default keeps getCount at 0 before data arrives.
     */
    private List<TransportDetailBean> transportDetailBeans = new ArrayList<>();

    public BatteryHadReceived1Adapter(Context context) {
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
        // The position doubles as the row id, so ids shift whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TransportDetailBean detailBean = transportDetailBeans.get(position);
        // A fresh row is inflated on every call and convertView is ignored, so no state carries
        // between rows.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_had_received_item_1, null);
        TextView pay_time_tv = (TextView) view.findViewById(R.id.pay_time_tv);
        TextView sign_time_tv = (TextView) view.findViewById(R.id.sign_time_tv);
        TextView pay_for_new_battery_num = (TextView) view.findViewById(R.id.pay_for_new_battery_num);
        TextView pay_for_service_battery_tv = (TextView) view.findViewById(R.id.pay_for_service_battery_tv);
        TextView back_to_factory_time = (TextView) view.findViewById(R.id.back_to_factory_time);
        TextView back_to_factory_battery_num = (TextView) view.findViewById(R.id.back_to_factory_battery_num);
        TextView transport_name = (TextView) view.findViewById(R.id.transport_name);
        TextView transport_num = (TextView) view.findViewById(R.id.transport_num);
        // setFlags replaces the paint's flag set with underline alone, marking the number as
        // tappable.
        transport_num.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        TextView org_address_tv = (TextView) view.findViewById(R.id.org_address_tv);
        sign_time_tv.setText(detailBean.getBpqstime());
        pay_time_tv.setText(detailBean.getBptime());
        // Counts are followed by a fixed unit suffix; a count of 5 shows 5 and the suffix.
        pay_for_new_battery_num.setText(detailBean.getPayNewBattery() + "组");
        pay_for_service_battery_tv.setText(detailBean.getPayServiceBattery() + "组");
        back_to_factory_time.setText(detailBean.getSendTime());
        back_to_factory_battery_num.setText(detailBean.getAllNum());
        transport_name.setText(detailBean.getTransportName());
        transport_num.setText(detailBean.getTransportNum());

        // Organization and phone are joined as name(phone): Depot and 123 give Depot(123).
        org_address_tv.setText(detailBean.getOrgName() + "(" + detailBean.getPhone() + ")");

        // The listener captures detailBean, so each tap reports the tracking number of the row it
        // was built for.
        transport_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ask the handler to look up logistics info for this tracking number
                Message msg = new Message();
                msg.obj = detailBean.getTransportNum();
                // What code 1032 tags the request, and obj carries the tracking number.
                msg.what = 1032;
                mHandler.sendMessage(msg);

            }
        });
        return view;
    }


}
