/*
 * Backs a list of transport records in which the first row is an input panel and every later row
 * is a sign-off card. Each tap in a row becomes an android.os.Message sent to the Handler given
 * through setmHandler, so that Handler must be set before any row is clicked. A bar code set from
 * outside through setBarCodeResult prefills the first row's edit box on the next getView.
 */
package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.util.ConstantUtil;

import java.util.ArrayList;
import java.util.List;

public class BatteryHadSendAdapter extends BaseAdapter{

	/**
	 * Starts empty, so getCount returns 0 before data arrives. setTransportDetailBeans swaps in
	 * the caller's list by reference, and passing null there makes getCount throw.
	 */
	private List<TransportDetailBean> transportDetailBeans = new ArrayList<TransportDetailBean>();
	/**
	 * Scanned code for the first row's edit box. While it is null, that row falls back to the
	 * bean's transport number.
	 */
	private String barCodeResult;
	
	public String getBarCodeResult() {
		return barCodeResult;
	}

	public void setBarCodeResult(String barCodeResult) {
		this.barCodeResult = barCodeResult;
	}

	private Context mContext;
	private Handler mHandler;
	
	public BatteryHadSendAdapter(Context context){
		this.mContext = context;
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
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final TransportDetailBean detailBean = transportDetailBeans.get(position);
		// Inflates a new row on every call without reusing convertView, so each row's listeners
		// and visibility start from the layout defaults.
		View view = LayoutInflater.from(mContext).inflate(R.layout.pay_had_send_item, null);
		LinearLayout addReturnLayout = (LinearLayout) view.findViewById(R.id.add_return_factory_layout);
		LinearLayout returnFactoryLayout = (LinearLayout) view.findViewById(R.id.return_factory_layout);
		final EditText editText = (EditText) view.findViewById(R.id.tab3_barcode_edit);
		Button queryBatteryBtn = (Button) view.findViewById(R.id.query_battery_btn);
		ImageView queryBarcodeIcon = (ImageView) view.findViewById(R.id.query_barcode_icon);
		TextView payHistroyTv = (TextView) view.findViewById(R.id.pay_histroy_tv);
		payHistroyTv.setText(Html.fromHtml("<u>历史签收记录</u>"));
		payHistroyTv.setTextColor(Color.BLUE);
		payHistroyTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Sends what 10055 with no payload. The receiving Handler decides what follows.
				Message msg = new Message();
				msg.what = 10055;
				mHandler.sendMessage(msg);
				
			}
		});
		Button signBtn = (Button) view.findViewById(R.id.sign_btn);
		TextView pay_time_tv = (TextView) view.findViewById(R.id.pay_time_tv);
		TextView pay_for_new_battery_num = (TextView) view.findViewById(R.id.pay_for_new_battery_num);
		TextView pay_for_service_battery_tv = (TextView) view.findViewById(R.id.pay_for_service_battery_tv);
		TextView back_to_factory_time = (TextView) view.findViewById(R.id.back_to_factory_time);
		TextView back_to_factory_battery_num = (TextView) view.findViewById(R.id.back_to_factory_battery_num);
		TextView transport_name = (TextView) view.findViewById(R.id.transport_name);
		TextView transport_num = (TextView) view.findViewById(R.id.transport_num);
		transport_num.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		transport_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Message msg = new Message();
				msg.what = 1033;
				msg.obj = detailBean.getTransportNum();
				mHandler.sendMessage(msg);
				
			}
		});
		TextView org_address_tv = (TextView) view.findViewById(R.id.org_address_tv);
		TextView oringal_battery_num_tv = (TextView) view.findViewById(R.id.oringal_battery_num_tv);
		
		// Position 0 shows the input layout and hides the return layout and the sign button, and
		// every other position does the reverse. For example, with three beans only row 0 offers
		// the edit box, and rows 1 and 2 each show a sign button.
		if(position==0) {
			addReturnLayout.setVisibility(View.VISIBLE);
			returnFactoryLayout.setVisibility(View.GONE);
			signBtn.setVisibility(View.GONE);
			editText.setText(barCodeResult==null?detailBean.getTransportNum():barCodeResult);
		}else {
			addReturnLayout.setVisibility(View.GONE);
			returnFactoryLayout.setVisibility(View.VISIBLE);
			signBtn.setVisibility(View.VISIBLE);
		}
		
		queryBarcodeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Message msg = new Message();
				// The tag "tab3" lets the shared Handler tell which screen asked for a scan under
				// code 1003.
				msg.what = 1003;
				msg.obj = "tab3";
				mHandler.sendMessage(msg);
				
			}
		});
		
		signBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Message msg = new Message();
				msg.what = 700;
				// The bean id tells the Handler which record's button was pressed.
				msg.obj = detailBean.getId();
				mHandler.sendMessage(msg);
				
			}
		});
		
		queryBatteryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				Message msg = new Message();
				msg.what = 1001;
				// The text is read at click time, so edits typed after binding are sent rather
				// than the prefilled value.
				msg.obj = editText.getText().toString();
				mHandler.sendMessage(msg);
				
			}
		});
		
		pay_time_tv.setText(detailBean.getBptime());
		// Counts are joined with a unit suffix by string concatenation, so a null count prints as
		// the text null.
		pay_for_new_battery_num.setText(detailBean.getPayNewBattery()+"组");
		pay_for_service_battery_tv.setText(detailBean.getPayServiceBattery()+"组");
		back_to_factory_time.setText(detailBean.getSendTime());
		back_to_factory_battery_num.setText(detailBean.getAllNum());
		transport_name.setText(detailBean.getTransportName());
		// A second listener on the same view replaces the one set above, so a tap on the number
		// posts 10056 with the whole bean rather than 1033 with the number.
		transport_num.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = detailBean;
				msg.what = 10056;
				mHandler.sendMessage(msg);
				
			}
		});
		
		// With a transport type, the number is underlined and blue. Without one,
		// setClickable(false) runs after the listener was attached, so the view stops reacting to
		// taps and 10056 is not sent.
		if(ConstantUtil.isNotEmpty(detailBean.getTransportType())) {
			transport_num.setText(Html.fromHtml("<u>" + detailBean.getTransportNum() + "</u>"));
			transport_num.setTextColor(Color.BLUE);
		}else {
			transport_num.setClickable(false);
			transport_num.setText(detailBean.getTransportNum());
		}
		org_address_tv.setText(detailBean.getOrgName());
		oringal_battery_num_tv.setText(detailBean.getOriginalnums()+"组");
		
		return view;
	}

}
