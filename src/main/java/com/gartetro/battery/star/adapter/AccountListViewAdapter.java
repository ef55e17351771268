/*
 * Lists StarUserInfo accounts by user name, one text row each, and reuses recycled rows through a
 * holder kept in the view's tag.
 */
package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.StarUserInfo;

import java.util.List;

/**
 * The list passed in is shared with ArrayAdapter and also read directly by the overrides below.
 */
public class AccountListViewAdapter extends ArrayAdapter<StarUserInfo> {

    private List<StarUserInfo> accounts;
    private LayoutInflater mInflater;
    private Context mContext;

    public AccountListViewAdapter(Context mContext, List<StarUserInfo> accounts) {
        // Resource 0 is passed because getView inflates its own layout.
        super(mContext, 0, accounts);
        this.accounts = accounts;
        this.mContext = mContext;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return accounts == null ? 0 : accounts.size();
    }

    @Override
    public StarUserInfo getItem(int position) {
        // position must lie in 0..getCount()-1, or get throws.
        return accounts.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout once and caches its TextView in the tag; recycled rows
        // take it from there and skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.more_account_list_item, null);
            holder.accountTv = (TextView) convertView.findViewById(R.id.more_account_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call so a recycled row never keeps the name from its old position.
        holder.accountTv.setText(accounts.get(position).getUserName());
        return convertView;
    }


    private static class ViewHolder {
        TextView accountTv;
    }
}
