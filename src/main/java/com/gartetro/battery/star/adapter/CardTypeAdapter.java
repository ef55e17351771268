/*
 * Lists card types in a ListView, one name per row, and recycles rows through a ViewHolder kept in
 * the view tag.
 */
package com.gartetro.battery.star.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.CardType;

import java.util.ArrayList;
import java.util.List;

public class CardTypeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<CardType> userTypes = new ArrayList<CardType>();
	private Context mContext;

	/**
	 * Holds the caller's list by reference. setUserTypes replaces it, and the list is read again
	 * on every getCount and getView.
	 */
	public CardTypeAdapter(Context context, List<CardType> userTypes) {
		this.userTypes = userTypes;
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public List<CardType> getUserTypes() {
		return userTypes;
	}

	public void setUserTypes(List<CardType> userTypes) {
		this.userTypes = userTypes;
	}

	private static class ViewHolder {
		TextView cardTypeName;
	}

	@Override
	public int getCount() {
		return userTypes.size();
	}

	@Override
	public CardType getItem(int position) {
		return userTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		ViewHolder holder;
		// A recycled row reuses the holder in its tag, so only new rows pay for inflation and
		// findViewById.
		if (rowView == null) {
			holder = new ViewHolder();
			rowView = mInflater.inflate(R.layout.more_account_list_item, null);
			holder.cardTypeName = (TextView) rowView.findViewById(R.id.more_account_item_tv);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// The text is reset on every bind because a recycled row still shows its previous item's
		// name.
		holder.cardTypeName.setText(userTypes.get(position).getCardTypeName());
		return rowView;
	}

}
