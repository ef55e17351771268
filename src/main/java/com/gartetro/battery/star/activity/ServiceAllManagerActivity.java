/*
 * Runs a two-port battery-pack check from the phone: it talks to a tester over USB serial
 * (Physicaloid) or a Bluetooth RFCOMM socket, parses the tester's hex replies and turns them into
 * a verdict and a report. A poll every 2 s picks the link, and status probes come from the USB
 * poll (message 11) or from a Bluetooth timer task. Every incoming chunk, from the USB read
 * listener or from the ConnectedThread reader, reaches mHandler as message 111. The handler then
 * drives the test as a chain of delayed messages: port-1 and port-2 cell voltages, a register
 * chain for smart packs, the pack ID, opening the load and repeating the reads under load, and
 * finally message 112, which grades the state-of-charge spread and fills the report. Results pass
 * between steps only through shared fields, and the next button bundles the text reports and
 * result maps, also as Gson JSON, for the following screen.
 */
package com.gartetro.battery.star.activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.BlueToothBean;
import com.gartetro.battery.star.db.BlueToothListManager;
import com.physicaloid.lib.Physicaloid;
import com.google.gson.Gson;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import com.gartetro.battery.star.bean.DeviceBean;
import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DateFormat;
import com.gartetro.battery.star.util.DialogUtil;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Collections;
import java.util.Date;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import com.google.android.gms.appindexing.AppIndex;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.lang.reflect.Method;
import android.os.Build;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.Thing;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * Acts as both the screen and the test controller: views, link handles and every reading are
 * fields, so successive handler messages, the Bluetooth timer thread and the reader thread hand
 * results to each other through this shared state rather than through arguments.
 */
public class ServiceAllManagerActivity extends BaseActivity {

	/**
	 * Fields without a Load suffix hold readings taken before the load is opened; their *Load
	 * twins hold the same readings taken after isLoad is set by message 9527 or the 7f reply.
	 * Message 112 reports both sets side by side. SOCStr receives delta_soc when 112 grades the
	 * unloaded cells.
	 */
	private double SOCStr;
	private double SOHStr;
	private double SOHStrLoad;
	private TextView aftersalestest;
	/**
	 * Built on first use and reused by both failed-load branches. setCancelable(false) means the
	 * dialog can only be closed by its confirm button, and that button is the path that retries
	 * opening the load.
	 */
	private AlertDialog algDialog;
	private StarApplication application;
	private Button backBtn;
	/**
	 * Barcode from the launching intent. It is sent with the device-info request and handed to the
	 * next screen in the bundle.
	 */
	private String barCodeStr;
	private ImageView batteryImg;
	/**
	 * batteryStr and loadBatteryStr build the on-screen report with <br> separators; batteryResult
	 * and batteryLoadResult build a plain-text copy with \n separators that the next screen
	 * receives. Both test buttons reset them before a run.
	 */
	private String batteryLoadResult;
	private String batteryResult;
	private String batteryStr;
	private Button batteryone;
	private Button batterytwo;
	private BlueToothBean blueToothBean;
	private BlueToothListManager blueToothListManager;
	private BluetoothAdapter bluetoothAdapter;
	private ImageView bluetoothLineImg;
	private ImageView boxImg;

	private Button btnTime;

	private ImageView callphone;
	/**
	 * Counts reply chunks that arrived without the 0d 0a terminator. While smartFlag is still
	 * empty, the Bluetooth probe switches from the smart status command to the plain one once this
	 * passes 80.
	 */
	private int checkCount;
	private GoogleApiClient client;
	/**
	 * Gap between the table positions, found by checkPercent, of the highest and lowest unloaded
	 * cell. Message 112 compares it with 10 and with 13 or 18, depending on isMonth.
	 * load_delta_soc is the same figure for the loaded cells.
	 */
	private int delta_soc;
	private String elec;
	private ImageView firstConnectionLineImg;
	private double fullCap;
	private double fullCapLoad;
	private double futureSpace;
	private double futureSpaceLoad;
	private boolean isEmptyError; // 缺电测试时是否出现故障
	/**
	 * Set when the load reply reports that discharge is not allowed. The non-load branch of
	 * message 112 then shows the temperature notice instead of the discharge-port failure.
	 */
	private boolean isHighStemp;
	/**
	 * Cleared only when the three ID bytes are ff ff ff. When it is set, the pack skips the load
	 * stage and gets a battery number built from those bytes, and the 60 V cell selection keeps
	 * batteryInfo2 in received order.
	 */
	private boolean isOld;
	/**
	 * Set in message 112 when any cell's unloaded and loaded table positions differ by 45 or more.
	 * It calls setAbsState and keeps message 114 from replacing the fault with a normal or
	 * needs-charge verdict.
	 */
	private boolean isabs;
	/**
	 * Function code 2009 from the application. When non-empty, the next-step button is shown in
	 * most verdict branches and the call panel is hidden.
	 */
	private String isbutton;
	private double leftCap;
	private double leftCapLoad;
	private String loadBatteryStr;
	private double loadSOCStr;
	private int loadValDiff;
	private int load_delta_soc;
	private double loopTimes;
	private double loopTimesLoad;
	/**
	 * USB serial link. It is opened in onCreate, and the 2 s poll closes and reopens the same
	 * instance while it is not open, so a cable plugged in later is picked up.
	 */
	private Physicaloid mPhysicaloid;
	private ConnectedThread manageThread;
	private int maxLoadVal;
	private int maxPercentVal;
	private double maxSpace;
	private double maxSpaceLoad;
	private int minLoadVal;
	private int minPercentVal;
	private double outVolStr;
	/**
	 * Prompt button shown when the tester must be moved to the second port. A tap greys it and
	 * calls checkBlueTooth.
	 */
	private Button promptall;
	/**
	 * Function code 2008. When non-empty, onCreate shows the report panel; otherwise the panel
	 * stays hidden.
	 */
	private String resultCode;
	private RelativeLayout scannerResultLayout;
	private ImageView secondConnectionLineImg;
	private TextView serviceConnectionLoadReportContentTxt;
	private RelativeLayout serviceConnectionReport;
	private TextView serviceConnectionReportContentTxt;
	private TextView serviceConnectionResultFlag;
	private TextView serviceConnectionStatus;
	private Button serviceNextTap;
	private TextView serviceResultContent;
	private RelativeLayout service_call1;
	private RelativeLayout service_connection_report_content;
	/**
	 * Empty until the first reply is parsed. A frame starting with 02 sets it to yes, and nothing
	 * sets it back. A frame starting with 3a sets it to no only while it is not already yes. Every
	 * write chooses the smart or the plain command by this value.
	 */
	private String smartFlag;
	private double stepLoadStr;
	private double stepStr;
	private ImageView usbLineImg;
	private int valDiff;
	private double versionStr;
	private View viewline1;
	private View viewline2;
	private View viewline3;
	private double volLoadStr;
	private double volStr;
	private String volt;
	/**
	 * Set when the port-1 voltages look empty at the second voltage reply. While it is set, a tap
	 * on button 1 calls checkBlueTooth before resending the first voltage command.
	 */
	private boolean serialport = false;
	/**
	 * True while a test started from a button is running. Connection replies leave the buttons
	 * alone while it is set, so a status reply cannot re-enable a button mid-test. Message 12,
	 * message 200, the prompt tap and the end of 112 clear it.
	 */
	private boolean isScane = false;
	/**
	 * Set at the end of message 112. The next tap on button 1 labels itself as reconnecting to
	 * port 1 and clears it again; ShowOrHide also clears it.
	 */
	private boolean btnone = false;
	/**
	 * Saved tester address from the local Bluetooth list. An empty value makes the poll post
	 * message 12 instead of trying Bluetooth. The receiver and checkBlueTooth only act on a device
	 * with this address.
	 */
	private String blueToothAddress = "";
	/**
	 * Chooses the link for every write. The poll sets it once the Physicaloid reports open, and
	 * the Bluetooth timer task clears it on each tick that finds a connected socket.
	 */
	private boolean usbAvaliable = false;

	/**
	 * Runs the Bluetooth status probe. The USB poll and the disconnect paths cancel it, which is
	 * why connect falls back to a new Timer when scheduling fails.
	 */
	Timer timer = new Timer();
	TimerTask task = null;

	/**
	 * Shared by the main thread, the timer thread and the reader thread. It is set to null
	 * whenever the link fails or the screen closes, and checkBlueTooth only starts a connection
	 * while it is null.
	 */
	BluetoothSocket socket = null;

	InputStream inputStream;

	/**
	 * Empty for a run without findings. Fault verdicts set "000", and discharge-port or
	 * over-temperature outcomes set "007". The value goes to the next screen in the bundle.
	 */
	private String batteryBadCode = "";

	private List<Integer> batteryStatusResult = new ArrayList<>();

	/**
	 * Set by a status reply that counts as connected, and cleared at the end of message 333. Each
	 * 333 therefore reflects only replies parsed since the previous one.
	 */
	private boolean batteryConnectionStatus = false;
	private boolean checkBatteryStatus = true;
	/**
	 * Collects hex-text chunks until one ends with the terminator. Message 111 then parses the
	 * whole collection and empties it; a parse exception also empties it, so one broken frame does
	 * not stay in front of the next.
	 */
	private String result = "";
	private String checkBatteryBadStautsResult = "";

	/**
	 * values is the lookup table used by checkPercent. initEmptySoc fills it with the unloaded
	 * table and copies it into values2. initFullSoc, called from 9527, refills only values, so
	 * after the load is opened checkPercent uses the loaded table while checkPercentTwo still uses
	 * the unloaded one.
	 */
	private LinkedList<Integer> values = new LinkedList<>();
	private LinkedList<Integer> values2 = new LinkedList<>();

	/**
	 * Cell readings, in millivolts as the report's division by 1000 shows. The first 13 values
	 * parsed go to batteryInfo and later ones to batteryInfo2, so batteryInfo at size 13 is the
	 * sign that port 1 has been read. The load lists fill the same way while isLoad is set.
	 */
	private List<Integer> batteryInfo = new ArrayList<>();
	private List<Integer> batteryInfo2 = new ArrayList<>();
	private List<Integer> loadBatteryInfo = new ArrayList<>();
	private List<Integer> loadBatteryInfo2 = new ArrayList<>();

	/**
	 * temp gathers the cells chosen for the pack's voltage and is sorted ascending, so its ends
	 * give the minimum and maximum. temp2 holds the same values in report order. loadTemp and
	 * loadTemp2 do the same for the loaded readings.
	 */
	List<Integer> temp = new ArrayList<>();
	List<Integer> temp2 = new ArrayList<>();

	List<Integer> loadTemp = new ArrayList<>();
	List<Integer> loadTemp2 = new ArrayList<>();

	/**
	 * False by default, which applies the stricter fault limit of 13. Message 18 sets it when the
	 * pack was produced fewer than 15 months ago, which raises the limit to 18.
	 */
	private boolean isMonth = false;

	/**
	 * Loop condition of the Bluetooth reader thread. connect and the timer task set it; back,
	 * onDestroy and link failures clear it.
	 */
	private boolean threadstatus = true;

	/**
	 * Command frames as spaced hex text, written through BatteryCheckUtils. Each smart variant is
	 * sent when smartFlag is yes and the plain one otherwise, and the parser recognises each reply
	 * by the same command byte these frames carry.
	 */
	private String fetchBatteryInfo2 = "3a 01 25 01 0b 32 00 0d 0a";
	private String fetchBatteryInfoSmart2 = "3A 02 00 00 00 3a 16 25 01 0b 47 00 0d 0a";
	private String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";
	private String fetchBatteryInfoSmart = "3A 02 00 00 00 3a 16 24 01 0b 46 00 0d 0a";
	private String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";
	private String checkBatteryStatusStrSmart = "3A 02 00 00 00 3A 16 23 00 39 00 0D 0A";
	private String queryBatteryId = "3A 01 31 01 0B 3E 00 0D 0A";
	private String queryBatteryIdSmart = "3A 02 00 00 00 3A 16 31 01 0B 53 00 0D 0A";
	/**
	 * openLoad is not a complete frame on its own. Message 9527 appends one more hex byte chosen
	 * from volt before writing it.
	 */
	private String openLoad = "3A 01 51";
	private String queryOutVol = "3A 01 50";
	private String queryNewId = "3A 01 43 14 00 00 0d 0a";
	private String query08Smart = "3A 02 00 00 00 3A 16 08 01 00 1F 00 0D 0A";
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
	private String query7FSmart = "3A 02 00 00 00 3A 16 7F 01 00 96 00 0D 0A";

	/**
	 * Report prefixes for the unloaded and loaded SOC spread. Message 112 resets them and appends
	 * either the percentage or an error marker.
	 */
	String delta_soc_result = "";
	String load_soc_result = "";

	private String phone = "400-0000000";

	/**
	 * Gates the Bluetooth status probe. A test start clears it, and verdicts and prompts set it
	 * again, so status probes are not written while test commands are being exchanged.
	 */
	private boolean timerbol = true;

	/**
	 * While set, voltages and smart register readings go to the Load lists and fields. The 7f and
	 * 31 replies also check it to decide whether to open the load or to finish the run.
	 */
	private boolean isLoad;

	/**
	 * Set only after the load reply allowed discharge and the settling wait has ended. Message 112
	 * grades the loaded cells only while it is set, and the failure branches clear it.
	 */
	private boolean isOpenLoad;

	/**
	 * Set when the ID reply arrives after the loaded readings and the report is requested. Both
	 * test buttons clear it.
	 */
	private boolean isLoadFinish;

	/**
	 * Result maps keyed by the report labels. The next screen receives them both as toString text
	 * and as Gson JSON.
	 */
	private Map<String, Double> checkResult = new HashMap<>();
	private Map<String, Double> loadCheckResult = new HashMap<>();

	/**
	 * Seconds left on the retry dialog's countdown. The plain load-failure branch resets it to 10
	 * before starting the countdown.
	 */
	private int recLen = 10;

	/**
	 * Counts confirmed retries after the load failed to open. At 0 a failure shows the retry
	 * dialog; after one retry, another failure ends the run with code 007. Both test buttons and
	 * the dialog choices in 112 reset it.
	 */
	private int times51 = 0;

	/**
	 * Sums of the cell voltages in volts. Message 112 adds to them and rounds them, and button 1
	 * resets them before each run.
	 */
	private double totalVol = 0;
	private double totalLoadVol = 0;

	// Counts the confirm button down once per second, then enables it again
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Example: with recLen at 10, the first tick, 1 s after the dialog opens, shows 9s and
			// reposts. The tenth tick brings recLen to 0, restores the label and enables the
			// button, so the retry cannot be confirmed for about 10 s.
			recLen--;
			btnTime.setText(recLen + "s");
			btnTime.setEnabled(false);
			btnTime.setBackgroundResource(R.drawable.btn_corner_grey);
			if (recLen > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				btnTime.setText("确认正常");
				btnTime.setBackgroundResource(R.drawable.btn_corner);
				btnTime.setEnabled(true);
			}


		}
	};

    /**
     * Runs on the main thread and acts as the test's state machine. Every reply chunk arrives as
     * 111, and each step posts the next what code, mostly 100 or 300 ms later so the tester has
     * time to answer. The numeric codes have meaning only inside this handler.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by the poll while USB is open. It writes the status probe over USB, in
                // the smart form when smartFlag is empty or yes, and 100 ms later message 333
                // checks whether a connection reply arrived in the meantime.
                case 11:
                    checkBatteryStatus = false;
                    if (ConstantUtil.isEmpty(smartFlag)) {
                        BatteryCheckUtils.writePhysicaloid(checkBatteryStatusStrSmart, mPhysicaloid);
                    } else if (smartFlag.equals("yes")) {
                        BatteryCheckUtils.writePhysicaloid(checkBatteryStatusStrSmart, mPhysicaloid);
                    } else {
                        BatteryCheckUtils.writePhysicaloid(checkBatteryStatusStr, mPhysicaloid);
                    }
                    Message msg_333 = new Message();
                    msg_333.what = 333;
                    sendMessageDelayed(msg_333, 100);
                    break;
                // Disconnected state. The poll posts it when no address is saved or USB was lost,
                // and the Bluetooth timer posts it on failure. Only the control currently in use
                // is greyed: button 2 if enabled, otherwise the prompt, otherwise button 1.
                case 12:
                    // 未连接
                    bluetoothLineImg.setVisibility(View.GONE);
                    usbLineImg.setVisibility(View.GONE);
                    batteryImg.setImageResource(R.drawable.battery_1);
                    firstConnectionLineImg.setVisibility(View.VISIBLE);
                    boxImg.setImageResource(R.drawable.box_1);
                    if(batterytwo.isEnabled()){
                        batterytwo.setEnabled(false);
                        batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                        batterytwo.setText("设备连接中...");
                    }else{
                        if(promptall.isEnabled()){
                            isScane = false;
                            promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                        }else{
                            if (batteryone.isEnabled()) {
                                batteryone.setEnabled(false);
                                batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
                                batteryone.setText("设备连接中...");
                            }
                        }
                    }
                    secondConnectionLineImg.setVisibility(View.VISIBLE);
                    serviceConnectionStatus.setText("手机与锂电检测仪之间连接断开");
                    // Retries Bluetooth only while no adapter has been fetched yet. Once
                    // checkBlueTooth has run, later attempts come from the poll.
                    try {
                        if (bluetoothAdapter == null) {
                            if (blueToothAddress != null && !blueToothAddress.equals("")) {
                                checkBlueTooth();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 18:
                    // Expects a DeviceBean in msg.obj. Of its fields, only the product time
                    // affects the result: DateFormat.getMonth counts months from it to now.
                    // Example: 9 months sets isMonth, so the looser fault limit of 18 applies; 15
                    // or more leaves the limit at 13.
                    DeviceBean deviceBean = (DeviceBean) msg.obj;
                    //已缴费状态
                    String payment_status = deviceBean.getPayment_status();
                    //出产时间
                    String productTime = deviceBean.getProductTime();
                    //服务到期时间
                    String serviceTime = deviceBean.getServiceTime();
                    //已使用时间
                    String usedTime = deviceBean.getUsedTime();

                    //当前时间
                    Date d1 = new Date();
                    long l1 = d1.getTime();
                    String currentstr = DateFormat.stampToDate(l1);

                    //已使用时长月份数
                    int monthnum = DateFormat.getMonth(productTime, currentstr);
                    if (monthnum >= 15) {//快到期或者已过期
                        isMonth = false;
                    }else{
                        isMonth = true;
                    }
                    break;
                case 108:
                    // Start of the smart register chain. Each reply handler below posts the next
                    // query, in the order 08, 09, 0f, 10, 17, 47, 48, 0c, 7f.
                    writeCommand(query08Smart);
                    break;
                case 109:
                    writeCommand(query09Smart);
                    break;
                case 111:
                    try {
                        // Frames can be split across reads. A chunk without the terminator, in any
                        // letter case, is appended and parsing waits; the chunk that ends with it
                        // triggers parsing of everything collected.
                        String resultStr = (String) msg.obj;
                        Log.i("ht----","resultStr"+resultStr);
                        if(!resultStr.trim().endsWith("0d 0a") && !resultStr.trim().endsWith("0D 0A") && !resultStr.trim().endsWith("0d 0A") && !resultStr.trim().endsWith("0D 0a")){
                            result += resultStr;//这里连接检测到的数据
                            checkCount++;
                        }else{

                            result += resultStr;//这里连接检测到的数据

                            // Splits the collected text into frames at each lower-case terminator.
                            // The matches below are also written in lower-case hex.
                            String[] results = result.split("0d 0a");

                            for(int k=0; k<results.length; k++){
                                resultStr = results[k].trim();
                                // Inside this loop the local array result hides the field. The
                                // field, which still holds all collected text, is reached as
                                // ServiceAllManagerActivity.this.result. reStr drops the spaces,
                                // so reStr.substring(14, 16) is the same byte as token 7.
                                String[] result = resultStr.split(" ");
                                String reStr = resultStr.replace(" ", "");
                                System.out.println(reStr);
                                // Frames starting with 02 use the smart layout. The command byte
                                // is token 7, the data length token 8, and the data starts at
                                // token 9, each 16-bit value arriving low byte first. Each branch
                                // checks both contains and the command position, so a matching
                                // byte sequence elsewhere in the frame does not select the wrong
                                // branch.
                                if (resultStr.startsWith("02")) {
                                    smartFlag = "yes";
                                    if (resultStr.contains("3a 16 23")) {
                                        // A status reply counts as connected. It picks the USB or
                                        // Bluetooth link icon, sets batteryConnectionStatus and,
                                        // unless a test is running, offers button 2 when port 1 is
                                        // read and the report is still empty, otherwise button 1.
                                        int isOk23  = ServiceAllManagerActivity.this.result.indexOf("3a 16 23");
                                        ServiceAllManagerActivity.this.result.substring(isOk23);
                                        if (usbAvaliable) {
                                            bluetoothLineImg.setVisibility(View.GONE);
                                            usbLineImg.setVisibility(View.VISIBLE);
                                        } else {
                                            bluetoothLineImg.setVisibility(View.VISIBLE);
                                            usbLineImg.setVisibility(View.GONE);
                                        }
                                        batteryConnectionStatus = true;
                                        batteryImg.setImageResource(R.drawable.battery);
                                        secondConnectionLineImg.setVisibility(View.GONE);
                                        serviceConnectionStatus.setText("检测设备与电池之间连接正常");

                                        firstConnectionLineImg.setVisibility(View.GONE);
                                        boxImg.setImageResource(R.drawable.box);
                                        if (!isScane) {
                                            if (batteryInfo.size() == 13 && ConstantUtil.isEmpty(ConstantUtil.toString(serviceConnectionReportContentTxt.getText()))) {
                                                batteryone.setEnabled(false);
                                                batteryone.setVisibility(View.GONE);
                                                batterytwo.setVisibility(View.VISIBLE);
                                                batterytwo.setEnabled(true);
                                                batterytwo.setBackgroundResource(R.drawable.btn_corner);
                                                batterytwo.setText("电池检测(2)");
                                                promptall.setVisibility(View.GONE);
                                                viewline1.setVisibility(View.GONE);
                                                viewline3.setVisibility(View.VISIBLE);
                                                viewline2.setVisibility(View.GONE);
                                            } else {
                                                batterytwo.setEnabled(false);
                                                batterytwo.setVisibility(View.GONE);
                                                batteryone.setVisibility(View.VISIBLE);
                                                batteryone.setEnabled(true);
                                                promptall.setVisibility(View.GONE);
                                                batteryone.setBackgroundResource(R.drawable.btn_corner);
                                                batteryone.setText("电池检测(1)");
                                                viewline1.setVisibility(View.VISIBLE);
                                                viewline3.setVisibility(View.GONE);
                                                viewline2.setVisibility(View.GONE);
                                            }
                                        }
                                    } else if (resultStr.contains("3a 16 24") && (reStr.substring(14, 16).equals("24"))) {//获取电池电压数据
                                        // First voltage reply. Worked example: tokens 9 and 10 of
                                        // e8 and 0c join as 0ce8, which is 3304. The values go to
                                        // the unloaded or loaded lists according to isLoad, then
                                        // the second voltage command follows, at once over USB
                                        // (123) or 300 ms later over Bluetooth (1000).
                                        int totoalLength = Integer.parseInt(result[8], 16);
                                        if (!isLoad) {
                                            for (int i = 0; i < totoalLength; i += 2) {
                                                String str = result[i + 10] + result[i + 9];//取16进制
                                                if (batteryInfo.size() == 13) {
                                                    batteryInfo2.add(Integer.parseInt(str, 16));
                                                } else {
                                                    batteryInfo.add(Integer.parseInt(str, 16));
                                                }
                                            }
                                        } else {
                                            for (int i = 0; i < totoalLength; i += 2) {
                                                String str = result[i + 10] + result[i + 9];//取16进制
                                                if (loadBatteryInfo.size() == 13) {
                                                    loadBatteryInfo2.add(Integer.parseInt(str, 16));
                                                } else {
                                                    loadBatteryInfo.add(Integer.parseInt(str, 16));
                                                }
                                            }
                                        }
                                        if(usbAvaliable){
                                            Message msg_123 = new Message();
                                            msg_123.what = 123;
                                            sendMessage(msg_123);
                                        }else{
                                            Message msg_123 = new Message();
                                            msg_123.what = 1000;
                                            sendMessageDelayed(msg_123, 300);
                                        }
                                    } else if (resultStr.contains("3a 16 25")&& (reStr.substring(14, 16).equals("25"))) {
                                        //对电芯容错处理
                                        if (!volt.equals("96") && batteryInfo.size() > 0 && (batteryInfo.get(0) / 1000.0f) < 0.05 && (batteryInfo.get(1) / 1000.0f) < 0.05) {
                                            //如果电池1口检测电芯默认电压为0,这在连接第二口电压就会在0.4v附近
                                            promptall.setVisibility(View.GONE);
                                            batteryone.setVisibility(View.VISIBLE);
                                            batterytwo.setVisibility(View.GONE);
                                            batteryone.setEnabled(true);
                                            batterytwo.setEnabled(false);
                                            batteryone.setText("电池检测(1)");
                                            batteryone.setBackgroundResource(R.drawable.btn_corner);
                                            viewline1.setVisibility(View.VISIBLE);
                                            viewline3.setVisibility(View.GONE);
                                            viewline2.setVisibility(View.GONE);
                                            batteryInfo.clear();
                                            serialport = true;
                                            timerbol = true;
                                            toastShort("请先检测第一接口再检测第二接口!");
                                            // 不再解析本次其余数据
                                            break;
                                        } else if (!volt.equals("96") && batteryInfo2.size() > 0 && (batteryInfo2.get(0) / 1000.0f) > 0.05 && (batteryInfo2.get(1) / 1000.0f) > 0.05) {
                                            Log.i("ht----","aQ=="+batteryInfo2.get(0));
                                            Log.i("ht----","sa=="+batteryInfo2.get(1));
                                            //如果电池2口检测电芯默认电压大于0.05,则让其提示插上第二口
                                            promptall.setVisibility(View.VISIBLE);
                                            batteryone.setVisibility(View.GONE);
                                            batterytwo.setVisibility(View.GONE);
                                            batteryone.setEnabled(false);
                                            batterytwo.setEnabled(false);
                                            promptall.setEnabled(true);
                                            promptall.setText("请将检测仪插到第二接口");
                                            promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                                            viewline1.setVisibility(View.GONE);
                                            viewline3.setVisibility(View.GONE);
                                            viewline2.setVisibility(View.VISIBLE);
                                            toastShort("请将检测仪插到第二接口!");
                                            timerbol = true;
                                            // 不再解析本次其余数据
                                            break;
                                        } else {
                                            // Once batteryInfo2 holds 13 values, the pack's cells
                                            // are gathered by volt: for 60 V the values at
                                            // positions 2 to 4 of batteryInfo2, which is reversed
                                            // first unless isOld is set; for 72 V the seven at
                                            // positions 3 to 9; for 96 V all of it. All of
                                            // batteryInfo is appended in every case, and any other
                                            // volt adds only batteryInfo.
                                            int totoalLength = Integer.parseInt(result[8], 16);
                                            if (!isLoad) {
                                                for (int i = 0; i < totoalLength; i += 2) {
                                                    String str = result[i + 10] + result[i + 9];//取16进制
                                                    if (batteryInfo.size() == 13) {
                                                        batteryInfo2.add(Integer.parseInt(str, 16));
                                                    } else {
                                                        batteryInfo.add(Integer.parseInt(str, 16));

                                                    }
                                                }
                                                if (batteryInfo2.size() >= 13) {
                                                    if (volt.contains("60")) {
                                                        if (!isOld) {
                                                            Collections.reverse(batteryInfo2);
                                                        }
                                                        temp.add(batteryInfo2.get(2));
                                                        temp.add(batteryInfo2.get(3));
                                                        temp.add(batteryInfo2.get(4));
                                                        if (!isOld) {
                                                            Collections.reverse(temp);
                                                        }
                                                    } else if (volt.contains("96")) {
                                                        for (int i = 0; i < batteryInfo2.size(); i++) {
                                                            temp.add(batteryInfo2.get(i));
                                                        }
                                                    } else if (volt.contains("72")) {

                                                        temp.add(batteryInfo2.get(3));
                                                        temp.add(batteryInfo2.get(4));
                                                        temp.add(batteryInfo2.get(5));
                                                        temp.add(batteryInfo2.get(6));
                                                        temp.add(batteryInfo2.get(7));
                                                        temp.add(batteryInfo2.get(8));
                                                        temp.add(batteryInfo2.get(9));
                                                    }
                                                    for (int i = 0; i < batteryInfo.size(); i++) {
                                                        temp.add(batteryInfo.get(i));
                                                    }
                                                    // temp2 takes a copy before temp is sorted, so the
                                                    // report keeps the gathered order while temp yields
                                                    // the minimum and maximum.
                                                    temp2.addAll(temp);
                                                    //在执行鉴定操作前,用两个列表来存储电池电压的值
                                                    Collections.sort(temp);
                                                    Collections.reverse(temp2);
                                                    if (temp.size() > 0) {
                                                        maxPercentVal = temp.get(temp.size() - 1);
                                                        minPercentVal = temp.get(0);
                                                    }
                                                    // Example: cells of 3300, 3350 and 3420 give valDiff
                                                    // 120 and a delta_soc equal to the gap between the
                                                    // table positions of 3420 and 3300.
                                                    valDiff = Math.abs(maxPercentVal - minPercentVal);
                                                    delta_soc = Math.abs(checkPercent(maxPercentVal) - checkPercent(minPercentVal));
                                                }
                                            } else {
                                                for (int i = 0; i < totoalLength; i += 2) {
                                                    String str = result[i + 10] + result[i + 9];//取16进制
                                                    if (loadBatteryInfo.size() == 13) {
                                                        loadBatteryInfo2.add(Integer.parseInt(str, 16));
                                                    } else {
                                                        loadBatteryInfo.add(Integer.parseInt(str, 16));

                                                    }
                                                }
                                                if (loadBatteryInfo2.size() >= 13) {
                                                    if (volt.contains("60")) {
                                                        if (!isOld) {
                                                            Collections.reverse(loadBatteryInfo2);
                                                        }
                                                        loadTemp.add(loadBatteryInfo2.get(2));
                                                        loadTemp.add(loadBatteryInfo2.get(3));
                                                        loadTemp.add(loadBatteryInfo2.get(4));
                                                        if (!isOld) {
                                                            Collections.reverse(loadTemp);
                                                        }
                                                    } else if (volt.contains("96")) {
                                                        for (int i = 0; i < loadBatteryInfo2.size(); i++) {
                                                            loadTemp.add(loadBatteryInfo2.get(i));
                                                        }
                                                    } else if (volt.contains("72")) {

                                                        loadTemp.add(loadBatteryInfo2.get(3));
                                                        loadTemp.add(loadBatteryInfo2.get(4));
                                                        loadTemp.add(loadBatteryInfo2.get(5));
                                                        loadTemp.add(loadBatteryInfo2.get(6));
                                                        loadTemp.add(loadBatteryInfo2.get(7));
                                                        loadTemp.add(loadBatteryInfo2.get(8));
                                                        loadTemp.add(loadBatteryInfo2.get(9));
                                                    }
                                                    for (int i = 0; i < loadBatteryInfo.size(); i++) {
                                                        loadTemp.add(loadBatteryInfo.get(i));
                                                    }
                                                    loadTemp2.addAll(loadTemp);
                                                    //在执行鉴定操作前,用两个列表来存储电池电压的值
                                                    Collections.sort(loadTemp);
                                                    Collections.reverse(loadTemp2);
                                                    if (loadTemp.size() > 0) {
                                                        maxLoadVal = loadTemp.get(loadTemp.size() - 1);
                                                        minLoadVal = loadTemp.get(0);
                                                    }
                                                    loadValDiff = Math.abs(maxLoadVal - minLoadVal);
                                                    load_delta_soc = Math.abs(checkPercent(maxLoadVal) - checkPercent(minLoadVal));
                                                }
                                            }
                                            // Smart packs continue with the register chain
                                            // starting at 08. The plain branch goes straight to
                                            // the ID query instead.
                                            Message msg_108 = new Message();
                                            msg_108.what = 108;
                                            sendMessageDelayed(msg_108, 300);
                                        }
                                    } else if (resultStr.contains("3a 16 28") && (reStr.substring(14, 16).equals("28"))) {//电池成组检测
                                        // Group-check reply. It forwards the frame to 1111, which
                                        // asks for the pack ID.
                                        Message msg28 = new Message();
                                        msg28.what = 1111;
                                        msg28.obj = resultStr;
                                        mHandler.sendMessage(msg28);
                                    } else if (resultStr.contains("3a 16 08") && (reStr.substring(14, 16).equals("08"))) {
                                        //读取电池温度
                                        int isOk_step = ServiceAllManagerActivity.this.result.indexOf("3a 16 08");
                                        String subStr = ServiceAllManagerActivity.this.result.substring(isOk_step);
                                        String subStep_low = subStr.substring(12, 14);
                                        String subStep_high = subStr.substring(15, 17);

                                        double step_num = Integer.parseInt(subStep_high + subStep_low, 16);
                                        double step = new BigDecimal((step_num - 2731) / 10).setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue();
                                        if (isLoad) {
                                            stepLoadStr = step;
                                        } else {
                                            stepStr = step;
                                        }
                                        System.out.println("电池温度:" + stepStr);

                                        Message msg09 = new Message();
                                        msg09.what = 109;
                                        msg09.obj = resultStr;
                                        sendMessageDelayed(msg09, 300);
                                    } else if (resultStr.contains("3a 16 09") && (reStr.substring(14, 16).equals("09"))) {
                                        //读取电池电压
                                        int isOk_step = ServiceAllManagerActivity.this.result.indexOf("3a 16 09");
                                        String subStr = ServiceAllManagerActivity.this.result.substring(isOk_step);
                                        String subStep_low = subStr.substring(12, 14);
                                        String subStep_high = subStr.substring(15, 17);

                                        double step_num = Integer.parseInt(subStep_high + subStep_low, 16);
                                        if (isLoad) {
                                            volLoadStr = step_num / 1000;
                                        } else {
                                            volStr = step_num / 1000;
                                        }
                                        System.out.println("电池电压:" + volStr);

                                        Message msg10 = new Message();
                                        msg10.what = 116;
                                        msg10.obj = resultStr;
                                        sendMessageDelayed(msg10, 300);
                                    } else if (resultStr.contains("3a 16 0f")) {
                                        //读取剩余容量
                                        int isOk_step = ServiceAllManagerActivity.this.result.indexOf("3a 16 0f");
                                        String subStr = ServiceAllManagerActivity.this.result.substring(isOk_step);
                                        String subStep_low = subStr.substring(12, 14);
                                        String subStep_high = subStr.substring(15, 17);

                                        double step_num = Integer.parseInt(subStep_high + subStep_low, 16);
                                        if (isLoad) {
                                            leftCapLoad = step_num / 1000;
                                        } else {
                                            leftCap = step_num / 1000;
                                        }
                                        System.out.println("电池剩余容量:" + leftCap);

                                        Message msg0f = new Message();
                                        msg0f.what = 1110;
                                        msg0f.obj = resultStr;
                                        mHandler.sendMessage(msg0f);
                                    } else if (resultStr.contains("3a 16 10") && (reStr.substring(14, 16).equals("10"))) {
                                        //读取满电容量
                                        int isOk_step = ServiceAllManagerActivity.this.result.indexOf("3a 16 10");
                                        String subStr = ServiceAllManagerActivity.this.result.substring(isOk_step);
                                        String subStep_low = subStr.substring(12, 14);
                                        String subStep_high = subStr.substring(15, 17);

                                        double step_num = Integer.parseInt(subStep_high + subStep_low, 16);
                                        if (isLoad) {
                                            fullCapLoad = step_num / 1000;
                                        } else {
                                            fullCap = step_num / 1000;
                                        }
                                        System.out.println("电池满电容量:" + fullCap);

                                        Message msgMailDianC = new Message();
                                        msgMailDianC.what = 1117;
                                        msgMailDianC.obj = resultStr;
                                        mHandler.sendMessage(msgMailDianC);
                                    } else if (resultStr.contains("3a 16 17") && (reStr.substring(14, 16).equals("17"))) {
                                        //读取循环次数
                                        int isOk_step = ServiceAllManagerActivity.this.result.indexOf("3a 16 17");
                                        String subStr = ServiceAllManagerActivity.this.result.substring(isOk_step);
                                        String subStep_low = subStr.substring(12, 14);
                                        String subStep_high = subStr.substring(15, 17);

                                        double step_num = Integer.parseInt(subStep_high + subStep_low, 16);
                                        if (isLoad) {
                                            loopTimesLoad = step_num;
                                        } else {
                                            loopTimes = step_num;
                                        }
                                        System.out.println("电池循环次数:" + loopTimes);

                                        Message msgXunH = new Message();
                                        msgXunH.what = 1147;
                                        msgXunH.obj = resultStr;
                                        mHandler.sendMessage(msgXunH);
                                    }else if (resultStr.contains("3a 16 47") && (reStr.substring(14, 16).equals("47"))) {
                                        //最近充电间隔
                                        int isOk_step = ServiceAllManagerActivity.this.result.indexOf("3a 16 47");
                                        String subStr = ServiceAllManagerActivity.this.result.substring(isOk_step);
                                        String subStep_low = subStr.substring(12, 14);
                                        String subStep_high = subStr.substring(15, 17);

                                        double step_num = Integer.parseInt(subStep_high + subStep_low, 16);
                                        if (isLoad) {
                                            futureSpaceLoad = step_num;
                                        } else {
                                            futureSpace = step_num;
                                        }

                                        Message msg47 = new Message();
                                        msg47.what = 1148;
                                        msg47.obj = resultStr;
                                        mHandler.sendMessage(msg47);
                                    }else if (resultStr.contains("3a 16 48") && (reStr.substring(14, 16).equals("48"))) {
                                        //最大充电间隔
                                        int isOk_step = ServiceAllManagerActivity.this.result.indexOf("3a 16 48");
                                        String subStr = ServiceAllManagerActivity.this.result.substring(isOk_step);
                                        String subStep_low = subStr.substring(12, 14);
                                        String subStep_high = subStr.substring(15, 17);

                                        double step_num = Integer.parseInt(subStep_high + subStep_low, 16);
                                        if (isLoad) {
                                            maxSpaceLoad = step_num;
                                        } else {
                                            maxSpace = step_num;
                                        }

                                        Message msgmaxspace = new Message();
                                        msgmaxspace.what = 1112;
                                        msgmaxspace.obj = resultStr;
                                        mHandler.sendMessage(msgmaxspace);
                                    }else if (resultStr.contains("3a 16 0c") && (reStr.substring(14, 16).equals("0c"))) {
                                        //读取SOH
                                        int isOk_step = ServiceAllManagerActivity.this.result.indexOf("3a 16 0c");
                                        String subStr = ServiceAllManagerActivity.this.result.substring(isOk_step);
                                        String subStep_low = subStr.substring(12, 14);

                                        double step_num = Integer.parseInt(subStep_low, 16);
                                        if (isLoad) {
                                            SOHStrLoad = step_num;
                                        } else {
                                            SOHStr = step_num;
                                        }
                                        System.out.println("SOH:" + SOHStr);

                                        mHandler.sendEmptyMessageDelayed(1116, 300);
                                    }else if (resultStr.contains("3a 16 7f") && (reStr.substring(14, 16).equals("7f"))) {
                                        //读取版本号
                                        int isOk_step7f = ServiceAllManagerActivity.this.result.indexOf("3a 16 7f");
                                        String subStr7f = ServiceAllManagerActivity.this.result.substring(isOk_step7f);
                                        String subStep_low7f = subStr7f.substring(15, 17);

                                        double step_num7f = Integer.parseInt(subStep_low7f,16);
                                        versionStr = step_num7f;
                                        System.out.println("版本号" + versionStr);
                                        if(!isLoad){
                                            isLoad = true;
                                            batteryone.setText("加载通电中...");
                                            batterytwo.setText("加载通电中...");
                                            batteryone.setEnabled(false);
                                            batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
                                            serviceNextTap.setVisibility(View.GONE);

                                            //发送打开输出口
                                            Message msg_9527 = new Message();
                                            msg_9527.what = 9527;
                                            sendMessageDelayed(msg_9527, 300);
                                        }else{
                                            //检测结果
                                            Message resultmsg28 = new Message();
                                            resultmsg28.what = 1111;
                                            sendMessageDelayed(resultmsg28, 300);
                                        }
                                    }else if (resultStr.contains("3a 16 31") && (Integer.parseInt(result[7]) == 31)) {
                                        String last1 = result[9];
                                        String last2 = result[10];
                                        String last3 = result[11];
                                        if (last1.equals("ff") && last2.equals("ff") && last3.equals("ff")) {
                                            isOld = false;
                                        } else {
                                            isOld = true;
                                        }
                                        // Builds the battery number from the ID bytes. Worked
                                        // example: last1 12, last2 05, last3 3a. Since 0x12 >
                                        // 0x05, num16 is 0512, which is 1298 and already four
                                        // digits; ye is 3 + 15 = 18 and mo is 10, giving
                                        // XH18101298. A value such as 0x0005 is padded to 0005,
                                        // and a single-digit mo gets a leading 0.
                                        if (isOld) {
                                            String num16;
                                            if (Integer.parseInt(last1, 16) > Integer.parseInt(last2, 16)) {
                                                num16 = last2 + last1;
                                            } else {
                                                num16 = last1 + last2;
                                            }
                                            String ye = (Integer.parseInt(last3.substring(0, 1), 16) + 15) + "";
                                            String mo = Integer.parseInt(last3.substring(1, 2), 16) + "";
                                            if (mo.length() < 2) {
                                                int monthOffset = 2 - mo.length();
                                                for (int j = 0; j < monthOffset; j++) {
                                                    mo = "0" + mo;
                                                }
                                            }
                                            String ye16 = Integer.parseInt(num16, 16) + "";
                                            if (!"".equals(ye16)) {
                                                if (ye16.length() < 4) {
                                                    int offset = 4 - ye16.length();
                                                    for (int j = 0; j < offset; j++) {
                                                        ye16 = "0" + ye16;
                                                    }
                                                }
                                                String yes = "XH" + ye + mo + ye16;
                                                application.setBatteryNum(yes);
                                            } else {
                                                application.setBatteryNum("");
                                            }

                                            // Packs with isOld set never open the load. The report
                                            // (112) follows only when port 2 has been read and
                                            // temp is filled; otherwise the user is asked to move
                                            // the tester to the second port and isLoad is cleared.
                                            if (batteryInfo2.size() < 13 || temp.isEmpty()) {
                                                batteryone.setVisibility(View.GONE);
                                                batteryone.setEnabled(false);
                                                batterytwo.setVisibility(View.GONE);
                                                batterytwo.setEnabled(false);
                                                viewline1.setVisibility(View.GONE);
                                                viewline3.setVisibility(View.GONE);
                                                viewline2.setVisibility(View.VISIBLE);
                                                promptall.setVisibility(View.VISIBLE);
                                                promptall.setEnabled(true);
                                                promptall.setText("请将检测仪插到第二接口");
                                                promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                                                timerbol = true;
                                                isLoad = false;
                                            } else {
                                                sendEmptyMessageDelayed(112, 300);
                                            }
                                        } else {
                                            // For packs with isOld cleared, the first ID reply
                                            // opens the load through 9527. The second, arriving
                                            // after the loaded readings, sets isLoadFinish and
                                            // requests the report, unless port-2 data is missing.
                                            if (!isLoad) {
                                                isLoad = true;
                                                batterytwo.setText("加载通电中...");
                                                batteryone.setText("加载通电中...");
                                                batterytwo.setEnabled(false);
                                                batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                                                serviceNextTap.setVisibility(View.GONE);
                                                //发送打开输出口
                                                sendEmptyMessageDelayed(9527, 300);
                                            } else {
                                                if (batteryInfo2.size() < 13 || temp.isEmpty()) {
                                                    batteryone.setVisibility(View.GONE);
                                                    batteryone.setEnabled(false);
                                                    batterytwo.setVisibility(View.GONE);
                                                    batterytwo.setEnabled(false);
                                                    viewline1.setVisibility(View.GONE);
                                                    viewline3.setVisibility(View.GONE);
                                                    viewline2.setVisibility(View.VISIBLE);
                                                    promptall.setVisibility(View.VISIBLE);
                                                    promptall.setEnabled(true);
                                                    promptall.setText("请将检测仪插到第二接口");
                                                    promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                                                    timerbol = true;
                                                    isLoad = false;
                                                } else {
                                                    isLoadFinish = true;
                                                    sendEmptyMessageDelayed(112, 300);
                                                }
                                            }
                                        }
                                    } else if (resultStr.contains("3a 01 43") && (Integer.parseInt(result[2]) == 43)) {//电池编号
                                        // Reply to the queryNewId command sent by 113. The four
                                        // bytes after the length, joined as hex text, replace the
                                        // battery number.
                                        String str2 = result[4];
                                        String str3 = result[5];
                                        String str4 = result[6];
                                        String str5 = result[7];
                                        String str234 = str2 + str3 + str4 + str5;
                                        application.setBatteryNum(str234);
                                    } else if (resultStr.contains("3a 01 50") && (Integer.parseInt(result[2]) == 50)) {//输出电压
                                        // Output voltage: (first data byte × 256 + second) / 10.
                                        // Example: 01 f4 gives (256 + 244) / 10 = 50.0. Message
                                        // 114 then gives the final verdict.
                                        String str1 = result[4];
                                        String str2 = result[5];
                                        outVolStr = (Double.valueOf(Integer.parseInt(str1, 16)) * 256 + Double.valueOf(Integer.parseInt(str2, 16))) / 10;

                                        Message msg_114 = new Message();
                                        msg_114.what = 114;
                                        sendMessageDelayed(msg_114, 300);
                                    } else if (resultStr.contains("3a 01 51") && (Integer.parseInt(result[2]) == 51)) {
                                        // Reply to opening the load. Token 4 is shown as the
                                        // tester temperature. When token 6 is 01, token 5 of 00
                                        // means discharge may start; any other token 6 ends the
                                        // run through the over-temperature branch.
                                        int stemp = Integer.parseInt(result[4],16);
                                        if("01".equals(result[6])){//可以放电
                                            if("00".equals(result[5])){//可以放电
                                                // The wait lets the load settle before reading
                                                // loaded voltages: 5 s for 60 V packs, 20 s for 48
                                                // V, 25 s for 36 V, otherwise 5 s. The next step is
                                                // posted after that delay.
                                                long wait;
                                                if (volt.contains("60")) {
                                                    wait = 5 * 1000L;
                                                } else {
                                                    if (volt.contains("48")) {
                                                        wait = 20 * 1000L;
                                                    } else if (volt.contains("36")) {
                                                        wait = 25 * 1000L;
                                                    } else {
                                                        wait = 5 * 1000L;
                                                    }
                                                }
                                                // The runnable is posted on mHandler, so it runs on
                                                // the main thread and may update the views. It sets
                                                // isOpenLoad and isLoad and asks 9528 for the loaded
                                                // cell voltages.
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                batterytwo.setText("加载检测中...");
                                                batteryone.setText("加载检测中...");
                                                batterytwo.setEnabled(false);
                                                batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                                                serviceNextTap.setVisibility(View.GONE);
                                                isOpenLoad = true;
                                                isLoad = true;
                                                Message msg_9528 = new Message();
                                                msg_9528.what = 9528;
                                                mHandler.sendMessage(msg_9528);
                                                    }
                                                }, wait);
                                            }else{
                                                // On the first failure the dialog's confirm button
                                                // starts disabled while mRunnable counts down.
                                                // Confirming increments times51 and resends 9527, so
                                                // a second failure lands in the else branch.
                                                if (times51 == 0) {
                                                    if (algDialog == null) {
                                                        algDialog = new AlertDialog.Builder(ServiceAllManagerActivity.this).create();
                                                    }
                                                    algDialog.setCancelable(false);
                                                    algDialog.show();
                                                    Window window = algDialog.getWindow();
                                                    window.setContentView(R.layout.dialog);
                                                    TextView title = (TextView) window.findViewById(R.id.alert_title);
                                                    TextView message = (TextView) window.findViewById(R.id.alert_message);
                                                    title.setText("打开负载失败");
                                                    message.setText("1.请检查放电接口保险丝是否正常。\n2.请检查放电负载插头是否连接正常。\n3.请检查检测仪温度是否过高。");
                                                    btnTime = (Button) window.findViewById(R.id.dialog_button_entry);
                                                    btnTime.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            algDialog.dismiss();
                                                            times51++;
                                                            Message msg_9527 = new Message();
                                                            msg_9527.what = 9527;
                                                            mHandler.sendMessage(msg_9527);
                                                        }
                                                    });
                                                    mHandler.postDelayed(mRunnable, 1000);
                                                }else{
                                                    // Second failure: the run records code 007 and
                                                    // clears isOpenLoad, so 112 takes the discharge-port
                                                    // failure path. It still asks for the pack ID
                                                    // through 1111, and the ID reply leads on to 112.
                                                    identityUserInfo("放电口检测失败!");
                                                    serviceConnectionResultFlag.setText("检测故障");
                                                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                                    serviceResultContent.setText("放电口检测失败");
                                                    batteryone.setEnabled(true);
                                                    batteryone.setBackgroundResource(R.drawable.btn_corner);
                                                    batteryone.setText("电池检测(1)");
                                                    batteryone.setVisibility(View.VISIBLE);
                                                    batterytwo.setVisibility(View.GONE);
                                                    batteryBadCode = "007";
                                                    isOpenLoad = false;
                                                    Message msg_1111 = new Message();
                                                    msg_1111.what = 1111;
                                                    sendMessageDelayed(msg_1111, 300);
                                                }
                                            }
                                        }else{//温度过高
                                            // Over-temperature: sets isHighStemp and code 007,
                                            // then requests the pack ID, so 112 later shows the
                                            // temperature notice.
                                            identityUserInfo("检测仪温度过高,请冷却5分钟后再使用。(当前温度"+stemp+"度)。");
                                            serviceConnectionResultFlag.setText("温度过高");
                                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                            serviceResultContent.setText("当前负载温度过高,请等待五分钟后再检测");
                                            batteryone.setEnabled(true);
                                            batteryone.setBackgroundResource(R.drawable.btn_corner);
                                            batteryone.setText("电池检测(1)");
                                            batteryone.setVisibility(View.VISIBLE);
                                            batterytwo.setVisibility(View.GONE);
                                            batteryBadCode = "007";
                                            isOpenLoad = false;
                                            isHighStemp = true;
                                            Message msg_1111 = new Message();
                                            msg_1111.what = 1111;
                                            sendMessageDelayed(msg_1111, 300);
                                        }
                                    }
                                } else if (resultStr.startsWith("3a")){
                                    // Frames starting with 3a use the plain layout: the command
                                    // byte is token 2, the length token 3, and data starts at
                                    // token 4, each 16-bit value arriving high byte first. This
                                    // line only records the plain flag while no smart frame has
                                    // been seen.
                                    if(!"yes".equals(smartFlag)){
                                        smartFlag = "no";
                                    }
                                    if (resultStr.contains("3a 01 23") && (Integer.parseInt(result[2]) == 23)) {
                                        // Counts as connected only when the text from the match
                                        // onward contains 01 01 26. Any other status reply shows
                                        // the battery as disconnected and greys whichever button
                                        // applies to the current port.
                                        int isOk  = ServiceAllManagerActivity.this.result.indexOf("3a 01 23");
                                        String sub = ServiceAllManagerActivity.this.result.substring(isOk);
                                        if (sub.contains("01 01 26")) {
                                            if (usbAvaliable) {
                                                bluetoothLineImg.setVisibility(View.GONE);
                                                usbLineImg.setVisibility(View.VISIBLE);
                                            } else {
                                                bluetoothLineImg.setVisibility(View.VISIBLE);
                                                usbLineImg.setVisibility(View.GONE);
                                            }
                                            batteryConnectionStatus = true;
                                            batteryImg.setImageResource(R.drawable.battery);
                                            secondConnectionLineImg.setVisibility(View.GONE);
                                            serviceConnectionStatus.setText("检测设备与电池之间连接正常");

                                            firstConnectionLineImg.setVisibility(View.GONE);
                                            boxImg.setImageResource(R.drawable.box);
                                            if (!isScane) {
                                                if (batteryInfo.size() == 13 && ConstantUtil.isEmpty(ConstantUtil.toString(serviceConnectionReportContentTxt.getText()))) {
                                                    batteryone.setEnabled(false);
                                                    batteryone.setVisibility(View.GONE);
                                                    batterytwo.setVisibility(View.VISIBLE);
                                                    batterytwo.setEnabled(true);
                                                    batterytwo.setBackgroundResource(R.drawable.btn_corner);
                                                    batterytwo.setText("电池检测(2)");
                                                    promptall.setVisibility(View.GONE);
                                                    viewline1.setVisibility(View.GONE);
                                                    viewline3.setVisibility(View.VISIBLE);
                                                    viewline2.setVisibility(View.GONE);
                                                } else {
                                                    batterytwo.setEnabled(false);
                                                    batterytwo.setVisibility(View.GONE);
                                                    batteryone.setVisibility(View.VISIBLE);
                                                    batteryone.setEnabled(true);
                                                    promptall.setVisibility(View.GONE);
                                                    batteryone.setBackgroundResource(R.drawable.btn_corner);
                                                    batteryone.setText("电池检测(1)");
                                                    viewline1.setVisibility(View.VISIBLE);
                                                    viewline3.setVisibility(View.GONE);
                                                    viewline2.setVisibility(View.GONE);
                                                }
                                            }
                                        } else {
                                            if (batteryInfo.size() == 13) {
                                                batteryImg.setImageResource(R.drawable.battery_1);
                                                secondConnectionLineImg.setVisibility(View.VISIBLE);
                                                serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
                                                batterytwo.setEnabled(false);
                                                batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                                                batterytwo.setText("设备连接中...");
                                            } else {
                                                batteryImg.setImageResource(R.drawable.battery_1);
                                                secondConnectionLineImg.setVisibility(View.VISIBLE);
                                                serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
                                                batteryone.setEnabled(false);
                                                batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
                                                batteryone.setText("设备连接中...");
                                            }
                                        }
                                    } else if (resultStr.contains("3a 01 24") && (Integer.parseInt(result[2]) == 24)) {//获取电池电压数据
                                        // Example: tokens 4 and 5 of 0c e8 join as 0ce8, which is
                                        // 3304; plain frames send the high byte first. After
                                        // storing, the second voltage command follows as in the
                                        // smart branch.
                                        int totoalLength = Integer.parseInt(result[3], 16);
                                        if (!isLoad) {
                                            for (int i = 0; i < totoalLength; i += 2) {
                                                String str = result[4 + i] + result[5 + i];//取16进制
                                                if (batteryInfo.size() == 13) {
                                                    batteryInfo2.add(Integer.parseInt(str, 16));
                                                } else {
                                                    batteryInfo.add(Integer.parseInt(str, 16));
                                                }
                                            }
                                        } else {
                                            for (int i = 0; i < totoalLength; i += 2) {
                                                String str = result[4 + i] + result[5 + i];//取16进制
                                                if (loadBatteryInfo.size() == 13) {
                                                    loadBatteryInfo2.add(Integer.parseInt(str, 16));
                                                } else {
                                                    loadBatteryInfo.add(Integer.parseInt(str, 16));
                                                }
                                            }
                                        }
                                        if(usbAvaliable){
                                            Message msg_123 = new Message();
                                            msg_123.what = 123;
                                            sendMessage(msg_123);
                                        }else{
                                            Message msg_1000 = new Message();
                                            msg_1000.what = 1000;
                                            sendMessageDelayed(msg_1000, 300);
                                        }
                                    } else if (resultStr.contains("3a 01 25") && (Integer.parseInt(result[2]) == 25)) {
                                        //对电芯容错处理
                                        if (!volt.equals("96") && batteryInfo.size() > 0 && (batteryInfo.get(0) / 1000.0f) < 0.05 && (batteryInfo.get(1) / 1000.0f) < 0.05) {
                                            //如果电池1口检测电芯默认电压为0,这在连接第二口电压就会在0.4v附近
                                            promptall.setVisibility(View.GONE);
                                            batteryone.setVisibility(View.VISIBLE);
                                            batterytwo.setVisibility(View.GONE);
                                            batteryone.setEnabled(true);
                                            batterytwo.setEnabled(false);
                                            batteryone.setText("电池检测(1)");
                                            batteryone.setBackgroundResource(R.drawable.btn_corner);
                                            viewline1.setVisibility(View.VISIBLE);
                                            viewline3.setVisibility(View.GONE);
                                            viewline2.setVisibility(View.GONE);
                                            serialport = true;
                                            timerbol = true;
                                            batteryInfo.clear();
                                            toastShort("请先检测第一接口再检测第二接口!");
                                            // 不再解析本次其余数据
                                            break;
                                        } else if (!volt.equals("96") && batteryInfo2.size() > 0 && (batteryInfo2.get(0) / 1000.0f) > 0.05 && (batteryInfo2.get(1) / 1000.0f) > 0.05) {
                                            promptall.setVisibility(View.VISIBLE);
                                            batteryone.setVisibility(View.GONE);
                                            batterytwo.setVisibility(View.GONE);
                                            batteryone.setEnabled(false);
                                            batterytwo.setEnabled(false);
                                            promptall.setEnabled(true);
                                            promptall.setText("请将检测仪插到第二接口");
                                            promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                                            viewline1.setVisibility(View.GONE);
                                            viewline3.setVisibility(View.GONE);
                                            viewline2.setVisibility(View.VISIBLE);
                                            toastShort("请将检测仪插到第二接口!");
                                            timerbol = true;
                                            // 不再解析本次其余数据
                                            break;
                                        } else {
                                            // Stores the second reply, then gathers the cells by
                                            // volt as the smart branch does. Here temp2 is
                                            // reversed only for packs with isOld cleared.
                                            int totoalLength = Integer.parseInt(result[3], 16);
                                            if (!isLoad) {
                                                for (int i = 0; i < totoalLength; i += 2) {
                                                    String str = result[4 + i] + result[5 + i];//取16进制
                                                    if (batteryInfo.size() == 13) {
                                                        batteryInfo2.add(Integer.parseInt(str, 16));
                                                    } else {
                                                        batteryInfo.add(Integer.parseInt(str, 16));
                                                    }
                                                }
                                                if (batteryInfo2.size() >= 13) {
                                                    if (volt.contains("60")) {
                                                        if(!isOld){
                                                            Collections.reverse(batteryInfo2);
                                                        }
                                                        temp.add(batteryInfo2.get(2));
                                                        temp.add(batteryInfo2.get(3));
                                                        temp.add(batteryInfo2.get(4));

                                                        if(!isOld){
                                                            Collections.reverse(temp);
                                                        }
                                                    } else if (volt.contains("96")) {
                                                        for(int i2 = 0; i2<batteryInfo2.size(); i2++){
                                                            temp.add(batteryInfo2.get(i2));
                                                        }
                                                    } else if (volt.contains("72")) {

                                                        temp.add(batteryInfo2.get(3));
                                                        temp.add(batteryInfo2.get(4));
                                                        temp.add(batteryInfo2.get(5));
                                                        temp.add(batteryInfo2.get(6));
                                                        temp.add(batteryInfo2.get(7));
                                                        temp.add(batteryInfo2.get(8));
                                                        temp.add(batteryInfo2.get(9));
                                                    }
                                                    for(int i2 = 0; i2<batteryInfo.size(); i2++){
                                                        temp.add(batteryInfo.get(i2));
                                                    }
                                                    temp2.addAll(temp);
                                                    //在执行鉴定操作前,用两个列表来存储电池电压的值
                                                    Collections.sort(temp);

                                                    if(!isOld) {
                                                        Collections.reverse(temp2);
                                                    }

                                                    if (temp.size() > 0) {
                                                        maxPercentVal = temp.get(temp.size() - 1);
                                                        minPercentVal = temp.get(0);
                                                    }
                                                    valDiff = Math.abs(maxPercentVal - minPercentVal);
                                                    delta_soc = Math.abs(checkPercent(maxPercentVal) - checkPercent(minPercentVal));

                                                }
                                                // Plain packs have no 08..7F chain, so the ID query
                                                // (1111) follows directly.
                                                Message msg_11001 = new Message();
                                                msg_11001.what = 1111;
                                                sendMessageDelayed(msg_11001, 300);
                                            } else {
                                                // On the plain path only packs with isOld cleared
                                                // reach the loaded read, so the 60 V selection here
                                                // always reverses.
                                                for (int i = 0; i < totoalLength; i += 2) {
                                                    String str = result[4 + i] + result[5 + i];//取16进制
                                                    if (loadBatteryInfo.size() == 13) {
                                                        loadBatteryInfo2.add(Integer.parseInt(str, 16));
                                                    } else {
                                                        loadBatteryInfo.add(Integer.parseInt(str, 16));

                                                    }
                                                }
                                                if (loadBatteryInfo2.size() >= 13) {
                                                    if (volt.contains("60")) {
                                                        Collections.reverse(loadBatteryInfo2);
                                                        loadTemp.add(loadBatteryInfo2.get(2));
                                                        loadTemp.add(loadBatteryInfo2.get(3));
                                                        loadTemp.add(loadBatteryInfo2.get(4));
                                                        Collections.reverse(loadTemp);
                                                    } else if (volt.contains("96")) {
                                                        for (int i = 0; i < loadBatteryInfo2.size(); i++) {
                                                            loadTemp.add(loadBatteryInfo2.get(i));
                                                        }
                                                    } else if (volt.contains("72")) {

                                                        loadTemp.add(loadBatteryInfo2.get(3));
                                                        loadTemp.add(loadBatteryInfo2.get(4));
                                                        loadTemp.add(loadBatteryInfo2.get(5));
                                                        loadTemp.add(loadBatteryInfo2.get(6));
                                                        loadTemp.add(loadBatteryInfo2.get(7));
                                                        loadTemp.add(loadBatteryInfo2.get(8));
                                                        loadTemp.add(loadBatteryInfo2.get(9));
                                                    }
                                                    for (int i = 0; i < loadBatteryInfo.size(); i++) {
                                                        loadTemp.add(loadBatteryInfo.get(i));
                                                    }
                                                    loadTemp2.addAll(loadTemp);
                                                    //在执行鉴定操作前,用两个列表来存储电池电压的值
                                                    Collections.sort(loadTemp);
                                                    Collections.reverse(loadTemp2);
                                                    if (loadTemp.size() > 0) {
                                                        maxLoadVal = loadTemp.get(loadTemp.size() - 1);
                                                        minLoadVal = loadTemp.get(0);
                                                    }
                                                    loadValDiff = Math.abs(maxLoadVal - minLoadVal);
                                                    load_delta_soc = Math.abs(checkPercent(maxLoadVal) - checkPercent(minLoadVal));
                                                }
                                                Message msg_11001 = new Message();
                                                msg_11001.what = 1111;
                                                sendMessageDelayed(msg_11001, 300);
                                            }
                                        }
                                    } else if (resultStr.contains("3a 01 28") && (Integer.parseInt(result[2]) == 28)) {//电池成组检测
                                        // Plain group-check reply, forwarded to 1111 in the same
                                        // way as the smart one.
                                        Message msg28 = new Message();
                                        msg28.what = 1111;
                                        msg28.obj = resultStr;
                                        mHandler.sendMessage(msg28);
                                    } else if (resultStr.contains("3a 01 31") && (Integer.parseInt(result[2]) == 31)) {
                                        // Plain ID reply: the three bytes after the length sit at
                                        // tokens 4 to 6. The rules and the battery-number example
                                        // match the smart branch.
                                        String last1 = result[4];
                                        String last2 = result[5];
                                        String last3 = result[6];

                                        if (last1.equals("ff") && last2.equals("ff") && last3.equals("ff")) {
                                            isOld = false;
                                        } else {
                                            isOld = true;
                                        }
                                        if (isOld) {
                                            String num16;
                                            if (Integer.parseInt(last1, 16) > Integer.parseInt(last2, 16)) {
                                                num16 = last2 + last1;
                                            } else {
                                                num16 = last1 + last2;
                                            }
                                            String ye = (Integer.parseInt(last3.substring(0, 1), 16) + 15) + "";
                                            String mo = Integer.parseInt(last3.substring(1, 2), 16) + "";
                                            if (mo.length() < 2) {
                                                int monthOffset = 2 - mo.length();
                                                for (int j = 0; j < monthOffset; j++) {
                                                    mo = "0" + mo;
                                                }
                                            }
                                            String ye16 = Integer.parseInt(num16, 16) + "";
                                            if (!"".equals(ye16)) {
                                                if (ye16.length() < 4) {
                                                    int offset = 4 - ye16.length();
                                                    for (int j = 0; j < offset; j++) {
                                                        ye16 = "0" + ye16;
                                                    }
                                                }
                                                String yes = "XH" + ye + mo + ye16;
                                                application.setBatteryNum(yes);
                                            } else {
                                                application.setBatteryNum("");
                                            }

                                            if (batteryInfo2.size() < 13 || temp.isEmpty()) {
                                                batteryone.setVisibility(View.GONE);
                                                batteryone.setEnabled(false);
                                                batterytwo.setVisibility(View.GONE);
                                                batterytwo.setEnabled(false);
                                                viewline1.setVisibility(View.GONE);
                                                viewline3.setVisibility(View.GONE);
                                                viewline2.setVisibility(View.VISIBLE);
                                                promptall.setVisibility(View.VISIBLE);
                                                promptall.setEnabled(true);
                                                promptall.setText("请将检测仪插到第二接口");
                                                promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                                                timerbol = true;
                                                isLoad = false;
                                            } else {
                                                sendEmptyMessageDelayed(112, 300);
                                            }
                                        } else {
                                            if (!isLoad) {
                                                isLoad = true;
                                                batterytwo.setText("加载通电中...");
                                                batteryone.setText("加载通电中...");
                                                batterytwo.setEnabled(false);
                                                batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                                                serviceNextTap.setVisibility(View.GONE);
                                                //发送打开输出口
                                                sendEmptyMessageDelayed(9527, 300);
                                            } else {
                                                if (batteryInfo2.size() < 13 || temp.isEmpty()) {
                                                    batteryone.setVisibility(View.GONE);
                                                    batteryone.setEnabled(false);

                                                    batterytwo.setVisibility(View.GONE);
                                                    batterytwo.setEnabled(false);
                                                    viewline1.setVisibility(View.GONE);
                                                    viewline3.setVisibility(View.GONE);
                                                    viewline2.setVisibility(View.VISIBLE);
                                                    promptall.setVisibility(View.VISIBLE);
                                                    promptall.setEnabled(true);
                                                    promptall.setText("请将检测仪插到第二接口");
                                                    promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                                                    timerbol = true;
                                                    isLoad = false;
                                                } else {
                                                    isLoadFinish = true;
                                                    sendEmptyMessageDelayed(112, 300);
                                                }
                                            }
                                        }
                                    } else if (resultStr.contains("3a 01 43") && (Integer.parseInt(result[2]) == 43)) {//电池编号
                                        String str2 = result[4];
                                        String str3 = result[5];
                                        String str4 = result[6];
                                        String str5 = result[7];
                                        String str234 = str2 + str3 + str4 + str5;
                                        application.setBatteryNum(str234);
                                    }else if (resultStr.contains("3a 01 50") && (Integer.parseInt(result[2]) == 50)) {//输出电压
                                        String str1 = result[4];
                                        String str2 = result[5];
                                        // Same output-voltage formula as the smart branch,
                                        // followed by 114.
                                        outVolStr = (Double.valueOf(Integer.valueOf(str1,16)) * 256 + Double.valueOf(Integer.parseInt(str2,16)))/10;

                                        Message msg_114 = new Message();
                                        msg_114.what = 114;
                                        sendMessageDelayed(msg_114, 300);
                                    } else if (resultStr.contains("3a 01 51") && (Integer.parseInt(result[2]) == 51)) {
                                        // Same load-reply handling as the smart branch, with the
                                        // same settling waits chosen from volt.
                                        int stemp = Integer.parseInt(result[4],16);
                                        if("01".equals(result[6])){//可以放电
                                            if("00".equals(result[5])){//可以放电
                                                long wait;
                                                if (volt.contains("60")) {
                                                    wait = 5 * 1000L;
                                                } else {
                                                    if (volt.contains("48")) {
                                                        wait = 20 * 1000L;
                                                    } else if (volt.contains("36")) {
                                                        wait = 25 * 1000L;
                                                    } else {
                                                        wait = 5 * 1000L;
                                                    }
                                                }
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                batterytwo.setText("加载检测中...");
                                                batteryone.setText("加载检测中...");
                                                batterytwo.setEnabled(false);
                                                batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                                                serviceNextTap.setVisibility(View.GONE);
                                                isOpenLoad = true;
                                                isLoad = true;
                                                Message msg_9528 = new Message();
                                                msg_9528.what = 9528;
                                                mHandler.sendMessage(msg_9528);
                                                    }
                                                }, wait);
                                            }else{
                                                if (times51 == 0) {
                                                    if (algDialog == null) {
                                                        algDialog = new AlertDialog.Builder(ServiceAllManagerActivity.this).create();
                                                    }
                                                    algDialog.setCancelable(false);
                                                    algDialog.show();
                                                    Window window = algDialog.getWindow();
                                                    window.setContentView(R.layout.dialog);
                                                    TextView title = (TextView) window.findViewById(R.id.alert_title);
                                                    TextView message = (TextView) window.findViewById(R.id.alert_message);
                                                    title.setText("打开负载失败");
                                                    message.setText("1.请检查放电接口保险丝是否正常。\n2.请检查放电负载插头是否连接正常。\n3.请检查检测仪温度是否过高。");
                                                    btnTime = (Button) window.findViewById(R.id.dialog_button_entry);
                                                    btnTime.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            algDialog.dismiss();
                                                            times51++;
                                                            Message msg_9527 = new Message();
                                                            msg_9527.what = 9527;
                                                            mHandler.sendMessage(msg_9527);
                                                        }
                                                    });
                                                    // Restarts the countdown at 10 so the confirm button
                                                    // stays disabled for the full 10 s.
                                                    recLen = 10;
                                                    mHandler.postDelayed(mRunnable, 1000);
                                                }else{
                                                    // Second failure on the plain path: records 007,
                                                    // clears isOpenLoad and requests the pack ID so the
                                                    // report is still built.
                                                    identityUserInfo("放电口检测失败!");
                                                    batteryone.setEnabled(true);
                                                    batteryone.setVisibility(View.VISIBLE);
                                                    batteryone.setBackgroundResource(R.drawable.btn_corner);
                                                    batteryone.setText("电池检测(1)");
                                                    batterytwo.setVisibility(View.GONE);
                                                    batteryBadCode = "007";
                                                    isOpenLoad = false;
                                                    Message msg_1111 = new Message();
                                                    msg_1111.what = 1111;
                                                    sendMessageDelayed(msg_1111, 300);
                                                }
                                            }
                                        }else{//温度过高
                                            identityUserInfo("检测仪温度过高,请冷却5分钟后再使用。(当前温度"+stemp+"度)。");
                                            serviceConnectionResultFlag.setText("温度过高");
                                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                            serviceResultContent.setText("当前负载温度过高,请等待五分钟后再检测");
                                            batteryone.setEnabled(true);
                                            batteryone.setVisibility(View.VISIBLE);
                                            batteryone.setBackgroundResource(R.drawable.btn_corner);
                                            batteryone.setText("电池检测(1)");
                                            batterytwo.setVisibility(View.GONE);
                                            batteryBadCode = "007";
                                            isOpenLoad = false;
                                            isHighStemp = true;
                                            Message msg_1111 = new Message();
                                            msg_1111.what = 1111;
                                            sendMessageDelayed(msg_1111, 300);
                                        }
                                    }
                                }
                            }
                            // Runs after the loop, including after an early break, so the
                            // collected text is dropped once a terminated chunk has been handled.
                            result = "";
                        }
                    } catch (Exception e) {
                        // Any parse error, such as a frame with fewer tokens than an index reads,
                        // discards all collected text.
                        result = "";
                        e.printStackTrace();
                    }
                    break;

                case 200:
                    // Clears isScane, so connection replies can again set the buttons.
                    isScane = false;
                    break;
                case 333:
                    // Reads the connection flag about 100 ms after message 11's probe. When a
                    // reply has arrived, ShowOrHide offers the right port's button; otherwise the
                    // battery is drawn as disconnected and, once port 1 is read, the second-port
                    // prompt is shown.
                    if (usbAvaliable) {
                        bluetoothLineImg.setVisibility(View.GONE);
                        usbLineImg.setVisibility(View.VISIBLE);
                    } else {
                        bluetoothLineImg.setVisibility(View.VISIBLE);
                        usbLineImg.setVisibility(View.GONE);
                    }
                    if (batteryConnectionStatus) {
                        firstConnectionLineImg.setVisibility(View.GONE);
                        boxImg.setImageResource(R.drawable.box);
                        ShowOrHide();
                        secondConnectionLineImg.setVisibility(View.GONE);
                        batteryImg.setImageResource(R.drawable.battery);
                        secondConnectionLineImg.setVisibility(View.GONE);
                        serviceConnectionStatus.setText("检测设备与电池之间连接正常");
                    } else {
                        firstConnectionLineImg.setVisibility(View.GONE);
                        boxImg.setImageResource(R.drawable.box);
                        batteryImg.setImageResource(R.drawable.battery_1);
                        secondConnectionLineImg.setVisibility(View.VISIBLE);
                        serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
                        //锂电检测仪连接正常,但和电池断开连接
                        if (batteryInfo.size() == 13) {
                            promptall.setVisibility(View.VISIBLE);
                            batteryone.setVisibility(View.GONE);
                            batterytwo.setVisibility(View.GONE);
                            batteryone.setEnabled(false);
                            batterytwo.setEnabled(false);
                            batterytwo.setText("设备连接中...");
                            viewline1.setVisibility(View.GONE);
                            viewline3.setVisibility(View.GONE);
                            viewline2.setVisibility(View.VISIBLE);
                        } else {
                            promptall.setVisibility(View.GONE);
                            batteryone.setVisibility(View.VISIBLE);
                            batterytwo.setVisibility(View.GONE);
                            batteryone.setEnabled(false);
                            batterytwo.setEnabled(false);
                            batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
                            batteryone.setText("设备连接中...");
                            viewline1.setVisibility(View.VISIBLE);
                            viewline3.setVisibility(View.GONE);
                            viewline2.setVisibility(View.GONE);
                        }
                    }
                    // Cleared so that the next 333 reflects only a new connection reply.
                    batteryConnectionStatus = false;
                    break;
                case 222:
                    // Posted by connect after every attempt. It shows the Bluetooth line and the
                    // tester icon and greys button 1 until a status reply arrives.
                    bluetoothLineImg.setVisibility(View.VISIBLE);
                    usbLineImg.setVisibility(View.GONE);
                    firstConnectionLineImg.setVisibility(View.GONE);
                    boxImg.setImageResource(R.drawable.box_1);
                    batteryone.setEnabled(false);
                    batteryone.setBackgroundResource(R.drawable.btn_corner_grey);
                    batteryone.setText("设备连接中...");
                    break;
                case 112:
                    /** 判断电压和判断SOC */
                    scannerResultLayout.setVisibility(View.VISIBLE);
                    if (isOld) {
                        delta_soc_result = ".△SOC值:";
//                        判断电池电压是否超过设置范围
                        if (minPercentVal / 1000.0f < 2.3f || maxPercentVal / 1000.0f > 4.3f) {
                            batteryBadCode = "000";
                            serviceConnectionResultFlag.setText("存在故障");
                            serviceConnectionResultFlag.setTextColor(Color.RED);
                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                            batteryone.setEnabled(true);
                            batteryone.setText("电池检测(1)");
                            batteryone.setBackgroundResource(R.drawable.btn_corner);
                            // Across these branches the next-step button is decided by isbutton
                            // first and termService second, and the call panel appears when
                            // neither applies. Which of them is enabled or greyed differs from
                            // verdict to verdict.
                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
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
                            delta_soc_result += "计算出错";
                        } else {
                            // Example with isMonth false: delta_soc 12 lands in the needs-charge
                            // band, 13 in the fault band, 9 in the normal band.
                            if (!isMonth) {
                                if (delta_soc >= 13) {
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
                            } else {
                                if (delta_soc >= 18) {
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
                                delta_soc_result += delta_soc + "%";
                                SOCStr = delta_soc;
                            }
                        }
                    }else{
                        // Same unloaded grading as for packs with isOld set, but every fault here
                        // also sets isEmptyError, which later skips the output-voltage step.
                        delta_soc_result = ".△SOC值:";
                        if (isOpenLoad) {
                            load_soc_result = ".△SOC值:";
                        }

//                        判断电池电压是否超过设置范围
                        if (minPercentVal / 1000.0f < 2.3f || maxPercentVal / 1000.0f > 4.3f) {
                            batteryBadCode = "000";
                            isEmptyError = true;
                            serviceConnectionResultFlag.setText("存在故障");
                            serviceConnectionResultFlag.setTextColor(Color.RED);
                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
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
                            delta_soc_result += "计算出错";
                        } else {
                            if (!isMonth) {
                                if (delta_soc >= 13) {
                                    batteryBadCode = "000";
                                    isEmptyError = true;
                                    serviceConnectionResultFlag.setText("存在故障");
                                    serviceConnectionResultFlag.setTextColor(Color.RED);
                                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                    if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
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
                                        }
                                    }
                                }
                            } else {
                                if (delta_soc >= 18) {
                                    batteryBadCode = "000";
                                    isEmptyError = true;
                                    serviceConnectionResultFlag.setText("存在故障");
                                    serviceConnectionResultFlag.setTextColor(Color.RED);
                                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                    if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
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
                                } else if (delta_soc >= 10 && delta_soc < 18) {
                                    serviceConnectionResultFlag.setText("检测正常");
                                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                    serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                                    if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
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
                                            service_call1.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else if (delta_soc <= 10) {
                                    serviceConnectionResultFlag.setText("检测正常");
                                    serviceConnectionResultFlag.setTextColor(Color.GREEN);
                                    serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                                    if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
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
                                            service_call1.setVisibility(View.VISIBLE);
                                        }
                                    }
                                }
                            }
                            delta_soc_result += delta_soc + "%";
                            SOCStr = delta_soc;
                        }


                        // Loaded grading with the same 2.3 to 4.3 V range check on the loaded
                        // minimum and maximum.
                        if(isOpenLoad){
                            //        判断电池电压是否超过设置范围
                            if(minLoadVal / 1000.0f < 2.3f || maxLoadVal / 1000.0f > 4.3f) {
                                batteryBadCode = "000";
                                serviceConnectionResultFlag.setText("存在故障");
                                serviceConnectionResultFlag.setTextColor(Color.RED);
                                serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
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
                                load_soc_result += "计算出错";
                            }else{
                                // The fault line follows isMonth as in the unloaded grading, but
                                // here the middle band starts above 10, so exactly 10 falls in the
                                // normal band. Example: isMonth false and load_delta_soc 12 gives
                                // the middle band; 13 gives a fault.
                                int loadFaultLimit = isMonth ? 18 : 13;
                                    if (load_delta_soc >= loadFaultLimit) {
                                        batteryBadCode = "000";
                                        serviceConnectionResultFlag.setText("存在故障");
                                        serviceConnectionResultFlag.setTextColor(Color.RED);
                                        serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                        batteryone.setEnabled(true);
                                        batteryone.setText("电池检测(1)");
                                        batteryone.setBackgroundResource(R.drawable.btn_corner);
                                        if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap.setVisibility(View.VISIBLE);
                                            service_call1.setVisibility(View.GONE);
                                        } else {
                                            if (termService != null && !termService.equals("")) {
                                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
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
                                        // Loaded fault: the verdict is final here, and 113 asks
                                        // for the new battery ID.
                                        Message msg_113 = new Message();
                                        msg_113.what = 113;
                                        mHandler.sendMessage(msg_113);
                                    } else if (load_delta_soc < loadFaultLimit && load_delta_soc > 10) {
                                        // Without an earlier fault, the verdict waits for the
                                        // discharge-port check: probes stay paused, and 9529
                                        // queries the output voltage after 2 s. Its reply leads to
                                        // 114. With an earlier fault the needs-charge text is
                                        // shown at once.
                                        if (!isEmptyError) {
                                            timerbol = false;
                                            batterytwo.setText("放电口检测中...");
                                            batterytwo.setEnabled(false);
                                            batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                                            mHandler.sendEmptyMessageDelayed(9529, 2000);
                                        } else {
                                            batteryone.setEnabled(true);
                                            batteryone.setText("电池检测(1)");
                                            batteryone.setBackgroundResource(R.drawable.btn_corner);
                                            serviceConnectionResultFlag.setText("检测正常");
                                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
                                                serviceNextTap.setVisibility(View.VISIBLE);
                                                service_call1.setVisibility(View.GONE);
                                            } else {
                                                if (termService != null && !termService.equals("")) {
                                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                                    serviceNextTap.setEnabled(true);
                                                    serviceNextTap.setText("下一步");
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
                                            Message msg_113 = new Message();
                                            msg_113.what = 113;
                                            mHandler.sendMessage(msg_113);
                                        }
                                    } else if (load_delta_soc <= 10) {
                                        // Same choice for the normal band: without an earlier
                                        // fault the output-voltage check decides, otherwise the
                                        // normal verdict is shown and 113 follows.
                                        if (!isEmptyError) {
                                            timerbol = false;
                                            batterytwo.setText("放电口检测中...");
                                            batterytwo.setEnabled(false);
                                            batterytwo.setBackgroundResource(R.drawable.btn_corner_grey);
                                            mHandler.sendEmptyMessageDelayed(9529, 2000);
                                        } else {
                                            serviceConnectionResultFlag.setText("检测正常");
                                            serviceConnectionResultFlag.setTextColor(Color.GREEN);
                                            serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                                            batteryone.setEnabled(true);
                                            batteryone.setText("电池检测(1)");
                                            batteryone.setBackgroundResource(R.drawable.btn_corner);
                                            if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
                                                serviceNextTap.setVisibility(View.VISIBLE);
                                            } else {
                                                if (termService != null && !termService.equals("")) {
                                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                                    serviceNextTap.setEnabled(true);
                                                    serviceNextTap.setText("下一步");
                                                    serviceNextTap.setVisibility(View.GONE);
                                                } else {
                                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                                    serviceNextTap.setEnabled(true);
                                                    serviceNextTap.setText("下一步");
                                                    serviceNextTap.setVisibility(View.GONE);
                                                }
                                            }
                                            Message msg_113 = new Message();
                                            msg_113.what = 113;
                                            mHandler.sendMessage(msg_113);
                                        }
                                    }
                                load_soc_result += load_delta_soc + "%";
                                loadSOCStr = load_delta_soc;
                            }
                        }else{
                            // The load never opened. isHighStemp chooses between the temperature
                            // notice and the discharge-port failure, which also records 007 and
                            // enables the next step.
                            if (isHighStemp){
                                serviceConnectionResultFlag.setText("温度过高");
                                serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                serviceResultContent.setText("当前负载温度过高,请等待五分钟后再检测");
                                batteryone.setEnabled(true);
                                batteryone.setBackgroundResource(R.drawable.btn_corner);
                                batteryone.setText("电池检测(1)");
                                serviceNextTap.setVisibility(View.GONE);
                            }else{
                                serviceConnectionResultFlag.setText("检测故障");
                                serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                serviceResultContent.setText("放电口检测失败");
                                batteryone.setEnabled(true);
                                batteryone.setBackgroundResource(R.drawable.btn_corner);
                                batteryone.setText("电池检测");
                                batteryBadCode = "007";
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    if (isOld) {
                        batteryResult = "";
                    }else{
                        batteryResult = "";
                        batteryLoadResult = "";
                    }
                    //总电压如果有电芯电压为0,就说明电池组没有连接好
                    boolean isZero = false;
                    //有电芯电压不高于3.5V
                    boolean islessthan = false;
                    // Reset before the scan below, which sets it again if any cell's loaded and
                    // unloaded positions are far apart.
                    isabs = false;
                    // With a non-empty termService, map keys and plain-text lines start with a
                    // dot; otherwise they start with the cell label. In every branch, values above
                    // 4.3 V are shown and stored as 0, but totalVol adds the raw value. Example:
                    // 3300, 3310 and 3320 give 9.93.
                    if(termService != null && !termService.equals("")){
                        if (isOld) {
                            for (int i = 0; i < temp2.size(); i++) {
                                float val = temp2.get(i) / 1000.0f;
                                if ((val > 4.3f ? 0 : val) < 0.05) {
                                    isZero = true;
                                }
                                if ((val > 4.3f ? 0 : val) <= 3.5f) {
                                    islessthan = true;
                                }
                                batteryStr += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000.0f > 4.3f ? 0 : temp2.get(i) / 1000.0f) + "V";
                                batteryStr += "<br>";
                                batteryResult += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000.0f > 4.3f ? 0 : temp2.get(i) / 1000.0f) + "\n";
                                checkResult.put(".电芯" + (i + 1) + "电压", (double) (temp2.get(i) > 4300.0f ? 0 : temp2.get(i)));
                                totalVol += temp2.get(i) / 1000.0;
                            }
                            // Keeps three decimals: a sum of 9.930000001 becomes 9.93 through
                            // Math.round(9930.000001) / 1000.
                            totalVol = (double)Math.round(totalVol * 1000)/1000;
                            batteryStr += "总电压:" + totalVol + "V" + "<br>";
                            batteryResult += "总电压:" + totalVol + "V" + "\n";
                            batteryStr += delta_soc_result;
                            batteryResult += delta_soc_result;
                        } else {
                            for (int i = 0; i < temp2.size(); i++) {
                                float val = temp2.get(i) / 1000.0f;
                                if ((val > 4.3f ? 0 : val) < 0.05) {
                                    isZero = true;
                                }
                                if ((val > 4.3f ? 0 : val) <= 3.5f) {
                                    islessthan = true;
                                }
                                batteryStr += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000.0f > 4.3f ? 0 : temp2.get(i) / 1000.0f) + "V";
                                batteryStr += "<br>";
                                batteryResult += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000.0f > 4.3f ? 0 : temp2.get(i) / 1000.0f) + "\n";
                                checkResult.put(".电芯" + (i + 1) + "电压", (double) (temp2.get(i) > 4300.0f ? 0 : temp2.get(i)));
                                totalVol += temp2.get(i) / 1000.0;
                            }
                            totalVol = (double)Math.round(totalVol * 1000)/1000;
                            batteryStr += "总电压:" + totalVol + "V" + "<br>";
                            batteryResult += "总电压:" + totalVol + "V" + "\n";
                            batteryStr += delta_soc_result;
                            batteryResult += delta_soc_result;

                            // Pairs each loaded cell with the cell at the same index in temp2, so
                            // temp2 must be at least as long as loadTemp2. The unloaded position
                            // uses checkPercentTwo on values2, the loaded one checkPercent on
                            // values. A gap of 45 positions or more sets isabs.
                            for (int i = 0; i < loadTemp2.size(); i++) {
                                float val = loadTemp2.get(i) / 1000.0f;
                                if ((val > 4.3f ? 0 : val) < 0.05) {
                                    isZero = true;
                                }
                                if ((val > 4.3f ? 0 : val) <= 3.5f) {
                                    islessthan = true;
                                }

                                Integer batteryInfoSOC = temp2.get(i);
                                int socStatic = checkPercentTwo(batteryInfoSOC);

                                Integer loadBatteryInfoSOC = loadTemp2.get(i);
                                int socLoad = checkPercent(loadBatteryInfoSOC);
                                int abs = Math.abs(socStatic - socLoad);
                                Log.i("ht----","abs=="+loadBatteryInfoSOC);
                                if(abs >= 45){
                                   isabs = true;
                                }
                                loadBatteryStr += ".电芯" + (i + 1) + "电压:" + (loadTemp2.get(i) / 1000.0f > 4.3f ? 0 : loadTemp2.get(i) / 1000.0f) + "V";
                                loadBatteryStr += "<br>";
                                batteryLoadResult += ".电芯" + (i + 1) + "电压:" + (loadTemp2.get(i) / 1000.0f > 4.3f ? 0 : loadTemp2.get(i) / 1000.0f) + "\n";
                                loadCheckResult.put(".电芯" + (i + 1) + "电压", (double) (loadTemp2.get(i) > 4300.0f ? 0 : loadTemp2.get(i)));
                                totalLoadVol += loadTemp2.get(i) / 1000.0;
                            }
                            // The loaded total and SOC line are added only when the load actually
                            // opened.
                            if(isOpenLoad){
                                totalLoadVol = (double)Math.round(totalLoadVol * 1000)/1000;
                                loadBatteryStr += "总电压:" + totalLoadVol + "V" + "<br>";
                                batteryLoadResult += "总电压:" + totalLoadVol + "V" + "\n";
                                loadBatteryStr += load_soc_result;
                                batteryLoadResult += load_soc_result;
                            }
                        }
                    }else if (isOld) {
                        for (int i = 0; i < temp2.size(); i++) {
                            float val = temp2.get(i) / 1000.0f;
                            if ((val > 4.3f ? 0 : val) < 0.05) {
                                isZero = true;
                            }
                            if ((val > 4.3f ? 0 : val) <= 3.5f) {
                                islessthan = true;
                            }
                            batteryStr += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000.0f > 4.3f ? 0 : temp2.get(i) / 1000.0f) + "V";
                            batteryStr += "<br>";
                            batteryResult += "电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000.0f > 4.3f ? 0 : temp2.get(i) / 1000.0f) + "\n";
                            checkResult.put("电芯" + (i + 1) + "电压", (double) (temp2.get(i) > 4300.0f ? 0 : temp2.get(i)));
                            totalVol += temp2.get(i) / 1000.0;
                        }
                        totalVol = (double)Math.round(totalVol * 1000)/1000;
                        batteryStr += "总电压:" + totalVol + "V" + "<br>";
                        batteryResult += "总电压:" + totalVol + "V" + "\n";
                        batteryStr += delta_soc_result;
                        batteryResult += delta_soc_result;
                    }else {
                        for (int i = 0; i < temp2.size(); i++) {
                            float val = temp2.get(i) / 1000.0f;
                            if ((val > 4.3f ? 0 : val) < 0.05) {
                                isZero = true;
                            }
                            if ((val > 4.3f ? 0 : val) <= 3.5f) {
                                islessthan = true;
                            }
                            batteryStr += ".电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000.0f > 4.3f ? 0 : temp2.get(i) / 1000.0f) + "V";
                            batteryStr += "<br>";
                            batteryResult += "电芯" + (i + 1) + "电压:" + (temp2.get(i) / 1000.0f > 4.3f ? 0 : temp2.get(i) / 1000.0f) + "\n";
                            checkResult.put("电芯" + (i + 1) + "电压", (double) (temp2.get(i) > 4300.0f ? 0 : temp2.get(i)));
                            totalVol += temp2.get(i) / 1000.0;
                        }
                        totalVol = (double)Math.round(totalVol * 1000)/1000;
                        batteryStr += "总电压:" + totalVol + "V" + "<br>";
                        batteryResult += "总电压:" + totalVol + "V" + "\n";
                        batteryStr += delta_soc_result;
                        batteryResult += delta_soc_result;

                        for (int i = 0; i < loadTemp2.size(); i++) {
                            float val = loadTemp2.get(i) / 1000.0f;
                            if ((val > 4.3f ? 0 : val) < 0.05) {
                                isZero = true;
                            }
                            if ((val > 4.3f ? 0 : val) <= 3.5f) {
                                islessthan = true;
                            }
                            Integer batteryInfoSOC = temp2.get(i);
                            int socStatic = checkPercentTwo(batteryInfoSOC);

                            Integer loadBatteryInfoSOC = loadTemp2.get(i);
                            int socLoad = checkPercent(loadBatteryInfoSOC);
                            int abs = Math.abs(socStatic - socLoad);
                            Log.i("ht----","abs=="+loadBatteryInfoSOC);
                            if(abs >= 45){
                                isabs = true;
                            }
                            loadBatteryStr += ".电芯" + (i + 1) + "电压:" + (loadTemp2.get(i) / 1000.0f > 4.3f ? 0 : loadTemp2.get(i) / 1000.0f) + "V";
                            loadBatteryStr += "<br>";
                            batteryLoadResult += "电芯" + (i + 1) + "电压:" + (loadTemp2.get(i) / 1000.0f > 4.3f ? 0 : loadTemp2.get(i) / 1000.0f) + "\n";
                            loadCheckResult.put("电芯" + (i + 1) + "电压", (double) (loadTemp2.get(i) > 4300.0f ? 0 : loadTemp2.get(i)));
                            totalLoadVol += loadTemp2.get(i) / 1000.0;
                        }
                        if(isOpenLoad){
                            totalLoadVol = (double)Math.round(totalLoadVol * 1000)/1000;
                            loadBatteryStr += "总电压:" + totalLoadVol + "V" + "<br>";
                            batteryLoadResult += "总电压:" + totalLoadVol + "V" + "\n";
                        }
                        loadBatteryStr += load_soc_result;
                        batteryLoadResult += load_soc_result;
                    }


                    // Smart packs add the register readings. The text shows volts and Ah, while
                    // the maps store voltages and capacities multiplied by 1000 and the voltage
                    // spread in raw units.
                    if ("yes".equals(smartFlag)) {
                        batteryStr += "<br>";
                        batteryStr += "温度:"+ stepStr +"度<br>总电压:"+volStr+"V<br>剩余容量:"+
                                leftCap+"Ah<br>满电容量:"+fullCap+"Ah<br>循环次数:"+(int)loopTimes+"周<br>最近充电间隔:"+
                                futureSpace+"h<br>最大充电间隔:"+maxSpace+"h<br>最大电压差:"+
                                Double.parseDouble(String.valueOf(valDiff / 1000.0f))+"V<br>SOH:"+SOHStr+"%"+
                                "<br>软件版本:V"+(int)versionStr;

                        checkResult.put("温度", stepStr);
                        checkResult.put("总电压", volStr*1000);
                        checkResult.put("最大电压差", Double.parseDouble(String.valueOf(valDiff)));
                        checkResult.put("剩余容量", leftCap*1000);
                        checkResult.put("满电容量", fullCap*1000);
                        checkResult.put("循环次数", loopTimes);
                        checkResult.put("最近充电间隔", futureSpace);
                        checkResult.put("最大充电间隔", maxSpace);
                        checkResult.put("SOH",SOHStr);
                        checkResult.put("SOC", SOCStr);
                        checkResult.put("软件版本", versionStr);
                        checkResult.toString();

                        if(isOpenLoad){
                            loadBatteryStr += "<br>";
                            loadBatteryStr += "温度:"+ stepLoadStr +"度<br>总电压:"+volLoadStr+"V<br>剩余容量:"+
                                    leftCapLoad+"Ah<br>满电容量:"+fullCapLoad+"Ah<br>循环次数:"+(int)loopTimesLoad+"周<br>最近充电间隔:"+
                                    futureSpaceLoad+"h<br>最大充电间隔:"+maxSpaceLoad+"h<br>最大电压差:"+
                                    Double.parseDouble(String.valueOf(loadValDiff / 1000.0f))+"V<br>SOH:"+SOHStrLoad+"%"+
                                    "<br>软件版本:V"+(int)versionStr;

                            loadCheckResult.put("温度", stepLoadStr);
                            loadCheckResult.put("总电压", volLoadStr*1000);
                            loadCheckResult.put("最大电压差", Double.parseDouble(String.valueOf(loadValDiff)));
                            loadCheckResult.put("剩余容量", leftCapLoad*1000);
                            loadCheckResult.put("满电容量", fullCapLoad*1000);
                            loadCheckResult.put("循环次数", loopTimesLoad);
                            loadCheckResult.put("最近充电间隔", futureSpaceLoad);
                            loadCheckResult.put("最大充电间隔", maxSpaceLoad);
                            loadCheckResult.put("SOH",SOHStrLoad);
                            loadCheckResult.put("SOC", loadSOCStr);
                            loadCheckResult.put("软件版本", versionStr);
                            loadCheckResult.toString();
                        }
                    }else {
                        // Plain packs report only the spread and SOC; packs with isOld cleared
                        // also store the total voltage and, after an opened load, the same figures
                        // for the loaded cells.
                        if(isOld){
                            batteryStr += "<br>";
                            batteryStr += "最大电压差:" + Double.parseDouble(String.valueOf(valDiff / 1000.0f)) + "V";
                            batteryResult += "\n";
                            batteryResult += "最大电压差:" + Double.parseDouble(String.valueOf(valDiff / 1000.0f)) + "V";

                            checkResult.put("最大电压差", Double.parseDouble(String.valueOf(valDiff)));
                            checkResult.put("SOC", (double)delta_soc);
                            checkResult.toString();
                        }else{
                            batteryStr += "<br>";
                            batteryStr += "最大电压差:" + Double.parseDouble(String.valueOf(valDiff / 1000.0f)) + "V";
                            batteryResult += "\n";
                            batteryResult += "最大电压差:" + Double.parseDouble(String.valueOf(valDiff / 1000.0f)) + "V";

                            checkResult.put("最大电压差", Double.parseDouble(String.valueOf(valDiff)));
                            checkResult.put("总电压", totalVol*1000);
                            checkResult.put("SOC", (double)delta_soc);
                            checkResult.toString();

                            if(isOpenLoad){
                                loadBatteryStr += "<br>";
                                loadBatteryStr += "最大电压差:" + Double.parseDouble(String.valueOf(loadValDiff/1000.0f)) + "V";
                                batteryLoadResult += "\n";
                                batteryLoadResult += "最大电压差:" + Double.parseDouble(String.valueOf(loadValDiff/1000.0f)) + "V"+"\n";

                                loadCheckResult.put("最大电压差", Double.parseDouble(String.valueOf(loadValDiff)));
                                loadCheckResult.put("总电压", totalLoadVol*1000);
                                loadCheckResult.put("SOC", (double)load_delta_soc);
                                loadCheckResult.toString();
                            }
                        }
                    }

                    // Html.fromHtml turns the <br> markers into line breaks, and toString keeps
                    // only the text.
                    if(isOld){
                        serviceConnectionReportContentTxt.setText(Html.fromHtml(batteryStr).toString());
                    } else {
                        serviceConnectionReportContentTxt.setText(Html.fromHtml(batteryStr).toString());
                        serviceConnectionLoadReportContentTxt.setText(Html.fromHtml(loadBatteryStr).toString());
                    }
                    // Resets the screen for a new run from port 1. btnone makes the next tap on
                    // button 1 start by reconnecting to port 1, and timerbol resumes the status
                    // probes.
                    btnone = true;
                    isScane = false;
                    promptall.setVisibility(View.GONE);
                    batterytwo.setVisibility(View.GONE);
                    batteryone.setVisibility(View.VISIBLE);
                    viewline1.setVisibility(View.VISIBLE);
                    viewline3.setVisibility(View.GONE);
                    viewline2.setVisibility(View.GONE);
                    batterytwo.setEnabled(false);
                    batteryone.setEnabled(true);
                    batteryone.setText("电池检测(1)");
                    batteryone.setBackgroundResource(R.drawable.btn_corner);
                    timerbol = true;
                    // The connection dialog takes priority over the charge dialog. Any choice
                    // other than 确定 resets times51 and empties values, and checkPercent then
                    // returns 0 until a button tap refills the table through initEmptySoc.
                    if(isZero){
                        DialogUtil.showAlertDialog(ServiceAllManagerActivity.this,"检查检测接口的连接","已检查正常连接","去检查","1.请检测电池组上的检测接口是否插好\n2.请检测检测仪设备上的排线是否插好\n\n请确认检测接口连接正常后,再次进行检测",new DialogUtil.MyOnClickListener() {
                            @Override
                            public void OnItemClickListener(String whichStr) {
                                if(!whichStr.equals("确定")){
                                    times51 = 0;
                                    values.clear();
                                }
                            }
                        });
                    }else{
                        if (islessthan) {
                            DialogUtil.showAlertDialog(ServiceAllManagerActivity.this,"电池组充电维护提示:","我已进行充电","去充电","请先将电池组充电10分钟,再重新进行检测",new DialogUtil.MyOnClickListener() {
                                @Override
                                public void OnItemClickListener(String whichStr) {
                                    if(!whichStr.equals("确定")){
                                        times51 = 0;
                                        values.clear();
                                    }
                                }
                            });
                            // setAbsState overrides the verdict shown earlier in this message with
                            // the fault verdict.
                            if(isabs){
                                setAbsState();
                            }

                        }else{
                            if(isabs){
                                setAbsState();
                            }
                        }
                    }
                    break;
                case 113:
                    // Asks for the new battery ID, whose reply replaces the stored battery number.
                    writeCommand(queryNewId);
                    break;
                case 114:
                    // Final verdict after the output voltage is read. The text changes only when
                    // both spreads fall in the same band and isabs is clear; otherwise the verdict
                    // from 112 stays. Example with isMonth false: 11 and 12 give needs-charge, 8
                    // and 9 give normal, 8 and 12 leave it unchanged.
                    if(!isMonth){
                        if(delta_soc < 13 && delta_soc > 10 && load_delta_soc < 13 && load_delta_soc > 10 && !isabs){
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                            if (isbutton != null && !isbutton.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
                                serviceNextTap.setVisibility(View.VISIBLE);
                                service_call1.setVisibility(View.GONE);
                            } else {
                                if (termService != null && !termService.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                    serviceNextTap.setEnabled(false);
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                    service_call1.setVisibility(View.GONE);
                                } else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                }
                            }
                        }else if (delta_soc <= 10 && load_delta_soc <= 10 && !isabs) {
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.GREEN);
                            serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                            if (isbutton != null && !isbutton.equals("")) {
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
                                    service_call1.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }else{
                        if(delta_soc < 18  && delta_soc > 10 && load_delta_soc < 18 && load_delta_soc > 10 && !isabs){
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                            if (isbutton != null && !isbutton.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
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
                        }else if (delta_soc <= 10 && load_delta_soc <= 10 && !isabs) {
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.GREEN);
                            serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                            if (isbutton != null && !isbutton.equals("")) {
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
                                    service_call1.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                    // Resumes probes and appends the output voltage, as text in volts and in the
                    // map multiplied by 1000, when the load was opened.
                    timerbol = true;
                    if(isOpenLoad){
                        loadBatteryStr += "<br>放电口电压:"+outVolStr+"V";
                        batteryLoadResult += "放电口电压:"+outVolStr+"V";
                        loadCheckResult.put("放电口电压", outVolStr*1000);
                    }
                    serviceConnectionReportContentTxt.setText(Html.fromHtml(batteryStr).toString());
                    serviceConnectionLoadReportContentTxt.setText(Html.fromHtml(loadBatteryStr).toString());
                    break;
                case 116:
                    // Continuations of the smart register chain; each writes the next query
                    // through writeCommand.
                    writeCommand(query0FSmart);
                    break;
                case 1110:
                    writeCommand(query10Smart);
                    break;
                case 1112:
                    writeCommand(query0CSmart);
                    break;
                case 1116:
                    // Writes the version query directly, over USB through getHexBytes, otherwise
                    // on the Bluetooth socket's output stream.
                    if (usbAvaliable) {
                        byte[] query7F = BatteryCheckUtils.getHexBytes(query7FSmart);
                        mPhysicaloid.write(query7F, query7F.length);
                        break;
                    }
                    try{
                        OutputStream outStream = socket.getOutputStream();
                        outStream.write(BatteryCheckUtils.getHexBytes(query7FSmart));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case 1117:
                    writeCommand(query17Smart);
                    break;
                case 1147:
                    writeCommand(query47Smart);
                    break;
                case 1148:
                    writeCommand(query48Smart);
                    break;
                case 1111:
                    //延迟查询检测结果
                    if(usbAvaliable){
                        Message msg_1124 = new Message();
                        msg_1124.what = 1124;
                        sendMessageDelayed(msg_1124, 100);
                    }else{
                        Message msg_11001 = new Message();
                        msg_11001.what = 11001;
                        sendMessageDelayed(msg_11001, 300);
                    }
                    break;
                case 11001:
                    //延迟查询检测结果
                    try{
                        // Converts the command with hexStr2Str and getBytes, as the 1000, 1124 and
                        // timer paths also do, and writes it on the socket's output stream.
                        String testing1;
                        if (smartFlag.equals("yes")) {
                            testing1 = BatteryCheckUtils.hexStr2Str(queryBatteryIdSmart);
                        } else {
                            testing1 = BatteryCheckUtils.hexStr2Str(queryBatteryId);
                        }
                        byte[] buffer1 = testing1.getBytes();
                        OutputStream outputStream1 = socket.getOutputStream();
                        outputStream1.write(buffer1, 0, buffer1.length);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                case 1124:
                    try{
                        String testing2;
                        if (smartFlag.equals("yes")) {
                            testing2 = BatteryCheckUtils.hexStr2Str(queryBatteryIdSmart);
                        } else {
                            testing2 = BatteryCheckUtils.hexStr2Str(queryBatteryId);
                        }
                        byte[] buf2 = testing2.getBytes();
                        mPhysicaloid.write(buf2, buf2.length);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    break;
                case 123:
                    // Second voltage command over USB, in the smart or plain form.
                    if (smartFlag.equals("yes")) {
                        BatteryCheckUtils.writePhysicaloid(fetchBatteryInfoSmart2, mPhysicaloid);
                    } else {
                        BatteryCheckUtils.writePhysicaloid(fetchBatteryInfo2, mPhysicaloid);
                    }
                    break;
                case 1000:
                    // Second voltage command over Bluetooth, sent 300 ms after the first voltage
                    // reply.
                    try{
                        String testing;
                        if (smartFlag.equals("yes")) {
                            testing = BatteryCheckUtils.hexStr2Str(fetchBatteryInfoSmart2);
                        } else {
                            testing = BatteryCheckUtils.hexStr2Str(fetchBatteryInfo2);
                        }
                        byte[] buffer = testing.getBytes();
                        OutputStream outputStream = socket.getOutputStream();
                        outputStream.write(buffer, 0, buffer.length);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // 9527 resets the SOC state, adds a voltage-dependent byte to the open-load
                // command, and sends it: "0f" for 60 V, "19" for 48 V, "1d" for 36 V, otherwise
                // "14".
                case 9527:
                    //初始化电量
                    initFullSoc();
                    //开启负载
                    String load;
                    // initFullSoc swaps values to the loaded table before the load opens, so
                    // loaded voltages are looked up in it; values2 keeps the unloaded table.
                    if(volt.contains("60")){
                        load = openLoad + "0f";
                    }else{
                        if(volt.contains("48")){
                            load = openLoad + "19";
                        }else if(volt.contains("36")){
                            load = openLoad + "1d";
                        }else{
                            load = openLoad + "14";
                        }
                    }
                    // Set before the write, so every reading that follows goes to the Load lists
                    // and fields.
                    isLoad = true;
                    writeCommand(load);
                    break;
                case 9528:
                    // First voltage command after the settling wait, now read into the loaded
                    // lists.
                    if ("yes".equals(smartFlag)) {
                        writeCommand(fetchBatteryInfoSmart);
                    } else {
                        writeCommand(fetchBatteryInfo);
                    }
                    break;
                case 9529:
                    // Output-voltage query; its reply computes outVolStr and posts 114.
                    writeCommand(queryOutVol);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Function code 2003. Together with isbutton it decides whether the next-step button or the
     * call panel is offered.
     */
    private String termService = null;

    /**
     * Completes pairing for the saved tester address only. On ACTION_FOUND it stops discovery,
     * then starts bonding, waits, or connects, depending on the bond state; a later change to
     * bonded connects. connect runs on a new thread because socket.connect blocks.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                System.out.println(device.getName());
                if (device.getAddress().equalsIgnoreCase(blueToothAddress)) {
                    bluetoothAdapter.cancelDiscovery();
                    System.out.println("blue tooth address is " + device.getAddress());
                    int connectState = device.getBondState();
                    System.out.println("status is " + connectState);
                    switch (connectState) {
                        case BluetoothDevice.BOND_NONE:
                            //未配对，通过反射发起配对
                            try {
                                // createBond is looked up by reflection and invoked on the found
                                // device; an exception is only printed.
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
        // Linear search for the first table entry at or above the input; the result is that
        // entry's position, and the search never interpolates. Example: values 3000, 3100, 3200
        // and input 3150 give 2. An input above every entry gives the last position, and an empty
        // table gives 0.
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
     * Same lookup as checkPercent, but over values2, the no-load table that initFullSoc leaves.
     */
    private int checkPercentTwo(int i) {
        // Same edge cases as checkPercent: an empty values2 gives 0, and an input above every
        // entry gives the last position.
        int perecent = 0;
        for (int j = 0; j < values2.size(); j++) {
            if (i <= values2.get(j)) {
                perecent = j;
                break;
            } else {
                perecent = j;
            }
        }
        return perecent;
    }

    /**
     * Reports page resume and pause to the Umeng analytics agent.
     */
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

    /**
     * Requires extras; the volt and elec values drive cell selection, load byte, settling wait and
     * table choice. Messages posted by the read listener or the poll run on the main thread only
     * after onCreate returns, so every view is bound by then.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_all_manager);
        checkCount = 0;
        isLoad = false;
        isLoadFinish = false;
        Bundle bundle = getIntent().getExtras();
        volt = bundle.getString("volt");
        elec = bundle.getString("elec");
        barCodeStr = bundle.getString("barCode");
        aftersalestest = (TextView) findViewById(R.id.aftersalestestall);
        // Example: elec "12Ah" becomes "12" so the table selection can match it. The title shows
        // volt in brackets only when both values are present.
        if (ConstantUtil.isNotEmpty(volt) && ConstantUtil.isNotEmpty(elec)) {

            if (elec.contains("Ah")) {
                elec = elec.replace("Ah", "");
            }
            aftersalestest.setText("售后检测" + "(" + volt + "V)");
        } else {
            aftersalestest.setText("售后检测");
        }

        // The receiver only acts on found devices and bond-state changes; the scan-mode and
        // adapter-state actions fall through without effect.
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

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
        // Function codes 2003, 2008 and 2009 from the application decide the next-step button, the
        // report panel and the verdict buttons.
        termService = (String) application.getFunctionCode().get("2003");

        resultCode = (String) application.getFunctionCode().get("2008");
        isbutton = (String) application.getFunctionCode().get("2009");

        blueToothListManager = new BlueToothListManager(this);
        blueToothBean = blueToothListManager.queryBlueTooth();
        // Address used by checkBlueTooth and by the receiver to recognise the tester.
        blueToothAddress = blueToothBean.getBlueToothAddress();

        usbLineImg = (ImageView) findViewById(R.id.usb_line_imgall);
        bluetoothLineImg = (ImageView) findViewById(R.id.bluetooth_line_imgall);
        // Loads the unloaded SOC table before any reading can arrive.
        initEmptySoc();
        mPhysicaloid = new Physicaloid(this);
        mPhysicaloid.setStopBits(1);
        mPhysicaloid.open();


        // Reads exactly size bytes and hands them to the handler as hex text, the same route the
        // Bluetooth reader uses.
        mPhysicaloid.addReadListener(new ReadLisener() {

            @Override
            public void onRead(int size) {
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
        // Starts the 2 s link poll; close removes it again.
        mHandler.post(runnable);
        // Initial next-step button: shown when function code 2009 or 2003 is present, otherwise
        // hidden and disabled.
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
        // Fetches device details for the barcode; message 18 sets isMonth from them.
        request();
        // Client for App Indexing, connected in onStart and disconnected in onStop.
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    /**
     * 请求接口信息
     */
    private void request() {
        // Only with network. The DeviceInfoManager call runs on a worker thread and is given
        // mHandler to report back on; case 18 expects a DeviceBean in the message.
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

    /**
     * Polled every 2000 ms from the main thread via mHandler. While USB is open it takes priority
     * and any Bluetooth socket is closed. Otherwise it tries Bluetooth and reopens the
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
                    // USB wins: the Bluetooth socket is closed and the probe timer cancelled,
                    // since message 11 now sends the probe over USB.
                    if (socket != null) {
                        socket.close();
                    }
                } catch (Exception io) {
                    io.printStackTrace();
                }
                //关闭计时器
                timer.cancel();
            } else {//USB打开失败
                // Without a saved address, message 12 is posted on every tick that USB is closed.
                if ((blueToothAddress == null) || (blueToothAddress.equals(""))) {
                    //没有蓝牙地址配对关闭
                    mHandler.sendEmptyMessage(12);
                } else {
                    checkBlueTooth();
                }
                // Reopens the same instance, which carries the read listener set in onCreate.
                try {
                    // Reopens the same instance, so the read listener set in onCreate keeps
                    // working.
                    if (mPhysicaloid != null) {
                        mPhysicaloid.close();
                    }
                    mPhysicaloid.setStopBits(1);
                    mPhysicaloid.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // usbAvaliable stays true until the Bluetooth timer finds a connected socket, so
                // 12 repeats on each tick after USB was lost until Bluetooth takes over.
                if (usbAvaliable) {
                    mHandler.sendEmptyMessage(12);
                }
            }

            // Reposts itself, so the poll continues until close removes it.
            mHandler.postDelayed(this, 2000);
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_btnall:

                // Each teardown step has its own try block, so a failure in one, such as a reader
                // thread that was never started, does not skip the others.
                try {
                    close();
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
                finish();
                setGo("out");
                break;
            case R.id.service_battery_btnall:
                // Starts a full run from port 1: resets the SOC table and counters, clears every
                // reading list and report, then sends the first voltage command; the handler chain
                // does the rest.
                times51 = 0;
                initEmptySoc();
                batteryBadCode = "";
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
                // Set when port-1 data looked empty; reconnects before resending.
                if (serialport) {
                    checkBlueTooth();
                }
                // Sends the first voltage command over the link currently chosen.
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

            case R.id.promptall://重新连接第二接口
                // Greys the prompt and reconnects; the next status reply offers button 2 when port
                // 1 has been read.
                promptall.setEnabled(false);
                promptall.setText("正在连接第二接口...");
                promptall.setBackgroundResource(R.drawable.btn_corner_grey);
                checkBlueTooth();
                isScane = false;
                break;
            case R.id.service_battery_btnallt:
                // Reads port 2 only. batteryInfo from port 1 is kept at 13 values, so the first
                // voltage reply sends the new values to batteryInfo2.
                times51 = 0;
                initEmptySoc();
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
                // Hands the report texts, the bad-code, the barcode, the output voltage and both
                // result maps, as text and as Gson JSON, to the next screen.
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
                bundle.putString("loadresult", serviceConnectionLoadReportContentTxt.getText().toString());
                bundle.putString("emCheckJson", new Gson().toJson(checkResult));
                bundle.putString("fullCheckJson", new Gson().toJson(loadCheckResult));
                goToActivity(ServiceAllManagerActivity.this,
                        TermOfServiceStatusActivity.class, false, "in", bundle);
                break;
            case R.id.callphoneidall://打电话
                // Starts a direct call to the configured number.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
                break;
            default:
                break;
        }
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the reader loop, the poll, the USB link and the timer, closes the socket, and
		// unregisters the receiver; each group has its own try block.
		threadstatus = false;
		try {
			close();
			timer.cancel();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			if (socket!=null){
				socket.close();
				socket=null;
			}
			if (inputStream!=null){
				inputStream.close();
			}
		}catch (Exception e){
			e.printStackTrace();
		}

		try {
			unregisterReceiver(receiver);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	private void close() {
		// Removes the pending poll so it cannot reopen the USB link, then closes the USB link.
		mHandler.removeCallbacks(runnable);
		try {
			mPhysicaloid.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/** Sends the command over USB when the cable is in, else over the Bluetooth socket. */
	private void writeCommand(String code) {
		// Picks the link from usbAvaliable, so the same chain works over USB or Bluetooth.
		if (usbAvaliable) {
			BatteryCheckUtils.writePhysicaloid(code, mPhysicaloid);
		} else {
			BatteryCheckUtils.writeBuffer(code, socket);
		}
	}

	/**
	 * Acts only while no socket exists. It connects to the saved address if that device is already
	 * bonded, otherwise it starts discovery, and the receiver continues on ACTION_FOUND.
	 */
	private void checkBlueTooth(){
		if (socket == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter==null){
				toastShort("\u60a8\u5f53\u524d\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259\u529f\u80fd");
				return ;
			}else if(!bluetoothAdapter.isEnabled()){
				// Turns Bluetooth on when it is off; the bonded-device query follows immediately.
				bluetoothAdapter.enable();
			}
			Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
			System.out.println("blue list is " + bluetoothDevices.size());
			Iterator<BluetoothDevice> iterator = bluetoothDevices.iterator();
			boolean hasBlueTooth = false ;
			while (iterator.hasNext()) {
				final BluetoothDevice bluetoothDevice = iterator.next();
				// The address comparison is case-sensitive here, while the receiver ignores case.
				if(bluetoothDevice.getAddress().equals(blueToothAddress)){
					System.out.println("-----------------111-----------------");
					hasBlueTooth = true ;
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							try {
								connect(bluetoothDevice);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}).start();
					break;
				}
			}
			System.out.println("-----------------222-----------------");
			if(!hasBlueTooth){
				System.out.println("-----------------333-----------------");
				bluetoothAdapter.startDiscovery();
			}
		}else {
			return ;
		}
	}
	/**
	 * Builds the App Indexing view action reported in onStart and onStop.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("ServiceAllManager Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}
	/**
	 * Every caller runs this on a worker thread because socket.connect blocks. It tries an RFCOMM
	 * socket for the fixed service UUID, insecure from API level 10, then a reflection fallback on
	 * channel 1; a failure of both leaves socket null. The finally block always posts 222 and
	 * schedules the probe.
	 */
	@SuppressLint("NewApi")
	private void connect(BluetoothDevice device) throws IOException {
		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 


		// Build.VERSION.SDK is the API level as text and is parsed before comparing.
		if (Integer.parseInt(Build.VERSION.SDK) >= 10) {
			socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
		} else {
			socket = device.createRfcommSocketToServiceRecord(uuid);
		}

		try {
			socket.connect();
			DialogUtil.dismissProgressDialog();
			Log.e("","Connected");
		}
		catch(IOException e) {
			Log.e("", e.getMessage());
			try {
				Log.e("","trying fallback...");

				socket=null;

				// 反射调用隐藏的 createRfcommSocket 方法作为备用连接方式
				socket = (BluetoothSocket) device.getClass().getMethod("createRfcommSocket", new Class[] {int.class}).invoke(device,1);
				socket.connect();

				Log.e("","Connected");

			}
			catch (Exception e2) {
				socket=null;
				Log.e("", "Couldn't establish Bluetooth connection!");
			}
		}finally {
			// Starts the reader only on a connected socket; the input stream is taken whenever a
			// socket object exists.
			if (socket !=null){
				inputStream = socket.getInputStream();
			}
			if (socket !=null&& socket.isConnected()) {
				threadstatus = true ;
				manageThread = new ConnectedThread();
				manageThread.Start();
			}
			mHandler.sendEmptyMessage(222);
			// Runs on the Timer thread every 1000 ms after 500 ms. While connected it clears
			// usbAvaliable and, if timerbol is set, writes the status probe: the smart form when
			// smartFlag is yes, or when it is empty and checkCount is 80 or less. A lost socket or
			// a write error cancels the timer, nulls the socket and posts 12.
			task = new TimerTask() {
				@Override
				public void run() {
					try {
						    if(socket != null && socket.isConnected()) {
							usbAvaliable = false;
							threadstatus = true;
							if (timerbol == true) {
								String testing;
								if(ConstantUtil.isEmpty(smartFlag)) {
									if (checkCount > 80) {
										testing = BatteryCheckUtils.hexStr2Str(checkBatteryStatusStr);
									}else {
										testing  = BatteryCheckUtils.hexStr2Str(checkBatteryStatusStrSmart);

									}
								}else {
									if (smartFlag.equals("yes")){
										testing = BatteryCheckUtils.hexStr2Str(checkBatteryStatusStrSmart);
									}else {
										testing = BatteryCheckUtils.hexStr2Str(checkBatteryStatusStr);
									}
								}
									byte b[] = testing.getBytes();
									OutputStream outputStream = socket.getOutputStream();
									outputStream.write(b, 0, b.length);
							}
						}else{
							threadstatus = false ;
							timer.cancel();
							socket.close();
							socket = null ;
							mHandler.sendEmptyMessage(12);
						}
					} catch (Exception e) {
						e.printStackTrace();
						timer.cancel();
						threadstatus = false ;
						try {
							socket.close();
							socket = null ;
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						mHandler.sendEmptyMessage(12);
					}
				}
			};
			// A cancelled java.util.Timer throws IllegalStateException on schedule, and the USB
			// poll and failure paths cancel it, so the catch schedules on a new Timer.
			try {
				timer.schedule(task, 500, 1000);
			}catch(Exception e){
				e.printStackTrace();
				timer = new Timer();
				timer.schedule(task, 500, 1000);
			}

		}
	}

	/**
	 * Start(), with a capital S, launches the inner thread running ServerThread; the reading
	 * happens on that thread.
	 */
	@SuppressLint("NewApi")
	class ConnectedThread extends Thread {
	    private long wait = 100 ;
		private Thread thread ;

	    public ConnectedThread() {
	        thread = new Thread(new ServerThread());
	    }

	    public void Start() {
	        thread.start();
	    }
	    private class ServerThread implements Runnable {

	        /**
	         * While threadstatus holds and the socket is connected, it reads whatever is buffered,
	         * posts it as hex text with what 111 and sleeps 100 ms. An exception nulls the socket
	         * and ends the loop, and the timer's next tick then posts 12.
	         */
	        public void run() {
	            try {

	    	        while(threadstatus) {
						if (socket != null && socket.isConnected()) {
							if (inputStream != null) {
								// Reads only what is already buffered, so a chunk may hold part of
								// a frame; message 111 joins the pieces.
								byte[] buffer = new byte[inputStream.available()];
								inputStream.read(buffer);
								String result = BatteryCheckUtils.toHexStr(buffer, buffer.length);
								Message msg = new Message();
								msg.what = 111;
								msg.obj = result;
								mHandler.sendMessage(msg);
								Thread.sleep(wait);
							}
						}
	    	        }
	        		}
					catch (Exception e1) {
						e1.printStackTrace();
	        			socket=null;
	        		}
	        }


	    }
	}
	private void ShowOrHide(){
		// Port 1 read (13 values) offers button 2; otherwise button 1 is offered and btnone is
		// cleared, so the next tap runs a normal test.
		if(batteryInfo.size()==13){
			promptall.setVisibility(View.GONE);
			batteryone.setVisibility(View.GONE);
			batterytwo.setVisibility(View.VISIBLE);
			batteryone.setEnabled(false);
			batterytwo.setEnabled(true);
			batterytwo.setBackgroundResource(R.drawable.btn_corner);
			batterytwo.setText("电池检测(2)");
			viewline1.setVisibility(View.GONE);
			viewline3.setVisibility(View.VISIBLE);
			viewline2.setVisibility(View.GONE);
		}else{
			promptall.setVisibility(View.GONE);
			batterytwo.setVisibility(View.GONE);
			batterytwo.setEnabled(false);
			batteryone.setEnabled(true );
			batteryone.setBackgroundResource(R.drawable.btn_corner);
			batteryone.setText("电池检测(1)");
			viewline1.setVisibility(View.VISIBLE);
			viewline3.setVisibility(View.GONE);
			viewline2.setVisibility(View.GONE);
			btnone = false ;
		}
	}
	public void setAbsState(){
		// Fault verdict for a large gap between unloaded and loaded positions. It also sets
		// isEmptyError, and the button choice follows isbutton first, then termService, then the
		// call panel.
		batteryBadCode = "000";
		isEmptyError=true;
		serviceConnectionResultFlag.setText("存在故障");
		serviceConnectionResultFlag.setTextColor(Color.RED);
		serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
		if (isbutton!=null&&!TextUtils.isEmpty(isbutton)){
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
			serviceNextTap.setEnabled(true);
			serviceNextTap.setVisibility(View.VISIBLE);
			service_call1.setVisibility(View.GONE);
		}
		else if (termService!=null&&!termService.equals("")) {
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
			serviceNextTap.setEnabled(true);
			serviceNextTap.setVisibility(View.VISIBLE);
			service_call1.setVisibility(View.GONE);
		}else{
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
			serviceNextTap.setEnabled(true);
			serviceNextTap.setText("下一步");
			serviceNextTap.setVisibility(View.GONE);
			service_call1.setVisibility(View.VISIBLE);
		}
	}
	private void initFullSoc(){//满电设置，按电池规格选择初始值
		// Table selection works by substring, in order 10/11/12, then 13, then 15. Example: "110"
		// contains "10", so it gets the 12 table, while "13" gets the 13 table; an empty elec gets
		// the default table.
		values.clear();
		if(ConstantUtil.isNotEmpty(elec)){
			if(elec.contains("10")||elec.contains("11")||elec.contains("12")){
				Log.i("TAG", "bbbbbbbbbbbb");
				BatteryCheckUtils.initialValues12Full(values);
			}else if(elec.contains("13")){
				Log.i("TAG", "cccccccccccc");
				BatteryCheckUtils.initialValues13Full(values);
			} else if(elec.contains("15")){
				Log.i("TAG", "dddddddddd");
				BatteryCheckUtils.initialValues15Full(values);
			}else{
				Log.i("TAG", "eeeeeeeeeee");
				BatteryCheckUtils.initialValues(values);
			}
		}else{
			BatteryCheckUtils.initialValues(values);
			Log.i("TAG", "ffffffffff");}

	}

	/**
	 * values2 ends up as a copy of values, so it keeps the no-load table when initFullSoc refills
	 * values.
	 */
	private void initEmptySoc(){//缺电设置，按电池规格选择初始值
		// Clears both lists first, so a run always starts on the unloaded table even after an
		// earlier run switched values to the loaded one. The selection matches initFullSoc.
		values2.clear();
		values.clear();
		if(ConstantUtil.isNotEmpty(elec)){
			if(elec.contains("10")||elec.contains("11")||elec.contains("12")){
				BatteryCheckUtils.initialValues12Empty(values);
			}else if(elec.contains("13")){
				BatteryCheckUtils.initialValues13Empty(values);
			} else if(elec.contains("15")){
				BatteryCheckUtils.initialValues15Empty(values);
			}else{
				BatteryCheckUtils.initialValues(values);
			}
		}else{BatteryCheckUtils.initialValues(values);}
		values2= new LinkedList<>(values);
	}
}
