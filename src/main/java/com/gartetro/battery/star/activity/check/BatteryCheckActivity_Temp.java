/*
 * Runs an after-sales battery check screen that reaches a tester box over Bluetooth LE and,
 * separately, opens a USB serial link. onCreate reads the intent and function codes, asks the
 * server for device details, and starts a scan. The scan looks for the stored address, then
 * connects and discovers services. Discovery keeps two characteristics, switches on notifications,
 * and after 100 ms asks Utils_BlueTooth for the battery id. Fragments from the notifying
 * characteristic are joined into 0d 0a-terminated frames and posted on EventBus. ET_Battery events
 * then drive the connection icons and, after the battery button, the verdict and the per-cell
 * lists built from Utils_BlueTooth.temp2.
 */
package com.gartetro.battery.star.activity.check;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BaseActivity;
import com.gartetro.battery.star.adapter.BatteryInfoLeftAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.BlueToothBean;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.bean.InfoBean;
import com.gartetro.battery.star.bean.eventtypes.ET_Battery;
import com.gartetro.battery.star.bean.eventtypes.ET_ResultLogic;
import com.gartetro.battery.star.db.BlueToothListManager;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DateFormat;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.ble.BluetoothLeClass;
import com.gartetro.battery.star.util.ble.Utils_BlueTooth;
import com.gartetro.battery.star.util.ble.iBeaconClass;
import com.gartetro.battery.star.widget.FullyLinearLayoutManager;
import com.physicaloid.lib.Physicaloid;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 蓝牙连接
 */

public class BatteryCheckActivity_Temp extends BaseActivity {
    /**
     * Set by the battery button and cleared when HANDLE_BATTERY_RESULT_OLD is handled. While it is
     * true, a battery-connected event leaves the check button disabled, so a second check cannot
     * start in the middle of a run.
     */
    private boolean isScane = false;
    private static final String TAG = "batterycheck";
    /**
     * Characteristic handed to Utils_BlueTooth.gattCharacteristic_char during discovery. It is
     * compared after lowercasing because UUID.toString() always yields lowercase hex.
     */
    public static String UUID_CHAR = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    /**
     * Characteristic whose notifications displayGattServices switches on; onCharacteristicWrite
     * collects only values carrying this UUID.
     */
    public static String UUID_CHAR_READ = "49535343-1e4d-4bd9-ba61-23c647249616";
    /**
     * Milliseconds: scanLeDevice queues STOP_SCAN this far ahead, so a scan that never sees the
     * stored address ends after 30 s.
     */
    private static final long SCAN_PERIOD = 30000;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Taken from the stored BlueToothBean in initView. onLeScan matches it with equals, so it must
     * have exactly the same form as the scanned address.
     */
    private String blueToothAddress = "";//蓝牙MAC地址
    /**
     * Created in initBle only when BLE is supported and an adapter exists, so it stays null
     * otherwise. onDestroy tests that null, and the same object is shared through
     * Utils_BlueTooth.mBLE.
     */
    private BluetoothLeClass mBLE;
    private BlueToothListManager blueToothListManager;
    private BlueToothBean blueToothBean;
    private Button backBtn;
    private ImageView bluetoothLineImg;//断开->使用->断开

    private ImageView batteryImg;
    private ImageView boxImg;
    private RelativeLayout scannerResultLayout;
    private ImageView firstConnectionLineImg;
    private ImageView secondConnectionLineImg;
    private TextView serviceConnectionStatus;
    private Button serviceBatteryBtn;
    /**
     * Stays false until message 18 reports fewer than 15 months since production. Without that
     * reply, the stricter delta SOC bands for 15 months and over apply.
     */
    private boolean isMonth = false;
    private boolean usbAvaliable = false;

    private TextView serviceConnectionResultFlag;//检测结果标题
    private TextView serviceResultContent;
    private Button serviceNextTap;

    private RelativeLayout serviceConnectionReport;//检测结果
    private TextView aftersalestest;//售后检测标题


    private Physicaloid mPhysicaloid;
    private int recLen = 10;// 秒
    private Button btnTime;

    private RelativeLayout service_call1;//客服电话布局

    private ImageView callphone;//拨打电话图标


    private LinearLayout service_connection_report_content;//电池检测结果


    private RecyclerView recyclerViewleft;//线性的RecyclerView
    private BatteryInfoLeftAdapter batteryInfoLeftAdapter;
    private BatteryInfoLeftAdapter batteryInforightAdapter;
    /**
     * Rows of the left list. Each result builds a new list, and the battery button clears the
     * previous one before a new check.
     */
    private ArrayList<InfoBean> infoBeans;


    private RecyclerView recyclerViewright;//线性的RecyclerView
    private ArrayList<InfoBean> listright;

    BluetoothDevice device;
    BluetoothSocket socket = null;

    /**
     * Static, so the last discovered characteristic outlives this screen instance until a later
     * discovery replaces it.
     */
    static BluetoothGattCharacteristic gattCharacteristic_char = null;

    static BluetoothGattCharacteristic gattCharacteristic_char_read = null;
    private StarApplication application;
    private String volt;
    private String elec;

    /**
     * Set to "000" whenever the verdict is a fault; the battery button empties it before each
     * check.
     */
    private String batteryBadCode = "";
    private List<Integer> batteryStatusResult = new ArrayList<>();
    private boolean batteryConnectionStatus = false;
    private boolean checkBatteryStatus = true;
    /**
     * Hex text of notification fragments gathered until one ends in 0d 0a; it is emptied after
     * each split.
     */
    private String result = "";
    /**
     * Lookup table filled by initEmptySoc from the capacity in elec. The dialog callbacks clear
     * it, and the next battery press refills it.
     */
    private LinkedList<Integer> values = new LinkedList<Integer>();
    private LinkedList<Integer> newvalues = new LinkedList<Integer>();

    private List<Integer> batteryInfo = new ArrayList<Integer>();
    private List<Integer> loadBatteryInfo = new ArrayList<Integer>();

    /**
     * Request frames stored as space-separated hex byte text; most plain forms have a Smart form
     * that has a longer prefix.
     */
    private String fetchBatteryInfo2 = "3a 01 25 01 0b 32 00 0d 0a";
    private String fetchBatteryInfoSmart2 = "3A 02 00 00 00 3a 16 25 01 0b 47 00 0d 0a";
    private String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";
    private String fetchBatteryInfoSmart = "3A 02 00 00 00 3a 16 24 01 0b 46 00 0d 0a";
    private String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";
    private String checkBatteryStatusStrSmart = "3A 02 00 00 00 3A 16 23 00 39 00 0D 0A";
    private String queryBatteryId = "3A 01 31 01 0B 3E 00 0D 0A";
    private String queryBatteryIdSmart = "3A 02 00 00 00 3A 16 31 01 0B 53 00 0D 0A";
    private String query08Smart = "3A 02 00 00 00 3A 16 08 01 00 1F 00 0D 0A";
    private String openLoad = "3A 01 51";
    private String queryOutVol = "3A 01 50";
    private String queryNewId = "3A 01 43 14 00 00 0d 0a";
    private String query09Smart = "3A 02 00 00 00 3A 16 09 01 00 20 00 0D 0A";
    private String query0ASmart = "3A 02 00 00 00 3A 16 0A 01 00 21 00 0D 0A";
    private String query0DSmart = "3A 02 00 00 00 3A 16 0D 01 00 24 00 0D 0A";
    private String query0ESmart = "3A 02 00 00 00 3A 16 0E 01 00 25 00 0D 0A";
    private String query0FSmart = "3A 02 00 00 00 3A 16 0F 01 00 26 00 0D 0A";
    private String query10Smart = "3A 02 00 00 00 3A 16 10 01 00 27 00 0D 0A";
    private String query17Smart = "3A 02 00 00 00 3A 16 17 01 00 2E 00 0D 0A";
    private String query47Smart = "3A 02 00 00 00 3A 16 47 01 00 5E 00 0D 0A";
    private String query48Smart = "3A 02 00 00 00 3A 16 48 01 00 5F 00 0D 0A";
    private String query0CSmart = "3A 02 00 00 00 3A 16 0C 01 00 23 00 0D 0A";
    private String query7FSmart = "3A 02 00 00 00 3A 16 7f 01 00 96 00 0d 0a";
    Timer timer = new Timer();
    TimerTask task = null;


    private boolean isHighStemp;
    private boolean isEmptyError;
    private double SOHStr;
    private double SOCStr;
    private double loopTimes;
    private double versionStr;
    private double stepStr;
    private double volStr;
    private double fullCap;
    private double leftCap;
    private double futureSpace;
    private double maxSpace;
    private String loadBatteryStr;
    private String batteryStr;
    private String isbutton;
    private String resultCode;
    /**
     * Lowest and highest cell readings in millivolts. The old-protocol verdict divides them by
     * 1000 and reports a fault outside 2.3 to 4.3 V.
     */
    private int minPercentVal;
    private int maxPercentVal;
    /**
     * Largest cell spread in millivolts; it is shown in volts and stored in checkResult in
     * millivolts.
     */
    private int valDiff;
    private int loadMinVal;
    private int loadMaxVal;
    private int loadValDiff;
    private double volLoadStr;
    private double SOHStrLoad;
    private double SOCStrLoad;
    private double loopTimesLoad;
    private double stepLoadStr;
    private double fullCapLoad;
    private double leftCapLoad;
    private double futureSpaceLoad;
    private double maxSpaceLoad;
    private String batteryLoadResult;
    private String smartFlag = "";
    private String barCodeStr;
    /**
     * Percent figure compared against the age bands in the result handler and copied to SOCStr.
     */
    private int delta_soc;
    private int delta_soc_load;
    private boolean isLoad = false;
    private boolean isLoadFinish = false;
    private boolean isOpenLoad;
    private double outVolStr;
    private boolean isabs;
    private String phone = "400-0000000";


    private boolean threadstatus = true;

    private boolean timerbol = true;
    private String termService = null;
    private String batteryResult;

    /**
     * Running sum in volts over temp2. Only the battery button resets it, so each result adds onto
     * the value left from that press.
     */
    private double totalVol = 0;
    private double totalLoadVol = 0;

    /**
     * Handler code that posts BATTERY_CONNECT. The background subscriber answers by querying
     * status and queuing this code again CHECK_CONNECT_TIME later, which gives a repeating poll.
     */
    public static final int CHECK_CONNECT = 20;//连接断开检查
    public static final int CONN_SUCCESS = 19;
    public static final int STOP_SCAN = 17;//停止扫描
    /**
     * Delay in milliseconds between two status polls.
     */
    public static final int CHECK_CONNECT_TIME = 5000;
    /**
     * Cell readings in millivolts keyed by label, plus the largest spread and SOC. Readings above
     * 4300 are stored as 0, and the cell keys carry a leading dot only when termService is set.
     */
    private Map<String, Double> checkResult = new HashMap<>();
    private Map<String, Double> loadCheckResult = new HashMap<>();

    int checkCount;
    private AlertDialog algDialog;
    private int times51 = 0;
    private String checkStatusStr;
    /**
     * Label for the delta SOC row. Only the old-protocol path sets it; otherwise the previous
     * text, initially empty, is reused.
     */
    String delta_soc_result = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_manager_ble);
        // EventBus register throws when the subscriber is already registered, so any earlier
        // registration is dropped first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        // Must run before initEmptySoc and initBle. It reads elec and strips "Ah" from it, and it
        // loads blueToothAddress, which the scan matches against.
        initView();
        request();

        initEmptySoc();
        // The USB serial link is opened with one stop bit before the read listener is attached.
        mPhysicaloid = new Physicaloid(this);
        mPhysicaloid.setStopBits(1);//设置停止位
        mPhysicaloid.open();
        mPhysicaloid.addReadListener(new ReadLisener() {

            @Override
            public void onRead(int size) {
                // Reads exactly the reported byte count and forwards the bytes as hex text under
                // what 111. mHandler is bound to the main looper, so the message is handled there.
                byte[] buf = new byte[size];
                mPhysicaloid.read(buf, size);
                Message msg = new Message();
                msg.what = 111;
                msg.obj = BatteryCheckUtils.toHexStr(buf, buf.length);
                mHandler.sendMessage(msg);
            }
        });
        // Bluetooth starts last, once the views it updates and the stored address exist.
        initBle();
    }

    /**
     * Resets the check flags, reads volt, elec and barCode from the intent, and binds every view.
     * Three function codes from the application then decide which buttons and report sections
     * show.
     */
    private void initView() {
        checkCount = 0;

        isLoad = false;
        isLoadFinish = false;
        batteryStr = "";
        loadBatteryStr = "";
        // getExtras returns a Bundle only if the intent carries extras; this screen expects volt,
        // elec and barCode among them.
        Bundle bundle = getIntent().getExtras();
        volt = bundle.getString("volt");
        elec = bundle.getString("elec");
        barCodeStr = bundle.getString("barCode");

        aftersalestest = (TextView) findViewById(R.id.aftersalestest);
        if (ConstantUtil.isNotEmpty(volt) && ConstantUtil.isNotEmpty(elec)) {
            // Example: an elec of "12Ah" becomes "12" here, which initEmptySoc later matches to
            // the 12 table.
            if (elec.contains("Ah")) {
                elec = elec.replace("Ah", "");

            }
            aftersalestest.setText("售后检测(" + volt + "V)");
        } else {
            aftersalestest.setText("售后检测");

        }
        application = (StarApplication) this.getApplication();

        service_call1 = (RelativeLayout) findViewById(R.id.service_call1);
        callphone = (ImageView) findViewById(R.id.callphoneid);
        callphone.setOnClickListener(this);

        service_connection_report_content = (LinearLayout) findViewById(R.id.service_connection_report_content);

        // Function codes 2003, 2009 and 2008 are read as strings; a null or empty value counts as
        // switched off in every check below.
        termService = (String) application.getFunctionCode().get("2003");
        isbutton = (String) application.getFunctionCode().get("2009");
        resultCode = (String) application.getFunctionCode().get("2008");
        blueToothListManager = new BlueToothListManager(this);
        blueToothBean = blueToothListManager.queryBlueTooth();
        // The Bluetooth target comes from the local database rather than from the intent.
        blueToothAddress = blueToothBean.getBlueToothAddress();

        bluetoothLineImg = (ImageView) findViewById(R.id.bluetooth_line_img);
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


        //左边电池信息列表
        recyclerViewleft = (RecyclerView) findViewById(R.id.recy_view);
        // Both lists use FullyLinearLayoutManager with nested scrolling off, so the page scrolls
        // them instead of each list scrolling by itself.
        FullyLinearLayoutManager layout = new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerViewleft.setLayoutManager(layout);
        batteryInfoLeftAdapter = new BatteryInfoLeftAdapter(this);
        recyclerViewleft.setAdapter(batteryInfoLeftAdapter);
        recyclerViewleft.setNestedScrollingEnabled(false);
        recyclerViewleft.setHasFixedSize(true);
        recyclerViewleft.setFocusable(false);


        //右边电池信息列表
        recyclerViewright = (RecyclerView) findViewById(R.id.recy_view_right);
        FullyLinearLayoutManager newlayout = new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        batteryInforightAdapter = new BatteryInfoLeftAdapter(this);
        recyclerViewright.setLayoutManager(newlayout);
        recyclerViewright.setAdapter(batteryInforightAdapter);
        recyclerViewright.setNestedScrollingEnabled(false);
        recyclerViewright.setHasFixedSize(true);
        recyclerViewright.setFocusable(false);

        // The check button stays disabled until a BATTERY_CONNECT event with connect true arrives.
        serviceBatteryBtn.setEnabled(false);
        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
        serviceBatteryBtn.setText("设备连接中...");


        // A non-empty 2009 code shows the next button. Otherwise a non-empty 2003 code does, and
        // with neither the button is hidden and disabled.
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
        // The 2008 code alone decides whether both report sections are visible.
        if (resultCode != null && !resultCode.equals("")) {
            service_connection_report_content.setVisibility(View.VISIBLE);
            serviceConnectionReport.setVisibility(View.VISIBLE);

        } else {
            service_connection_report_content.setVisibility(View.GONE);
            serviceConnectionReport.setVisibility(View.GONE);
        }
    }

    /**
     * Checks BLE support first, then whether an adapter exists. It switches the adapter on if
     * needed, wires the connect, discovery and data listeners, and starts the scan. Neither
     * failure case creates mBLE.
     */
    private void initBle() {
        bluetoothAdapter = Utils_BlueTooth.getInstance().bleAdapter(this);

        if (!Utils_BlueTooth.getInstance().supportBle(this)) {
            toastShort(getResources().getString(R.string.ble_not_supported));
        } else if (bluetoothAdapter == null) {
            toastShort(getResources().getString(R.string.bluetooth_not_supported));
        } else {

            if (!bluetoothAdapter.isEnabled()) {
                // Switching the adapter on is asynchronous, so the scan below may start before the
                // adapter is ready; stateReceiver starts it again once the adapter is on.
                registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                bluetoothAdapter.enable();
            }
            // The connect callback only records the device and posts CONN_SUCCESS; all UI work
            // waits for mHandler.
            mBLE = new BluetoothLeClass(this);
            mBLE.setOnConnectListener(new BluetoothLeClass.OnConnectListener() {
                @Override
                public void onConnect(final BluetoothGatt gatt) {
                    DialogUtil.dismissProgressDialog();
                    device = gatt.getDevice();
                    mHandler.sendEmptyMessage(CONN_SUCCESS);

                }
            });
            mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
            mBLE.setOnDataAvailableListener(mOnDataAvailable);
            // If initialization fails the screen finishes.
            if (!mBLE.initialize()) {
                toastShort("Unable to initialize Bluetooth");
                finish();
            }
            // Shares the connection so Utils_BlueTooth's query helpers write through the same GATT
            // link.
            Utils_BlueTooth.mBLE = mBLE;
            searchBlue();
        }
    }


    /** Starts the scan once the adapter that initBle switched on is on; enable() is asynchronous. */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_STATE falls back to 0 when missing, so only a real STATE_ON starts the scan.
            // The receiver unregisters itself at that point, which is why onDestroy guards its own
            // unregister.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                unregisterReceiver(this);
                searchBlue();
            }
        }
    };

    /**
     * Public entry that always starts a new scan; stopping goes through scanLeDevice(false).
     */
    public void searchBlue() {
        scanLeDevice(true);
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // STOP_SCAN is queued before scanning starts, so every scan has a 30 s limit even if
            // no device matches.
            mHandler.sendEmptyMessageDelayed(STOP_SCAN, SCAN_PERIOD);
            bluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            bluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }

    private BluetoothAdapter.LeScanCallback mLeScanCallback =
            new BluetoothAdapter.LeScanCallback() {
                @Override
                public void onLeScan(final BluetoothDevice device, int rssi,
                                     byte[] scanRecord) {

                    // The scan record is parsed on the callback's thread; only the address check
                    // and connect move to the UI thread.
                    final iBeaconClass.iBeacon ibeacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Devices whose parsed name is null or empty are ignored even if the
                            // address would match.
                            if (ibeacon != null && !TextUtils.isEmpty(ibeacon.name)) {
                                if (ibeacon.bluetoothAddress.equals(blueToothAddress)) {
                                    mBLE.mBluetoothDeviceAddress = null;
                                    // Connects using the bean's address, which is the same value
                                    // blueToothAddress was copied from.
                                    mBLE.connect(blueToothBean.getBlueToothAddress());
                                    // Scanning stops right after the match, so further scan
                                    // results cannot start another connect.
                                    scanLeDevice(false);
                                }
                            }
                        }
                    });
                }
            };

    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover
            = new BluetoothLeClass.OnServiceDiscoverListener() {

        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            // Discovery done: displayGattServices picks the characteristics and starts the battery
            // id query.
            displayGattServices(mBLE.getSupportedGattServices());
        }
    };

    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable
            = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            // Reads are only logged; frames are taken from the write callback below.
            Log.e(TAG, "onCharRead " + gatt.getDevice().getName()
                    + " read "
                    + characteristic.getUuid().toString() + " -> "
                    + Utils_BlueTooth.bytesToHexString(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
            Log.e(TAG, "onCharWrite " + gatt.getDevice().getName()
                    + " write "
                    + characteristic.getUuid().toString() + " -> "
                    + new String(characteristic.getValue()));

            // The bytes are turned into hex text so frames can be detected with string matching.
            byte[] responeByte = characteristic.getValue();
            String uuid = characteristic.getUuid().toString();


            String hexStr = BatteryCheckUtils.toHexStr(responeByte, responeByte.length);
            // Example: fragments "3a 01" and then "… 0d 0a" arrive. The first one is only
            // appended, and the second one triggers the split.
            if (UUID_CHAR_READ.toLowerCase().equals(uuid)) {//区分服务
                result += hexStr;
                //数据可能分包到达,收到0d 0a结尾前先拼接
                if (hexStr.toLowerCase().trim().endsWith("0d 0a")) {
                    Log.e(TAG, "hexStr total = " + result);
                    // One buffer can hold several frames; each non-empty piece between the
                    // terminators becomes one BATTERY_RESULT event.
                    String[] results = result.split("0d 0a");
                    for (int i = 0; i < results.length; i++) {
                        if (!TextUtils.isEmpty(results[i])) {
                            Log.e(TAG, "hexStr = " + results[i]);
                            ET_ResultLogic et = new ET_ResultLogic(ET_ResultLogic.BATTERY_RESULT);
                            et.hexContent = results[i];
                            EventBus.getDefault().post(et);
                        }
                    }
                    // Cleared only after a complete frame, so an unterminated tail waits for the
                    // next fragment.
                    result = "";
                }
            }
        }
    };

    /**
     * Walks every service, characteristic and descriptor for logging, and keeps the two
     * characteristics whose UUIDs match the constants. A null list returns early, so no battery id
     * query is posted.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;
        for (BluetoothGattService gattService : gattServices) {
            int type = gattService.getType();
            Log.e(TAG, "-->service type:" + Utils_BlueTooth.getServiceType(type));
            Log.e(TAG, "-->includedServices size:"
                    + gattService.getIncludedServices().size());
            Log.e(TAG, "-->service uuid:" + gattService.getUuid());

            List<BluetoothGattCharacteristic> gattCharacteristics =
                    gattService.getCharacteristics();

            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                Log.e(TAG, "---->char uuid:" + gattCharacteristic.getUuid());

                int permission = gattCharacteristic.getPermissions();
                Log.e(TAG, "---->char permission:" + Utils_BlueTooth.getCharPermission(permission));

                int property = gattCharacteristic.getProperties();
                Log.e(TAG, "---->char property:" + Utils_BlueTooth.getCharPropertie(property));

                byte[] data = gattCharacteristic.getValue();
                if (data != null && data.length > 0) {
                    Log.e(TAG, "---->char value:" + new String(data));
                }
                // Stored both here and in Utils_BlueTooth so its query helpers have a target to
                // write to.
                if (gattCharacteristic.getUuid().toString().equals(UUID_CHAR.toLowerCase())) {//区分服务
                    gattCharacteristic_char = gattCharacteristic;
                    Utils_BlueTooth.gattCharacteristic_char = gattCharacteristic;
                    Log.i(TAG, "+++++++++UUID_CHAR" );
                }

                if (gattCharacteristic.getUuid().toString().equals(UUID_CHAR_READ.toLowerCase())) {//区分服务
                    gattCharacteristic_char_read = gattCharacteristic;
                    //去打开通知
                    mBLE.setCharacteristicNotification(gattCharacteristic, true);
                    Log.i(TAG, "+++++++++UUID_CHAR_READ" );

                }

                //descriptor
                List<BluetoothGattDescriptor> gattDescriptor =
                        gattCharacteristic.getDescriptors();
                for (BluetoothGattDescriptor descriptor : gattDescriptor) {
                    Log.e(TAG, "-------->desc uuid:" + descriptor.getUuid());

                    int descPermission = descriptor.getPermissions();
                    Log.e(TAG, "-------->desc permission:" + Utils_BlueTooth
                            .getDescPermission(descPermission));

                    byte[] desData = descriptor.getValue();
                    if (desData != null && desData.length > 0) {
                        Log.e(TAG, "-------->desc value:" + new String(desData));
                    }
                }
            }
        }

        // Posted 100 ms later rather than at once, giving the notification setup a moment before
        // the first query is written.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //检测
                ET_ResultLogic et = new ET_ResultLogic(ET_ResultLogic.BATTERY_ID);
                EventBus.getDefault().post(et);
            }
        }, 100);
    }

    /**
     * Created on the main thread, so every case below runs on the main looper, even for messages
     * sent from background threads.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOP_SCAN:
                    // Fires 30 s after a scan started. It calls stopLeScan again even if a match
                    // already stopped the scan.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    break;
                case 18:
                    // Message 18 carries a DeviceBean; only productTime is used for the result.
                    DeviceBean deviceBean = (DeviceBean) msg.obj;
                    deviceBean.getPayment_status();
                    String productTime = deviceBean.getProductTime();
                    deviceBean.getServiceTime();
                    String usedTime = deviceBean.getUsedTime();
                    Log.i("TAG", "usedTime===" + usedTime);
                    Date date = new Date();
                    long dateTime = date.getTime();
                    String currentstr = DateFormat.stampToDate(dateTime);
                    // Months from the production time to now. Example: 14 gives isMonth true, and
                    // 15 or more gives false.
                    int month = DateFormat.getMonth(productTime, currentstr);

                    Log.i("ht-------", "相差月份" + month);
                    if (month >= 15) {
                        isMonth = false;
                    } else {
                        isMonth = true;
                    }
                    break;
                case 19:
                    // CONN_SUCCESS: the BLE link is drawn as connected, while the check button
                    // stays disabled until the battery itself reports in.
                    bluetoothLineImg.setVisibility(View.VISIBLE);
                    firstConnectionLineImg.setVisibility(View.GONE);
                    boxImg.setImageResource(R.drawable.box_1);

                    serviceBatteryBtn.setEnabled(false);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                    serviceBatteryBtn.setText(getResources()
                            .getString(R.string.battery_conning));
                    break;
                case 20:
                    // CHECK_CONNECT turns into a BATTERY_CONNECT event, so the status query runs
                    // on the subscriber's background thread.
                    ET_ResultLogic et = new ET_ResultLogic(ET_ResultLogic.BATTERY_CONNECT);
                    EventBus.getDefault().post(et);

                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn://返回
                destroyBlue();
                finish();
                setGo("out");
                break;

            // Starts a check: the flags, the previous verdict, the lists, the totals and the
            // lookup table are all reset before the query is sent.
            case R.id.service_battery_btn:
                // Refills the lookup table that a dialog callback may have cleared.
                initEmptySoc();
                batteryBadCode = "";
                isScane = true;
                isLoad = false;
                isLoadFinish = false;
                scannerResultLayout.setVisibility(View.GONE);

                if (infoBeans != null) {
                    infoBeans.clear();
                    batteryInfoLeftAdapter.notifyDataSetChanged();
                }

                serviceConnectionResultFlag.setText("");
                serviceResultContent.setText("");
                serviceBatteryBtn.setEnabled(false);
                serviceBatteryBtn.setText("电池检测中...");
                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                batteryInfo.clear();
                loadBatteryInfo.clear();
                batteryStr = "";
                loadBatteryStr = "";
                totalVol = 0;
                totalLoadVol = 0;
                batteryStatusResult.clear();
                // Cleared for the run and set back to true when the result has been handled.
                timerbol = false;
                //检测
                Utils_BlueTooth.queryBattery1_7();

                break;
            default:
                break;
        }

    }

    /**
     * Stops any scan, then disconnects and closes the GATT link. It also drops the pending
     * STOP_SCAN message so it cannot fire after teardown.
     */
    protected void destroyBlue() {
        scanLeDevice(false);
        if (mBLE != null) {
            // Disconnect comes before close, so the link is ended before its resources are
            // released.
            mBLE.disconnect();
            mBLE.close();
        }
        if (mHandler != null) mHandler.removeMessages(STOP_SCAN);
    }


    @Override
    protected void onDestroy() {
        // The system back and the system itself close the screen without the back button's
        // destroyBlue; without BLE there is nothing to close.
        if (mBLE != null) {
            // The null check also keeps scanLeDevice from using an adapter that initBle never
            // obtained.
            destroyBlue();
        }
        mPhysicaloid.close();
        // The receiver is registered only when the adapter was off, and it unregisters itself on
        // STATE_ON. Unregistering it again throws IllegalArgumentException, which is caught here.
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Utils_BlueTooth.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * BACKGROUND mode despite the method name: events posted from the main thread are delivered on
     * a background thread, so Bluetooth queries do not block the UI.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(ET_ResultLogic et) {
        if (et.taskId == ET_ResultLogic.BATTERY_RESULT) {//电池数据结果
            String hexContent = et.hexContent;
        } else if (et.taskId == ET_ResultLogic.BATTERY_CONNECT) {//连接结果,5秒后再次检测
            // Each status poll queues the next CHECK_CONNECT, so polling repeats every 5 s once
            // started.
            Utils_BlueTooth.queryBatteryStatus();
            mHandler.sendEmptyMessageDelayed(CHECK_CONNECT, CHECK_CONNECT_TIME);
        } else if (et.taskId == ET_ResultLogic.BATTERY_ID) {
            // First query after discovery, triggered 100 ms after the notifications were enabled.
            Utils_BlueTooth.queryBatteryId();
        }
    }


    /**
     * Runs on the main thread because it changes views. It handles the battery connection state
     * and renders a finished check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_Battery et) {

        if (et.taskId == ET_Battery.BATTERY_CONNECT) {
            // Battery reachable: both links are drawn as connected, but the button is enabled only
            // if no check is running.
            if (et.connect) {
                bluetoothLineImg.setVisibility(View.VISIBLE);
                batteryConnectionStatus = true;
                batteryImg.setImageResource(R.drawable.battery);
                secondConnectionLineImg.setVisibility(View.GONE);
                serviceConnectionStatus.setText(getResources().getString(R.string.battery_conn_success));

                firstConnectionLineImg.setVisibility(View.GONE);
                boxImg.setImageResource(R.drawable.box);
                if (!isScane) {
                    serviceBatteryBtn.setEnabled(true);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                    serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));

                }
            } else {
                // The box line is drawn as broken only when the BLE link is also down; a missing
                // battery alone changes only the battery icon.
                if (!et.bleConnect) {
                    firstConnectionLineImg.setVisibility(View.VISIBLE);
                    boxImg.setImageResource(R.drawable.box_1);
                }
                batteryImg.setImageResource(R.drawable.battery_1);
                secondConnectionLineImg.setVisibility(View.VISIBLE);
                serviceConnectionStatus.setText(getResources().getString(R.string.battery_conn_fail));

                serviceBatteryBtn.setEnabled(false);
                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                serviceBatteryBtn.setText(getResources()
                        .getString(R.string.battery_conning));
            }
        } else if (et.taskId == ET_Battery.HANDLE_BATTERY_RESULT_OLD) {
            // The verdict is computed only under the old protocol. The cell list, total voltage
            // and spread rows below are built in every case.
            scannerResultLayout.setVisibility(View.VISIBLE);
            if (Utils_BlueTooth.isOld) {//老协议才读
                delta_soc_result = ".△SOC值:";
                // Range check comes first. Example: minPercentVal 2200 gives 2.2 V, which is below
                // 2.3, so the result is a fault and the SOC row reads as a calculation error.
                if (minPercentVal / 1000f < 2.3f || maxPercentVal / 1000f > 4.3f) {
                    //存在故障
                    batteryBadCode = "000";
                    serviceConnectionResultFlag.setText("存在故障");
                    serviceConnectionResultFlag.setTextColor(Color.RED);
                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                    serviceBatteryBtn.setEnabled(true);
                    serviceBatteryBtn.setText("电池检测(1)");
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                    if (isbutton != null && !isbutton.equals("")) {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                        service_call1.setVisibility(View.GONE);

                    } else {
                        if (termService != null && !termService.equals("")) {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setVisibility(View.VISIBLE);
                            service_call1.setVisibility(View.GONE);
                        } else {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.GONE);
                            service_call1.setVisibility(View.VISIBLE);
                        }
                    }
                    delta_soc_result = delta_soc_result + "计算出错";

                } else {
                    // Bands for 15 months and over: 13 or more is a fault, 10 to 12 means a
                    // maintenance charge, below 10 is normal. Example: delta_soc 15 is a fault
                    // here.
                    if (!isMonth) {//已满15个月
                        if (delta_soc >= 13) {
                            //存在故障
                            batteryBadCode = "000";
                            serviceConnectionResultFlag.setText("存在故障");
                            serviceConnectionResultFlag.setTextColor(Color.RED);
                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.VISIBLE);

                            } else {
                                if (termService != null && !termService.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                } else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                }
                            }
                        } else if (delta_soc >= 10 && delta_soc < 13) {
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.VISIBLE);
                                service_call1.setVisibility(View.GONE);
                            } else {
                                if (termService != null && !termService.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                    serviceNextTap.setEnabled(false);
                                    serviceNextTap.setVisibility(View.GONE);
                                    service_call1.setVisibility(View.VISIBLE);
                                } else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                }
                            }
                        } else if (delta_soc < 10) {
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.GREEN);
                            serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                            } else {
                                if (termService != null && !termService.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                    serviceNextTap.setEnabled(false);
                                    serviceNextTap.setVisibility(View.GONE);
                                    service_call1.setVisibility(View.VISIBLE);
                                } else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                }
                            }
                        }
                    } else {//不满15个月
                        // Bands under 15 months are wider: 18 or more is a fault, 10 to 17 means a
                        // maintenance charge. Example: delta_soc 15 gets the maintenance text
                        // here.
                        if (delta_soc >= 18) {
                            //存在故障
                            batteryBadCode = "000";
                            serviceConnectionResultFlag.setText("存在故障");
                            serviceConnectionResultFlag.setTextColor(Color.RED);
                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.VISIBLE);

                            } else {
                                if (termService != null && !termService.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                } else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                }
                            }
                        } else if (delta_soc >= 10 && delta_soc < 18) {
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                            } else {
                                if (termService != null && !termService.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                    serviceNextTap.setEnabled(false);
                                    serviceNextTap.setVisibility(View.GONE);
                                    service_call1.setVisibility(View.VISIBLE);

                                } else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                }


                            }
                        } else if (delta_soc < 10) {
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.GREEN);
                            serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                            } else {
                                if (termService != null && !termService.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                    serviceNextTap.setEnabled(false);
                                    serviceNextTap.setVisibility(View.GONE);
                                    service_call1.setVisibility(View.VISIBLE);

                                } else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                    service_call1.setVisibility(View.VISIBLE);

                                }
                            }
                        }


                    }
                    // Only a range-passing result adds the number, e.g. delta_soc 8 gives a label
                    // ending in "8%".
                    delta_soc_result = delta_soc_result + delta_soc + "%";
                    SOCStr = delta_soc;
                }
            }
            batteryResult = "";
            boolean isZero = false;
            boolean islessthan = false;
            infoBeans = new ArrayList<>();
            isabs = false;
            // Cell readings in millivolts left by Utils_BlueTooth; the list order gives the cell
            // numbers starting at 1.
            List<Integer> temp2 = Utils_BlueTooth.temp2;
            // With termService set, each cell also becomes a row of the left list, and the result
            // keys start with a dot.
            if (termService != null && !termService.equals("")) {
                for (int i = 0; i < temp2.size(); i++) {
                    InfoBean infoBean = new InfoBean();
                    // Readings above 4.3 V are shown as 0. Example: 4350 shows 0, and 3600 shows
                    // 3.6, which also sets islessthan because it is at most 3.5? No: 3.6 is above
                    // 3.5, so only readings of 3.5 V or less set it.
                    float vstr = temp2.get(i) / 1000f > 4.3f ? 0 : temp2.get(i) / 1000f;
                    // Below 0.05 V counts as an empty cell; a zeroed over-range reading also lands
                    // here.
                    if (vstr < 0.05) {
                        isZero = true;
                    }
                    if (vstr <= 3.5f) {
                        islessthan = true;
                    }
                    String str = new String();

                    str = ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000f > 4.3f ? 0 : temp2.get(i) / 1000f) + "V";
                    infoBean.setInfo(str);
                    infoBean.setIseerror(false);
                    infoBeans.add(infoBean);

                    batteryStr += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000f > 4.3f ? 0 : temp2.get(i) / 1000f) + "V";
                    batteryStr += "<br>";

                    batteryResult += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000f > 4.3f ? 0 : temp2.get(i) / 1000f) + "\n";

                    checkResult.put(".电芯" + (i + 1) + "电压", (double) (temp2.get(i) > 4300 ? 0 : temp2.get(i)));
                    totalVol += (temp2.get(i) / 1000.0);
                }
                // Rounds to three decimals. Example: 3.601 + 3.702 gives 7.303 after the
                // floating-point sum is rounded.
                totalVol = Math.round(totalVol * 1000.0) / 1000.0;
                batteryStr += "总电压:" + totalVol + "V";
                batteryStr += "<br>";
                batteryResult += "总电压:" + totalVol + "V";
                batteryResult += "\n";
                batteryStr += delta_soc_result;
                batteryResult += delta_soc_result;

                InfoBean infoBean = new InfoBean();
                infoBean.setIseerror(false);
                infoBean.setInfo("总电压:" + totalVol + "V");
                infoBeans.add(infoBean);
                batteryResult += delta_soc_result;

            } else {
                // Without termService no rows are built; only the text and the map are filled,
                // with undotted keys.
                for (int i = 0; i < temp2.size(); i++) {
                    float vstr = temp2.get(i) / 1000f > 4.3f ? 0 : temp2.get(i) / 1000f;

                    if (vstr < 0.05) {
                        isZero = true;
                    }
                    if (vstr <= 3.5f) {
                        islessthan = true;
                    }
                    batteryStr += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000f > 4.3f ? 0 : temp2.get(i) / 1000f) + "V";
                    batteryStr += "<br>";
                    batteryResult += "电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000f > 4.3f ? 0 : temp2.get(i) / 1000f) + "\n";

                    checkResult.put("电芯" + (i + 1) + "电压", (double) (temp2.get(i) > 4300 ? 0 : temp2.get(i)));
                    totalVol += (temp2.get(i) / 1000.0);
                }

                totalVol = Math.round(totalVol * 1000.0) / 1000.0;

                batteryStr += "总电压:" + totalVol + "V";
                batteryStr += "<br>";
                batteryResult += "总电压:" + totalVol + "V";
                batteryResult += "\n";
                batteryStr += delta_soc_result;
                batteryResult += delta_soc_result;
            }
            batteryStr += "<br>";
            // Goes through the float's decimal text so the double keeps short digits. Example: 15
            // mV shows 0.015, not the widened 0.014999999664723873.
            batteryStr += "最大电压差:" + Double.parseDouble(String.valueOf(valDiff / 1000f)) + "V";
            batteryResult += "\n";
            batteryResult += "最大电压差:" + Double.parseDouble(String.valueOf(valDiff / 1000f)) + "V";

            checkResult.put("最大电压差", Double.parseDouble(String.valueOf(valDiff)));
            checkResult.put("SOC", (double) (delta_soc));

            InfoBean infoBean = new InfoBean();
            infoBean.setInfo(delta_soc_result);
            infoBean.setIseerror(false);

            infoBeans.add(infoBean);
            infoBeans.add(new InfoBean("最大电压差" + Double.parseDouble(String.valueOf(valDiff / 1000f)) + "V", false));
            // The left list shows the cells (with termService), then the total, the SOC row and
            // the spread.
            batteryInfoLeftAdapter.setData(infoBeans);
            batteryInfoLeftAdapter.notifyDataSetChanged();
            serviceBatteryBtn.setVisibility(View.VISIBLE);
            serviceBatteryBtn.setEnabled(true);
            serviceBatteryBtn.setText("电池检测(1)");
            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);

            // The check is over, so connection events may enable the button again.
            isScane = false;
            timerbol = true;
            // An empty cell takes precedence: only one dialog appears, and the charging prompt
            // shows only when no cell is near 0 V.
            if (isZero) {
                DialogUtil.showAlertDialog(BatteryCheckActivity_Temp.this, "检查检测接口的连接", "已检查正常连接", "去检查", "1.请检测电池组上的检测接口是否插好\n2.请检测检测仪设备上的排线是否插好\n\n请确认检测接口连接正常后,再次进行检测", new DialogUtil.MyOnClickListener() {
                    @Override
                    public void OnItemClickListener(String text) {
                        // Any returned text other than 确定 resets times51 and clears the lookup
                        // table, which the next battery press refills.
                        if (!text.equals("确定")) {
                            times51 = 0;
                            values.clear();
                        }
                    }
                });
            } else if (islessthan) {
                DialogUtil.showAlertDialog(BatteryCheckActivity_Temp.this, "电池组充电维护提示:", "我已进行充电", "去充电", "请先将电池组充电10分钟,再重新进行检测", new DialogUtil.MyOnClickListener() {
                    @Override
                    public void OnItemClickListener(String text) {
                        if (!text.equals("确定")) {
                            times51 = 0;
                            values.clear();
                        }
                    }
                });
            }


        }
    }

    /**
     * Fills values with the table that matches the capacity in elec; a missing elec uses the
     * default table.
     */
    private void initEmptySoc() {
        values.clear();
        if (ConstantUtil.isNotEmpty(elec)) {
            // Checked in this order, so "10", "11" or "12" pick the 12 table first. Example: "13"
            // picks the 13 table, "15" the 15 table, and "20" the default.
            if (elec.contains("10") || elec.contains("11") || elec.contains("12")) {//12
                BatteryCheckUtils.initialValues12Empty(values);//获取查表数据
            } else if (elec.contains("13")) {
                BatteryCheckUtils.initialValues13Empty(values);
            } else if (elec.contains("15")) {
                BatteryCheckUtils.initialValues15Empty(values);
            } else {
                BatteryCheckUtils.initialValues(values);
            }
        } else {
            BatteryCheckUtils.initialValues(values);
        }
    }

    /**
     * Device details are fetched only when a network is available; otherwise isMonth keeps its
     * default.
     */
    private void request() {
        if (isNetWorkAvailable()) {
            // The network call runs on its own thread and is given mHandler, whose messages are
            // handled on the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoManager.queryDeviceDetailInfo(BASE_URL + "queryedu.do",
                            mHandler, barCodeStr);
                }
            }).start();
        }
    }

}
