/*
 * Shows the signed-in user's repair records as month groups, loading them ten at a time from the
 * queryrepairs.do service. Each query runs on a new background thread, and DeviceInfoManager
 * reports back through handler. Code 30 merges the returned groups into maintainBeans and advances
 * currentPage, while code 31 ends the load with a failure toast. The adapter shares the
 * maintainBeans list and the handler, and posts code 555 with a DeviceBean to open
 * MaintainDetailActivity for that device. Pulling up from the end of the list fetches the next
 * page.
 */
package com.gartetro.battery.star.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.MaintainAdapter;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.bean.MaintainBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 
 * @注释:设备维修信息
 * @文件名： MaintainActivity.java
 */

public class MaintainActivity extends BaseActivity{
	private Button backBtn;
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	private MaintainAdapter adapter;
	
	private int totalPage;
	
	private String userCode;
	private List<DeviceBean> deviceBeans = new ArrayList<DeviceBean>();
	/**
	 * Backing list of month groups, handed to the adapter by reference; it grows with every page
	 * and is never cleared here.
	 */
	private ArrayList<MaintainBean> maintainBeans = new ArrayList<MaintainBean>();
	private LinkedHashMap<Integer, List<DeviceBean>> linkedHashMap = new LinkedHashMap<Integer, List<DeviceBean>>();
	/**
	 * Next page number to request, starting at 1; only a successful response (code 30) advances
	 * it, so a failed or skipped load asks for the same page again.
	 */
	private int currentPage =1;
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintain);
		System.out.println("maintain create..............");
		
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		
		// Falls back to an empty string when no user code is stored, and the request is still sent
		// with it.
		userCode = getSharedPreferences("Star", Context.MODE_PRIVATE).getString("usercode", "");
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_maintain_list_view);
		// Only a pull from the end of the list fires onRefresh, so a refresh here means loading
		// more rather than reloading.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if(pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					DialogUtil.showProgressDialog(MaintainActivity.this);
					
					if(isNetWorkAvailable()){
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								// Network I/O runs off the main thread; the result arrives as a
								// message on handler, and the page size is fixed at "10".
								DeviceInfoManager.queryRepairs(BASE_URL + "queryrepairs.do", handler, userCode, currentPage + "", "10");
							}
						}).start();
					} else {
						// Without a network the dialog is closed and onRefreshComplete resets the
						// pull indicator so it does not keep spinning.
						DialogUtil.dismissProgressDialog();
						pullToRefreshListView.onRefreshComplete();
					}
				}
			}
			
		});
		
		listView = pullToRefreshListView.getRefreshableView();
		adapter = new MaintainAdapter(MaintainActivity.this);
		// Giving the adapter this handler lets row taps post code 555 back to this activity.
		adapter.setmHandler(handler);
		adapter.setMaintainBeans(maintainBeans);
		listView.setAdapter(adapter);
		
		// The first page loads as soon as the screen opens; no pull is in progress, so only the
		// dialog needs closing on failure.
		DialogUtil.showProgressDialog(MaintainActivity.this);
		
		if(isNetWorkAvailable()){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					DeviceInfoManager.queryRepairs(BASE_URL + "queryrepairs.do", handler, userCode, currentPage + "", "10");
				}
			}).start();
		} else {
			DialogUtil.dismissProgressDialog();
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
	
	/**
	 * Created during construction on the main thread with the no-argument constructor, so
	 * handleMessage runs on the main thread and can update views directly.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 30:
				DialogUtil.dismissProgressDialog();
				// msg.obj must be a list of MaintainBean; a null would fail when the loop starts.
				List<MaintainBean> temp = (ArrayList<MaintainBean>)msg.obj;
				List<MaintainBean> tempList = new ArrayList<MaintainBean>();
				for (MaintainBean maintainBean2 : temp) {
					List<DeviceBean> deviceBeans = maintainBean2.getDeviceBeans();
					System.out.println(" 222 deviceBeans size is "+ deviceBeans.size()); 
					maintainBean2.getMonth();
					maintainBean2.getTotal();
					maintainBean2.getYear();
					
					// merge into an existing month group when year and month match
					boolean notInclude = false;
					// notInclude is set true when a match is found. Example: shown groups are (Y,
					// M1) and (Y, M2) and the page returns (Y, M2) with 3 devices plus (Y, M3).
					// The 3 devices are appended to the existing (Y, M2) group, and (Y, M3) goes
					// to tempList.
					for (MaintainBean maintainBean : maintainBeans) {
						if(maintainBean.getMonth() == maintainBean2.getMonth() 
								&& maintainBean.getYear()== maintainBean2.getYear()){
								maintainBean.getDeviceBeans().addAll(maintainBean2.getDeviceBeans());
								notInclude = true;
							break;
						} else {
							notInclude = false;
						}
					}
					if(notInclude != true){
						tempList.add(maintainBean2);
					}
				}
				// New groups are added only after every returned group has been checked, so each
				// is matched against groups from earlier pages only.
				if(tempList.size() > 0){
					maintainBeans.addAll(tempList);
				}
				
				// The page advances even when the response held no groups.
				currentPage ++;
				adapter.setMaintainBeans(maintainBeans);
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();
				break;
				
			// Failure also completes the refresh so the list can be pulled again.
			case 31:
				DialogUtil.dismissProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				toast("查询失败",Toast.LENGTH_SHORT);
				break;
			// Posted by the adapter; the bean travels as the serializable extra "device_bean",
			// which MaintainDetailActivity reads.
			case 555:
				DeviceBean deviceBean = (DeviceBean)msg.obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("device_bean", deviceBean);
				goToActivity(MaintainActivity.this,MaintainDetailActivity.class, false,"in",bundle);
				break;

			default:
				break;
			}
		}
		
	};

}
