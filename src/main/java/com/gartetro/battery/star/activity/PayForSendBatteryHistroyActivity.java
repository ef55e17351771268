/*
 * Shows a paged list of records fetched from "queryBpFh.do" for the logged-in user's org id, ten
 * rows per request. onCreate wires a pull-from-end list and starts the first request on a worker
 * thread; each later pull bumps currentPage and sends another. mHandler runs on the main thread,
 * treats message 709 as one page of TransportDetailBean rows, and either replaces or appends to
 * the adapter's list depending on isPullRefresh. currentPage and isPullRefresh are shared between
 * the pull listener, the worker threads and the handler.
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
import com.gartetro.battery.star.adapter.BatteryHadSend2Adapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.DialogUtil;

import java.util.List;

/**
 * 历史汇款实体
 */
public class PayForSendBatteryHistroyActivity extends BaseActivity {
	
	private Button backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView noDataHintTextView;
	private BatteryHadSend2Adapter batteryHadSend2Adapter;
	/**
	 * BASE_URL comes from BaseActivity, so the endpoint is fixed when the activity is constructed.
	 */
	private String querySendBatteryUrl = BASE_URL+"queryBpFh.do";
	/**
	 * Starts at 1 and is sent as a string; each pull raises it before the request, so the second
	 * pull asks for page 3.
	 */
	private int currentPage = 1;
	/**
	 * Set only by a pull and cleared in the handler after every 709, so it decides append versus
	 * replace for exactly one response.
	 */
	private boolean isPullRefresh = false;
	private StarApplication application;
	private StarUserInfo userInfo;
	
	/**
	 * Created with no Looper argument while the activity is built on the main thread, so view
	 * updates here run on the UI thread even though requests run elsewhere.
	 */
	private Handler  mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			List<TransportDetailBean> hadPayDetailBeans;
			switch(msg.what){
			case 709:
				DialogUtil.dismissProgressDialog();
				hadPayDetailBeans = (List<TransportDetailBean>) msg.obj;
				// The adapter is built lazily on the first result and then kept, which is what
				// lets later pages append to its list.
				if(batteryHadSend2Adapter==null){
					batteryHadSend2Adapter = new BatteryHadSend2Adapter(PayForSendBatteryHistroyActivity.this);
				}
				// The empty hint appears only when nothing is shown yet and the new page is empty;
				// an empty page 3 after 20 rows keeps the list visible.
				if(batteryHadSend2Adapter.getTransportDetailBeans().size()<=0&&hadPayDetailBeans.size()<=0){//判断是否有数据
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					
					if(isPullRefresh){//表示是刷新加载更多的
						if(hadPayDetailBeans.size()>0){
							batteryHadSend2Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans);
						}
					}else{
						batteryHadSend2Adapter.setTransportDetailBeans(hadPayDetailBeans);//数据源
					}
					batteryHadSend2Adapter.setmHandler(mHandler);
					// Setting the adapter again on every response resets the scroll, which is why
					// a selection is forced below.
					listView.setAdapter(batteryHadSend2Adapter);//加载适配器
				}
				
				// Cleared before onRefreshComplete, even on the empty branch, so the next
				// initial-style result is not treated as an append.
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				// First page jumps to the top; later pages jump to the last row, e.g. 20 rows
				// gives index 19.
				if(currentPage<=1){//加载启示位置
					listView.setSelection(0);
				}else{
					listView.setSelection(listView.getCount()-1);
				}
				break;
			// The string in msg.obj is handed to goToActivity to open TransportInfoActivity.
			case 1032:
				String nub = (String) msg.obj;
				goToActivity(PayForSendBatteryHistroyActivity.this, TransportInfoActivity.class, false, "in",nub);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_battery_histroy);
		application = (StarApplication) getApplication();
		userInfo = application.getUserInfo();
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// 设置加载更多的Mode底部
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// 设置监听
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					// The mode is fixed to PULL_FROM_END above, so the mode check passes for every
					// pull.
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 判断该事件是加载更多还是刷新
						if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							if (isNetWorkAvailable()) {
								currentPage++;
								isPullRefresh = true;
								
								if (isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(PayForSendBatteryHistroyActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.queryBpFh(querySendBatteryUrl,mHandler,userInfo.getOrgId(),""+currentPage,"10",null);
										}
									}).start();
								}
							} else {// 无网络
								// With no network nothing is requested, so the footer spinner is
								// stopped here instead of in the handler.
								isPullRefresh = false;
								pullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		// listView and noDataHintTextView are assigned before the first request starts, since the
		// handler dereferences both.
		listView = pullToRefreshListView.getRefreshableView();
		noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
		// 返回按钮
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		// Without a network no first request is sent and no dialog is shown; the list keeps its
		// layout defaults.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryBpFh(querySendBatteryUrl,mHandler,userInfo.getOrgId(),""+currentPage,"10",null);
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
