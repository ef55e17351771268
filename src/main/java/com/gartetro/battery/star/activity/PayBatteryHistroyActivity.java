/*
 * Lists the user's history of signed-for battery records from queryBpSigned1.do, ten at a time.
 * The first load asks for page 1. Pulling up at the bottom increments currentPage and sets
 * isPullRefresh, so the next 924 reply is appended to the adapter's records instead of replacing
 * them. mHandler receives the replies on the main thread: 924 fills the list or shows the no-data
 * hint, and 1032 carries a number that opens TransportInfoActivity. The back button finishes and
 * calls setGo("out").
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BatteryHadReceived1Adapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.pull.listview.PullToRefreshBase;
import com.gartetro.battery.star.pull.listview.PullToRefreshListView;
import com.gartetro.battery.star.util.DialogUtil;

import java.util.List;

public class PayBatteryHistroyActivity extends BaseActivity{

    private Button backBtn;
    private TextView qbtitle;
    private TextView noDataHintTextView; // 无数据提示

    private PullToRefreshListView pullToRefreshListView;
    private ListView listView;
    private StarUserInfo userInfo;
    private StarApplication application;

    private String queryBpSigned1Url = BASE_URL + "queryBpSigned1.do";
    private BatteryHadReceived1Adapter batteryHadReceived1Adapter;
    private int currentPage = 1;
    /**
     * True only between a pull request and its 924 reply; it chooses between appending and
     * replacing, and is cleared after every reply.
     */
    private boolean isPullRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_battery_histroy);
        application = (StarApplication) getApplication();
        userInfo = application.getUserInfo();
        qbtitle = (TextView) findViewById(R.id.qbtitle);
        qbtitle.setText("历史签收记录");
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.list_view);
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (pullToRefreshListView.getMode() == PullToRefreshBase.Mode.PULL_FROM_END){
                    if (isNetWorkAvailable()){
                        // The page is advanced before the request goes out; an offline pull leaves
                        // it unchanged and just clears the indicator.
                        currentPage++;
                        isPullRefresh = true;
                        if (isNetWorkAvailable()) {
                            DialogUtil.showProgressDialog(PayBatteryHistroyActivity.this);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // The last argument is the page size, sent as the string "10".
                                    DeviceInfoManager.queryBpSigned1(queryBpSigned1Url, mHandler,
                                            userInfo.getUserCode(),currentPage +"","10");
                                }
                            }).start();
                        }
                    }else {
                        isPullRefresh = false;
                        pullToRefreshListView.onRefreshComplete();
                    }
                }
            }
        });
        listView = pullToRefreshListView.getRefreshableView();
        noDataHintTextView = (TextView) findViewById(R.id.no_data_hint_txt);
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        // When offline at startup nothing is requested, so neither the list nor the no-data hint
        // changes.
        if (isNetWorkAvailable()){
            DialogUtil.showProgressDialog(this);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoManager.queryBpSigned1(queryBpSigned1Url, mHandler,
                            userInfo.getUserCode(),currentPage +"","10");
                }
            }).start();
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //历史签收列表
                case 924:
                    DialogUtil.dismissProgressDialog();
                    List<TransportDetailBean> hadPayDetailBeans1 = (List<TransportDetailBean>) msg.obj;
                    // Created once and reused, so records from later pages build up in the same
                    // adapter.
                    if (batteryHadReceived1Adapter == null) {
                        batteryHadReceived1Adapter = new BatteryHadReceived1Adapter(
                                PayBatteryHistroyActivity.this);
                    }
                    // The hint shows only when the adapter holds nothing and the new page is empty
                    // too. For example, an empty page 3 after 20 loaded rows keeps the list
                    // visible and unchanged.
                    if (batteryHadReceived1Adapter.getTransportDetailBeans().size() <=0 && hadPayDetailBeans1.size() <= 0) {
                        listView.setVisibility(View.GONE);
                        noDataHintTextView.setVisibility(View.VISIBLE);
                    } else {
                        listView.setVisibility(View.VISIBLE);
                        noDataHintTextView.setVisibility(View.GONE);
                        if (isPullRefresh){
                            if (hadPayDetailBeans1.size() > 0){
                                // Pull replies add to the list the adapter returns, keeping
                                // earlier pages.
                                batteryHadReceived1Adapter.getTransportDetailBeans().addAll(hadPayDetailBeans1);
                            }
                        }else {
                            // A non-pull reply, such as the first load, replaces whatever the
                            // adapter held.
                            batteryHadReceived1Adapter.setTransportDetailBeans(hadPayDetailBeans1);
                        }
                        // Handing mHandler to the adapter lets it post 1032 messages back here.
                        batteryHadReceived1Adapter.setmHandler(mHandler);
                        listView.setAdapter(batteryHadReceived1Adapter);
                    }
                    isPullRefresh = false;
                    pullToRefreshListView.onRefreshComplete();
                    // After the first page the list jumps to the top. After later pages it jumps
                    // to the last position, for example position 19 when 20 rows are shown.
                    if (currentPage <= 1){
                        listView.setSelection(0);
                    }else{
                        listView.setSelection(listView.getCount() - 1);
                    }
                    break;
                //查看运输详情
                case 1032:
                    // The 1032 payload is a string number, passed to goToActivity together with
                    // the "in" flag.
                    String nub = (String) msg.obj;
                    goToActivity(PayBatteryHistroyActivity.this,
                            TransportInfoActivity.class, false, "in", nub);
                    break;
                default:
                    break;
            }
        }
    };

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
