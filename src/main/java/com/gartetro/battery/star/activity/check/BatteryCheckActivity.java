/*
 * Runs a Bluetooth LE battery check screen: it scans for the device whose address
 * BlueToothListManager holds, connects, picks out the data characteristics, asks the battery for
 * its id and then polls its status. Bluetooth callbacks go through mHandler and EventBus, so view
 * changes run on the main thread and device queries run from EventBus's background thread.
 * Incoming bytes are joined into frames that end in "0d 0a". The id reply sets cmd31Success and
 * deviceType, which choose the V1 or V2 result handler and fragment and start the 200 ms status
 * poll. A lost link clears these flags and starts a new scan, and destroyBlue stops the scan, the
 * link and the id retries.
 */
package com.gartetro.battery.star.activity.check;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.BaseActivity;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.BlueToothBean;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.bean.eventtypes.ET_Battery;
import com.gartetro.battery.star.bean.eventtypes.ET_ResultLogic;
import com.gartetro.battery.star.db.BlueToothListManager;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DateFormat;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.ble.BatteryResultHandle_V1;
import com.gartetro.battery.star.util.ble.BatteryResultHandle_V2;
import com.gartetro.battery.star.util.ble.BluetoothLeClass;
import com.gartetro.battery.star.util.ble.Utils_BlueTooth;
import com.gartetro.battery.star.util.ble.iBeaconClass;

import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BatteryCheckActivity extends BaseActivity {

    /**
     * Message codes handled by mHandler; 18 is used there as a bare literal for the device-info
     * reply, so any new code must not reuse 17 through 24 or 35.
     */
    public static final int STOP_SCAN = 17;
    public static final int CHECK_CONNECT = 20;
    private static final String TAG = "batterycheck";
    /**
     * Scan timeout in milliseconds: 300000 ms is five minutes, after which STOP_SCAN ends a scan
     * that has not been stopped already.
     */
    private static final long SCAN_PERIOD = 300000;
    public static final int REQUEST_DEVICE = 21;

    public static final int CMD_31_CHECK = 35;

    private StarApplication application;

    private String resultCode;
    private BluetoothAdapter bluetoothAdapter;
    private boolean isScane = false;
    private BlueToothBean blueToothBean;
    private BlueToothListManager blueToothListManager;
    /**
     * Compared with each scanned iBeacon's address; only a device with this exact address string
     * triggers a connect.
     */
    private String blueToothAddress = "";
    private boolean isMonth = false;

    private Button backBtn;
    private ImageView boxImg;
    private ImageView batteryImg;

    private ImageView bluetoothLineImg;
    private ImageView firstConnectionLineImg;
    private ImageView secondConnectionLineImg;
    private TextView serviceConnectionStatus;
    private View view_line;
    private Button serviceBatteryBtn;
    /**
     * Holds hex text from incoming notifications until a chunk ends with "0d 0a", so a frame split
     * over several callbacks is joined before it is parsed.
     */
    private String result = "";

    /**
     * Set true by the connect listener and false on disconnect; CHECK_CONNECT reposts
     * BATTERY_CONNECT only while this is true.
     */
    private boolean bleConnect = false;
    /**
     * Set by REMOVE_CHECK_BATTERY_CONNECT and cleared by RESTART_CHECK_BATTERY_CONNECT, pausing
     * the status poll without dropping the link.
     */
    private boolean close_poll_query_status = false;
    /**
     * Starts at 1 and is replaced by Utils_BlueTooth.batteryDeviceNew when the id reply arrives; 1
     * selects the V1 handler and fragment, 2 the V2 ones, and other values select neither.
     */
    protected int deviceType = 1;

    private String volt;
    private String elec;
    private String barCodeStr;
    private TextView aftersalestest;

    /**
     * Miss counter for smart status replies: it starts at 5 and is reset to 10 after each correct
     * reply, so Utils_BlueTooth.smart turns false only after that many misses in a row.
     */
    private int MAX_SMART_TEST = 5;

    public static final int CONN_SUCCESS = 19;

    /**
     * True once the battery id reply ("3a 01 31") has been seen on the current link; it gates the
     * status poll and stops the id retries.
     */
    protected boolean cmd31Success = false;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so every
     * case here runs on the main thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case STOP_SCAN:
                    // Ends the scan started by scanLeDevice(true) when SCAN_PERIOD runs out; a
                    // link that is already open is left alone.
                    bluetoothAdapter.stopLeScan(mLeScanCallback);
                    break;
                case 18:
                    // Reply for the battery's device info; msg.obj must be a DeviceBean, and its
                    // product date decides whether the battery counts as under 15 months old.
                    DeviceBean model = (DeviceBean) msg.obj;
                    model.getPayment_status();
                    String productTime = model.getProductTime();// 出厂日期
                    model.getServiceTime();// 保修期
                    String usedTime = model.getUsedTime(); // 已使用时间
                    Log.i("TAG", "usedTime===" + usedTime);
                    long currentTime = new Date().getTime();// 打开软件系统时间
                    String currentstr = DateFormat.stampToDate(currentTime);
                    // Months between the product date and now, both as date strings; for example
                    // 14 gives isMonth true and 15 or more gives false.
                    int month = DateFormat.getMonth(productTime, currentstr);
                    Log.i("ht-------", "相差月份" + month);
                    // 出厂不足15个月时 isMonth 为 true
                    if (month >= 15) {
                        isMonth = false;
                    } else {
                        isMonth = true;
                    }
                    // The flag goes only to the static field of the handler that matches the
                    // current deviceType.
                    if (deviceType == 1) {
                        BatteryResultHandle_V1.isMonth = isMonth;
                    } else if (deviceType == 2) {
                        BatteryResultHandle_V2.isMonth = isMonth;
                    }
                    break;
                case CONN_SUCCESS:
                    // Shows the linked state after the GATT connection opens, and tells listeners
                    // of TASK_SERVICE_BATTERY_BUTTON with the event's default connect value.
                    bluetoothLineImg.setVisibility(View.VISIBLE);
                    firstConnectionLineImg.setVisibility(View.GONE);
                    boxImg.setImageResource(R.drawable.box);

                    ET_Battery et = new ET_Battery(
                            ET_Battery.TASK_SERVICE_BATTERY_BUTTON);
                    EventBus.getDefault().post(et);
                    break;
                case CHECK_CONNECT:
                    // One tick of the status poll; it ends when the link drops or polling is
                    // closed, because no further BATTERY_CONNECT is posted.
                    if (bleConnect && !close_poll_query_status) {
                        ET_ResultLogic result = new ET_ResultLogic(
                                ET_ResultLogic.BATTERY_CONNECT);
                        EventBus.getDefault().post(result);
                    }
                    break;
                case REQUEST_DEVICE:
                    request();
                    break;
                case BLE_DISCONNECTION:
                    // Resets the images and status text to the failed state and posts the button
                    // event with connect false.
                    firstConnectionLineImg.setVisibility(View.VISIBLE);
                    boxImg.setImageResource(R.drawable.box_1);

                    batteryImg.setImageResource(R.drawable.battery_1);
                    secondConnectionLineImg.setVisibility(View.VISIBLE);
                    serviceConnectionStatus.setText(getResources().getString(
                            R.string.battery_conn_fail));

                    et = new ET_Battery(ET_Battery.TASK_SERVICE_BATTERY_BUTTON);
                    et.connect = false;
                    EventBus.getDefault().post(et);
                    break;
                case RECONNECT:
                    // Stops the scan and closes the old GATT link first, and removes the pending
                    // STOP_SCAN so the old timer cannot end the new scan early.
                    scanLeDevice(false);
                    if (mBLE != null) {
                        mBLE.disconnect();
                        mBLE.close();
                    }
                    if (mHandler != null) {
                        mHandler.removeMessages(STOP_SCAN);
                    }
                    // The BLE helper is initialized again before scanning; if that fails the
                    // screen closes instead of scanning with a dead helper.
                    if (!mBLE.initialize()) {
                        toastShort("Unable to initialize Bluetooth");
                        finish();
                    }
                    searchBlue();
                    break;
                case CMD_31_CHECK:
                    // Asks for the battery id again 100 ms later and schedules another check in
                    // CMD_31_CHECK_TIME, so the id query repeats every 3 s until the reply sets
                    // cmd31Success.
                    if (!cmd31Success) {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                ET_ResultLogic result = new ET_ResultLogic(
                                        ET_ResultLogic.BATTERY_ID);
                                EventBus.getDefault().post(result);
                            }
                        }, 100);
                        sendEmptyMessageDelayed(CMD_31_CHECK, CMD_31_CHECK_TIME);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 3000 ms between id retries and 200 ms between status poll ticks.
     */
    private static final long CMD_31_CHECK_TIME = 3000;
    public static final int CHECK_CONNECT_TIME = 200;

    public static final int BLE_DISCONNECTION = 22;
    public static final int RECONNECT = 24;

    BluetoothDevice device;
    // Ble component
    private BluetoothLeClass mBLE;

    /**
     * Characteristic UUIDs matched in displayGattServices; the device exposes either the UUID_CHAR
     * and UUID_CHAR_READ pair or the single UUID_CHAR_NEW one.
     */
    public static String UUID_CHAR = "49535343-8841-43f4-a8d4-ecbe34729bb3";
    // 用于接受消息的 令牌
    public static String UUID_CHAR_READ = "49535343-1e4d-4bd9-ba61-23c647249616";
    // 用于发送消息的 令牌
    public static String UUID_CHAR_NEW = "0000ffe1-0000-1000-8000-00805f9b34fb";
    /**
     * Set during service discovery; the matched write characteristic is also copied into
     * Utils_BlueTooth, which sends the queries.
     */
    BluetoothGattCharacteristic gattCharacteristic_char = null;
    BluetoothGattCharacteristic gattCharacteristic_char_read = null;

    int checkCount;

    /**
     * Scan results arrive on a Bluetooth thread, so the match and the connect are moved onto the
     * main thread.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi,
                             byte[] scanRecord) {
            final iBeaconClass.iBeacon ibeacon = iBeaconClass
                    .fromScanData(device, rssi, scanRecord);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (ibeacon != null) {
                        Log.i(TAG, "ibeanname = " + ibeacon.name);
                        // A device is connected only when it parses as an iBeacon with a non-empty
                        // name and its address equals the stored one; other devices are ignored.
                        if (!TextUtils.isEmpty(ibeacon.name)
                                && ibeacon.bluetoothAddress
                                .equals(blueToothAddress)) {
                            // The helper's remembered address is cleared before each connect, and
                            // the connect always uses the address from the stored record.
                            mBLE.mBluetoothDeviceAddress = null;
                            mBLE.connect(blueToothBean.getBlueToothAddress());
                        }
                    }
                }
            });
        }
    };

    /**
     * Runs after the GATT services are found and passes them to displayGattServices, which starts
     * the id query.
     */
    private BluetoothLeClass.OnServiceDiscoverListener mOnServiceDiscover = new BluetoothLeClass.OnServiceDiscoverListener() {

        @Override
        public void onServiceDiscover(BluetoothGatt gatt) {
            displayGattServices(mBLE.getSupportedGattServices());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any earlier registration is removed before registering, because EventBus throws if the
        // same subscriber is registered twice.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_manager_ble);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EventBus.getDefault().register(this);
        initView();
        initBle();
    }

    private void initView() {
        checkCount = 0;
        Bundle bundle = getIntent().getExtras();
        // The starting Intent must carry extras; volt, elec and barCode feed the title, the result
        // fragments and the device-info request.
        volt = bundle.getString("volt");
        elec = bundle.getString("elec");
        barCodeStr = bundle.getString("barCode");

        // The statics get the raw values, so Utils_BlueTooth.elec keeps any "Ah" suffix while the
        // field below loses it.
        Utils_BlueTooth.volt = volt;
        Utils_BlueTooth.elec = elec;

        aftersalestest = (TextView) findViewById(R.id.aftersalestest);
        if (ConstantUtil.isNotEmpty(volt) && ConstantUtil.isNotEmpty(elec)) {
            // The suffix is stripped before elec goes into the fragment bundles, for example
            // "20Ah" becomes "20".
            if (elec.contains("Ah")) {
                elec = elec.replace("Ah", "");
            }
            aftersalestest.setText("售后检测(" + volt + "V)");
        } else {
            aftersalestest.setText("售后检测");
        }

        application = (StarApplication) getApplication();
        resultCode = (String) application.getFunctionCode().get("2008");
        blueToothListManager = new BlueToothListManager(this);
        // The saved Bluetooth record supplies the target address; both the scan match and the
        // connect read it.
        blueToothBean = blueToothListManager.queryBlueTooth();

        blueToothAddress = blueToothBean.getBlueToothAddress();

        bluetoothLineImg = (ImageView) findViewById(R.id.bluetooth_line_img);

        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);
        batteryImg = (ImageView) findViewById(R.id.battery_img);
        boxImg = (ImageView) findViewById(R.id.box_img);
        firstConnectionLineImg = (ImageView) findViewById(R.id.first_connection_line);
        secondConnectionLineImg = (ImageView) findViewById(R.id.second_connection_line);
        serviceConnectionStatus = (TextView) findViewById(R.id.service_connection_status);
        view_line = findViewById(R.id.view_line);
        serviceBatteryBtn = (Button) findViewById(R.id.service_battery_btn);
        // The button starts disabled and grey with a "connecting" label.
        serviceBatteryBtn.setEnabled(false);
        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
        serviceBatteryBtn.setText("设备连接中...");
    }

    private void initBle() {
        // Support for BLE is checked before the adapter; on either failure only a toast is shown,
        // and no helper is built and no scan starts.
        bluetoothAdapter = Utils_BlueTooth.getInstance().bleAdapter(this);
        if (!Utils_BlueTooth.getInstance().supportBle(this)) {
            toastShort(getResources()
                    .getString(R.string.ble_not_supported));
        } else if (bluetoothAdapter == null) {
            toastShort(getResources().getString(
                    R.string.bluetooth_not_supported));
        } else {
            // enable() returns before the adapter is on, so the receiver is registered first and
            // starts a second scan once STATE_ON arrives.
            if (!bluetoothAdapter.isEnabled()) {
                registerReceiver(stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                bluetoothAdapter.enable();
            }

            mBLE = new BluetoothLeClass(this);
            // The listener keeps the connected device and sets bleConnect, then leaves the view
            // update to CONN_SUCCESS on mHandler.
            mBLE.setOnConnectListener(new BluetoothLeClass.OnConnectListener() {

                @Override
                public void onConnect(BluetoothGatt gatt) {
                    DialogUtil.dismissProgressDialog();
                    device = gatt.getDevice();
                    bleConnect = true;
                    mHandler.sendEmptyMessage(CONN_SUCCESS);
                }
            });
            mBLE.setOnDisconnectListener(new BluetoothLeClass.OnDisconnectListener() {
                @Override
                public void onDisconnect(BluetoothGatt gatt) {
                    // The UI update and the reconnect go through mHandler so they run on the main
                    // thread. bleConnect is cleared here, which stops CHECK_CONNECT polling; the
                    // battery id is asked again on the next link, whose status poll waits for it.
                    mHandler.sendEmptyMessage(BLE_DISCONNECTION);
                    bleConnect = false;
                    cmd31Success = false;
                    EventBus.getDefault().post(new ET_Battery(ET_Battery.TASK_RESET_SCAN));
                    mHandler.sendEmptyMessage(RECONNECT);
                }
            });
            mBLE.setOnServiceDiscoverListener(mOnServiceDiscover);
            mBLE.setOnDataAvailableListener(mOnDataAvailable);
            // The helper must initialize before it is shared or used to scan; if it fails the
            // activity finishes.
            if (!mBLE.initialize()) {
                toastShort("Unable to initialize Bluetooth");
                finish();
            }
            // Shared so the static query helpers in Utils_BlueTooth write through this link.
            Utils_BlueTooth.mBLE = mBLE;
            searchBlue();
        }
    }

    /** Starts the scan once the adapter that initBle switched on is on; enable() is asynchronous. */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only STATE_ON acts; the default 0 handles an intent without the extra, and
            // intermediate states such as turning on are ignored.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_ON) {
                // The receiver removes itself before starting the scan, so a later state change
                // does not start another one.
                unregisterReceiver(this);
                searchBlue();
            }
        }
    };

    public void searchBlue() {
        // Each call also schedules a fresh STOP_SCAN, so repeated searches each keep their own
        // five-minute stop.
        scanLeDevice(true);
    }

    private void scanLeDevice(final boolean enable) {
        if (enable) {
            // The stop timer is queued even when the adapter is null, and STOP_SCAN then calls
            // stopLeScan on that adapter.
            mHandler.sendEmptyMessageDelayed(STOP_SCAN, SCAN_PERIOD);
            if (bluetoothAdapter != null) {
                bluetoothAdapter.startLeScan(mLeScanCallback);
            }
        } else {
            if (bluetoothAdapter != null) {
                bluetoothAdapter.stopLeScan(mLeScanCallback);
            }
        }
    }

    /**
     * Logs every service, characteristic and descriptor, keeps the characteristics this protocol
     * uses and enables their notifications, then starts the id query; a null list returns before
     * any query is sent.
     */
    private void displayGattServices(List<BluetoothGattService> gattServices) {
        if (gattServices == null)
            return;
        for (BluetoothGattService gattService : gattServices) {
            /** 获取服务类型 **/
            int serviceType = gattService.getType();
            Log.e(TAG, "-->service type:"
                    + Utils_BlueTooth.getServiceType(serviceType));
            /** 包含的服务个数 **/
            Log.e(TAG,
                    "-->includedServices size:"
                            + gattService.getIncludedServices().size());
            /** 服务的 uuid **/
            Log.e(TAG, "-->service uuid:" + gattService.getUuid());
            /** 获取服务下所有的特征值 **/
            List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                    .getCharacteristics();
            for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                /** 特征值的 uuid **/
                Log.e(TAG, "---->char uuid:" + gattCharacteristic.getUuid());
                /** 获取特征值的权限 **/
                int permission = gattCharacteristic.getPermissions();
                Log.e(TAG, "---->char permission:"
                        + Utils_BlueTooth.getCharPermission(permission));
                /** 获取特征值支持的属性 **/
                int property = gattCharacteristic.getProperties();
                Log.e(TAG, "---->char property:"
                        + Utils_BlueTooth.getCharPropertie(property));

                /** 获取特征值中的值 **/
                byte[] data = gattCharacteristic.getValue();
                if (data != null && data.length > 0) {
                    Log.e(TAG, "---->char value:" + new String(data));
                }

                // UUID.toString() gives lowercase text, so the constant is lowercased before
                // comparing; UUID_CHAR_NEW is already lowercase.
                if (gattCharacteristic.getUuid().toString()
                        .equals(UUID_CHAR.toLowerCase())) {
                    gattCharacteristic_char = gattCharacteristic;
                    Utils_BlueTooth.gattCharacteristic_char = gattCharacteristic;
                    Log.i(TAG, "+++++++++UUID_CHAR");
                } else if (gattCharacteristic.getUuid().toString()
                        .equals(UUID_CHAR_NEW)) {
                    gattCharacteristic_char = gattCharacteristic;
                    Utils_BlueTooth.gattCharacteristic_char = gattCharacteristic;
                    // On UUID_CHAR_NEW devices the same characteristic sends and receives, so it
                    // is written and also has notifications switched on.
                    mBLE.writeCharacteristic(gattCharacteristic);
                    mBLE.setCharacteristicNotification(gattCharacteristic, true);
                    Log.i(TAG, "+++++++++UUID_CHAR");
                }

                // A separate if rather than else-if, because the read characteristic is checked on
                // every characteristic whatever the branch above did.
                if (gattCharacteristic.getUuid().toString()
                        .equals(UUID_CHAR_READ.toLowerCase())) {
                    gattCharacteristic_char_read = gattCharacteristic;
                    mBLE.setCharacteristicNotification(gattCharacteristic, true);
                    Log.i(TAG, "+++++++++UUID_CHAR_READ");
                }

                /** 获取特征下的描述 **/
                List<BluetoothGattDescriptor> gattDescriptors = gattCharacteristic
                        .getDescriptors();
                for (BluetoothGattDescriptor gattDescriptor : gattDescriptors) {
                    Log.e(TAG, "-------->desc uuid:" + gattDescriptor.getUuid());
                    /** 获取描述的权限 **/
                    int descPermission = gattDescriptor.getPermissions();
                    Log.e(TAG, "-------->desc permission:"
                            + Utils_BlueTooth.getDescPermission(descPermission));

                    byte[] desData = gattDescriptor.getValue();
                    if (desData != null && desData.length > 0) {
                        Log.e(TAG, "-------->desc value:" + new String(desData));
                    }
                }
            }
        }
        // The id query goes out 100 ms after discovery, and CMD_31_CHECK then repeats it until the
        // id reply comes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ET_ResultLogic result = new ET_ResultLogic(
                        ET_ResultLogic.BATTERY_ID);
                EventBus.getDefault().post(result);
            }
        }, 100);
        mHandler.sendEmptyMessageDelayed(CMD_31_CHECK, CMD_31_CHECK_TIME);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                // The link and timers are released before the screen finishes.
                destroyBlue();
                finish();
                setGo("out");
                break;
        }
    }

    /**
     * EventBus's background mode never delivers on the main thread, so the Bluetooth queries here
     * do not block the UI.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(final ET_ResultLogic et) {
        // Passes a complete frame to the parser chosen by deviceType; a frame is dropped if
        // deviceType is neither 1 nor 2.
        if (et.taskId == ET_ResultLogic.BATTERY_RESULT) {
            String hexContent = et.hexContent;
            if (deviceType == 1) {
                BatteryResultHandle_V1.handleHexLogic(hexContent);
            } else if (deviceType == 2) {
                BatteryResultHandle_V2.handleHexLogic(hexContent);
            }
        } else if (et.taskId == ET_ResultLogic.BATTERY_CONNECT && cmd31Success) {

            // Example from the start value 5: five incorrect smart replies in a row take the
            // counter to 0 and turn smart off, and one correct reply resets it to 10 and turns
            // smart on.
            if (!Utils_BlueTooth.smartCmdCorrect) {
                MAX_SMART_TEST--;
                if (MAX_SMART_TEST <= 0) {
                    Utils_BlueTooth.smart = false;
                }
            } else {
                MAX_SMART_TEST = 10;
                Utils_BlueTooth.smart = true;
            }
            Utils_BlueTooth.queryBatteryStatus();
            // This keeps the status poll going: CHECK_CONNECT posts BATTERY_CONNECT again only
            // while bleConnect is true and polling is not closed, so every 200 ms leads to one
            // more query. Until the current link's battery id has been answered (cmd31Success),
            // BATTERY_CONNECT is dropped, so a poll left from a lost link ends.
            mHandler.sendEmptyMessageDelayed(CHECK_CONNECT, CHECK_CONNECT_TIME);
        } else if (et.taskId == ET_ResultLogic.BATTERY_ID) {
            // Sends the id query; the reply is recognised in onCharacteristicWrite by "3a 01 31".
            Utils_BlueTooth.queryBatteryId();
        }
    }

    /**
     * View changes for battery link state, delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_Battery et) {
        if (et.taskId == ET_Battery.BATTERY_CONNECT) {
            if (et.connect) {
                bluetoothLineImg.setVisibility(View.VISIBLE);
                batteryImg.setImageResource(R.drawable.battery);
                secondConnectionLineImg.setVisibility(View.GONE);
                serviceConnectionStatus.setText(getResources().getString(
                        R.string.battery_conn_success));
                firstConnectionLineImg.setVisibility(View.GONE);
                boxImg.setImageResource(R.drawable.box);
                // The button event with connect true is posted only while isScane is false.
                if (!isScane) {
                    ET_Battery batteryEt = new ET_Battery(
                            ET_Battery.TASK_SERVICE_BATTERY_BUTTON);
                    batteryEt.connect = true;
                    EventBus.getDefault().post(batteryEt);
                }
            } else {
                // The box images are reset only when the event says the BLE link itself is down;
                // if only the battery side failed, the box keeps its linked look.
                if (!et.bleConnect) {
                    firstConnectionLineImg.setVisibility(View.VISIBLE);
                    boxImg.setImageResource(R.drawable.box_1);
                }
                batteryImg.setImageResource(R.drawable.battery_1);
                secondConnectionLineImg.setVisibility(View.VISIBLE);
                serviceConnectionStatus.setText(getResources().getString(
                        R.string.battery_conn_fail));
                ET_Battery batteryEt = new ET_Battery(
                        ET_Battery.TASK_SERVICE_BATTERY_BUTTON);
                batteryEt.connect = false;
                EventBus.getDefault().post(batteryEt);
            }
        } else  if(et.taskId == ET_Battery.REMOVE_CHECK_BATTERY_CONNECT){
            // Pending poll ticks are removed and the flag stops CHECK_CONNECT from posting, so the
            // poll stops at once.
            close_poll_query_status = true;
            if(mHandler != null){
                mHandler.removeMessages(CHECK_CONNECT);
            }
        } else if(et.taskId == ET_Battery.RESTART_CHECK_BATTERY_CONNECT){
            // Restarts the poll with one tick in 200 ms, which posts BATTERY_CONNECT only if the
            // link is still up.
            close_poll_query_status = false;
            mHandler.sendEmptyMessageDelayed(CHECK_CONNECT,CHECK_CONNECT_TIME);
        }
    }

    /**
     * Stops scanning, lets Utils_BlueTooth release its state, closes the GATT link and drops the
     * pending scan stop and id retry.
     */
    protected void destroyBlue() {
        scanLeDevice(false);
        Utils_BlueTooth.onDestroy();
        if (mBLE != null) {
            mBLE.disconnect();
            mBLE.close();
        }
        // Setting the flag makes a CMD_31_CHECK that is already running skip rescheduling, so the
        // id retries stop.
        cmd31Success = true;
        if (mHandler != null) {
            mHandler.removeMessages(STOP_SCAN);
            mHandler.removeMessages(CMD_31_CHECK);
        }
    }

    /**
     * Receives characteristic data from the helper; the write callback is the one that carries
     * incoming frames, while the read callback does nothing.
     */
    private BluetoothLeClass.OnDataAvailableListener mOnDataAvailable = new BluetoothLeClass.OnDataAvailableListener() {

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic) {
            // The bytes are turned into hex text, and the frame checks below match space-separated
            // lowercase byte pairs such as "0d 0a".
            byte[] responeByte = characteristic.getValue();
            String uuid = characteristic.getUuid().toString();
            final String hexStr = BatteryCheckUtils.toHexStr(responeByte,
                    responeByte.length);
            Log.e(TAG, "hexStr = " + hexStr);

            // Only data from UUID_CHAR_READ or UUID_CHAR_NEW is buffered; other characteristics
            // are logged and then dropped.
            if (UUID_CHAR_READ.toLowerCase().equals(uuid)
                    || UUID_CHAR_NEW.toLowerCase().equals(uuid)) {

                // Example: "3a 01" then "31 .. 0d 0a" join into one frame; a chunk that does not
                // end in "0d 0a" stays in the buffer for the next callback.
                result = result + hexStr;
                if (result.toLowerCase().trim().endsWith("0d 0a")) {
                    String temp = new String(result);
                    result = "";
                    // A buffer such as "A 0d 0a B 0d 0a" splits into A and B; blank pieces are
                    // skipped, and the buffer is cleared first so later bytes start a new frame.
                    String[] results = temp.split("0d 0a");
                    for (int i = 0; i < results.length; i++) {
                        if (!TextUtils.isEmpty(results[i].trim())) {
                            // A frame holding "3a 01 31" is the id reply; every other non-blank
                            // frame is a result passed to the parser.
                            if (results[i].toLowerCase().trim()
                                    .contains("3a 01 31")) {
                                cmd31Success = true;
                                // The device type is worked out from the joined frame, which may
                                // have come in several writes. It decides which result handler and
                                // which fragment are used from here on.
                                deviceType = Utils_BlueTooth.batteryDeviceNew(results[i]);
                                // Device info is requested from the server once per id reply,
                                // using the bar code from the Intent.
                                mHandler.sendEmptyMessage(REQUEST_DEVICE);
                                if (deviceType == 1) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment is swapped on the main thread;
                                            // commitAllowingStateLoss lets the swap go ahead even
                                            // after the activity state has been saved.
                                            FG_BatteryCheck_V1 fg_batteryCheck_v1 = new FG_BatteryCheck_V1();
                                            Bundle bundle = FG_BatteryCheck_V1.createBundle(volt, elec, barCodeStr);
                                            fg_batteryCheck_v1.setArguments(bundle);
                                            FragmentManager fm = getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            ft.replace(R.id.ll_result, fg_batteryCheck_v1);
                                            ft.commitAllowingStateLoss();
                                            serviceBatteryBtn.setVisibility(View.INVISIBLE);
                                            view_line.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    // The handler's old results are cleared before the first
                                    // status query, which is posted 500 ms later to start the
                                    // poll.
                                    BatteryResultHandle_V1.clean();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.BATTERY_CONNECT));
                                        }
                                    }, 500);
                                } else if (deviceType == 2) {
                                    // V2 batteries start in smart mode; the miss counter may turn
                                    // it off later.
                                    Utils_BlueTooth.smart = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            FG_BatteryCheck_V2 fg_batteryCheck_v2 = new FG_BatteryCheck_V2();
                                            Bundle bundle = FG_BatteryCheck_V2.createBundle(volt, elec, barCodeStr);
                                            fg_batteryCheck_v2.setArguments(bundle);
                                            FragmentManager fm = getSupportFragmentManager();
                                            FragmentTransaction ft = fm.beginTransaction();
                                            ft.replace(R.id.ll_result, fg_batteryCheck_v2);
                                            ft.commitAllowingStateLoss();
                                            serviceBatteryBtn.setVisibility(View.INVISIBLE);
                                            view_line.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                    BatteryResultHandle_V2.clean();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.BATTERY_CONNECT));
                                        }
                                    }, 500);
                                }

                            } else {
                                // Each non-id frame becomes its own BATTERY_RESULT event with its
                                // hex text.
                                ET_ResultLogic et = new ET_ResultLogic(
                                        ET_ResultLogic.BATTERY_RESULT);
                                et.hexContent = results[i];
                                EventBus.getDefault().post(et);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * The request runs only when a network is available, and on a new thread so the network call
     * stays off the main thread; mHandler is passed so the reply can come back to the main thread.
     */
    private void request() {
        if (isNetWorkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoManager.queryDeviceDetailInfo(BASE_URL + "queryedu.do", mHandler, barCodeStr);
                }
            }) .start();
        }
    }

    /**
     * Releases Bluetooth, the state receiver and the EventBus subscription before the base class
     * tears down.
     */
    @Override
    protected void onDestroy(){
        destroyBlue();
        // unregisterReceiver throws when the receiver is not registered, which happens when the
        // adapter was already on or the receiver has already removed itself, so the error is
        // caught.
        try {
            unregisterReceiver(stateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
