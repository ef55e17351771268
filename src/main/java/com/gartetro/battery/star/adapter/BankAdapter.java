/*
 * Shows each BankBean's bank name as a text row, reusing recycled rows through a holder stored in
 * the view tag. The backing list is shared with the caller and can be swapped with setBankBeans.
 */
package com.gartetro.battery.star.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.BankBean;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * The empty default is replaced by the constructor, so the adapter holds the caller's list
     * rather than a copy.
     */
    private List<BankBean> bankBeans = new ArrayList<>();

    public BankAdapter(Context context, List<BankBean> bankBeans) {
        this.bankBeans = bankBeans;
        mContext = context;
        // "layout_inflater" is the string value of Context.LAYOUT_INFLATER_SERVICE.
        mInflater = (LayoutInflater) mContext.getSystemService("layout_inflater");
    }

    public List<BankBean> getBankBeans() {
        return bankBeans;
    }

    public void setBankBeans(List<BankBean> bankBeans) {
        // Only the reference changes; nothing here notifies observers, so the list shows the new
        // data only after notifyDataSetChanged.
        this.bankBeans = bankBeans;
    }


    @Override
    public int getCount() {
        return bankBeans.size();
    }

    @Override
    public BankBean getItem(int position) {
        return bankBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A new row inflates and caches its TextView once; recycled rows fetch it from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.more_account_list_item, null);
            holder.bankName = (TextView) convertView.findViewById(R.id.more_account_item_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on each call so a recycled row shows the current bank.
        holder.bankName.setText(bankBeans.get(position).getBankName());
        return convertView;
    }

    private static class ViewHolder {
        TextView bankName;
    }
}
