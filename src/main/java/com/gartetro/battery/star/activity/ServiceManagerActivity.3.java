package com.gartetro.battery.star.activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BatteryInfoLeftAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.BlueToothBean;
import com.gartetro.battery.star.db.BlueToothListManager;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.widget.FullyLinearLayoutManager;
import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Timer;

public class ServiceManagerActivity extends BaseActivity {

    int checkCount;
    private boolean isLoad;
    private boolean isLoadFinish;
    private ImageView batteryImg;
    private RelativeLayout serviceConnectionReport;
    private TextView serviceConnectionResultFlag;
    private ImageView boxImg;
    private Button serviceBatteryBtn;
    private Button serviceNextTap;
    private TextView serviceConnectionStatus;
    private ImageView secondConnectionLineImg;
    private LinearLayout service_connection_report_content;
    private RelativeLayout scannerResultLayout;
    private String blueToothAddress = "";
    private ImageView firstConnectionLineImg;
    private ImageView usbLineImg;
    private ImageView bluetoothLineImg;
    private Button backBtn;
    private String batteryStr;
    private String loadBatteryStr;
    private boolean usbAvaliable = false;
    BluetoothSocket socket = null;
    private BluetoothAdapter bluetoothAdapter;
    private RelativeLayout service_call1;
    private ImageView callphone;
    private RecyclerView recyclerViewleft;
    private BatteryInfoLeftAdapter batteryInfoLeftAdapter;
    private RecyclerView recyclerViewright;
    private BatteryInfoLeftAdapter batteryInforightAdapter;
    Timer timer = new Timer();
    private StarApplication application;
    private TextView serviceResultContent;
    private TextView aftersalestest;
    private BlueToothListManager blueToothListManager;
    private BlueToothBean blueToothBean;
    private String termService = null;
    private String isbutton;
    private String resultCode;
    private String volt;
    private String elec;

    private String barCodeStr;

    private Physicaloid mPhysicaloid; // initializing library

    /**
     * This maps a result row index from 0 to 10 to its label prefix. Any other index yields an
     * empty string.
     */
    private String getBatteryStatusResultByPosition(int position) {
        String result = "";
        if (position == 0) {
            result = ".实时SOC1:";
        } else if (position == 1) {
            result = ".最大SOC2:";
        } else if (position == 2) {
            result = ".电池组温度:";
        } else if (position == 3) {
            result = ".历史高温次数:";
        } else if (position == 4) {
            result = ".历史均衡次数:";
        } else if (position == 5) {
            result = ".历史内阻异常记录:";
        } else if (position == 6) {
            result = ".历史过流短路异常次数:";
        } else if (position == 7) {
            result = ".历史过放异常次数记录:";
        } else if (position == 8) {
            result = ".历史过充异常记录:";
        } else if (position == 9) {
            result = ".充满电次数记录:";
        } else if (position == 10) {
            result = ".全放电次数记录:";
        }
        return result;
    }

    private LinkedList<Integer> values = new LinkedList<Integer>();
    private LinkedList<Integer> newvalues = new LinkedList<Integer>();


    /**
     * Returns the index of the first threshold in values that voltageValue does not exceed. When
     * the voltage is above every entry, it returns the last index, size minus one. With an empty
     * list it returns 0. For example, with thresholds {100, 200, 300}, a voltage of 150 gives 1
     * and a voltage of 400 gives 2.
     */
    private int checkPercent(int voltageValue) {
        int percent = 0;
        for (int k = 0; k < values.size(); k++) {
            Log.i("ht---", "values====" + String.valueOf(values.get(k)));
            if (voltageValue <= values.get(k)) {
                percent = k;

                break;
            }
            percent = k;

        }
        return percent;
    }

    /**
     * This is the same lookup as checkPercent, but against newvalues. After initEmptySoc both
     * names refer to one list, so the two methods agree until the list is refilled.
     */
    private int checkPercentTwo(int voltageValue) {
        int percent = 0;
        for (int k = 0; k < newvalues.size(); k++) {
            Log.i("ht---", "values====" + String.valueOf(newvalues.get(k)));
            if (voltageValue <= newvalues.get(k)) {
                percent = k;

                break;
            }
            percent = k;

        }
        return percent;
    }


    @Override
    protected void onResume() {
        super.onResume();
        //Umeng 统计
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("ht------", "BBBB");
        //Umeng统计
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_manager);

        checkCount = 0;
        isLoad = false;
        isLoadFinish = false;
        batteryStr = "";
        loadBatteryStr = "";
        //对保存在key-value里的数据进行获取
        Bundle bundle = getIntent().getExtras();
        volt = bundle.getString("volt");
        elec = bundle.getString("elec");
        barCodeStr = bundle.getString("barCode");
        aftersalestest = (TextView) findViewById(R.id.aftersalestest);
        if (ConstantUtil.isNotEmpty(volt) && ConstantUtil.isNotEmpty(elec)) {

            // The "Ah" suffix is stripped so that initEmptySoc and initFullSoc match only on the
            // digits of the capacity.
            if (elec.contains("Ah")) {
                elec = elec.replace("Ah", "");
            }
            aftersalestest.setText("售后检测(" + volt + "V)");
        } else {
            aftersalestest.setText("售后检测");
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        //设置广播信息过滤
        try {
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        application = (StarApplication) getApplication();
        service_call1 = (RelativeLayout) findViewById(R.id.service_call1);
        callphone = (ImageView) findViewById(R.id.callphoneid);
        callphone.setOnClickListener(this);
        service_connection_report_content = (LinearLayout) findViewById(R.id.service_connection_report_content);
        termService = (String) application.getFunctionCode().get("2003");
        isbutton = (String) application.getFunctionCode().get("2009");
        resultCode = (String) application.getFunctionCode().get("2008");
        blueToothListManager = new BlueToothListManager(this);
        blueToothBean = blueToothListManager.queryBlueTooth();
        // This assumes queryBlueTooth returns a bean. An empty or null address is handled later by
        // the poller, which sends message 12.
        blueToothAddress = blueToothBean.getBlueToothAddress();
        usbLineImg = (ImageView) findViewById(R.id.usb_line_img);
        bluetoothLineImg = (ImageView) findViewById(R.id.bluetooth_line_img);
        // The device-detail request runs on a worker thread, and its result comes back through
        // mHandler.
        request();
        // The threshold tables must be filled before the poller or the USB reader can trigger any
        // percent lookup.
        initEmptySoc();
        mPhysicaloid = new Physicaloid(this); // initializing library
        mPhysicaloid.setStopBits(1);
        mPhysicaloid.open();
        // The listener runs off the UI thread. The raw bytes are turned into a hex string and
        // handed to mHandler as message 111, so parsing and view updates happen on the handler's
        // thread. Each callback delivers only the bytes of that read, so a reply can arrive split
        // across several messages.
        mPhysicaloid.addReadListener(new ReadLisener() {
            @Override
            public void onRead(int size) {
                // The buffer is sized to exactly the byte count reported for this read, which
                // keeps buf.length equal to the bytes actually received.
                byte[] buf = new byte[size]; // declare a byte array at the
                // size that you receive

                mPhysicaloid.read(buf, size); // read the bytes received on the
                // USB serial to the byte
                // array passed in
                Message msg = new Message();
                msg.what = 111;
                msg.obj = BatteryCheckUtils.toHexStr(buf, buf.length);
                mHandler.sendMessage(msg);
            }
        });
        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        batteryImg = (ImageView) findViewById(R.id.battery_img);
        boxImg = (ImageView) findViewById(R.id.box_img);
        scannerResultLayout = (RelativeLayout) findViewById(R.id.scanner_result_layout);
        firstConnectionLineImg = (ImageView) findViewById(R.id.first_connection_line);
        secondConnectionLineImg = (ImageView) findViewById(R.id.second_connection_line);
        serviceConnectionStatus = (TextView) findViewById(R.id.service_connection_status);
        serviceBatteryBtn = (Button) findViewById(R.id.service_battery_btn);
        serviceBatteryBtn.setOnClickListener(this);
        serviceConnectionResultFlag = (TextView) findViewById(R.id.service_connection_result_flag);
        serviceResultContent = (TextView) findViewById(R.id.service_result_content);
        serviceNextTap = (Button) findViewById(R.id.service_next_tap);
        serviceNextTap.setOnClickListener(this);
        serviceConnectionReport = (RelativeLayout) findViewById(R.id.service_connection_report);
        serviceConnectionReport.setOnClickListener(this);


        recyclerViewleft = (RecyclerView) this.findViewById(R.id.recy_view);
        //此处是垂直滚动方式
        FullyLinearLayoutManager layout = new FullyLinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        recyclerViewleft.setLayoutManager(layout);
        batteryInfoLeftAdapter = new BatteryInfoLeftAdapter(this);
        recyclerViewleft.setAdapter(batteryInfoLeftAdapter);
        recyclerViewleft.setNestedScrollingEnabled(false);
        recyclerViewleft.setHasFixedSize(true);
        recyclerViewleft.setFocusable(false);

        recyclerViewright = (RecyclerView) this.findViewById(R.id.recy_view_right);
        //此处是垂直滚动方式
        FullyLinearLayoutManager newlayout = new FullyLinearLayoutManager(this, OrientationHelper.VERTICAL, false);
        batteryInforightAdapter = new BatteryInfoLeftAdapter(this);
        recyclerViewright.setLayoutManager(newlayout);
        recyclerViewright.setAdapter(batteryInforightAdapter);
        recyclerViewright.setNestedScrollingEnabled(false);
        recyclerViewright.setHasFixedSize(true);
        recyclerViewright.setFocusable(false);
        System.out.println("----------------------00000------------------");
        // This starts the connection poller. Connection status is now owned by the poller, so the
        // battery button stays disabled here.
        mHandler.post(runnable);
        serviceBatteryBtn.setEnabled(false);
        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
        serviceBatteryBtn.setText("设备连接中...");

        // A non-empty function code 2009 shows the next button by itself. Otherwise, function code
        // 2003 decides whether it is shown.
        if (isbutton != null && !isbutton.equals("")) {
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
            serviceNextTap.setEnabled(true);
            serviceNextTap.setVisibility(View.VISIBLE);
        } else {
            if (termService != null && !termService.equals("")) {
                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                serviceNextTap.setEnabled(true);
                serviceNextTap.setVisibility(View.VISIBLE);
            } else {
                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                serviceNextTap.setEnabled(false);
                serviceNextTap.setVisibility(View.GONE);
            }
        }

        // The report area is shown only when function code 2008 is non-empty.
        if (resultCode != null && !resultCode.equals("")) {
            service_connection_report_content.setVisibility(View.VISIBLE);
            serviceConnectionReport.setVisibility(View.VISIBLE);
        } else {
            service_connection_report_content.setVisibility(View.GONE);
            serviceConnectionReport.setVisibility(View.GONE);
        }

    }

    private void request() {
        if (isNetWorkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoManager.queryDeviceDetailInfo(BASE_URL + "queryedu.do", mHandler, barCodeStr);
                }
            }).start();
        }
    }

    /**
     * Both lists are cleared before refilling, so repeated calls never stack old thresholds onto
     * new ones. An empty or missing elec falls back to the default table.
     */
    private void initEmptySoc() {

        newvalues.clear();
        values.clear();

        if (ConstantUtil.isNotEmpty(elec)) {
            // The order of these checks matters because they are substring tests on the capacity
            // text. Any value containing "10", "11" or "12" takes the 12 table before "13" or "15"
            // is tested. For example, "13" uses the 13 table, while "113" contains "11" and falls
            // to the 12 table.
            if (!elec.contains("10") && !elec.contains("11") && !elec.contains("12")) {

                if (elec.contains("13")) {
                    BatteryCheckUtils.initialValues13Empty(values);
                } else if (elec.contains("15")) {
                    BatteryCheckUtils.initialValues15Empty(values);

                } else {
                    BatteryCheckUtils.initialValues(values);

                }
            } else {
                BatteryCheckUtils.initialValues12Empty(values);

            }
        } else {
            BatteryCheckUtils.initialValues(values);

        }
        // This assigns the same list object, not a copy, so newvalues and values alias each other.
        // initFullSoc clears and refills values in place, which silently changes the table
        // checkPercentTwo reads as well.
        newvalues = values;
    }

    /**
     * This refills values with the full-charge thresholds using the same branch order as
     * initEmptySoc. Because newvalues is the same list object after initEmptySoc, it is refilled
     * as well.
     */
    private void initFullSoc() {
        values.clear();
        if (ConstantUtil.isNotEmpty(elec)) {
            if (!elec.contains("10") && !elec.contains("11") && !elec.contains("12")) {

                if (elec.contains("13")) {
                    Log.i("TAG", "cccccccccccc");
                    BatteryCheckUtils.initialValues13Full(values);
                } else if (elec.contains("15")) {
                    Log.i("TAG", "dddddddddd");
                    BatteryCheckUtils.initialValues15Full(values);
                } else {
                    Log.i("TAG", "eeeeeeeeeee");
                    BatteryCheckUtils.initialValues(values);

                }
            } else {
                Log.i("TAG", "bbbbbbbbbbbb");
                BatteryCheckUtils.initialValues12Full(values);

            }
        } else {
            BatteryCheckUtils.initialValues(values);
            Log.i("TAG", "ffffffffff");
        }
    }

    /**
     * This polls every 500 ms and reschedules itself unconditionally at the end, so it keeps
     * running until its posts are removed from mHandler. Once the USB serial link is open, it
     * sends message 11, closes any Bluetooth socket so only one link feeds data, and cancels the
     * timer.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (mPhysicaloid.isOpened()) {
                usbAvaliable = true;
                mHandler.sendEmptyMessage(11);
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                timer.cancel();
            } else {
                // With no stored Bluetooth address, message 12 is sent straight away instead of
                // attempting a Bluetooth connection.
                if (blueToothAddress == null || blueToothAddress.equals("")) {
                    mHandler.sendEmptyMessage(12);

                } else {
                    checkBlueTooth();
                    //蓝牙连接
                }

                // The USB open is retried on every tick, so a cable plugged in later is picked up
                // within about half a second.
                try {
                    mPhysicaloid.setStopBits(1);
                    mPhysicaloid.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // usbAvaliable becomes true only after USB was once open, so this branch reports
                // the USB link as lost on every tick after that.
                if (usbAvaliable) {
                    //usb连接
                    mHandler.sendEmptyMessage(12);
                }

            }
            mHandler.postDelayed(this, 500);
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //发现蓝牙设备
                if (device.getAddress().equalsIgnoreCase(blueToothAddress)) {
                    bluetoothAdapter.cancelDiscovery();
                    System.out.println("blue tooth address is " + device.getAddress());
                    int connectState = device.getBondState();
                    System.out.println("status is " + connectState);
                    switch (connectState) {
                        // 未配对
                        case BluetoothDevice.BOND_NONE:

                            try {
                                // createBond is called through reflection, and any failure is only
                                // logged. The bond result then arrives as
                                // ACTION_BOND_STATE_CHANGED below.
                                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                                createBondMethod.invoke(device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        // 已配对
                        case BluetoothDevice.BOND_BONDED:

                            try {
                                System.out.println("connection.........");
                                // connect blocks, so it runs on its own thread rather than on the
                                // broadcast thread.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            connect(device);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        // 配对中
                        case BluetoothDevice.BOND_BONDING:
                            toastShort("蓝牙正在配对...");
                            break;
                    }
                }

                //当节点发生变化的时候
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                final BluetoothDevice device1 = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device1.getAddress().equalsIgnoreCase(blueToothAddress)) {

                    int connectState = device1.getBondState();
                    switch (connectState) {
                        // 未配对
                        case BluetoothDevice.BOND_NONE:
                            break;
                        // 已配对
                        case BluetoothDevice.BOND_BONDED:
                            try {
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            connect(device1);
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }).start();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }
        }
    };

    StringBuffer stringBuffer = new StringBuffer();
}
