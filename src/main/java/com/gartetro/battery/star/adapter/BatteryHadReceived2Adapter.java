/*
 * Renders each TransportDetailBean as a received row with carrier and tracking number, ship and
 * sign times, receiver name, phone and city, and two battery counts. Tapping the underlined
 * tracking number sends a Message to the Handler set through setmHandler, which must be in place
 * before a tap. Data comes from setTransportDetailBeans, which swaps the list reference.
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

public class BatteryHadReceived2Adapter extends BaseAdapter {


    private Context mContext;

    /**
     * Null until setmHandler; only the tracking-number click reads it.
     */
    private Handler mHandler;

    /**
     * Starts empty so the list shows no rows before data is set.
     */
    private List<TransportDetailBean> transportDetailBeans = new ArrayList<>();

    public BatteryHadReceived2Adapter(Context context) {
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
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final TransportDetailBean detailBean = transportDetailBeans.get(position);

        // A new row is inflated on each call and convertView is not reused.
        View view = LayoutInflater.from(mContext).inflate(R.layout.pay_had_received_item_2, null);

        TextView transport_name = (TextView) view.findViewById(R.id.transport_name);
        TextView transport_num = (TextView) view.findViewById(R.id.transport_num);
        TextView send_battery_time = (TextView) view.findViewById(R.id.send_battery_time);
        TextView sign_num_diff_tv = (TextView) view.findViewById(R.id.sign_num_diff_tv);
        TextView battery_num_tv = (TextView) view.findViewById(R.id.battery_num_tv);
        TextView sign_time_tv = (TextView) view.findViewById(R.id.sign_time_tv);
        TextView receiverName = (TextView) view.findViewById(R.id.receiver_name);
        TextView receiverCity = (TextView) view.findViewById(R.id.receiver_city);
        receiverCity.setText(detailBean.getFhcity());
        // The receiver is shown as name(phone): name N and phone 555 give N(555).
        receiverName.setText(detailBean.getUserName() + "(" + detailBean.getPhone() + ")");
        send_battery_time.setText(detailBean.getFhtime());
        sign_time_tv.setText(detailBean.getFcqstime());
        transport_name.setText(detailBean.getTransportName());
        transport_num.setText(detailBean.getTransportNum());
        // Underline alone replaces the paint flags, marking the number as tappable.
        transport_num.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        // Both counts carry the same fixed unit suffix.
        sign_num_diff_tv.setText(detailBean.getCynums() + "组");
        battery_num_tv.setText(detailBean.getShnums() + "组");

        // The listener captures this row's bean, so a tap sends that row's own tracking number.
        transport_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ask the handler to look up logistics info for this tracking number
                Message msg = new Message();
                msg.obj = detailBean.getTransportNum();
                // What code 1032 tags a tracking lookup; obj holds the number.
                msg.what = 1032;
                mHandler.sendMessage(msg);

            }
        });

        return view;
    }
}
