/*
 * Lists logistics records for the logged-in user. DeviceInfoManager fetches them from BASE_URL +
 * "logistics" on a background thread and posts the result to mHandler. Message 5 carries the list
 * and rebuilds the adapter, or shows the no-data hint when the list is empty. Message 6 reports
 * failure. Both end the progress dialog and the pull-refresh indicator. The adapter sends row taps
 * through the same handler. Message 1032, carrying a number string, opens TransportInfoActivity.
 * Message 100, carrying a row position, opens XHTransportDetailActivity with that record's two
 * sublists. Pulling up at the end repeats the query.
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
import com.gartetro.battery.star.adapter.XHTransportAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase.Mode;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase.OnRefreshListener;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 
 * @项目名称: StarBattery
 * @包名: com.gartetro.battery.star.activity
 * @类名称: XHTransportActivity
 * @类描述: 新华物流动画
 * 
 */
public class XHTransportActivity extends BaseActivity {
	private PullToRefreshListView pullToRefreshListView;

	private String queryXHTranspotrUrl;

	private XHTransportAdapter returnFactoryAdapter;

	private StarApplication application;

	private StarUserInfo userInfo;

	private Button backBtn;

	private String searchUserName;

	private TextView noDataHintTextView;

	private boolean isPullRefresh = false;

	private List<TransportDetailBean> tList = new ArrayList<TransportDetailBean>();

	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_xhtransport);
		DialogUtil.showProgressDialog(this);
		queryXHTranspotrUrl = BASE_URL + "logistics";
		application = (StarApplication) getApplication();
		userInfo = application.getUserInfo();
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
		// Only pull-from-end is enabled, which is the mode onRefresh queries on.
		pullToRefreshListView.setMode(Mode.PULL_FROM_END);
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Any other mode only ends the refresh indicator.
				if (pullToRefreshListView.getMode() == Mode.PULL_FROM_END) {
					// 上拉加载更多
					if (isNetWorkAvailable()) {
						currentPage++;
						isPullRefresh = true;
						// The network is checked again together with the user code; without a user
						// code nothing is sent and the progress dialog is not shown.
						if (!ConstantUtil.isEmpty(userInfo.getUserCode()) && isNetWorkAvailable()) {
							DialogUtil.showProgressDialog(XHTransportActivity.this);
							new Thread(new Runnable() {
								@Override
								public void run() {

									// The request carries only the URL, the handler and the user
									// code.
									DeviceInfoManager.queryXHTransportList(queryXHTranspotrUrl, mHandler,
											userInfo.getUserCode());

								}
							}).start();
						}
					}
				} else {
					isPullRefresh = false;
					pullToRefreshListView.onRefreshComplete();
				}

			}
		});
		// Initial load. The dialog shown at the top of onCreate is shown again here, and with no
		// user code or network it is dismissed at once.
		if (!ConstantUtil.isEmpty(userInfo.getUserCode()) && isNetWorkAvailable()) {
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {

					DeviceInfoManager.queryXHTransportList(queryXHTranspotrUrl, mHandler, userInfo.getUserCode());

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
			// setGo runs after finish to pick the slide-out animation for leaving.
			setGo("out");
			break;

		default:
			break;
		}
	}

	/**
	 * Created with the activity on the main thread, so its cases may touch views while the worker
	 * threads only post to it.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 查询新华物流动画回调消息
			case 5:
				DialogUtil.dismissProgressDialog();
				// Replaces tList, which case 100 indexes into, so tapped positions refer to the
				// latest result.
				tList = (List<TransportDetailBean>) msg.obj;
				if (tList.size() > 0) {
					// Each result builds a new adapter over the whole list rather than appending
					// to the old one.
					returnFactoryAdapter = new XHTransportAdapter(XHTransportActivity.this, tList);
					// Giving the adapter this handler is how row taps come back as messages 1032
					// and 100.
					returnFactoryAdapter.setmHandler(this);
					pullToRefreshListView.setAdapter(returnFactoryAdapter);
					returnFactoryAdapter.notifyDataSetChanged();
				} else {
					pullToRefreshListView.setVisibility(View.GONE);
					noDataHintTextView.setVisibility(View.VISIBLE);
				}
				isPullRefresh = false;
				pullToRefreshListView.onRefreshComplete();
				break;
			// 查询新华物流动画回调消息失败
			case 6:
				DialogUtil.dismissProgressDialog();
				pullToRefreshListView.onRefreshComplete();
				break;
			// 查看电池
			case 1032:
				String nub = (String) msg.obj;
				// false keeps this list open beneath the battery screen; nub is handed on to
				// goToActivity.
				goToActivity(XHTransportActivity.this, TransportInfoActivity.class, false, "in", nub);
				break;
			// 查看物流详情
			case 100:
				// The position indexes tList. For example, a tap on the third row sends 2 and
				// opens the sublists of tList.get(2).
				int position = (Integer) msg.obj;
				List<TransportDetailBean> dList = new ArrayList<TransportDetailBean>();
				List<TransportDetailBean> cList = new ArrayList<TransportDetailBean>();

				dList = tList.get(position).getList2();
				cList = tList.get(position).getList3();
				Bundle bundle = new Bundle();
				// The detail screen reads these back under the same keys, cList and dList, and
				// casts them to ArrayList.
				bundle.putSerializable("cList", (Serializable) cList);
				bundle.putSerializable("dList", (Serializable) dList);
				goToActivity(XHTransportActivity.this, XHTransportDetailActivity.class, false, "in", bundle);
				break;

			}
		};
	};

}
