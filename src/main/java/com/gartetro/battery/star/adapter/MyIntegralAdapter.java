/*
 * Fills a list with point-record rows. Each row is built from a freshly inflated layout and shows
 * a type label, a time and an amount taken from the record at that position. The caller replaces
 * the whole record list through the setter, and getCount and getView both read whichever list is
 * current. The record's type code picks the amount's colour and its plus or minus sign.
 */
package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.IntegralDetailsBean;
import com.gartetro.battery.star.util.ConstantUtil;

import java.util.ArrayList;

public class MyIntegralAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts as an empty list, so getCount returns 0 until a list is set. The setter stores the
	 * caller's list reference, so later changes to that list appear on the next redraw.
	 */
	private ArrayList<IntegralDetailsBean> detailsbean = new ArrayList<IntegralDetailsBean>();
	private Handler mHandler;
	
	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public MyIntegralAdapter(Context context) {
		super();
		this.context = context;
	}
	
	public ArrayList<IntegralDetailsBean> getDetailsbean() {
		return detailsbean;
	}

	public void setDetailsbean(ArrayList<IntegralDetailsBean> detailsbean) {
		this.detailsbean = detailsbean;
	}

	@Override
	public int getCount() {
		return detailsbean.size();
	}

	@Override
	public Object getItem(int position) {
		return detailsbean.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position, so ids are not stable when the list changes.
		return position;
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call rather than reusing convertView. Passing a null
		// parent means the layout's root layout params are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.activity_integral_child_item, null);
		TextView integraltypeid = (TextView) view.findViewById(R.id.integraltypeid);
		TextView ctimeid = (TextView) view.findViewById(R.id.ctimeid);
		TextView integralnumid = (TextView) view.findViewById(R.id.integralnumid);
		IntegralDetailsBean bean = detailsbean.get(position);
		// A non-empty order id is appended in parentheses. For example, type name "X" with order
		// "123" gives "X(订单号123)".
		if (ConstantUtil.isNotEmpty(bean.getOrder_id())) {
			integraltypeid.setText(bean.getIntegrals_type_name()+"(订单号"+bean.getOrder_id()+")");
		}else {
			integraltypeid.setText(bean.getIntegrals_type_name());
		}
		ctimeid.setText(bean.getC_time());
		
		// An amount of exactly "0" is shown grey with no sign. A null amount would throw
		// NullPointerException here.
		if (bean.getIntegrals().equals("0")) {
			integralnumid.setTextColor(Color.GRAY);
			integralnumid.setText(bean.getIntegrals());
		}else {
			// Codes 3 and 5 show a minus sign, and codes 1, 2, 4, 6 and 7 show a plus sign. Any
			// other code, or an empty type, leaves the amount with the layout's default text and
			// colour. For example, type "3" with amount "20" shows a red "-20".
			if (ConstantUtil.isNotEmpty(bean.getIntegrals_type())) {
				//积分类型决定显示的颜色和正负号
				if (bean.getIntegrals_type().equals("1")) {
					integralnumid.setTextColor(Color.YELLOW);
					integralnumid.setText("+"+bean.getIntegrals());
				}
				if (bean.getIntegrals_type().equals("2")) {
					integralnumid.setTextColor(Color.GREEN);
					integralnumid.setText("+"+bean.getIntegrals());
				}
				if (bean.getIntegrals_type().equals("3")) {
					integralnumid.setTextColor(Color.RED);
					integralnumid.setText("-"+bean.getIntegrals());
				}
				if (bean.getIntegrals_type().equals("4")) {
					integralnumid.setTextColor(Color.BLUE);
					integralnumid.setText("+"+bean.getIntegrals());
				}
				if (bean.getIntegrals_type().equals("5")) {
					integralnumid.setTextColor(Color.BLACK);
					integralnumid.setText("-"+bean.getIntegrals());
				}
				if (bean.getIntegrals_type().equals("6")) {
					// Colours not in the Color constants are built from RGB components in the
					// range 0–255.
					integralnumid.setTextColor(Color.rgb(148, 0, 211));
					integralnumid.setText("+"+bean.getIntegrals());
				}
				if (bean.getIntegrals_type().equals("7")) {
					integralnumid.setTextColor(Color.rgb(0, 191, 255));
					integralnumid.setText("+"+bean.getIntegrals());
				}
			}
		}
		
		return view;
	}
}
