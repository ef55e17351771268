/*
 * Shows a paged history of signed records from "orgHistorySigned.do" for the user's org id, ten
 * rows per request, under the title "历史签收记录". It reuses the activity_pay_battery_histroy layout
 * and only changes that title text. onCreate sets up a pull-from-end list and sends page 1 on a
 * worker thread; each pull increments currentPage and fetches the next page. mHandler takes
 * message 824 as a page of rows, replacing the adapter's list on the first load and appending on
 * pulls, and uses message 1032 to open TransportInfoActivity.
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BatteryHadReceived2Adapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.DialogUtil;

import java.util.List;

/**
 * 历史签收记录
 */
public class SignBatteryHistroyActivity extends BaseActivity {
	
	private TextView qbtitle;
	private Button backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView noDataHintTextView;
	private BatteryHadReceived2Adapter batteryHadReceived2Adapter;
	/**
	 * Built from BASE_URL in BaseActivity when the activity object is created.
	 */
	private String queryBpSigned2Url = BASE_URL+"orgHistorySigned.do";
	/**
	 * Begins at 1 and goes up by one per pull before the request, so pages are requested as 1, 2,
	 * 3 and so on.
	 */
	private int currentPage = 1;
	/**
	 * Marks that the next 824 response answers a pull; the handler appends then clears it.
	 */
	private boolean isPullRefresh = false;
	private StarApplication application;
	private StarUserInfo userInfo;
	
	/**
	 * The no-argument Handler binds to the creating thread's Looper, the main thread here, so
	 * worker results update views safely.
	 */
	private Handler  mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			List<TransportDetailBean> hadPayDetailBeans;
			switch(msg.what){
			case 824:
				DialogUtil.dismissProgressDialog();
				hadPayDetailBeans = (List<TransportDetailBean>) msg.obj;
				// Created once on the first result and reused so later pages can be appended to
				// the same list.
				if(batteryHadReceived2Adapter==null){
					batteryHadReceived2Adapter = new BatteryHadReceived2Adapter(SignBatteryHistroyActivity.this);
				}
				// The hint shows only when the adapter holds no rows and the new page is empty
				// too.
				if(batteryHadReceived2Adapter.getTransportDetailBeans().size()<=0&&hadPayDetailBeans.size()<=0){//判断是否有数据
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					
					if(isPullRefresh){//表示是刷新加载更多的
						if(hadPayDetailBeans.size()>0){
							batteryHadReceived2Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans);
						}
					}else{
						batteryHadReceived2Adapter.setTransportDetailBeans(hadPayDetailBeans);
					}
					batteryHadReceived2Adapter.setmHandler(mHandler);
					// The adapter is set again after every result, which resets scrolling; the
					// selection below restores position.
					listView.setAdapter(batteryHadReceived2Adapter);//加载适配器
				}
				
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				// After page 1 the list goes to the top; after later pages to the last row, e.g.
				// 10 rows selects index 9.
				if(currentPage<=1){//加载启示位置
					listView.setSelection(0);
				}else{
					listView.setSelection(listView.getCount()-1);
				}
				break;
			case 1032:
				// msg.obj carries a string that goToActivity passes to TransportInfoActivity.
				String nub = (String) msg.obj;
				goToActivity(SignBatteryHistroyActivity.this, TransportInfoActivity.class, false, "in",nub);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_battery_histroy);
		// The shared layout's title view is relabelled so the reused screen reads as signing
		// history.
		qbtitle = (TextView) findViewById(R.id.qbtitle);
		qbtitle.setText("历史签收记录");
		application = (StarApplication) getApplication();
		userInfo = application.getUserInfo();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// 设置加载更多的Mode底部
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 设置监听
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 判断该事件是加载更多还是刷新
						if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							// The page is advanced only after the network check passes, so a pull
							// without network does not skip a page.
							if (isNetWorkAvailable()) {
								currentPage++;
								isPullRefresh = true;
								
								if (isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(SignBatteryHistroyActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.orgHistorySigned(queryBpSigned2Url,mHandler,userInfo.getOrgId(),""+currentPage,"10");
										}
									}).start();
								}
							} else {// 无网络
								// No request is made, so the pull spinner is stopped here rather
								// than by a later 824 message.
								isPullRefresh = false;
								pullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		listView = pullToRefreshListView.getRefreshableView();
		noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
		// 返回按钮
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);	
		
		// listView and noDataHintTextView are set above before this first request, as the 824
		// handler needs both.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.orgHistorySigned(queryBpSigned2Url,mHandler,userInfo.getOrgId(),""+currentPage,"10");
				}
			}).start();
		}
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
}
