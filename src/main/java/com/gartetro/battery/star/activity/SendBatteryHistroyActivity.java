/*
 * Shows a paged list of return-to-factory signed records from "queryReturnSigned.do", queried by
 * the user's code rather than an org id, ten rows per request. onCreate sets up a pull-from-end
 * list and sends page 1 on a worker thread; each pull increments currentPage and requests the next
 * page. mHandler handles message 310 as a page of TransportDetailBean rows, replacing the
 * adapter's list on the first load and appending on pulls. Message 1032 opens
 * TransportInfoActivity with the string it carries.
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
import com.gartetro.battery.star.adapter.ReturnFactorySignAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.DialogUtil;

import java.util.List;

/**
 * 返厂签收历史记录
 */
public class SendBatteryHistroyActivity extends BaseActivity {
	
	private Button backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private TextView noDataHintTextView;
	private ReturnFactorySignAdapter returnFactorySignAdapter;
	private String queryReturnSignedUrl = BASE_URL+"queryReturnSigned.do";
	/**
	 * Shared by the listener thread setup and the handler; it is raised before each pull request
	 * and also decides where the list scrolls after a result.
	 */
	private int currentPage = 1;
	/**
	 * True only between a pull and the next 310 message; it switches the handler from replacing to
	 * appending.
	 */
	private boolean isPullRefresh = false;
	private StarApplication application;
	private StarUserInfo userInfo;
	
	/**
	 * Bound to the main thread's Looper because the activity is constructed there, so it can touch
	 * views after the background query.
	 */
	private Handler  mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			List<TransportDetailBean> signDetailBeans;
			switch(msg.what){
			case 310:
				DialogUtil.dismissProgressDialog();
				signDetailBeans = (List<TransportDetailBean>) msg.obj;
				if(returnFactorySignAdapter==null){
					returnFactorySignAdapter = new ReturnFactorySignAdapter(SendBatteryHistroyActivity.this);
				}
				// Both lists must be empty to show the hint, so an empty later page leaves the
				// existing rows on screen.
				if(returnFactorySignAdapter.getTransportDetailBeans().size()<=0&&signDetailBeans.size()<=0){//判断是否有数据
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}else{
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					
					if(isPullRefresh){//表示是刷新加载更多的
						if(signDetailBeans.size()>0){
							returnFactorySignAdapter.getTransportDetailBeans().addAll(signDetailBeans);
						}
					}else{
						// On the first load the received list becomes the adapter's data source
						// directly.
						returnFactorySignAdapter.setTransportDetailBeans(signDetailBeans);//数据源
					}
					returnFactorySignAdapter.setmHandler(mHandler);
					listView.setAdapter(returnFactorySignAdapter);//加载适配器
				}
				
				// Resetting here on every result, empty or not, keeps a later non-pull response
				// from being appended.
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				// Page 1 scrolls to the top; after a pull the view moves to the last row, e.g.
				// getCount() of 30 selects 29.
				if(currentPage<=1){//加载启示位置
					listView.setSelection(0);
				}else{
					listView.setSelection(listView.getCount()-1);
				}
				break;
			case 1032:
				String nub = (String) msg.obj;
				goToActivity(SendBatteryHistroyActivity.this, TransportInfoActivity.class, false, "in",nub);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_battery_histroy);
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
							// The page is advanced only when a network is available, so a failed
							// pull without network leaves currentPage unchanged.
							if (isNetWorkAvailable()) {
								currentPage++;
								isPullRefresh = true;	
								
								if (isNetWorkAvailable()) {
									DialogUtil.showProgressDialog(SendBatteryHistroyActivity.this);
									new Thread(new Runnable() {
										@Override
										public void run() {
											DeviceInfoManager.queryReturnSigned(queryReturnSignedUrl,mHandler,userInfo.getUserCode(),""+currentPage,"10");
										}
									}).start();
								}
							} else {// 无网络
								// Ends the refresh animation directly, since no message will reach
								// the handler to do it.
								isPullRefresh = false;
								pullToRefreshListView.onRefreshComplete();
							}
						}
					}
				});
		// Must be assigned before the first request below, because the 310 handler uses listView.
		listView = pullToRefreshListView.getRefreshableView();
		noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
		// 返回按钮
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		// No network on entry means no request, no dialog and no result message.
		if (isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryReturnSigned(queryReturnSignedUrl,mHandler,userInfo.getUserCode(),""+currentPage,"10");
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
