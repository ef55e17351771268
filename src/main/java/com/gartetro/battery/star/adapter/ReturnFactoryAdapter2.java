/*
 * Lists return shipments waiting to be signed for. Row 0 shows a barcode entry field with a query
 * button and a scan icon, and the other rows show shipment details and a sign button. The
 * barCodeResult field is shared state: once set, row 0 prefills the field with it, otherwise with
 * the tracking number of the bean at index 0. Clicks send codes to the host handler: 1049 for
 * history, 1002 for scan, 1000 to sign with the bean, 2003 to query with the typed text, and 1033
 * with the tracking number.
 */
package com.gartetro.battery.star.adapter;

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

import java.util.ArrayList;
import java.util.List;

public class ReturnFactoryAdapter2 extends BaseAdapter {
	private Handler mHandler;
	private List<TransportDetailBean> transportDetailBeans;
	private Context mContext;
	/**
	 * Stays in effect until it is replaced; setting it back to null restores the tracking-number
	 * prefill. A new value appears only when row 0 is redrawn.
	 */
	private String barCodeResult;
	public String getBarCodeResult() {
		return barCodeResult;
	}

	public void setBarCodeResult(String barCodeResult) {
		this.barCodeResult = barCodeResult;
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

	public ReturnFactoryAdapter2(Context context) {
		transportDetailBeans = new ArrayList<TransportDetailBean>();
		mContext = context;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Index 0 must hold a bean, because row 0 reads its tracking number for the barcode
		// prefill.
		final TransportDetailBean detailBean = transportDetailBeans.get(position);
		
		View layout = LayoutInflater.from(mContext).inflate(R.layout.return_factory_item_2, null);
		LinearLayout mAddReturnLayout = (LinearLayout)layout.findViewById(R.id.add_return_factory_layout);
		LinearLayout mReturnFactoryLayout = (LinearLayout)layout.findViewById(R.id.return_factory_layout);
		// Declared final so the query listener can read the field's current text at click time,
		// which includes anything the user typed.
		final EditText mBarCodeEdit = (EditText)layout.findViewById(R.id.barcode_edit);
		
		Button mQueryBatteryBtn = (Button)layout.findViewById(R.id.query_battery_btn);
		ImageView mQueryBarCodeIcon = (ImageView)layout.findViewById(R.id.query_barcode_icon);
		Button mSignBtn = (Button)layout.findViewById(R.id.sign_btn);		
		TextView mSendTimeTv = (TextView)layout.findViewById(R.id.send_time);
		TextView mBatteryNumTv = (TextView)layout.findViewById(R.id.battery_num);
		TextView mTransportNameTv = (TextView)layout.findViewById(R.id.transport_name);
		TextView mTransportNumTv = (TextView)layout.findViewById(R.id.transport_num);
		// setFlags keeps only the underline flag, so the clickable tracking number is drawn
		// underlined.
		mTransportNumTv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		TextView mSendCityTv= (TextView)layout.findViewById(R.id.send_city);
		TextView mSendUserNameTv= (TextView)layout.findViewById(R.id.send_user_name);
		TextView sign_battery_histroy_tv=(TextView)layout.findViewById(R.id.sign_battery_histroy_tv);
		
		
		sign_battery_histroy_tv.setText(Html.fromHtml("<u>历史签收记录</u>"));
		sign_battery_histroy_tv.setTextColor(Color.BLUE);
		//历史签收记录点击按钮
		sign_battery_histroy_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(1049);
			}
		});
		
		// Row 0 hides both the detail section and the sign button, so signing is offered only on
		// rows from 1 onward.
		if (position==0) {
			//在列表第一行展示新的布局
			mAddReturnLayout.setVisibility(View.VISIBLE);
			mReturnFactoryLayout.setVisibility(View.GONE);
			mSignBtn.setVisibility(View.GONE);
			// Precedence works like this: with barCodeResult "ABC" the field shows "ABC"; with
			// null it shows row 0's tracking number. An empty string is not null, so it leaves the
			// field blank.
			if (barCodeResult==null) {
				mBarCodeEdit.setText(detailBean.getTransportNum());
			}else {
				mBarCodeEdit.setText(barCodeResult);
			}
		}else {
			mAddReturnLayout.setVisibility(View.GONE);
			mReturnFactoryLayout.setVisibility(View.VISIBLE);
		}
		mQueryBarCodeIcon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mHandler!=null) {
					// Code 1002 carries no payload; the host is expected to store any scan result
					// through setBarCodeResult.
					mHandler.sendEmptyMessage(1002);	
				}
			}
		});
		mSignBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1000;
				// The list's own bean object is passed, so changes the handler makes to it are
				// visible to this adapter.
				msg.obj = detailBean;
				if (mHandler!=null) {
					mHandler.sendMessage(msg);
				}
			}
		});
		mQueryBatteryBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 2003;
				// The text is read when the button is pressed and may be empty; the handler
				// receives it as a String in obj.
				msg.obj = mBarCodeEdit.getText().toString();
				if (mHandler!=null) {
					mHandler.sendMessage(msg);
				}
			}
		});
		mSendTimeTv.setText(detailBean.getSendTime());
		mBatteryNumTv.setText(detailBean.getBatteryNum()+"组");
		mTransportNameTv.setText(detailBean.getTransportName());
		mTransportNumTv.setText(detailBean.getTransportNum());
		mSendCityTv.setText(detailBean.getFhCity());
		// Shows the user name with the phone in parentheses.
		mSendUserNameTv.setText(detailBean.getUserName()+"("+detailBean.getPhone()+")");
		//查询物流单号
		mTransportNumTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.obj = detailBean.getTransportNum();
				msg.what  = 1033;
				// Unlike the listeners above, this one does not check mHandler for null before
				// sending 1033.
				mHandler.sendMessage(msg);
			}
		});
		return layout;
	}


}
