package com.gartetro.battery.star.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.BlueToothBean;
import com.gartetro.battery.star.db.BlueToothListManager;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.gartetro.battery.star.util.ConstantUtil;
import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class ServiceAllManagerActivity extends BaseActivity {
    private Button backBtn;
    private ImageView bluetoothLineImg;
    private ImageView usbLineImg;

    private Button batteryone;
    private StarApplication application;
    private String termService = null;
    private RelativeLayout service_call1;
    private String resultCode;

    private String isbutton;
    private ImageView callphone;
    private String phone = "400-0000000";
    private RelativeLayout service_connection_report_content;

    private Button promptall;

    private View viewline1, viewline2, viewline3;
    private TextView aftersalestest;
    private String volt;
    private String elec;

    private Button batterytwo;
    private ImageView batteryImg;
    private ImageView boxImg;

    private RelativeLayout scannerResultLayout;
    private ImageView firstConnectionLineImg, secondConnectionLineImg;
    private TextView serviceConnectionStatus;
    private TextView serviceConnectionResultFlag;
    private TextView serviceResultContent;
    private Button serviceNextTap;

    private RelativeLayout serviceConnectionReport;
    private TextView serviceConnectionReportContentTxt;
    private TextView serviceConnectionLoadReportContentTxt;

    private GoogleApiClient client;

    private String barCodeStr;

    private String smartFlag;
    private int checkCount;

    private String batteryResult;
    private String batteryLoadResult;
    private double outVolStr;
    private String batteryStr;
    private String loadBatteryStr;
    private boolean isLoad;
    private boolean isLoadFinish;
    private String blueToothAddress = "";
    private BlueToothListManager blueToothListManager;
    private BlueToothBean blueToothBean;
    private BluetoothAdapter bluetoothAdapter;

    private Physicaloid mPhysicaloid;

    private ConnectedThread manageThread;

    InputStream inputStream;

    private Map<String, Double> checkResult = new HashMap<String, Double>();
    private Map<String, Double> loadCheckResult = new HashMap<String, Double>();

    private boolean isScane = false;

    private boolean btnone = false;


    private boolean usbAvaliable = false;

    private LinkedList<Integer> values = new LinkedList<Integer>();
    private List<Integer> batteryInfo = new ArrayList<Integer>();
    private List<Integer> batteryInfo2 = new ArrayList<Integer>();
    private List<Integer> loadBatteryInfo = new ArrayList<Integer>();
    private List<Integer> loadBatteryInfo2 = new ArrayList<Integer>();
    List<Integer> temp = new ArrayList<Integer>();
    List<Integer> temp2 = new ArrayList<Integer>();
    List<Integer> loadTemp = new ArrayList<Integer>();
    List<Integer> loadTemp2 = new ArrayList<Integer>();
    private boolean threadstatus = true;

    /**
     * Drives Bluetooth setup for the single stored address: devices found by discovery and
     * bond-state changes for any other address are ignored.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                System.out.println(device.getName());
                if (device.getAddress().equalsIgnoreCase(blueToothAddress)) {
                    // Discovery is stopped before connecting because an ongoing scan slows down or
                    // disturbs RFCOMM connections.
                    bluetoothAdapter.cancelDiscovery();
                    System.out.println("blue tooth address is " + device.getAddress());
                    int connectState = device.getBondState();
                    System.out.println("status is " + connectState);
                    switch (connectState) {
                        case BluetoothDevice.BOND_NONE:
                            //未配对，通过反射发起配对
                            try {
                                // createBond is called through reflection. When pairing finishes,
                                // the ACTION_BOND_STATE_CHANGED branch below starts the
                                // connection.
                                Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                                createBondMethod.invoke(device);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case BluetoothDevice.BOND_BONDING:
                            toastShort("蓝牙正在配对...");
                            break;
                        case BluetoothDevice.BOND_BONDED:
                            System.out.println("connection.........");
                            try {
                                // connect blocks on socket I/O, so it runs off the main thread,
                                // where the broadcast is delivered.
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
                        default:
                            break;
                    }
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // Catches the case where pairing finishes after discovery. Only the transition to
                // BOND_BONDED triggers a connection.
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getAddress().equalsIgnoreCase(blueToothAddress)) {
                    int connectState = device.getBondState();
                    switch (connectState) {
                        case BluetoothDevice.BOND_BONDED:
                            try {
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
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * 百分比计算
     */
    private int checkPercent(int i) {
        int perecent = 0;
        for (int j = 0; j < values.size(); j++) {
            if (i <= values.get(j)) {
                perecent = j;
                break;
            } else {
                perecent = j;
            }
        }
        return perecent;
    }


    /**
     * Same lookup as checkPercent over the same values list, so the same results apply.
     */
    private int checkPercentTwo(int i) {
        int perecent = 0;
        for (int j = 0; j < values.size(); j++) {
            if (i <= values.get(j)) {
                perecent = j;
                break;
            } else {
                perecent = j;
            }
        }
        return perecent;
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_all_manager);
        checkCount = 0;
        isLoad = false;
        isLoadFinish = false;
        // The extras are required. getExtras returns null when the starting intent carried none,
        // and the next line would then fail.
        Bundle bundle = getIntent().getExtras();
        volt = bundle.getString("volt");
        elec = bundle.getString("elec");
        barCodeStr = bundle.getString("barCode");
        aftersalestest = (TextView) findViewById(R.id.aftersalestestall);
        if (ConstantUtil.isNotEmpty(volt) && ConstantUtil.isNotEmpty(elec)) {

            // Drops the "Ah" unit so elec holds only the number.
            if (elec.contains("Ah")) {
                elec = elec.replace("Ah", "");
            }
            aftersalestest.setText("售后检测" + "(" + volt + "V)");
        } else {
            aftersalestest.setText("售后检测");
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        // Registration failures are only logged. The page then runs without Bluetooth discovery
        // callbacks.
        try {
            registerReceiver(receiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        application = (StarApplication) getApplication();

        service_call1 = (RelativeLayout) findViewById(R.id.service_callall1);
        callphone = (ImageView) findViewById(R.id.callphoneidall);
        callphone.setOnClickListener(this);
        service_connection_report_content = (RelativeLayout) findViewById(R.id.service_connection_report_contentall);
        // These function codes only decide button and report visibility below. A non-empty value
        // enables the feature.
        termService = (String) application.getFunctionCode().get("2003");

        resultCode = (String) application.getFunctionCode().get("2008");
        isbutton = (String) application.getFunctionCode().get("2009");

        blueToothListManager = new BlueToothListManager(this);
        blueToothBean = blueToothListManager.queryBlueTooth();
        // blueToothBean is used without a null check, so a stored Bluetooth record is expected to
        // exist.
        blueToothAddress = blueToothBean.getBlueToothAddress();

        usbLineImg = (ImageView) findViewById(R.id.usb_line_imgall);
        bluetoothLineImg = (ImageView) findViewById(R.id.bluetooth_line_imgall);
        initEmptySoc();
        mPhysicaloid = new Physicaloid(this);
        // The serial port is configured with one stop bit before open. Reopening in runnable
        // repeats the same setting.
        mPhysicaloid.setStopBits(1);
        mPhysicaloid.open();


        mPhysicaloid.addReadListener(new ReadLisener() {

            // Runs on the Physicaloid read thread. The bytes are turned into a hex string and
            // handed to mHandler as message 111, so parsing and UI updates happen on the main
            // thread.
            @Override
            public void onRead(int size) {
                // The buffer is sized exactly to the reported byte count, so each message carries
                // one read chunk.
                byte[] buf = new byte[size];
                mPhysicaloid.read(buf, size);

                Message msg = new Message();
                msg.what = 111;
                msg.obj = BatteryCheckUtils.toHexStr(buf, buf.length);
                mHandler.sendMessage(msg);
            }
        });
        viewline1 = (View) findViewById(R.id.view_lineall1);
        viewline2 = (View) findViewById(R.id.view_lineall2);
        viewline2.setVisibility(View.GONE);
        viewline3 = (View) findViewById(R.id.view_lineall3);
        viewline3.setVisibility(View.GONE);
        batteryone = (Button) findViewById(R.id.service_battery_btnall);
        batteryone.setOnClickListener(this);
        // Stays disabled while the device is connecting. Message 11 or the Bluetooth path enables
        // it once a link exists.
        batteryone.setEnabled(false);
        batteryone.setBackgroundResource(R.drawable.btn_corner_grey);

        batteryone.setText("设备连接中...");
        promptall = (Button) findViewById(R.id.promptall);
        promptall.setVisibility(View.GONE);
        promptall.setOnClickListener(this);
        batterytwo = (Button) findViewById(R.id.service_battery_btnallt);
        batterytwo.setOnClickListener(this);
        batterytwo.setEnabled(false);
        batterytwo.setVisibility(View.GONE);

        backBtn = (Button) findViewById(R.id.back_btnall);
        backBtn.setOnClickListener(this);

        batteryImg = (ImageView) findViewById(R.id.battery_imgall);
        boxImg = (ImageView) findViewById(R.id.box_imgall);
        scannerResultLayout = (RelativeLayout) findViewById(R.id.scanner_result_layoutall);
        firstConnectionLineImg = (ImageView) findViewById(R.id.first_connection_lineall);
        secondConnectionLineImg = (ImageView) findViewById(R.id.second_connection_lineall);
        serviceConnectionStatus = (TextView) findViewById(R.id.service_connection_statusall);
        serviceConnectionResultFlag = (TextView) findViewById(R.id.service_connection_result_flagall);
        serviceResultContent = (TextView) findViewById(R.id.service_result_contentall);
        serviceNextTap = (Button) findViewById(R.id.service_next_tapall);
        serviceNextTap.setOnClickListener(this);
        serviceConnectionReport = (RelativeLayout) findViewById(R.id.service_connection_reportall);
        serviceConnectionReport.setOnClickListener(this);
        serviceConnectionReportContentTxt = (TextView) findViewById(R.id.service_connection_report_content_txtall);
        serviceConnectionLoadReportContentTxt = (TextView) findViewById(R.id.service_connection_report_content_load_txtall);

        System.out.println("----------------------00000------------------");
        // Starts the USB/Bluetooth polling loop right away instead of waiting 2000 ms for the
        // first check.
        mHandler.post(runnable);
        // The next-step button shows if either code 2009 or code 2003 is present. 2009 is checked
        // first.
        if ((isbutton != null) && (!TextUtils.isEmpty(isbutton))) {
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
            serviceNextTap.setEnabled(true);
            serviceNextTap.setVisibility(View.VISIBLE);
        } else if ((termService != null) && (!termService.equals(""))) {
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
            serviceNextTap.setEnabled(true);
            serviceNextTap.setVisibility(View.VISIBLE);
        } else {
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
            serviceNextTap.setEnabled(false);
            serviceNextTap.setVisibility(View.GONE);
        }
        if ((resultCode != null) && (!resultCode.equals(""))) {
            service_connection_report_content.setVisibility(View.VISIBLE);
            serviceConnectionReport.setVisibility(View.VISIBLE);
        } else {
            service_connection_report_content.setVisibility(View.GONE);
            serviceConnectionReport.setVisibility(View.GONE);
        }
        // The device detail query runs on its own thread and reports back through mHandler. It is
        // skipped when offline.
        request();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * 请求接口信息
     */
    private void request() {
        if (isNetWorkAvailable()) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    DeviceInfoManager.queryDeviceDetailInfo(
                            BaseActivity.BASE_URL + "queryedu.do", mHandler,
                            barCodeStr);
                }
            }).start();
        }
    }

    Timer timer = new Timer();

    private String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";

    private String fetchBatteryInfoSmart = "3A 02 00 00 00 3a 16 24 01 0b 46 00 0d 0a";

    private boolean serialport = false;

    BluetoothSocket socket = null;

    private String batteryBadCode = "";

    private List<Integer> batteryStatusResult = new ArrayList<Integer>();

    private int times51 = 0;

    private boolean timerbol = true;

    private double totalVol = 0.0;
    private double totalLoadVol = 0.0;

    /**
     * Polled every 2000 ms from the main thread via mHandler. While USB is open it takes priority
     * and any Bluetooth socket is closed. Otherwise it tries Bluetooth and recreates the
     * Physicaloid, so a cable plugged in later is picked up on the next tick.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            //USB被打开的情况下
            if (mPhysicaloid.isOpened()) {
                //通知页面
                usbAvaliable = true;
                //修改页面属性  按钮1
                mHandler.sendEmptyMessage(11);
                //关闭蓝牙
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception io) {
                    io.printStackTrace();
                }
                //关闭计时器
                timer.cancel();
            } else {//USB打开失败
                // With no stored Bluetooth address there is nothing to scan for, so the page is
                // told directly through message 12.
                if ((blueToothAddress == null) || (blueToothAddress.equals(""))) {
                    //没有蓝牙地址配对关闭
                    mHandler.sendEmptyMessage(12);
                } else {
                    checkBlueTooth();
                }
                // Close before recreating so the previous instance does not keep holding the USB
                // device.
                try {
                    if (mPhysicaloid != null) {
                        mPhysicaloid.close();
                    }
                    mPhysicaloid = new Physicaloid(ServiceAllManagerActivity.this);//open ports
                    mPhysicaloid.setStopBits(1);
                    mPhysicaloid.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // usbAvaliable is only set in the USB branch, so reaching here with it true means
                // USB had been open and is now gone.
                if (usbAvaliable) {
                    mHandler.sendEmptyMessage(12);
                }
            }

            // Reschedules itself. It only stops when the callbacks on mHandler are removed.
            mHandler.postDelayed(this, 2000);
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_btnall:

                // Each teardown step has its own try block, so a failure in one (for example a
                // null manageThread) does not skip closing the timer, socket and stream.
                try {
                    close();
                    // The loop flag is cleared before interrupt so the reading thread exits
                    // instead of resuming its loop.
                    threadstatus = false;
                    manageThread.interrupt();
                    manageThread = null;
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    timer.cancel();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                try {
                    if (socket != null) {
                        socket.close();
                        socket = null;
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Resources are released before finish so nothing keeps reading into a finishing
                // activity.
                finish();
                setGo("out");
                break;
            case R.id.service_battery_btnall:
                // All results from an earlier run are reset before the request is sent. Otherwise
                // replies would be merged into stale lists and totals.
                times51 = 0;
                initEmptySoc();
                //判断老的测试按钮
                if (btnone) {
                    isScane = false;
                    batteryone.setText("正在重新连接第一接口...");
                    btnone = false;
                } else {
                    isScane = true;
                    batteryone.setText("电池检测中...");
                }
                //是否可关闭的时间判断
                timerbol = false;
                isLoadFinish = false;
                isLoad = false;
                batteryStr = "";
                loadBatteryStr = "";
                totalVol = 0.0;
                totalLoadVol = 0.0;
                scannerResultLayout.setVisibility(View.GONE);
                serviceConnectionReportContentTxt.setText("");
                serviceConnectionLoadReportContentTxt.setText("");
                serviceConnectionResultFlag.setText("");
                serviceResultContent.setText("");
                batteryone.setEnabled(false);
                batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
                batteryInfo.clear();
                batteryInfo2.clear();
                loadBatteryInfo.clear();
                loadBatteryInfo2.clear();
                temp.clear();
                temp2.clear();
                loadTemp.clear();
                loadTemp2.clear();
                batteryStatusResult.clear();
                // When the serial-port flag is set, a new Bluetooth connection is made before
                // writing.
                if (serialport) {
                    checkBlueTooth();
                }
                if (usbAvaliable) {
                    // smartFlag must already be set by a device reply. equals on a null smartFlag
                    // would throw here. The smart variant sends a different request frame.
                    if (smartFlag.equals("yes")) {
                        BatteryCheckUtils.writePhysicaloid(fetchBatteryInfoSmart, mPhysicaloid);
                    } else {
                        BatteryCheckUtils.writePhysicaloid(fetchBatteryInfo, mPhysicaloid);
                    }
                } else {
                    if (smartFlag.equals("yes")) {
                        BatteryCheckUtils.writeBuffer(fetchBatteryInfoSmart, socket);
                    } else {
                        BatteryCheckUtils.writeBuffer(fetchBatteryInfo, socket);
                    }
                }
                break;

            // Only starts a new Bluetooth connection for the second port. The measurement itself
            // is sent from service_battery_btnallt.
            case R.id.promptall://重新连接第二接口
                promptall.setEnabled(false);
                promptall.setText("正在连接第二接口...");
                promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                checkBlueTooth();
                isScane = false;
                break;
            // Second-port run: only the second-port lists and the shared temp lists are cleared,
            // so the first port's batteryInfo and loadBatteryInfo are kept for the combined
            // result.
            case R.id.service_battery_btnallt:
                times51 = 0;
                isScane = true;
                batteryInfo2.clear();
                loadBatteryInfo2.clear();
                batterytwo.setEnabled(false);
                batterytwo.setText("电池检测中...");
                batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                batteryStatusResult.clear();
                timerbol = false;
                isLoadFinish = false;
                isLoad = false;
                temp.clear();
                loadTemp.clear();
                if (usbAvaliable) {
                    if (smartFlag.equals("yes")) {
                        BatteryCheckUtils.writePhysicaloid(fetchBatteryInfoSmart, mPhysicaloid);
                    } else {
                        BatteryCheckUtils.writePhysicaloid(fetchBatteryInfo, mPhysicaloid);
                    }
                } else {
                    if (smartFlag.equals("yes")) {
                        BatteryCheckUtils.writeBuffer(fetchBatteryInfoSmart, socket);
                    } else {
                        BatteryCheckUtils.writeBuffer(fetchBatteryInfo, socket);
                    }
                }
                break;
            case R.id.service_next_tapall:
                // Hands the collected results to the status page. The maps are passed as their
                // toString text, not as map objects.
                Bundle bundle = new Bundle();
                bundle.putString("result",
                        serviceConnectionReportContentTxt.getText().toString());
                bundle.putString("batteryBadCode", batteryBadCode);
                bundle.putString("barCode", barCodeStr);
                bundle.putString("batteryResult", batteryResult);
                bundle.putString("batteryReResult", batteryLoadResult);
                bundle.putString("outVol", String.valueOf(outVolStr));
                bundle.putString("emCheck", checkResult.toString());
                bundle.putSerializable("fullCheck", loadCheckResult.toString());
                goToActivity(ServiceAllManagerActivity.this,
                        TermOfServiceStatusActivity.class, false, "in", bundle);
                break;
            case R.id.callphoneidall://打电话
                // ACTION_CALL dials without user confirmation and requires the CALL_PHONE
                // permission. Without it startActivity throws a SecurityException.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

}
