/*
 * Lists the user's battery recycling records, 20 per page. onCreate fetches page 1 on a background
 * thread, and each pull at the list end fetches the page held in currentPage. Replies come back to
 * the handler as 1573 with a list of records, or 1572 on failure. On success, records whose id is
 * already shown are dropped and the rest are appended. currentPage then advances and a new adapter
 * is bound to the whole list.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BatteryRecyclingRecordAdapter;
import com.gartetro.battery.star.bean.BatteryRecyclingRecordBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 电池回收记录
 */
public class BatteryRecyclingRecordActivity extends BaseActivity {
	private String userCode;
	private Button record_btnback;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private BatteryRecyclingRecordAdapter adapter;
	private String recordUrl;
	/**
	 * Starts at 1 and advances only on a successful reply, so after a failure the next pull asks
	 * for the same page again.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Holds every record shown so far across pages; new pages are appended and it is never
	 * cleared.
	 */
	private ArrayList<BatteryRecyclingRecordBean> intbean = new ArrayList<BatteryRecyclingRecordBean>();
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1573:
				DialogUtil.dismissProgressDialog();
				@SuppressWarnings("unchecked")
				List<BatteryRecyclingRecordBean> temp = (List<BatteryRecyclingRecordBean>) msg.obj;
				List<BatteryRecyclingRecordBean> tempList = new ArrayList<BatteryRecyclingRecordBean>();
				// For each incoming record, the inner loop stops at the first matching id with
				// true, or ends false. For example, with shown ids {a,b} and a reply {b,c}, only c
				// is appended. Records are compared only against intbean, so two equal ids within
				// one reply are both kept.
				boolean isIncluded = false; // 列表中是否包含该数据
				for (BatteryRecyclingRecordBean bean : temp) {
					for (BatteryRecyclingRecordBean bean2 : intbean) {
						if (bean.getId().equals(bean2.getId())) {
							isIncluded = true;
							break;
						} else {
							isIncluded = false;
						}
					}
					if (!isIncluded) {
						tempList.add(bean);
					}
				}
				if (tempList.size() > 0) {
					intbean.addAll(tempList);
				}
				// Advances even when every record in the reply was already shown.
				currentPage++;
				listView = pullToRefreshListView.getRefreshableView();
				// A fresh adapter is bound to the full accumulated list on every page.
				adapter = new BatteryRecyclingRecordAdapter(BatteryRecyclingRecordActivity.this);
				adapter.setmHandler(handler);
				adapter.setBean(intbean);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// This ends the pull gesture.
				pullToRefreshListView.onRefreshComplete();
				break;
			case 1572:
				DialogUtil.dismissProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				toast("查询失败", 0);
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batteryrecycling_record);
		userCode = getSharedPreferences("Star", 0).getString("usercode", "");
		recordUrl = BASE_URL + "query_batteryrecycling_flow.do";
		record_btnback = (Button) findViewById(R.id.record_btnback);
		record_btnback.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_record_list_view);
		// Only pulling up from the end of the list triggers a refresh, which acts as "load more".
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
					// 加载 更多
					DialogUtil.showProgressDialog(BatteryRecyclingRecordActivity.this);
					// When there is no network, the pull gesture is ended and the progress
					// dialog shown just above is dismissed.
					if (isNetWorkAvailable()) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager
										.queryBatteryRecyclingRecord(
												recordUrl,
												userCode,
												ConstantUtil.toString(
														Integer.valueOf(currentPage)),
												ConstantUtil.toString(
														Integer.valueOf(pageSize)),
												handler);
							}
						}).start();
					} else {
						DialogUtil.dismissProgressDialog();
						pullToRefreshListView.onRefreshComplete();
					}
				}
			}
		});
		// The first page loads without a network check or progress dialog. The handler's dismiss
		// call is then simply a no-op path.
		new Thread(new Runnable() {
			public void run() {
				DeviceInfoManager.queryBatteryRecyclingRecord(recordUrl, 
						userCode,ConstantUtil.toString(Integer.valueOf(currentPage)),
						ConstantUtil.toString(Integer.valueOf(pageSize)),
						handler);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.record_btnback:
			finish();
			break;
		default:
			break;
		}
	}
}
