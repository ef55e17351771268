/*
 * Shows a paged list of battery shipment and compensation records under up to four tabs. Each page
 * of ten rows is loaded from the server on a new background thread through DeviceInfoManager,
 * which is handed mHandler; the handler's cases take the returned lists from msg.obj, fill or
 * replace the adapter for that list, switch the no-data hint and end the pull-to-refresh. Which
 * query a tab runs depends on whether the user has an organisation ID, tested as not null, not
 * empty and not the text "null". currentPage, isPullRefresh, tabStr, barCodeFilter and
 * searchUserName are the shared state: a tab click or a new filter sets the page to 1, while a
 * pull from the list end adds one and makes the result case append instead of replace. Screens
 * opened for a result answer in onActivityResult, where each result code starts a matching reload.
 */
package com.gartetro.battery.star.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BatteryHadReceived1Adapter;
import com.gartetro.battery.star.adapter.BatteryHadReceived2Adapter;
import com.gartetro.battery.star.adapter.BatteryHadSend2Adapter;
import com.gartetro.battery.star.adapter.BatteryHadSendAdapter;
import com.gartetro.battery.star.adapter.ReturnFactoryAdapter;
import com.gartetro.battery.star.adapter.ReturnFactoryAdapter2;
import com.gartetro.battery.star.adapter.ReturnFactorySignAdapter;
import com.gartetro.battery.star.adapter.WaitForPayAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;
import com.gartetro.battery.star.bean.OrgInfo;
import com.gartetro.battery.star.bean.PrePayBean;
import com.gartetro.battery.star.bean.PrePayBeanListe;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase.Mode;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase.OnRefreshListener;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * BASE_URL, isNetWorkAvailable, toast, the goToActivity helpers and the click-listener role used
 * throughout are inherited from BaseActivity.
 */
public class TransportActivity extends BaseActivity{
	
	private StarApplication application;
	private StarUserInfo userInfo;
	
	
	private PullToRefreshListView pullToRefreshListView;
	private ListView listView;
	
	private TextView noDataHintTextView;
	
	private Button backBtn;
	
	/**
	 * True only while a page requested by pulling from the list end is pending. Result cases then
	 * append the new rows instead of replacing the list, and reset it to false once handled.
	 */
	private boolean isPullRefresh = false;
	
	/**
	 * Selected tab, "1" to "4", set by the tab buttons. onRefresh reads it to choose which query
	 * loads the next page; it starts at "1" because onCreate loads the first tab.
	 */
	private String tabStr = "1";
	
	/**
	 * One adapter per list kind. Result cases create them when null and set them on listView. Most
	 * start with a blank TransportDetailBean at index 0 that the rows follow, and the barcode
	 * paths write the scanned code into that first entry.
	 */
	private ReturnFactoryAdapter returnFactoryAdapter;
	private ReturnFactoryAdapter2 returnFactoryAdapter2;
	private WaitForPayAdapter waitForPayAdapter;
	private BatteryHadSendAdapter batteryHadSendAdapter;
	private BatteryHadSend2Adapter batteryHadSend2Adapter;
	private BatteryHadReceived1Adapter batteryHadReceived1Adapter;
	private BatteryHadReceived2Adapter batteryHadReceived2Adapter;
	private ReturnFactorySignAdapter returnFactorySignAdapter;
	
	
	/**
	 * onCreate relabels these per user kind and hides two of them; doneSignBtn is hidden for both
	 * kinds.
	 */
	private Button returnFactoryBtn,returnFactorySendBtn,waitForSignBtn,doneSignBtn;
	
	/**
	 * Endpoint URLs built on BASE_URL; each goes to the matching DeviceInfoManager query.
	 */
	private String queryNearByOrgUrl = BASE_URL+"querynearlyorg.do";
	
	private String queryLogisticsFHUrl = BASE_URL+"queryLogisticsFH1.do";
	
	private String queryLogisticsFH2Url = BASE_URL+"queryLogisticsFH2.do";
	
	
	
	
	private String queryReturnSignedUrl = BASE_URL+"queryReturnSigned.do";
	
	private String queryWaitForPayUrl = BASE_URL+"queryWaitBp.do";
	
	private String queryNoBpSignUrl = BASE_URL+"queryNoBpSign.do";
	
	private String querySendBatteryUrl = BASE_URL+"queryBpFh.do";
	
	private String queryBpSigned1Url = BASE_URL+"queryBpSigned1.do";
	
	private String queryBpSigned2Url = BASE_URL+"queryBpSigned2.do";
	
	private String bpQsUrl = BASE_URL+"BpQs.do";
	
	
	/**
	 * Page number sent with every query, while the page size is always "10". The worker threads
	 * read it when they run, so every path sets it before starting its thread.
	 */
	private int currentPage = 1;
	
	/**
	 * Name filter of the current tab-two list, set by handler message 900 and cleared when that
	 * list is reloaded unfiltered. It is handed to a freshly built
	 * WaitForPayAdapter so the search text survives the list being rebuilt.
	 */
	private String searchUserName;
	
	/**
	 * Barcode filter of the current organisation first-tab list, or null when it is unfiltered.
	 */
	private String barCodeFilter;
	
	
	
	/**
	 * Sets up the list, the tabs and the first-tab query for page one. The progress dialog shown
	 * first is dismissed by the handler case that receives the result.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport);
		
		
		DialogUtil.showProgressDialog(this);
		application = (StarApplication) getApplication();
		userInfo = application.getUserInfo();
		
		
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		
		// Only pulling from the end is enabled, so a pull always means loading the next page and
		// never reloading page one.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The mode is fixed to PULL_FROM_END above, so this check passes on every refresh.
				if(pullToRefreshListView.getMode() == Mode.PULL_FROM_END){
						
						if(isNetWorkAvailable()){
							
							// Next page, e.g. 1 becomes 2 and is sent as "2". With isPullRefresh
							// set, the result case appends the up to ten returned rows after the
							// rows already shown.
							currentPage = currentPage+1;
							
							isPullRefresh = true;
							
							
							if(tabStr.equals("1")){
								
								// Organisation users page through the organisation list by org ID.
								// Passing barCodeFilter keeps a scanned barcode filter in force on
								// later pages; null means unfiltered.
								if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
									
									
									if(isNetWorkAvailable()){
										DialogUtil.showProgressDialog(TransportActivity.this);
										
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												
												DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url,mHandler,
														userInfo.getOrgId(),
														currentPage+"",
														"10",barCodeFilter);
												
											}
										}).start();
									}
									
								}else{
									
									
									// Users without an organisation page by user code instead,
									// with no barcode argument.
									if(isNetWorkAvailable()){
										
										DialogUtil.showProgressDialog(TransportActivity.this);
										
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												DeviceInfoManager.queryLogisticsFH(queryLogisticsFHUrl,
														mHandler,
														userInfo.getUserCode(),
														currentPage+"",
														"10");
												
											}
										}).start();
										
										
									}
									
								}
							}else if(tabStr.equals("2")){
								
								
								// Tab two. Organisation users page the wait-for-pay list with
								// searchUserName, so a name search still applies to later pages;
								// other users page the return-signed list by user code.
								if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
									
									
									if(isNetWorkAvailable()){
										
										DialogUtil.showProgressDialog(TransportActivity.this);
										
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												
												DeviceInfoManager.queryWatiForPay(queryWaitForPayUrl,mHandler,
														userInfo.getOrgId(),
														currentPage+"",
														"10",searchUserName);
												
											}
										}).start();
										
										
									}
									
								}else{
									
									if(isNetWorkAvailable()){
										
										
										DialogUtil.showProgressDialog(TransportActivity.this);
										
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												
												DeviceInfoManager.queryReturnSigned(queryReturnSignedUrl,mHandler,
														userInfo.getUserCode(),
														currentPage+"",
														"10");
												
											}
										}).start();
										
										
									}
									
									
									
								}
							}else if(tabStr.equals("3")){
								
								// Tab three passes null as the last argument of both queries, so
								// pages loaded by pulling carry no barcode.
								if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
									
									
									if(isNetWorkAvailable()){
										
										DialogUtil.showProgressDialog(TransportActivity.this);
										
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												
												DeviceInfoManager.queryBpFh(querySendBatteryUrl,mHandler,
														userInfo.getOrgId(),
														currentPage+"",
														"10",null);
												
											}
										}).start();
									}
									
									
								}else{
									
									
									if(isNetWorkAvailable()){
										DialogUtil.showProgressDialog(TransportActivity.this);
										new Thread(new Runnable() {
											
											@Override
											public void run() {
												DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl,mHandler,
														userInfo.getUserCode(),
														currentPage+"",
														"10",null);
												
											}
										}).start();
									}
									
								}
								
							}else
								if(tabStr.equals("4")){

									// Tab four pages the signed lists by org ID or by user code,
									// with no filter argument.
									if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
										
										if(isNetWorkAvailable()){
											
											DialogUtil.showProgressDialog(TransportActivity.this);
											
											new Thread(new Runnable() {
												@Override
												public void run() {
													
													DeviceInfoManager.queryBpSigned2(queryBpSigned2Url,mHandler,
															userInfo.getOrgId(),
															currentPage+"",
															"10");
													
												}
											}).start();
										}
									}else{

										if(isNetWorkAvailable()){
											
											DialogUtil.showProgressDialog(TransportActivity.this);
											
											new Thread(new Runnable() {
												
												@Override
												public void run() {
													
													DeviceInfoManager.queryBpSigned1(queryBpSigned1Url,mHandler,
															userInfo.getUserCode(),
															currentPage+"",
															"10");
													
												}
											}).start();

										}
									}
								}
								
								
								
							
							
							
						}else{
							// Without network no page is requested, so the flag is reset and the
							// pull indicator is closed here. currentPage is only raised inside the
							// network branch, so it stays unchanged.
							isPullRefresh = false;
							pullToRefreshListView.onRefreshComplete();
						}
					}
			}
		});
		
		// Every later list call goes to the inner ListView returned here; the wrapper is kept only
		// for the mode and refresh-complete calls.
		listView = pullToRefreshListView.getRefreshableView();
		
		noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
		
		backBtn = (Button) findViewById(R.id.back_btn);
		// BaseActivity is the listener passed here; onClick below overrides it and calls super
		// first.
		backBtn.setOnClickListener(TransportActivity.this);
		
		returnFactoryBtn = (Button) findViewById(R.id.return_factory_btn);
		returnFactorySendBtn = (Button) findViewById(R.id.return_factory_send_btn);
		waitForSignBtn = (Button) findViewById(R.id.wait_for_sign_btn);
		doneSignBtn = (Button) findViewById(R.id.done_sign_btn);
		returnFactoryBtn.setOnClickListener(TransportActivity.this);
		returnFactorySendBtn.setOnClickListener(TransportActivity.this);
		waitForSignBtn.setOnClickListener(TransportActivity.this);
		doneSignBtn.setOnClickListener(TransportActivity.this);
		
		
		System.out.println("userInfo.getOrgId() is "+userInfo.getOrgId());
		
		// Organisation users get relabelled tabs and only the first two stay visible. The first
		// list appears at once with just a placeholder entry until the page-one query answers.
		if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
			returnFactoryBtn.setText("签收客诉电池");
			returnFactorySendBtn.setText("等待补赔电池");
			waitForSignBtn.setText("补赔已发货");
			doneSignBtn.setText("补赔已签收");
			
			doneSignBtn.setVisibility(View.GONE);
			waitForSignBtn.setVisibility(View.GONE);
			
			returnFactoryAdapter2 = new ReturnFactoryAdapter2(TransportActivity.this);
			// Placeholder at index 0, present before any data arrives; a scanned barcode result is
			// later written into it.
			returnFactoryAdapter2.getTransportDetailBeans().add(new TransportDetailBean());
			returnFactoryAdapter2.setmHandler(mHandler);
			listView.setAdapter(returnFactoryAdapter2);
		}else{
			// Users without an organisation keep tabs one and three visible, with tab one
			// highlighted, and start with ReturnFactoryAdapter.
			returnFactoryBtn.setText("您发出的电池");
			returnFactoryBtn.setBackgroundResource(R.drawable.tab_blue_bg);
			returnFactorySendBtn.setText("返厂已签收");
			waitForSignBtn.setText("等待您签收的补赔电池");
			doneSignBtn.setText("补赔已签收");
			
			returnFactorySendBtn.setVisibility(View.GONE);
			doneSignBtn.setVisibility(View.GONE);
			returnFactoryAdapter = new ReturnFactoryAdapter(TransportActivity.this);
			returnFactoryAdapter.getTransportDetailBeans().add(new TransportDetailBean());
			returnFactoryAdapter.setmHandler(mHandler);
			listView.setAdapter(returnFactoryAdapter);
		}
		
		
		// Loads page one of tab one with no barcode filter; the dialog shown at the top of
		// onCreate covers this request.
		if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
			
			if(isNetWorkAvailable()){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url,mHandler,userInfo.getOrgId(), currentPage+"", "10",null);
					}
				}).start();
			}
			
		}else{
			
			if(isNetWorkAvailable()){
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						DeviceInfoManager.queryLogisticsFH(queryLogisticsFHUrl,mHandler,userInfo.getUserCode(), currentPage+"", "10");
					}
				}).start();
				
				
			}
			
		}
	}
	
	/**
	 * Result codes from screens opened for a result decide what is reloaded, so each branch must
	 * match the code its screen sets. The reloads still run on new threads and answer through
	 * mHandler.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);

		// Code 400 reloads the first-tab list by user code at the current page, without checking
		// the user kind.
		if(resultCode == 400){
			DialogUtil.showProgressDialog(TransportActivity.this);

			if(isNetWorkAvailable()){
				
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						DeviceInfoManager.queryLogisticsFH(queryLogisticsFHUrl,mHandler,userInfo.getUserCode(), currentPage+"", "10");
						
					}
				}).start();
				
			}
			
		}
		// Code 16 carries a scanned barcode in the "barcodeStr" extra. For organisation users it
		// becomes barCodeFilter, the page goes back to 1, the code is written into the placeholder
		// entry at the list top, and page one is requested with it. returnFactoryAdapter2 exists
		// for these users because onCreate creates it.
		if(resultCode == 16){
			String barCodeStr = data.getStringExtra("barcodeStr");
			String flag = data.getStringExtra("flg");

			if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
				returnFactoryAdapter2.setBarCodeResult(barCodeStr);
				barCodeFilter = barCodeStr;
				currentPage = 1;
				TransportDetailBean transportDetailBean = returnFactoryAdapter2.getTransportDetailBeans().get(0);
				transportDetailBean.setTransportNum(barCodeStr);
				returnFactoryAdapter2.notifyDataSetChanged();

				
				
				
				if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
					
					
					if(isNetWorkAvailable()){
						DialogUtil.showProgressDialog(TransportActivity.this);
						
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								
								// barCodeStr is captured by the thread; barCodeFilter also holds
								// it, so later pulls keep the same filter.
								DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url,mHandler,
										userInfo.getOrgId(),
										currentPage+"",
										"10",barCodeStr);
								
							}
						}).start();
					}
					
				}
				
			}
			
		}
		// Code 500 drops the barcode filter and reloads the organisation list unfiltered at the
		// current page number, which is not reset here.
		if(resultCode == 500){
			barCodeFilter = null;
			
			
			DialogUtil.showProgressDialog(TransportActivity.this);

			if(isNetWorkAvailable()){
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url,mHandler,
								userInfo.getOrgId(),
								currentPage+"",
								"10",null);
						
					}
				}).start();
			}
			
		}

		// Code 900 clears the name search and reloads the wait-for-pay list with an empty name at
		// the current page.
		if(resultCode == 900){
			searchUserName = "";
			if(isNetWorkAvailable()){
				DialogUtil.showProgressDialog(TransportActivity.this);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						
						DeviceInfoManager.queryWatiForPay(queryWaitForPayUrl,mHandler,
								userInfo.getOrgId(),
								currentPage+"",
								"10","");
						
					}
				}).start();
			}
		}
		// Code 601 writes a scanned barcode into the first entry of batteryHadSendAdapter, so that
		// adapter must already exist from a case-623 result. Users without an organisation then
		// query their pending list filtered by that barcode at the current page.
		if(resultCode == 601){
			String barCodeStr = data.getStringExtra("barcodeStr");
			String flag = data.getStringExtra("flg");
			
			TransportDetailBean transportDetailBean = batteryHadSendAdapter.getTransportDetailBeans().get(0);
			transportDetailBean.setTransportNum(barCodeStr);
			batteryHadSendAdapter.notifyDataSetChanged();
			
			batteryHadSendAdapter.setBarCodeResult(barCodeStr);
			if(userInfo.getOrgId() == null || userInfo.getOrgId().equals("") || application.getUserInfo().getOrgId().equals("null")){


				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl,mHandler,
									userInfo.getUserCode(),
									currentPage+"",
									"10",barCodeStr);
							
						}
					}).start();
				}
			}
		}
	}
	
	/**
	 * Dispatches on msg.what. Query results arrive here from the worker threads, and the adapters
	 * given this handler through setmHandler can post row actions here too. The handler is created
	 * with the activity on the main thread, so every view and adapter update below runs there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Case 51 carries an OrgInfo and opens AddReturnFactoryActivity for a result with it
			// under the "org" key.
			case 51:{
				DialogUtil.dismissProgressDialog();
				OrgInfo orginfo = (OrgInfo)msg.obj;
				Bundle bundle = new Bundle();
				bundle.putSerializable("org", orginfo);
				goToActivityForResult(TransportActivity.this,AddReturnFactoryActivity.class,false,"in",bundle);
			}
				break;
			case 52:{
				DialogUtil.dismissProgressDialog();
				String hintMsg = (String) msg.obj;
				toast(hintMsg, Toast.LENGTH_SHORT);
			}
				break;
			// Case 100 re-reads the user from the application. A field counts as filled only if it
			// is not null, not empty and not "null". With an address plus a bank card or a taobao
			// card filled, it looks up nearby organisations by area ID; otherwise it opens
			// UpdateUserDetailInfoActivity.
			case 100:
				
				userInfo = application.getUserInfo();
				
				System.out.println(userInfo.getAddress());
				
				if(userInfo.getAddress() != null &&!userInfo.getAddress().equals("") && !userInfo.getAddress().equals("null") &&
						((userInfo.getBankCard() != null && !userInfo.getBankCard().equals("null") && !userInfo.getBankCard().equals(""))||
								(userInfo.getTaobaoCard() != null && !userInfo.getTaobaoCard().equals("null") && !userInfo.getTaobaoCard().equals("")))){
				
				DialogUtil.showProgressDialog(TransportActivity.this);
				
				if(isNetWorkAvailable()){
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							DeviceInfoManager.queryNearByOrgId(queryNearByOrgUrl,mHandler,userInfo.getAreaId());
						}
					}).start();
				}
				
				}else{
					
					goToActivity(TransportActivity.this,UpdateUserDetailInfoActivity.class,false,"in");
					
				}
				
				break;
			// Case 200 fills the first tab for users without an organisation. A pull appends the
			// new rows after those shown. Any other load replaces the list with the new rows
			// behind a fresh placeholder, e.g. ten returned rows become eleven entries.
			case 200:{
				DialogUtil.dismissProgressDialog();
				
				List<TransportDetailBean> detailBeans = (List<TransportDetailBean>) msg.obj;
				
				// If this tab's adapter was never built, it is created here with its placeholder
				// and this handler.
				if(returnFactoryAdapter == null){
					returnFactoryAdapter = new ReturnFactoryAdapter(TransportActivity.this);
					returnFactoryAdapter.setmHandler(this);
					returnFactoryAdapter.getTransportDetailBeans().add(new TransportDetailBean());
				}
				
				
				// The no-data hint appears only when both the adapter's list and the new page are
				// empty; an adapter still holding its placeholder counts as non-empty.
				if(returnFactoryAdapter.getTransportDetailBeans().size() > 0 || detailBeans.size() > 0){
					
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					
					if(isPullRefresh){
						
						if(detailBeans.size() > 0){
							returnFactoryAdapter.getTransportDetailBeans().addAll(detailBeans);
						}
						
						
					}else{
						
						// The placeholder is inserted into the received list itself, which then
						// becomes the adapter's list.
						detailBeans.add(0, new TransportDetailBean());
						
						returnFactoryAdapter.setTransportDetailBeans(detailBeans);
						
					}
					
					// Set again because another tab may have left a different adapter on the list.
					listView.setAdapter(returnFactoryAdapter);
					
					
					returnFactoryAdapter.notifyDataSetChanged();
					
					
					
				}else{
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				
				// Cleared before ending the refresh, so the next result replaces the list unless
				// another pull sets it again.
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				
				// After a later page the selection moves to the last position, the end of the rows
				// just appended; page one scrolls back to the top.
				if(currentPage > 1){
					listView.setSelection(listView.getCount()-1);
				}else{
					listView.setSelection(0);
				}
				
			}
				break;
			// Case 201 wraps the PrePayBean list in a PrePayBeanListe so it goes into the bundle
			// as one Serializable, then opens PrePayListActivity for a result.
			case 201:{
				DialogUtil.dismissProgressDialog();
				PrePayBeanListe prePayBeanListe = new PrePayBeanListe();
				
				Bundle prePayListBundle = new Bundle();
				
				ArrayList<PrePayBean> prePayBeans = (ArrayList<PrePayBean>) msg.obj;
				
				prePayBeanListe.setPrePayBeans(prePayBeans);
				
				prePayListBundle.putSerializable("payBeanList", prePayBeanListe);
				
				goToActivityForResult(TransportActivity.this, PrePayListActivity.class, false, "in", prePayListBundle);
			}
				break;
			// Case 210 does for returnFactoryAdapter2, the organisation first tab, what case 200
			// does: append on a pull, otherwise replace with a placeholder ahead of the new rows.
			case 210:{
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans = (List<TransportDetailBean>) msg.obj;
				if(returnFactoryAdapter2 == null){
					returnFactoryAdapter2 = new ReturnFactoryAdapter2(TransportActivity.this);
					returnFactoryAdapter2.setmHandler(mHandler);
					returnFactoryAdapter2.getTransportDetailBeans().add(new TransportDetailBean());
				}
				
				
				if(returnFactoryAdapter2.getTransportDetailBeans().size() > 0 || hadPayDetailBeans.size()> 0){
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(hadPayDetailBeans.size() > 0){
							returnFactoryAdapter2.getTransportDetailBeans().addAll(hadPayDetailBeans);
						}
					}else{
						hadPayDetailBeans.add(0, new TransportDetailBean());
						returnFactoryAdapter2.setTransportDetailBeans(hadPayDetailBeans);
					}
					
					listView.setAdapter(returnFactoryAdapter2);
					
					returnFactoryAdapter2.notifyDataSetChanged();
					
				}else{
					
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}

				
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				
				
				
				if(currentPage > 1){
					listView.setSelection(listView.getCount()-1);
				}else{
					listView.setSelection(0);
				}
				
			}
				break;
			// Case 310 follows the same rule without a placeholder: a replace uses the received
			// list as it is, and the adapter gets no handler. It calls no notifyDataSetChanged, so
			// setAdapter alone redraws the rows.
			case 310:{
				DialogUtil.dismissProgressDialog();
				
				List<TransportDetailBean> signDetailBeans = (List<TransportDetailBean>) msg.obj;
				if(returnFactorySignAdapter == null){
					returnFactorySignAdapter = new ReturnFactorySignAdapter(TransportActivity.this);
					
				}
				
				
				if(returnFactorySignAdapter.getTransportDetailBeans().size() > 0 || signDetailBeans.size() > 0){
					
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(signDetailBeans.size() > 0){
							returnFactorySignAdapter.getTransportDetailBeans().addAll(signDetailBeans);
						}
					}else{
						returnFactorySignAdapter.setTransportDetailBeans(signDetailBeans);
					}
					
					
					listView.setAdapter(returnFactorySignAdapter);
				}else{
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				
				
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				
				
				if(currentPage > 1){
					listView.setSelection(listView.getCount()-1);
				}else{
					listView.setSelection(0);
				}
			}
				break;
			// Case 410 fills the wait-for-pay list. A replace builds a new WaitForPayAdapter
			// holding a placeholder, the new rows and searchUserName instead of reusing the old
			// one.
			case 410:{
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> waitForPayDetailBeans = (List<TransportDetailBean>) msg.obj;

				if(waitForPayAdapter == null){
					waitForPayAdapter = new WaitForPayAdapter(TransportActivity.this);
					waitForPayAdapter.getTransportDetailBeans().add(new TransportDetailBean());
				}
				
				if(waitForPayAdapter.getTransportDetailBeans().size() > 0 || waitForPayDetailBeans.size() > 0){
					
					
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						
						if(waitForPayDetailBeans.size() > 0){
							waitForPayAdapter.getTransportDetailBeans().addAll(waitForPayDetailBeans);
						}
					}else{
						waitForPayAdapter = new WaitForPayAdapter(TransportActivity.this);
						waitForPayAdapter.getTransportDetailBeans().add(new TransportDetailBean());
						waitForPayAdapter.getTransportDetailBeans().addAll(waitForPayDetailBeans);
						waitForPayAdapter.setUserName(searchUserName);
					}
					
					waitForPayAdapter.setmHandler(mHandler);
					listView.setAdapter(waitForPayAdapter);
				}else{
					
					// With no rows at all, a new adapter holding just the placeholder is shown
					// instead of the no-data hint, so that first entry stays on screen.
					waitForPayAdapter = new WaitForPayAdapter(TransportActivity.this);
					waitForPayAdapter.getTransportDetailBeans().add(new TransportDetailBean());
					
					listView.setAdapter(waitForPayAdapter);
					
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
				}

				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				
				
				if(currentPage > 1){
					listView.setSelection(listView.getCount()-1);
				}else{
					listView.setSelection(0);
				}
			}
				break;
			// Case 500 opens PayForBatteryActivity for a result with the chosen row under the "id"
			// key.
			case 500:{
				TransportDetailBean detailBean = (TransportDetailBean) msg.obj;
				
				Bundle payBundle = new Bundle();
				payBundle.putSerializable("id", detailBean);
				
				goToActivityForResult(TransportActivity.this,PayForBatteryActivity.class,false,"in",payBundle);
			}
				break;
			// Case 623 fills batteryHadSendAdapter with the same append-or-replace rule and
			// placeholder; code 601 and case 1001 later work on this adapter.
			case 623:{
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans = (List<TransportDetailBean>) msg.obj;
				if(batteryHadSendAdapter == null){
					batteryHadSendAdapter = new BatteryHadSendAdapter(TransportActivity.this);
					batteryHadSendAdapter.getTransportDetailBeans().add(new TransportDetailBean());
				}
				
				if(batteryHadSendAdapter.getTransportDetailBeans().size() > 0 || hadPayDetailBeans.size() > 0){
					
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						
						if(hadPayDetailBeans.size() > 0){
							batteryHadSendAdapter.getTransportDetailBeans().addAll(hadPayDetailBeans);
						}
					}else{

						hadPayDetailBeans.add(0, new TransportDetailBean());
						batteryHadSendAdapter.setTransportDetailBeans(hadPayDetailBeans);
						
					}
					batteryHadSendAdapter.setmHandler(mHandler);
					listView.setAdapter(batteryHadSendAdapter);
				}else{
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				
				
				if(currentPage > 1){
					listView.setSelection(listView.getCount()-1);
				}else{
					listView.setSelection(0);
				}
			}
				break;
			// Case 700 sends BpQs for the ID in msg.obj, which the worker thread captures as id1.
			case 700:{
				String id1 = (String) msg.obj;
				
				DialogUtil.showProgressDialog(TransportActivity.this);
				
				if(isNetWorkAvailable()){
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							DeviceInfoManager.BpQs(bpQsUrl, mHandler, id1);
							
						}
					}).start();
				}
			}
				break;
			// Case 709 fills batteryHadSend2Adapter without a placeholder; a replace uses the
			// received list directly.
			case 709:{
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans = (List<TransportDetailBean>) msg.obj;
				if(batteryHadSend2Adapter == null){
					batteryHadSend2Adapter = new BatteryHadSend2Adapter(TransportActivity.this);
				}
				
				if(batteryHadSend2Adapter.getTransportDetailBeans().size() > 0 || hadPayDetailBeans.size() > 0){
					
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(hadPayDetailBeans.size() > 0){
							
							batteryHadSend2Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans);
						}
					}else{
						batteryHadSend2Adapter.setTransportDetailBeans(hadPayDetailBeans);
					}
					
					
					batteryHadSend2Adapter.setmHandler(mHandler);
					listView.setAdapter(batteryHadSend2Adapter);
				}else{
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				
				
				if(currentPage > 1){
					listView.setSelection(listView.getCount()-1);
				}else{
					listView.setSelection(0);
				}
			}
			
			break;
			// Cases 723 and 52 end a request that returned text instead of data and show that text
			// as a short toast.
			case 723:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			// Case 724 reloads the pending list for users without an organisation at the current
			// page, with no barcode.
			case 724:
				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl,mHandler,
									userInfo.getUserCode(),
									currentPage+"",
									"10",null);
						}
					}).start();
				}
				break;
			// Case 800 requests dealer data by org ID. The URL is built inline instead of kept in
			// a field, and the handler is the last argument here.
			case 800:
				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);

					new Thread(new Runnable() {
						
						@Override
						public void run() {
							DeviceInfoManager.queryWaitBpDealer(BASE_URL+"queryWaitBpDealer.do", userInfo.getOrgId(), mHandler);
							
						}
					}).start();
				}
				break;
			// Case 824 fills batteryHadReceived2Adapter with the append-or-replace rule and no
			// placeholder.
			case 824:{
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans = (List<TransportDetailBean>) msg.obj;
				if(batteryHadReceived2Adapter == null){
					batteryHadReceived2Adapter = new BatteryHadReceived2Adapter(TransportActivity.this);
				}
				
				if(batteryHadReceived2Adapter.getTransportDetailBeans().size() > 0 || hadPayDetailBeans.size() > 0){
					
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(hadPayDetailBeans.size() > 0){
							batteryHadReceived2Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans);
						}
					}else{
						
						batteryHadReceived2Adapter.setTransportDetailBeans(hadPayDetailBeans);
						
					}
					
					batteryHadReceived2Adapter.setmHandler(mHandler);
					listView.setAdapter(batteryHadReceived2Adapter);
				}else{
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				
				
				if(currentPage > 1){
					listView.setSelection(listView.getCount()-1);
				}else{
					listView.setSelection(0);
				}
			
			}
				break;
			// Case 900 carries a name to search. It is stored in searchUserName so case 410 and
			// later pulls reuse it, and page one is requested with it.
			case 900:{
				
				String userName = (String) msg.obj;

				searchUserName = userName;
				currentPage = 1;
				
				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							DeviceInfoManager.queryWatiForPay(queryWaitForPayUrl,mHandler,
									userInfo.getOrgId(),
									currentPage+"",
									"10",userName);
							
						}
					}).start();
				}
				
			}
				break;
			// Case 924 does the same for batteryHadReceived1Adapter, again with no placeholder.
			case 924:{
				DialogUtil.dismissProgressDialog();
				List<TransportDetailBean> hadPayDetailBeans = (List<TransportDetailBean>) msg.obj;
				if(batteryHadReceived1Adapter == null){
					batteryHadReceived1Adapter = new BatteryHadReceived1Adapter(TransportActivity.this);
				}
				
				if(batteryHadReceived1Adapter.getTransportDetailBeans().size() > 0 || hadPayDetailBeans.size() > 0){
					
					listView.setVisibility(View.VISIBLE);
					noDataHintTextView.setVisibility(View.GONE);
					if(isPullRefresh){
						if(hadPayDetailBeans.size() > 0){
							batteryHadReceived1Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans);
						}
					}else{
						
						batteryHadReceived1Adapter.setTransportDetailBeans(hadPayDetailBeans);
						
					}
					batteryHadReceived1Adapter.setmHandler(mHandler);
					listView.setAdapter(batteryHadReceived1Adapter);
				}else{
					listView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
			
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				
				
				if(currentPage > 1){
					listView.setSelection(listView.getCount()-1);
				}else{
					listView.setSelection(0);
				}
			}
				break;
			// Case 1000 passes the row's ID and phone to SignReturnFactoryBatteryActivity, opened
			// for a result.
			case 1000:{
				TransportDetailBean transportDetailBean1 = (TransportDetailBean) msg.obj;

				Bundle queryBundle = new Bundle();
				
				queryBundle.putString("id", transportDetailBean1.getId());
				queryBundle.putString("phone", transportDetailBean1.getPhone());
				
				goToActivityForResult(TransportActivity.this, SignReturnFactoryBatteryActivity.class, false, "in", queryBundle);
			}
				break;
			// Case 1001 stores a barcode on batteryHadSendAdapter, which must already exist,
			// without resetting the page; unlike code 601 it leaves the first entry's number
			// unchanged.
			case 1001:{
				String barcode = (String) msg.obj;
				batteryHadSendAdapter.setBarCodeResult(barcode);
				
				// only users without an organisation query their pending compensation batteries
				if(userInfo.getOrgId() == null || userInfo.getOrgId().equals("") || application.getUserInfo().getOrgId().equals("null")){
					if(isNetWorkAvailable()){
						DialogUtil.showProgressDialog(TransportActivity.this);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl,mHandler,
										userInfo.getUserCode(),
										currentPage+"",
										"10",barcode);
							}
						}).start();
					}
				}
			}
				break;
			// Case 1002 opens CaptureActivity for a result, with no extras.
			case 1002:
				goToActivityForResult(TransportActivity.this,CaptureActivity.class,false,"in");
				break;
			// Case 1003 opens CaptureActivity for a result with "tab3" set to "true" in its
			// bundle.
			case 1003:{
				String nub = (String) msg.obj;
				Bundle bundle2 = new Bundle();
				bundle2.putString("tab3", "true");
				
				goToActivityForResult(TransportActivity.this,CaptureActivity.class,false,"in",bundle2);
			}
				break;
			// Cases 1032, 1042, 1049 and 10055 open history screens without expecting a result.
			case 1032:
				goToActivity(TransportActivity.this, SendBatteryHistroyActivity.class, false, "in");
				break;
			// Case 1033 opens TransportInfoActivity with the number taken from msg.obj.
			case 1033:{
				String nub = (String) msg.obj;
				goToActivity(TransportActivity.this,TransportInfoActivity.class,false,"in",nub);
			}
				break;
			case 1042:
				goToActivity(TransportActivity.this, PayForSendBatteryHistroyActivity.class, false, "in");
				break;
			case 1049:
				goToActivity(TransportActivity.this, SignBatteryHistroyActivity.class, false, "in");
				break;
			// Case 2003 applies a barcode filter like code 16 but checks returnFactoryAdapter2 for
			// null and leaves the placeholder's number unchanged. The filter and page 1 are stored
			// for any user; page one is requested only for organisation users.
			case 2003:{
				String officeBarcode = (String) msg.obj;
				if(returnFactoryAdapter2 != null)
					returnFactoryAdapter2.setBarCodeResult(officeBarcode);
				barCodeFilter = officeBarcode;
				currentPage = 1;
				
				if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
					if(isNetWorkAvailable()){
						DialogUtil.showProgressDialog(TransportActivity.this);
						new Thread(new Runnable() {
							
							@Override
							public void run() {
								
								DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url,mHandler,
										userInfo.getOrgId(),
										currentPage+"",
										"10",officeBarcode);
								
							}
						}).start();
					}
					
				}
			}
				break;
			case 10055:
				goToActivity(TransportActivity.this, PayBatteryHistroyActivity.class, false, "in");
				break;
			// Case 10056 opens the tracking screen with the row's transport type as "type" and its
			// number as "postid".
			case 10056:{
				TransportDetailBean detailBean2 = (TransportDetailBean) msg.obj;
				Bundle returnFactoryDetailBundle = new Bundle();
				
				returnFactoryDetailBundle.putString("type", detailBean2.getTransportType());
				
				returnFactoryDetailBundle.putString("postid", detailBean2.getTransportNum());
				goToActivity(TransportActivity.this, LogisticsTrackingInfoActivity.class, false, "in", returnFactoryDetailBundle);
			}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Handles the back button and the tabs. Each tab sets the page to 1, shows itself in blue with
	 * white text and greys the others, then requests page one of its list; the list changes only
	 * when the result case calls setAdapter.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.back_btn:
			TransportActivity.this.finish();
			setGo("out");
			
			break;
		case R.id.return_factory_btn:
			
			
			
			
			currentPage = 1;
			
			tabStr = "1";
			// Cleared with the page so later pulls on this tab do not keep filtering by an old
			// barcode.
			barCodeFilter = null;
			
			returnFactoryBtn.setBackgroundResource(R.drawable.tab_blue_bg);
			returnFactorySendBtn.setBackgroundResource(R.drawable.tab_white_bg);
			waitForSignBtn.setBackgroundResource(R.drawable.tab_white_bg);
			doneSignBtn.setBackgroundResource(R.drawable.tab_white_bg);
			
			returnFactoryBtn.setTextColor(Color.WHITE);
			returnFactorySendBtn.setTextColor(Color.GRAY);
			waitForSignBtn.setTextColor(Color.GRAY);
			doneSignBtn.setTextColor(Color.GRAY);
			
			if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
				
				
				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);
					// A fresh adapter holding only the placeholder replaces the old one, dropping
					// any barcode written into it; it reaches the list once the result case for
					// this query calls setAdapter.
					returnFactoryAdapter2 = new ReturnFactoryAdapter2(TransportActivity.this);
					returnFactoryAdapter2.setmHandler(mHandler);
					returnFactoryAdapter2.getTransportDetailBeans().add(new TransportDetailBean());
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							DeviceInfoManager.queryLogisticsFH2(queryLogisticsFH2Url,mHandler,
									userInfo.getOrgId(),
									currentPage+"",
									"10",null);
							
						}
					}).start();
				}
				
			}else{
				
				

				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);
					// Same reset for users without an organisation, who use ReturnFactoryAdapter.
					returnFactoryAdapter = new ReturnFactoryAdapter(TransportActivity.this);
					returnFactoryAdapter.setmHandler(mHandler);
					returnFactoryAdapter.getTransportDetailBeans().add(new TransportDetailBean());
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							DeviceInfoManager.queryLogisticsFH(queryLogisticsFHUrl,mHandler,userInfo.getUserCode(), currentPage+"", "10");
						}
					}).start();
				}
				
				
			}
			break;
		case R.id.return_factory_send_btn:
			
			

			currentPage = 1;
			
			tabStr = "2";
			// The empty name matches the empty string passed below, so later pulls on this tab
			// load the unfiltered list.
			searchUserName = "";
			
			returnFactoryBtn.setBackgroundResource(R.drawable.tab_white_bg);
			returnFactorySendBtn.setBackgroundResource(R.drawable.tab_blue_bg);
			waitForSignBtn.setBackgroundResource(R.drawable.tab_white_bg);
			doneSignBtn.setBackgroundResource(R.drawable.tab_white_bg);
			
			returnFactoryBtn.setTextColor(Color.GRAY);
			returnFactorySendBtn.setTextColor(Color.WHITE);
			waitForSignBtn.setTextColor(Color.GRAY);
			doneSignBtn.setTextColor(Color.GRAY);
			
			if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
				
				
				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							DeviceInfoManager.queryWatiForPay(queryWaitForPayUrl,mHandler,
									userInfo.getOrgId(),
									currentPage+"",
									"10","");
							
						}
					}).start();
				}
				
			}else{
				
				
				
				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							DeviceInfoManager.queryReturnSigned(queryReturnSignedUrl,mHandler,
									userInfo.getUserCode(),
									currentPage+"",
									"10");
							
						}
					}).start();
				}
				
			}
			
			
			break;
		case R.id.wait_for_sign_btn:
			
			

			currentPage = 1;
			
			// Tab three queries with null as the last argument, so it loads unfiltered.
			tabStr = "3";
			
			returnFactoryBtn.setBackgroundResource(R.drawable.tab_white_bg);
			returnFactorySendBtn.setBackgroundResource(R.drawable.tab_white_bg);
			waitForSignBtn.setBackgroundResource(R.drawable.tab_blue_bg);
			doneSignBtn.setBackgroundResource(R.drawable.tab_white_bg);
			
			returnFactoryBtn.setTextColor(Color.GRAY);
			returnFactorySendBtn.setTextColor(Color.GRAY);
			waitForSignBtn.setTextColor(Color.WHITE);
			doneSignBtn.setTextColor(Color.GRAY);
			
			
			if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
				
				

				if(isNetWorkAvailable()){
					
					DialogUtil.showProgressDialog(TransportActivity.this);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							DeviceInfoManager.queryBpFh(querySendBatteryUrl,mHandler,
									userInfo.getOrgId(),
									currentPage+"",
									"10",null);
							
						}
					}).start();
				}
				
			}else{

				
				if(isNetWorkAvailable()){
					DialogUtil.showProgressDialog(TransportActivity.this);
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							DeviceInfoManager.queryNoBpSign(queryNoBpSignUrl,mHandler,
									userInfo.getUserCode(),
									currentPage+"",
									"10",null);
						}
					}).start();
				}
			}
			break;
		case R.id.done_sign_btn:

			currentPage = 1;
			
			// Tab four uses the signed-list queries, by org ID or by user code.
			tabStr = "4";
			
			returnFactoryBtn.setBackgroundResource(R.drawable.tab_white_bg);
			returnFactorySendBtn.setBackgroundResource(R.drawable.tab_white_bg);
			waitForSignBtn.setBackgroundResource(R.drawable.tab_white_bg);
			doneSignBtn.setBackgroundResource(R.drawable.tab_blue_bg);
			
			returnFactoryBtn.setTextColor(Color.GRAY);
			returnFactorySendBtn.setTextColor(Color.GRAY);
			waitForSignBtn.setTextColor(Color.GRAY);
			doneSignBtn.setTextColor(Color.WHITE);
			
			if(userInfo.getOrgId() != null && !userInfo.getOrgId().equals("") && !application.getUserInfo().getOrgId().equals("null")){
				
				if(isNetWorkAvailable()){
					
					DialogUtil.showProgressDialog(TransportActivity.this);
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							
							DeviceInfoManager.queryBpSigned2(queryBpSigned2Url,mHandler,
									userInfo.getOrgId(),
									currentPage+"",
									"10");
							
						}
					}).start();
				}
				
				
				
			}else{

				
				

				if(isNetWorkAvailable()){
					
					DialogUtil.showProgressDialog(TransportActivity.this);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
							DeviceInfoManager.queryBpSigned1(queryBpSigned1Url,mHandler,
									userInfo.getUserCode(),
									currentPage+"",
									"10");
							
						}
					}).start();

				}

			}
			break;
		default:
			break;
		}
	}
}
