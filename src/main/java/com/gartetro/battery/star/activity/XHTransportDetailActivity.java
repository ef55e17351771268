/*
 * Shows one logistics record's detail from two list extras. dList fills the entry list. cList
 * fills a count list and four summary fields. For each cList entry whose battery type equals one
 * of four fixed labels, its payment count followed by 组 is written to the matching text view. A
 * null or empty extra leaves its list without an adapter. Summary fields whose label never appears
 * keep their layout text. Back finishes with the slide-out animation.
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.TransportCountAdapter;
import com.gartetro.battery.star.adapter.TransportDetailAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportDetailBean;

import java.util.ArrayList;
import java.util.List;

/**
 * @项目名称: StarBattery
 * @包名: com.gartetro.battery.star.activity
 * @类名称: XHTransportDetailActivity
 * @类描述: 新华物流动画订单详情
 * 
 */
public class XHTransportDetailActivity extends BaseActivity {
	private ListView listView;

	private ListView countListView;

	private TransportDetailAdapter returnFactoryAdapter;

	private TransportCountAdapter countAdapter;

	private StarApplication application;

	private StarUserInfo userInfo;

	private Button backBtn;

	private String searchUserName;

	private TextView noDataHintTextView;

	private boolean isPullRefresh = false;

	private List<TransportDetailBean> tList = new ArrayList<TransportDetailBean>();

	private List<TransportDetailBean> cList = new ArrayList<TransportDetailBean>();

	private TextView newBatteryTxt, fwBatteryTxt, returnBatteryTxt, changeBatteryTxt;
	private LinearLayout newLayout, fwLayout, returnLayout, changeLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xhtransport_detail);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		// Keys match the bundle XHTransportActivity builds for message 100; the cast needs the
		// stored list to be an ArrayList.
		tList = (ArrayList<TransportDetailBean>) getIntent().getSerializableExtra("dList");
		cList = (ArrayList<TransportDetailBean>) getIntent().getSerializableExtra("cList");
		noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
		newBatteryTxt = (TextView) findViewById(R.id.new_battery_num);
		fwBatteryTxt = (TextView) findViewById(R.id.fw_battery_num);
		returnBatteryTxt = (TextView) findViewById(R.id.return_battery_num);
		changeBatteryTxt = (TextView) findViewById(R.id.change_battery_num);
		listView = (ListView) findViewById(R.id.list_view);
		countListView = (ListView) findViewById(R.id.count_list);
		// Entries with other battery types still appear in the count list but set no summary
		// field.
		if (cList != null && cList.size() > 0) {
			for (int i = 0; i < cList.size(); i++) {
				// Matching is exact string equality. For example, an entry of type 以旧换新 with count
				// 3 sets changeBatteryTxt to 3组. If a type repeats, the later entry's count
				// overwrites the earlier one.
				if (cList.get(i).getBattery_type().equals("更换服务电池")) {
					fwBatteryTxt.setText(cList.get(i).getPaymentcounts() + "组");
				}
				if (cList.get(i).getBattery_type().equals("更换全新电池")) {
					newBatteryTxt.setText(cList.get(i).getPaymentcounts() + "组");
				}
				if (cList.get(i).getBattery_type().equals("查无故障返还")) {
					returnBatteryTxt.setText(cList.get(i).getPaymentcounts() + "组");
				}
				if (cList.get(i).getBattery_type().equals("以旧换新")) {
					changeBatteryTxt.setText(cList.get(i).getPaymentcounts() + "组");
				}
			}
			// The count list is shown only when cList has entries, using the same list that filled
			// the summary fields.
			countAdapter = new TransportCountAdapter(this, cList);
			countListView.setAdapter(countAdapter);
			countAdapter.notifyDataSetChanged();
		}
		// Independent of cList: dList entries go to TransportDetailAdapter in listView.
		if (tList != null && tList.size() > 0) {
			returnFactoryAdapter = new TransportDetailAdapter(this, tList);
			listView.setAdapter(returnFactoryAdapter);
			returnFactoryAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			// setGo runs after finish to pick the slide-out animation for leaving.
			setGo("out");
			break;

		default:
			break;
		}
	}
}
