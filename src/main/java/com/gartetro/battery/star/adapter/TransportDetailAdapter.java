package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.util.ConstantUtil;

import java.util.List;

/**
 * List adapter of the batteries in one 星恒物流 shipment: the battery code, how it was handled
 * (battery_type), the code of the battery given in exchange and the recheck result. The exchange
 * line is shown only when the record has a new battery code.
 */
public class TransportDetailAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Used by reference and read on every call, so edits show after notifyDataSetChanged.
	 */
	private List<TransportDetailBean> transportDetailBeans;

	public TransportDetailAdapter(Context context, List<TransportDetailBean> transportDetailBeans) {
		this.mContext = context;
		this.transportDetailBeans = transportDetailBeans;
	}

	private static class ViewHolder {
		TextView barcodeTv;
		TextView typeTv;
		LinearLayout newBarcodeLayout;
		TextView newBarcodeTv;
		TextView recheckResultTv;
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
		View rowView = convertView;
		ViewHolder holder;
		if (rowView == null) {
			holder = new ViewHolder();
			// Inflated once per new row; recycled rows come back through convertView with their
			// holder in the tag.
			rowView = LayoutInflater.from(mContext).inflate(R.layout.transport_detail_item, null);
			holder.barcodeTv = (TextView) rowView.findViewById(R.id.detail_battery_barcode_txt);
			holder.typeTv = (TextView) rowView.findViewById(R.id.detail_battery_type_txt);
			holder.newBarcodeLayout = (LinearLayout) rowView.findViewById(R.id.detail_new_barcode_layout);
			holder.newBarcodeTv = (TextView) rowView.findViewById(R.id.detail_new_barcode_txt);
			holder.recheckResultTv = (TextView) rowView.findViewById(R.id.detail_recheck_result_txt);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		TransportDetailBean detailBean = transportDetailBeans.get(position);
		// Barcode, type and recheck result are written on every bind, so no text from a recycled
		// row remains.
		holder.barcodeTv.setText(detailBean.getBattery_bar_code());
		holder.typeTv.setText(detailBean.getBattery_type());
		// Visibility is set on every bind, so a recycled row never keeps an earlier choice.
		if (ConstantUtil.isNotEmpty(detailBean.getNew_battery_barcode())) {
			holder.newBarcodeLayout.setVisibility(View.VISIBLE);
			// The code is written only in this branch, so a GONE layout may still hold an earlier
			// row's code. Any change that shows the layout must also set this text.
			holder.newBarcodeTv.setText(detailBean.getNew_battery_barcode());
		} else {
			// GONE, not INVISIBLE, so the missing line takes no space in the row.
			holder.newBarcodeLayout.setVisibility(View.GONE);
		}
		holder.recheckResultTv.setText(detailBean.getRecheck_result());
		return rowView;
	}

}
