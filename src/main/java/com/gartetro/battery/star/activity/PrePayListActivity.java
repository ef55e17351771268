/*
 * Lists the dealers from the PrePayBeanListe in the "payBeanList" extra, one row each with name,
 * area and two counts followed by the unit 组. The list is read once in onCreate and is not
 * reloaded. PrePayListAdapter binds rows from prePayBeans through a cached ViewHolder, and the
 * empty view shows when the extra or its list is missing.
 */
package com.gartetro.battery.star.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.PrePayBean;
import com.gartetro.battery.star.bean.PrePayBeanListe;

import java.util.ArrayList;
import java.util.List;

/**
 * 预查询结果：列出 TransportActivity 通过 "payBeanList"(PrePayBeanListe) 传入的经销商，
 * 显示名称、区域、预补电池组数和未返还电池组数。
 */
public class PrePayListActivity extends BaseActivity {
	private Button backBtn;
	private ListView listView;
	private TextView emptyTv;
	/**
	 * Stays an empty list when no data is passed, so getCount returns 0 instead of reading a null
	 * list.
	 */
	private List<PrePayBean> prePayBeans = new ArrayList<PrePayBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pre_pay_list);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.pre_pay_listview);
		emptyTv = (TextView) findViewById(R.id.pre_pay_list_empty_tv);
		listView.setEmptyView(emptyTv);

		PrePayBeanListe prePayBeanListe = (PrePayBeanListe) getIntent().getSerializableExtra("payBeanList");
		// 列表在 setPrePayBeans 之前为 null
		if (prePayBeanListe != null && prePayBeanListe.getPrePayBeans() != null) {
			prePayBeans = prePayBeanListe.getPrePayBeans();
		}
		// The adapter reads the outer prePayBeans field each time a row is bound, so it shows
		// whatever list was assigned above.
		listView.setAdapter(new PrePayListAdapter(this));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		default:
			break;
		}
	}

	private class PrePayListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public PrePayListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return prePayBeans.size();
		}

		@Override
		public Object getItem(int position) {
			return prePayBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are inflated against the parent without being attached, so the item layout's
			// size parameters apply. The holder saves the four lookups on recycled rows.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.pre_pay_list_item, parent, false);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView.findViewById(R.id.pre_pay_list_name_tv);
				holder.areaTv = (TextView) convertView.findViewById(R.id.pre_pay_list_area_tv);
				holder.bpNumTv = (TextView) convertView.findViewById(R.id.pre_pay_list_bp_num_tv);
				holder.notReturnNumTv = (TextView) convertView.findViewById(R.id.pre_pay_list_not_return_num_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PrePayBean prePayBean = prePayBeans.get(position);
			holder.nameTv.setText(prePayBean.getUserName());
			holder.areaTv.setText(prePayBean.getAreaName());
			// Each count is joined to the unit as text; for example, a count of 3 shows as "3组".
			holder.bpNumTv.setText(prePayBean.getBpnums() + "组");
			holder.notReturnNumTv.setText(prePayBean.getNotreturnnums() + "组");
			return convertView;
		}
	}

	/**
	 * Caches one row's four text views in the row's tag.
	 */
	private static class ViewHolder {
		TextView nameTv;
		TextView areaTv;
		TextView bpNumTv;
		TextView notReturnNumTv;
	}
}
