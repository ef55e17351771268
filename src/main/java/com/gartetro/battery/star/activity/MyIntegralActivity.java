/*
 * Shows the user's points: onCreate reads the stored user code from the "Star" preferences, builds
 * two endpoint URLs from SAL_URL and starts a background thread for the first page of point
 * details. IntegralManager reports back through handler on the main thread. A 1571 reply merges
 * the page into intbean, advances currentPage, rebinds the list and then starts the total-points
 * query, whose 15 reply fills the header text. A 1570 reply shows a failure toast. Pulling up at
 * the list's end asks for currentPage again, so paging depends on currentPage moving only after a
 * successful reply.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.MyIntegralAdapter;
import com.gartetro.battery.star.bean.IntegralBean;
import com.gartetro.battery.star.bean.IntegralDetailsBean;
import com.gartetro.battery.star.http.IntegralManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的积分
 */
public class MyIntegralActivity extends BaseActivity {
	private String IntegralUrl;//查询积分的URl
	private String IntegralDetailUrl;//查询积分详情的URl
	private String userCode;//用户名
	private IntegralBean integral;
	private MyIntegralAdapter adapter;
	private TextView integraltext;
	private PullToRefreshListView pullToRefreshListView;
	private String userPwd;//用户密码
	private Button backBtn; //返回键
	private ListView listView;
	/**
	 * Starts at 1 and is advanced only in the 1571 branch, so a failed or offline pull asks for
	 * the same page again.
	 */
	private int currentPage = 1;
	private int pageSize = 20;
	/**
	 * Accumulates the distinct details from every page loaded so far; each new adapter is given
	 * this list.
	 */
	private ArrayList<IntegralDetailsBean> intbean = new ArrayList<IntegralDetailsBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integral);
		SharedPreferences sharedPreferences = getSharedPreferences("Star",MODE_PRIVATE);
		userCode = sharedPreferences.getString("usercode", "");
		userPwd = sharedPreferences.getString("userpwd","");
		IntegralUrl = SAL_URL + "appnt/app_queryintegrals";
		IntegralDetailUrl = SAL_URL+"appnt/app_queryintegrals_flow.do";

		integraltext = (TextView) findViewById(R.id.integraltext);
		backBtn = (Button) findViewById(R.id.integralback_btn);
		backBtn.setOnClickListener(this);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_integral_listview);
		// PULL_FROM_END means only pulling up at the bottom fires onRefresh, which here loads the
		// next page.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
							DialogUtil.showProgressDialog(MyIntegralActivity.this);
							if (isNetWorkAvailable()) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										IntegralManager.queryIntegralDetail(IntegralDetailUrl,userCode,
												ConstantUtil.toString(currentPage),ConstantUtil.toString(pageSize),handler);
									}
								}).start();
							} else {
								// When offline, both the dialog and the pull indicator are cleared
								// so the list does not stay stuck in its loading state.
								DialogUtil.dismissProgressDialog();
								pullToRefreshListView.onRefreshComplete();//刷新结束
							}
						}
					}
				});
		// The first load checks no network and shows no dialog; a failure still comes back as
		// 1570.
		new Thread(new Runnable() {

			@Override
			public void run() {
				IntegralManager.queryIntegralDetail(IntegralDetailUrl,userCode,ConstantUtil.toString(currentPage),ConstantUtil.toString(pageSize),handler);
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1571://积分明细查询成功
				DialogUtil.dismissProgressDialog();
				List<IntegralDetailsBean> temp = (List<IntegralDetailsBean>) msg.obj;
				/*去除List中重复的元素*/
				List<IntegralDetailsBean> tempList = new ArrayList<IntegralDetailsBean>();
				// An incoming bean is kept only if its id matches no id already in intbean. For
				// example, with ids {1,2} held and a page of {2,3}, only 3 is appended. Beans
				// inside the same page are not compared with each other.
				for(IntegralDetailsBean bean:temp){
					boolean notInclude = false;
					for(IntegralDetailsBean bean2:intbean){
						if(bean.getId().equals(bean2.getId())){
							notInclude = true;
							break;
						}
						notInclude = false;
					}
					if(!notInclude){
						tempList.add(bean);
					}
				}
				if(tempList.size()>0){
					intbean.addAll(tempList);
				}
				// Advances even when every bean was a duplicate, so the next pull moves on to the
				// following page.
				currentPage++;
				listView = pullToRefreshListView.getRefreshableView();
				// A fresh adapter is built on every successful page and given the whole
				// accumulated list.
				adapter = new MyIntegralAdapter(MyIntegralActivity.this);
				adapter.setmHandler(handler);
				adapter.setDetailsbean(intbean);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				pullToRefreshListView.onRefreshComplete();//刷新结束
				// The total is queried again after each detail page, so the header follows every
				// load.
				queryIngegral();
				break;
			case 1570://查询失败
				DialogUtil.dismissProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				toast("查询失败", Toast.LENGTH_SHORT);
				break;
			case 15://总积分查询成功
				integral = (IntegralBean) msg.obj;
				String allintegral=ConstantUtil.toString(integral.getAll_integrals());
				// An empty total is shown as "0".
				if(ConstantUtil.isEmpty(allintegral)){//如果为空
					integraltext.setText("0");						
				}else{
					integraltext.setText(allintegral);
				}
				DialogUtil.dismissProgressDialog();
				break;
				
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * 查询自己总积分
	 */
	private synchronized void queryIngegral() {
		if(isNetWorkAvailable()){
			new Thread(new Runnable() {
				public void run() {
					IntegralManager.queryIngegral(IntegralUrl, userCode, handler);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.integralback_btn:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
