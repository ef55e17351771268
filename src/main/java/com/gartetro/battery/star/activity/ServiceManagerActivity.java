/*
 * Runs an after-sales battery check that drives a tester over a USB serial link or a Bluetooth
 * RFCOMM socket, writing hex command frames and parsing hex replies. Replies from the USB read
 * listener and from the socket reader thread both reach mHandler on the main thread as message
 * 111, which buffers fragments until a frame ends in 0d 0a and then dispatches each frame by its
 * command byte. Each parsed reply posts the next message, so one button press walks a chain: cell
 * voltages, smart-pack extras, the same readings under load, then the output-port voltage. Message
 * 112 judges the readings and fills two lists, and the next-step button passes the results on.
 */
package com.gartetro.battery.star.activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BatteryInfoLeftAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.BlueToothBean;
import com.gartetro.battery.star.bean.InfoBean;
import com.gartetro.battery.star.db.BlueToothListManager;
import com.physicaloid.lib.Physicaloid;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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
import android.os.Bundle;
import android.support.v7.widget.OrientationHelper;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.widget.FullyLinearLayoutManager;
import com.physicaloid.lib.usb.driver.uart.ReadLisener;
import com.umeng.analytics.MobclickAgent;
import java.io.IOException;
import java.lang.reflect.Method;
import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Build;
import com.physicaloid.misc.Misc;
import com.google.gson.Gson;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

/**
 * All check state lives in fields shared by the handler, the 500 ms link poll, the Bluetooth
 * connect and reader threads, the timer task and the click handler. The flags isLoad, isOpenLoad,
 * isLoadFinish, isOld, isScane and smartFlag decide which branch each reply takes, so a new check
 * has to reset them together, as the battery button does. Everything that touches views runs on
 * the handler's thread; background threads only post messages or write to the socket.
 */
public class ServiceManagerActivity extends BaseActivity{

	/**
	 * btnTime is not bound in onCreate. It is set to the confirm button of the load-failure dialog
	 * each time that dialog is built, and mRunnable counts down on it, so it must not be used
	 * before the first dialog is shown.
	 */
	private Button backBtn,serviceBatteryBtn,serviceNextTap,btnTime;
	private TextView serviceResultContent,serviceConnectionReportContentTxt,serviceConnectionLoadReportContentTxt;
	/**
	 * The connection picture is built from these images: the USB or Bluetooth line shows which
	 * link is in use, and the two connection lines and the battery and box images switch between
	 * their connected and disconnected forms in the status cases of the handler.
	 */
	private ImageView callphone,boxImg,firstConnectionLineImg,secondConnectionLineImg,usbLineImg,batteryImg, bluetoothLineImg;
	private LinearLayout service_connection_report_content;
	private TextView aftersalestest;
	private RelativeLayout service_call1;
	private RelativeLayout scannerResultLayout;
	private RelativeLayout serviceConnectionReport;
	private BlueToothListManager blueToothListManager;
	private BlueToothBean blueToothBean;
	/**
	 * True from the battery button press until the result step (112), a load failure, or message
	 * 200 clears it. While it is true, the status-reply branches of the parser update the
	 * connection picture but leave the battery button alone, so a running check keeps its disabled
	 * button and progress text.
	 */
	private boolean isScane = false;
	private BatteryInfoLeftAdapter batteryInfoLeftAdapter;
	private BatteryInfoLeftAdapter batteryInforightAdapter;
	private RecyclerView recyclerViewleft,recyclerViewright;
	/**
	 * Rows for the two result lists: infoBeans holds the no-load cell voltages and summary lines,
	 * listright the under-load ones. Message 112 replaces both with new lists on each run, and
	 * they stay null until the first result, which is why the reset paths check them for null
	 * before clearing.
	 */
	private ArrayList<InfoBean> infoBeans,listright;
	/**
	 * batteryResult and batteryLoadResult are newline-separated texts handed to the next screen;
	 * batteryStr and loadBatteryStr are the matching <br>-separated texts, built alongside and
	 * written to the log. resultCode and isbutton are function codes read from the application in
	 * onCreate; a non-empty value changes which report and next-step views the verdicts show.
	 */
	private String  batteryResult,checkStatusStr,resultCode, batteryStr,isbutton,batteryLoadResult,loadBatteryStr;
    private TextView serviceConnectionStatus;
	/**
	 * Capacity and pack voltage from the intent extras, kept as text. Branches test them with
	 * contains, so selection is by substring: volt is tested for "60" before "48" and "36", and
	 * elec for "10", "11" and "12" before "13" and "15".
	 */
	private String elec;
	private String volt;
	/**
	 * Address of the tester taken from the locally stored Bluetooth entry. An empty or null value
	 * means no tester is known, and the poll then shows the disconnected picture (message 12)
	 * instead of trying to connect; the discovery and bond receivers compare device addresses with
	 * it ignoring case.
	 */
	private String blueToothAddress = "";
	/**
	 * Created once on the first load failure and reused for every later prompt; its window content
	 * is replaced each time it is shown.
	 */
	private AlertDialog algDialog;

	/**
	 * Provides the function codes read in onCreate and receives the battery number decoded from id
	 * replies (3a 01 43 and the old-pack id built from 3a 01 31).
	 */
	private StarApplication application;

    private TextView serviceConnectionResultFlag;
    /**
     * Set by message 18 from the device record: true when fewer than 15 months separate the
     * production time from today. When true, the result checks use 18 instead of 13 as the
     * delta-SOC fault limit. It stays false if the device query never answers or no network is
     * available.
     */
    private boolean isMonth = false;
	/**
	 * Set to true by the poll once the USB link reports open, and nothing in this class sets it
	 * back to false. From then on every command goes over USB, the Bluetooth socket is closed on
	 * each poll and the Bluetooth timer is cancelled.
	 */
	private boolean usbAvaliable = false;
	/**
	 * The Bluetooth link. It is assigned on the connect threads, set to null by the timer task and
	 * the reader thread on failure, and read on the main thread when commands are written. A null
	 * value is what lets checkBlueTooth start a new connection attempt.
	 */
	BluetoothSocket socket = null;
	/**
	 * Input stream of the current socket, assigned in connect once a socket exists and polled by
	 * the reader thread.
	 */
	InputStream inputStream;
	/**
	 * Reader for the socket; a new one is created and started on every connect that ends with a
	 * connected socket.
	 */
	private ConnectedThread manageThread;
	/**
	 * Stays null until checkBlueTooth first asks for the default adapter; message 12 starts
	 * checkBlueTooth only while it is still null. The discovery receiver calls cancelDiscovery on
	 * it.
	 */
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * USB serial link to the tester. It is opened in onCreate, reopened on every poll until
	 * isOpened reports true, and closed by close().
	 */
	private Physicaloid mPhysicaloid;
	/**
	 * Bar code from the intent; sent with the device query in request() and handed on in the
	 * next-step bundle.
	 */
	private String barCodeStr;
	/**
	 * Result code for the next screen: empty after the battery button resets it, "000" when a
	 * battery fault is found, and "007" when the load could not be applied or the tester reported
	 * over-temperature.
	 */
	private String batteryBadCode = "";
	/**
	 * Status values by position; message 112 reads positions 3, 5 and 8 when the list is not empty
	 * and treats any non-zero value as a battery fault. getBatteryStatusResultByPosition gives the
	 * label for each position. The battery button and the dialog resets clear it.
	 */
	private List<Integer> batteryStatusResult = new ArrayList<>();
	/**
	 * Set by a connected status reply in the parser and read then cleared by message 333, so on
	 * the USB path the picture shows the battery as connected only if a status reply arrived since
	 * the previous poll.
	 */
	private boolean batteryConnectionStatus = false;
	private boolean checkBatteryStatus = true;
	/**
	 * Set when a load reply reports over-temperature; message 112 then shows the over-temperature
	 * result instead of the load-port failure when the load never opened.
	 */
	private boolean isHighStemp;
	/**
	 * False during the no-load pass and true during the pass under load. The reply parsers use it
	 * to choose the list (batteryInfo or loadBatteryInfo) and the field (plain or *Load) that
	 * receives each decoded value, and the version and id replies use it to decide between
	 * starting the load pass and finishing.
	 */
	private boolean isLoad;
	/**
	 * True once the load opened and its settle delay ran. Message 112 judges the loaded readings,
	 * and message 114 appends the output voltage, only when it is set; failure paths clear it.
	 */
	private boolean isOpenLoad;
	/**
	 * Counts reply fragments that arrived without a frame end, including empty reads from the
	 * socket. It is reset only in onCreate. While smartFlag is still empty, the timer task sends
	 * the smart status query as long as this count is 100 or less and the plain one after that.
	 */
	int checkCount;
	/**
	 * Set when a plain pack's under-load cell reply (25) is parsed. Message 112 reads it in the
	 * status block to choose between starting the load pass (false) and re-enabling the poll
	 * (true).
	 */
	private boolean isLoadFinish;
	/**
	 * True when the plain id reply carries a real id instead of ff ff ff. Such packs skip the load
	 * pass, get an id string built from the reply, and their no-load cell list keeps reply order.
	 * Smart id replies set it to false.
	 */
	private boolean isOld;
	/**
	 * Records a no-load fault found by message 112 or by setAbsState, so that the loaded-pass
	 * checks report a fault even when the loaded values alone pass.
	 */
	private boolean isEmptyError;
	/**
	 * Set by message 112 when any cell's table index under load differs from its no-load index by
	 * 45 or more. That calls setAbsState and keeps message 114 from writing a normal or charge
	 * verdict.
	 */
	private boolean isabs;
	/**
	 * Buffer of reply text for message 111. Fragments are appended until a frame end arrives; it
	 * is emptied after the complete frames are handled or when any parse step throws.
	 */
	private String result = "";
	/**
	 * Voltage threshold table read by checkPercent. initEmptySoc fills it with the no-load table
	 * chosen by elec; initFullSoc refills it with the full-charge table each time the load command
	 * is sent.
	 */
	private LinkedList<Integer> values = new LinkedList<>();
	/**
	 * Copy of the no-load table, read by checkPercentTwo, so the loaded-versus-no-load comparison
	 * in message 112 can use both tables at once.
	 */
	private LinkedList<Integer> newvalues = new LinkedList<>();
	/**
	 * Cell voltages in millivolts from the no-load pass and from the pass under load. Message 112
	 * shows and stores any reading above 4300 as 0, and the table lookups use the raw values.
	 */
	private List<Integer> batteryInfo = new ArrayList<>();
	private List<Integer> loadBatteryInfo = new ArrayList<>();
	/**
	 * These hold millivolt readings: the highest and lowest no-load cell and their difference.
	 * delta_soc is computed from them as the gap between their checkPercent indexes.
	 */
	private int maxPercentVal,minPercentVal,valDiff;
	/**
	 * Same as the no-load extremes, for the cells read under load.
	 */
	private int loadMaxVal,loadMinVal,loadValDiff;
	// Command frames (hex) sent to the battery
	private String fetchBatteryInfo2 = "3a 01 25 01 0b 32 00 0d 0a";
	/**
	 * Plain and smart frames come in pairs. The fetchBatteryInfo replies are parsed under command
	 * 24 and the fetchBatteryInfo*2 replies under 25; the checkBatteryStatus frames are parsed
	 * under 23 and the queryBatteryId frames under 31. Frames are written as hex text through
	 * BatteryCheckUtils, the smart variants once smartFlag is "yes".
	 */
	private String fetchBatteryInfoSmart2 = "3A 02 00 00 00 3a 16 25 01 0b 47 00 0d 0a";
	private String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";
	private String fetchBatteryInfoSmart = "3A 02 00 00 00 3a 16 24 01 0b 46 00 0d 0a";
	private String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";
	private String checkBatteryStatusStrSmart = "3A 02 00 00 00 3A 16 23 00 39 00 0D 0A";
	private String queryBatteryId = "3A 01 31 01 0B 3E 00 0D 0A";
	private String queryBatteryIdSmart = "3A 02 00 00 00 3A 16 31 01 0B 53 00 0D 0A";
	/**
	 * The smart queries run one after another, each sent by a handler message posted when the
	 * previous reply is parsed: 08, 09, 0F, 10, 17, 47, 48, 0C and finally 7F.
	 */
	private String query08Smart = "3A 02 00 00 00 3A 16 08 01 00 1F 00 0D 0A";
	/**
	 * openLoad and queryOutVol have no frame end. Message 9527 appends one byte to openLoad;
	 * message 9529 writes queryOutVol as it stands.
	 */
	private String openLoad = "3A 01 51";
	private String queryOutVol = "3A 01 50";
	/**
	 * Sent by message 113 on the failure paths of the loaded pass; its reply (3a 01 43) stores the
	 * battery number in the application.
	 */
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
	/**
	 * Runs the Bluetooth status poll scheduled in connect. It is cancelled when USB opens, when
	 * the link drops or on exit; a cancelled Timer cannot schedule again, so connect creates a new
	 * one when scheduling fails.
	 */
	Timer timer = new Timer();
	/**
	 * The poll task of the most recent connect; each connect replaces it with a new one.
	 */
	TimerTask task = null;


	/**
	 * Seconds left before the load-failure dialog's confirm button becomes usable; mRunnable
	 * decrements it.
	 */
	private int recLen = 10;
	/**
	 * Ticks once a second after being posted with a 1 s delay. It decrements recLen, shows it on
	 * btnTime with the button disabled and greyed, and re-posts itself while recLen stays above 0.
	 * Starting from 10, the ticks show 9s, 8s and so on; the tick that reaches 0 restores the
	 * confirm text and enables the button, ten seconds after the dialog appeared.
	 */
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			recLen--;
			btnTime.setText(recLen + "s");
			btnTime.setEnabled(false);
			btnTime.setBackgroundResource(R.drawable.btn_corner_grey);
			if (recLen > 0) {
				mHandler.postDelayed(this, 1000);
			}else{
				btnTime.setText("确认正常");
				btnTime.setBackgroundResource(R.drawable.btn_corner);
				btnTime.setEnabled(true);
			}
		}
	};
	/**
	 * Keeps the socket reader loop running. connect and the timer task set it true while the
	 * socket is connected; onDestroy and the failure paths set it false, which ends the loop at
	 * its next check.
	 */
	private boolean threadstatus = true;
	/**
	 * Number dialled by the call icon in onClick.
	 */
	private String phone = "400-5550100";
	/**
	 * Gate for the timer task: while false, the Bluetooth poll sends no status queries. The
	 * battery button and the next-step button set it false, and it is set true when a result is
	 * final or a check is abandoned.
	 */
	private boolean timerbol = true;
	/**
	 * Named readings for the next screen, no-load and under load: cell voltages in mV (0 when
	 * above 4300) and, for smart packs, the extra fields. onClick passes them both as toString
	 * text and as Gson JSON.
	 */
	private Map<String, Double> checkResult = new HashMap<>();
	private Map<String, Double> loadCheckResult = new HashMap<>();
	/**
	 * Counts load-open failures in the current check. When it is 0, a failure shows the retry
	 * dialog whose confirm increments it and resends the load command; a failure at 1 or more ends
	 * the check with code 007. The battery button resets it.
	 */
	private int times51 = 0;
	/**
	 * Sums of cell voltages in volts for the no-load and loaded lists. The battery button and the
	 * dialog retry paths reset them to 0.
	 */
	private double totalVol = 0.0;
	private double totalLoadVol = 0.0;

	/**
	 * Values decoded from the smart queries, each with a *Load twin filled during the pass under
	 * load; versionStr and outVolStr have none. Capacities and voltage are stored as raw/1000,
	 * temperature as (raw - 2731) / 10, and SOCStr and SOCStrLoad copy the delta_soc gaps.
	 */
	private double SOHStr, fullCap, volStr, loopTimes, maxSpace, leftCap, futureSpace, stepStr, versionStr, outVolStr, SOCStr, fullCapLoad, leftCapLoad, futureSpaceLoad,SOCStrLoad,SOHStrLoad,maxSpaceLoad,loopTimesLoad,volLoadStr,stepLoadStr;
	/**
	 * Gap between the checkPercent indexes of the highest and lowest cell, no-load and under load.
	 * The verdicts compare it with 10, 13 and 18.
	 */
	private int delta_soc,delta_soc_load;
	/**
	 * Empty until the first frame is parsed, then "yes" after any frame starting with 02, or "no"
	 * after a frame starting with 3a unless it is already "yes". It selects the smart or plain
	 * command frames in every send path.
	 */
	private String smartFlag = "";
    /**
     * The check runs as a chain of messages on this handler's thread. Background threads (USB
     * listener, socket reader, device query) post messages here, and each case either writes one
     * command or updates the screen and posts the next step. Most follow-ups are posted 300 ms
     * after the reply that triggers them, so each command is written 300 ms after the previous
     * reply is handled.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Bluetooth follow-up to a 24 reply: asks for the 25 part of the cell data with
                // the smart or plain frame. USB uses message 123 for the same step.
                case 1000:
                    if (smartFlag.equals("yes")) {
                        BatteryCheckUtils.writeBuffer(fetchBatteryInfoSmart2, socket);
                    } else {
                        BatteryCheckUtils.writeBuffer(fetchBatteryInfo2, socket);
                    }
                    break;
                // Id step, reached after a plain 25 reply, a 28 reply, or the smart version reply
                // during the load pass. Over USB it posts 1124 after 100 ms, which writes the
                // plain id frame; over Bluetooth it posts 11001 after 300 ms, which writes the
                // smart or plain frame.
                case 1111:
                    if (usbAvaliable) {
                        Message msg4 = new Message();
                        msg4.what = 1124;
                        mHandler.sendMessageDelayed(msg4, 100);
                    } else {
                        Message msg4 = new Message();
                        msg4.what = 11001;
                        mHandler.sendMessageDelayed(msg4, 300);
                    }
                    break;
                // The load command is openLoad plus one byte chosen by pack voltage.
                case 9527:
                    // append the load command byte for the pack voltage
                    String load;
                    // "60" is tested first, so a volt value containing both "60" and "48" takes
                    // the "60" byte; a value matching none of the three gets the last byte.
                    if (volt.contains("60")) {
                        load = openLoad + "15";
                    } else if (volt.contains("48")) {
                        load = openLoad + "19";
                    } else if (volt.contains("36")) {
                        load = openLoad + "1d";
                    } else {
                        load = openLoad + "14";
                    }
                    // initFullSoc runs right after the write, so from here on checkPercent looks
                    // up the full-charge table while checkPercentTwo still reads the no-load copy.
                    // A retry from the failure dialog comes back here and refills the table again.
                    writeCommand(load);
                    initFullSoc();
                    break;
                // Posted when the settle wait after a successful load open has run: asks for cell
                // data again, and because isLoad is now true the 24 and 25 replies fill
                // loadBatteryInfo.
                case 9528:
                    if ("yes".equals(smartFlag)) {
                        writeCommand(fetchBatteryInfoSmart);
                    } else {
                        writeCommand(fetchBatteryInfo);
                    }
                    break;
                // Posted 2 s after a loaded result that needs the output voltage; the 3a 01 50
                // reply stores outVolStr and posts 114.
                case 9529:
                    writeCommand(queryOutVol);
                    break;
                // USB part of the 500 ms poll: sends the status query (the smart frame while
                // smartFlag is empty or "yes") and 100 ms later lets message 333 redraw the
                // connection from whatever status reply arrived.
                case 11: {
                    checkBatteryStatus = false;
                    if (ConstantUtil.isEmpty(smartFlag)) {
                        BatteryCheckUtils.writePhysicaloid(checkBatteryStatusStrSmart, mPhysicaloid);
                    } else {
                        if (smartFlag.equals("yes")) {
                            BatteryCheckUtils.writePhysicaloid(checkBatteryStatusStrSmart, mPhysicaloid);
                        } else {
                            BatteryCheckUtils.writePhysicaloid(checkBatteryStatusStr, mPhysicaloid);
                        }
                    }
                    // 333 runs 100 ms after the write, so a status reply that takes longer than
                    // that leaves batteryConnectionStatus false for this round.
                    Message status = new Message();
                    status.what = 333;
                    mHandler.sendMessageDelayed(status, 100);
                    break;
                }
                // Shows the phone-to-tester link as broken, with the battery disconnected and the
                // check button disabled. This is posted by the poll when no address is saved, when
                // a known USB link stops reporting open, and by the timer task when the socket is
                // gone.
                case 12:
                    bluetoothLineImg.setVisibility(View.GONE);
                    usbLineImg.setVisibility(View.GONE);
                    batteryImg.setImageResource(R.drawable.battery_1);
                    firstConnectionLineImg.setVisibility(View.VISIBLE);

                    boxImg.setImageResource(R.drawable.box);
                    serviceBatteryBtn.setEnabled(false);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                    serviceBatteryBtn.setText("设备连接中...");

                    secondConnectionLineImg.setVisibility(View.VISIBLE);
                    serviceConnectionStatus.setText("手机与锂电检测仪之间连接断开");
                    // checkBlueTooth is started here only when no adapter has been obtained yet
                    // and an address is saved; otherwise the poll's own call to checkBlueTooth
                    // does the reconnecting.
                    try {
                        if (bluetoothAdapter == null) {
                            if (blueToothAddress == null
                                    || blueToothAddress.equals("")) {
                            } else {
                                checkBlueTooth();
                            }
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    break;
                // Device record from the network query. Only the production time is used:
                // DateFormat.getMonth counts the months from it to now.
                case 18: {
                    DeviceBean deviceBean = (DeviceBean) msg.obj;
                    deviceBean.getPayment_status();
                    String productTime = deviceBean.getProductTime();
                    deviceBean.getServiceTime();
                    String usedTime = deviceBean.getUsedTime();
                    Log.i("TAG", "usedTime===" + usedTime);
                    long time = new Date().getTime();
                    String currentstr = DateFormat.stampToDate(time);
                    int month = DateFormat.getMonth(productTime, currentstr);
                    Log.i("ht-------", "相差月份" + month);
                    // For example, 14 months gives isMonth true and the looser fault limit of 18,
                    // while 15 or more gives false and the limit of 13.
                    if (month >= 15) {
                        isMonth = false;
                    } else {
                        isMonth = true;
                    }
                    break;
                }
                // Clears the running-check flag so status replies may again enable the battery
                // button.
                case 200:
                    isScane = false;
                    break;
                // Status message with text in obj, shown as a toast either way. Empty text shows
                // the battery as disconnected from the tester; any other text shows the USB link
                // with the battery connected and enables the check button.
                case 141: {
                    toast((String) msg.obj, 0);
                    String test = (String) (msg.obj);
                    int arg1 = msg.arg1;
                    if (test.equals("")) {
                        batteryImg.setImageResource(R.drawable.battery_1);
                        secondConnectionLineImg.setVisibility(View.VISIBLE);
                        serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
                        serviceBatteryBtn.setEnabled(false);
                        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                        serviceBatteryBtn.setText("设备连接中...");
                    } else {
                        usbLineImg.setVisibility(View.VISIBLE);
                        bluetoothLineImg.setVisibility(View.GONE);
                        batteryConnectionStatus = true;
                        batteryImg.setImageResource(R.drawable.battery);
                        secondConnectionLineImg.setVisibility(View.GONE);
                        serviceConnectionStatus.setText("检测设备与电池之间连接正常");
                        firstConnectionLineImg.setVisibility(View.GONE);
                        boxImg.setImageResource(R.drawable.box);
                        serviceBatteryBtn.setEnabled(true);
                        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                        serviceBatteryBtn.setText("电池检测");
                    }
                    break;
                }
                // Reply parser for both links. Fragments are appended to result until the trimmed
                // text ends with 0d 0a in any letter case; then the buffer is split on lowercase
                // "0d 0a", each piece is handled in order and result is emptied. Any exception in
                // parsing, such as a short frame or bad hex, empties the buffer and drops all
                // frames in it.
                case 111:
                    try {
                        String resultStr = (String) msg.obj;

                        Log.i("ht----", "resultStr" + resultStr);

                        // replies may arrive in pieces; collect them until a frame ends with 0d 0a
                        if (!resultStr.trim().endsWith("0d 0a") && !resultStr.trim().endsWith("0D 0A") && !resultStr.trim().endsWith("0d 0A") && !resultStr.trim().endsWith("0D 0a")) {
                            // A fragment without a frame end leaves the loop; checkCount counts
                            // these, and the timer task uses that count to pick a status frame
                            // while smartFlag is empty.
                            result += resultStr;
                            checkCount++;
                            break;
                        } else {
                            result += resultStr;
                            // One buffer can hold several frames; they are handled in the order
                            // received.
                            String[] results = result.split("0d 0a");
                            for (int k = 0; k < results.length; k++) {
                                // Inside this loop the name result is the token array of the
                                // current frame; the buffered text is reached as
                                // ServiceManagerActivity.this.result. reStr is the frame without
                                // spaces, so hex characters 14 and 15 of it are token 7.
                                String resultTemp = results[k].trim();
                                String[] result = resultTemp.split(" ");
                                String reStr = resultTemp.replace(" ", "");


                                // Frames starting with 02 are smart replies. In them token 7 is
                                // checked as the command byte and token 8 holds a data length in
                                // hex, with values in pairs (low token first); single-value
                                // replies are read from the buffer text after their "3a 16 xx"
                                // marker.
                                if (resultTemp.startsWith("02")) {
                                    smartFlag = "yes";
                                    // Smart status reply: shows the active link, marks the battery
                                    // connected for message 333 and draws the connected picture.
                                    if (resultTemp.contains("3a 16 23")) {
                                        if (resultTemp.contains("3a 16 23")) {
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
                                            // While a check is running the button keeps its
                                            // progress state.
                                            if (!isScane) {
                                                serviceBatteryBtn.setEnabled(true);
                                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                                serviceBatteryBtn.setText("电池检测");
                                            }
                                        } else {
                                            batteryImg.setImageResource(R.drawable.battery_1);
                                            secondConnectionLineImg.setVisibility(View.VISIBLE);
                                            serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
                                            serviceBatteryBtn.setEnabled(false);
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                            serviceBatteryBtn.setText("设备连接中...");
                                        }
                                    } else if (resultTemp.contains("3a 16 24") && reStr.substring(14, 16).equals("24")) {
                                        int totoalLength = Integer.parseInt(
                                                result[8], 16);
                                        for (int i = 0; i < totoalLength; i += 2) {
                                            String str = result[i + 10] + result[i + 9];
                                            if (!isLoad) {
                                                batteryInfo.add(Integer.parseInt(
                                                        str, 16));
                                            } else {
                                                loadBatteryInfo.add(Integer.parseInt(
                                                        str, 16));
                                            }
                                        }

                                        // Next the 25 part is requested: over USB through 123 at
                                        // once, over Bluetooth through 1000 after 300 ms.
                                        // sendMessage here is this handler's own method.
                                        if (usbAvaliable) {
                                            Message msg4 = new Message();
                                            msg4.what = 123;
                                            sendMessage(msg4);
                                        } else {
                                            Message msg4 = new Message();
                                            msg4.what = 1000;
                                            sendMessageDelayed(msg4, 300);
                                        }
                                    } else if (resultTemp.contains("3a 16 25") && reStr.substring(14, 16).equals("25")) {
                                        int totoalLength = Integer.parseInt(
                                                result[8], 16);
                                        if (!isLoad) {
                                            for (int i = 0; i < totoalLength; i += 2) {
                                                String str = result[i + 10] + result[i + 9];
                                                batteryInfo.add(Integer.parseInt(str,
                                                        16));
                                            }
                                            // For "36" packs the entries at indexes 10, 11 and 12
                                            // are removed, so 13 readings become 10; for "48"
                                            // packs the list is cut to its first 13. The trim
                                            // works on reply order, before the reversal.
                                            if (volt.contains("36")) {
                                                if (batteryInfo.size() > 10) {
                                                    batteryInfo.remove(10);
                                                    batteryInfo.remove(10);
                                                    batteryInfo.remove(10);
                                                }
                                            }
                                            if (volt.contains("48")) {
                                                while (batteryInfo.size() > 13) {
                                                    batteryInfo.remove(13);
                                                }
                                            }
                                            // Reversed in place, so the stored order runs opposite
                                            // to the reply order; sorting happens on a copy,
                                            // leaving batteryInfo in that order for the per-cell
                                            // rows.
                                            Collections.reverse(batteryInfo);
                                            List<Integer> temp = new ArrayList<Integer>();
                                            for (int j = 0; j < batteryInfo.size(); j++) {
                                                temp.add(batteryInfo.get(j));
                                            }
                                            // The sorted copy gives the extremes. Example:
                                            // readings 3300, 3450 and 3280 give max 3450, min 3280
                                            // and valDiff 170 mV; delta_soc is then the gap
                                            // between checkPercent(3450) and checkPercent(3280).
                                            Collections.sort(temp);
                                            if (temp.size() > 0) {
                                                maxPercentVal = temp.get(temp.size() - 1);
                                                minPercentVal = temp.get(0);
                                            }
                                            valDiff = Math.abs(maxPercentVal - minPercentVal);
                                            delta_soc = Math.abs(checkPercent(maxPercentVal) - checkPercent(minPercentVal));
                                            SOCStr = delta_soc;
                                        } else {
                                            for (int i = 0; i < totoalLength; i += 2) {
                                                String str = result[i + 10] + result[i + 9];
                                                loadBatteryInfo.add(Integer.parseInt(str,
                                                        16));
                                            }
                                            if (volt.contains("36")) {
                                                if (loadBatteryInfo.size() > 10) {
                                                    loadBatteryInfo.remove(10);
                                                    loadBatteryInfo.remove(10);
                                                    loadBatteryInfo.remove(10);
                                                }
                                            }
                                            if (volt.contains("48")) {
                                                while (loadBatteryInfo.size() > 13) {
                                                    loadBatteryInfo.remove(13);
                                                }
                                            }
                                            Collections.reverse(loadBatteryInfo);
                                            List<Integer> temp = new ArrayList<Integer>();
                                            for (int j = 0; j < loadBatteryInfo.size(); j++) {
                                                temp.add(loadBatteryInfo.get(j));
                                            }
                                            Collections.sort(temp);
                                            if (temp.size() > 0) {
                                                loadMaxVal = temp.get(temp.size() - 1);
                                                loadMinVal = temp.get(0);
                                            }
                                            loadValDiff = Math.abs(loadMaxVal - loadMinVal);
                                            delta_soc_load = Math.abs(checkPercent(loadMaxVal)
                                                    - checkPercent(loadMinVal));
                                            SOCStrLoad = delta_soc_load;
                                        }
                                        // Both the no-load and the loaded branch continue with the
                                        // temperature query.
                                        Message msg5 = new Message();
                                        msg5.what = 108;
                                        mHandler.sendMessageDelayed(msg5, 300);
                                    } else if (resultTemp.contains("3a 16 28") && reStr.substring(14, 16).equals("28")) {
                                        Message msg2 = new Message();
                                        msg2.what = 1111;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessage(msg2);
                                    } else if (resultTemp.contains("3a 16 08") && reStr.substring(14, 16).equals("08")) {
                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 08");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(12, 14);
                                        String stepHig = subStr.substring(15, 17);
                                        double f = Integer.parseInt(stepHig + stepLow, 16);
                                        // BigDecimal rounds the result to 10 decimal places, half
                                        // up, before it is stored as a double.
                                        double f1 = new BigDecimal((f - 2731.0) / 10.0).setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue();

                                        if (isLoad) {
                                            stepLoadStr = f1;
                                        } else {
                                            stepStr = f1;
                                        }
                                        System.out.println("电池温度:" + stepStr);
                                        Message msg2 = new Message();
                                        msg2.what = 109;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessageDelayed(msg2, 300);
                                    } else if (resultTemp.contains("3a 16 09") && reStr.substring(14, 16).equals("09")) {
                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 09");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(12, 14);
                                        String stepHig = subStr.substring(15, 17);
                                        double vol = Integer.parseInt(stepHig + stepLow, 16);
                                        if (isLoad) {
                                            volLoadStr = vol / 1000;
                                        } else {
                                            volStr = vol / 1000;
                                        }
                                        System.out.println("电池电压:" + volStr);
                                        Message msg2 = new Message();
                                        msg2.what = 116;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessageDelayed(msg2, 300);
                                    } else if (resultTemp.contains("3a 16 0f")) {
                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 0f");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(12, 14);
                                        String stepHig = subStr.substring(15, 17);
                                        double cap = Integer.parseInt(stepHig + stepLow, 16);
                                        if (isLoad) {
                                            leftCapLoad = cap / 1000;
                                        } else {
                                            leftCap = cap / 1000;
                                        }
                                        System.out.println("电池剩余容量:" + leftCap);
                                        Message msg2 = new Message();
                                        msg2.what = 1110;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessageDelayed(msg2, 300);
                                    } else if (resultTemp.contains("3a 16 10") && reStr.substring(14, 16).equals("10")) {
                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 10");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(12, 14);
                                        String stepHig = subStr.substring(15, 17);
                                        double cap = Integer.parseInt(stepHig + stepLow, 16);
                                        if (isLoad) {
                                            fullCapLoad = cap / 1000;
                                        } else {
                                            fullCap = cap / 1000;
                                        }
                                        System.out.println("电池满电容量:" + fullCap);
                                        Message msg2 = new Message();
                                        msg2.what = 1117;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessageDelayed(msg2, 300);
                                    } else if (resultTemp.contains("3a 16 17")
                                            && reStr.substring(14, 16).equals("17")) {

                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 17");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(12, 14);
                                        String stepHig = subStr.substring(15, 17);
                                        double loop = Integer.parseInt(stepHig + stepLow, 16);
                                        if (isLoad) {
                                            loopTimesLoad = loop;
                                        } else {
                                            loopTimes = loop;
                                        }
                                        System.out.println("电池循环次数:" + loopTimes);
                                        Message msg2 = new Message();
                                        msg2.what = 1147;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessageDelayed(msg2, 300);
                                    } else if (resultTemp.contains("3a 16 47")
                                            && reStr.substring(14, 16).equals("47")) {

                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 47");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(12, 14);
                                        String stepHig = subStr.substring(15, 17);
                                        double space = Integer.parseInt(stepHig + stepLow, 16);
                                        if (isLoad) {
                                            futureSpaceLoad = space;
                                        } else {
                                            futureSpace = space;
                                        }

                                        Message msg2 = new Message();
                                        msg2.what = 1148;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessageDelayed(msg2, 300);
                                    } else if (resultTemp.contains("3a 16 48") && reStr.substring(14, 16).equals("48")) {
                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 48");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(12, 14);
                                        String stepHig = subStr.substring(15, 17);
                                        double space = Integer.parseInt(stepHig + stepLow, 16);
                                        if (isLoad) {
                                            maxSpaceLoad = space;
                                        } else {
                                            maxSpace = space;
                                        }

                                        Message msg2 = new Message();
                                        msg2.what = 1112;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessage(msg2);
                                    } else if (resultTemp.contains("3a 16 0c") && reStr.substring(14, 16).equals("0c")) {
                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 0c");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(12, 14);
                                        double space = Integer.parseInt(stepLow, 16);
                                        if (isLoad) {
                                            SOHStrLoad = space;
                                        } else {
                                            SOHStr = space;
                                        }
                                        System.out.println("SOH:" + SOHStr);
                                        mHandler.sendEmptyMessageDelayed(1116, 300);
                                    } else if (resultTemp.contains("3a 16 7f") && reStr.substring(14, 16).equals("7f")) {
                                        int index = ServiceManagerActivity.this.result.indexOf("3a 16 7f");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        String stepLow = subStr.substring(15, 17);
                                        double ver = Integer.parseInt(stepLow, 16);

                                        versionStr = ver;
                                        System.out.println("版本号" + versionStr);
                                        if (!isLoad) {
                                            isLoad = true;
                                            serviceBatteryBtn.setText("加载通电中...");
                                            serviceBatteryBtn.setEnabled(false);
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                            serviceNextTap.setVisibility(View.GONE);
                                            mHandler.sendEmptyMessageDelayed(9527, 300);
                                        } else {
                                            Message msg5 = new Message();
                                            msg5.what = 1111;
                                            mHandler.sendMessageDelayed(msg5, 300);
                                        }
                                    } else if (resultTemp.contains("3a 16 31")
                                            && reStr.substring(14, 16).equals("31")) {
                                        isOld = false;
                                        if (!isLoad) {
                                            isLoad = true;
                                            serviceBatteryBtn.setText("加载通电中...");
                                            serviceBatteryBtn.setEnabled(false);
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                            serviceNextTap.setVisibility(View.GONE);
                                            mHandler.sendEmptyMessageDelayed(9527, 300);
                                        } else {
                                            mHandler.sendEmptyMessageDelayed(112, 300);
                                        }
                                    } else if (resultTemp.contains("3a 01 43") && Integer.parseInt(result[2]) == 43) {
                                        String first = result[4];
                                        String second = result[5];
                                        String third = result[6];
                                        String fourth = result[7];
                                        String batteryNum = first + second + third + fourth;
                                        application.setBatteryNum(batteryNum);
                                    } else if (resultTemp.contains("3a 01 50") && Integer.parseInt(result[2]) == 50) {
                                        String highVolStr = result[4];
                                        String lowVolStr = result[5];
                                        // High byte times 256 plus low byte, divided by 10 as in
                                        // the "3a 01 50" branch further down. For example, high
                                        // 0x01 and low 0xF4 give 500, so 50.0 V.
                                        outVolStr = (Double.valueOf(Integer.parseInt(highVolStr, 16)) * 256
                                                + Double.valueOf(Integer.parseInt(lowVolStr, 16))) / 10;

                                        Message msg5 = new Message();
                                        msg5.what = 114;
                                        mHandler.sendMessageDelayed(msg5, 300);
                                    } else if (resultTemp.contains("3a 01 51") && Integer.parseInt(result[2]) == 51) {
                                        int stemp = Integer.parseInt(result[4], 16);
                                        if ("01".equals(result[6])) {
                                            if ("00".equals(result[5])) {
                                                long wait;
                                                if (volt.contains("60")) {
                                                    // The loaded values are read after a wait set by
                                                    // the pack voltage: 16 s for "60", 20 s for "48",
                                                    // 25 s for "36", and 5 s otherwise. The next step
                                                    // is posted after that delay.
                                                    wait = 16000;
                                                } else if (volt.contains("48")) {
                                                    wait = 20000;
                                                } else if (volt.contains("36")) {
                                                    wait = 25000;
                                                } else {
                                                    wait = 5000;
                                                }
                                                // The delayed runnable greys the button, sets
                                                // isOpenLoad and asks for the loaded cell data
                                                // (9528) at once.
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                serviceBatteryBtn.setText("加载检测中...");
                                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                                serviceBatteryBtn.setEnabled(false);
                                                serviceNextTap.setVisibility(View.GONE);
                                                isOpenLoad = true;
                                                Message msg2 = new Message();
                                                msg2.what = 9528;
                                                mHandler.sendMessage(msg2);
                                                    }
                                                }, wait);
                                            } else {
                                                // First failure in this check: shows the reusable
                                                // dialog. Its confirm dismisses it, counts the
                                                // failure and resends the load command, which comes
                                                // back here with times51 at 1.
                                                if (times51 == 0) {
                                                    if (algDialog == null) {
                                                        algDialog = new AlertDialog.Builder(ServiceManagerActivity.this).create();
                                                    }
                                                    algDialog.setCancelable(false);
                                                    algDialog.show();

                                                    // The custom layout is set after show(), because an
                                                    // AlertDialog installs its own content when first
                                                    // shown; btnTime and the two texts exist only from
                                                    // this point.
                                                    Window windows = algDialog.getWindow();
                                                    windows.setContentView(R.layout.dialog);
                                                    TextView title = (TextView) windows.findViewById(R.id.alert_title);
                                                    TextView message = (TextView) windows.findViewById(R.id.alert_message);
                                                    title.setText("打开负载失败");
                                                    message.setText("1.请检查放电接口保险丝是否正常。\n2.请检查放电负载插头是否连接正常。\n3.请检查检测仪温度是否过高。");
                                                    btnTime = (Button) windows.findViewById(R.id.dialog_button_entry);
                                                    btnTime.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {
                                                            algDialog.dismiss();
                                                            times51++;
                                                            Message msg2 = new Message();
                                                            msg2.what = 9527;
                                                            mHandler.sendMessage(msg2);
                                                        }
                                                    });
                                                    // Starts the countdown that keeps the confirm button
                                                    // disabled until recLen reaches 0.
                                                    mHandler.postDelayed(mRunnable, 1000);
                                                } else {
                                                    identityUserInfo("放电口检测失败!");
                                                    serviceBatteryBtn.setEnabled(true);
                                                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                                    serviceBatteryBtn.setText("电池检测");
                                                    batteryBadCode = "007";
                                                    timerbol = true;
                                                    isLoad = false;
                                                    isScane = false;
                                                    isOpenLoad = false;
                                                    mHandler.sendEmptyMessageDelayed(112, 300);
                                                }
                                            }
                                        } else {
                                            // Over-temperature: shows the reported temperature,
                                            // records code 007 and resets the flags; isHighStemp
                                            // makes 112 show the over-temperature text.
                                            identityUserInfo("检测仪温度过高,请冷却5分钟后再使用。(当前温度" + stemp + "度)。");
                                            serviceConnectionResultFlag.setText("温度过高");
                                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                            serviceResultContent.setText("当前负载温度过高,请等待五分钟后再检测");
                                            serviceBatteryBtn.setEnabled(true);
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                            serviceBatteryBtn.setText("电池检测");
                                            batteryBadCode = "007";
                                            timerbol = true;
                                            isLoad = false;
                                            isScane = false;
                                            isOpenLoad = false;
                                            isHighStemp = true;
                                            mHandler.sendEmptyMessageDelayed(112, 300);
                                        }
                                    }
                                } else if (resultTemp.startsWith("3a")) {
                                    // Once any smart frame has been seen the pack stays smart for
                                    // the rest of the activity.
                                    if (!"yes".equals(smartFlag)) {
                                        smartFlag = "no";
                                    }
                                    // Plain status reply. Integer.parseInt reads token 2 as
                                    // decimal, so "23" matches 23; a token with hex letters
                                    // throws, and the catch below then drops the whole buffer. The
                                    // battery counts as connected when "01 01 26" appears after
                                    // the marker in the buffer.
                                    if (resultTemp.contains("3a 01 23") && Integer.parseInt(result[2]) == 23) {
                                        int index = ServiceManagerActivity.this.result.indexOf("3a 01 23");
                                        String subStr = ServiceManagerActivity.this.result.substring(index);
                                        if (subStr.contains("01 01 26")) {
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
                                                serviceBatteryBtn.setEnabled(true);
                                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                                serviceBatteryBtn.setText("电池检测");
                                            }
                                        } else {
                                            batteryImg.setImageResource(R.drawable.battery_1);
                                            secondConnectionLineImg.setVisibility(View.VISIBLE);
                                            serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
                                            serviceBatteryBtn.setEnabled(false);
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                            serviceBatteryBtn.setText("设备连接中...");
                                        }
                                    } else if (resultTemp.contains("3a 01 24") && Integer.parseInt(result[2]) == 24) {
                                        int totoalLength = Integer.parseInt(result[3], 16);
                                        for (int i = 0; i < totoalLength; i += 2) {
                                            String str = result[i + 4] + result[i + 5];
                                            if (!isLoad) {
                                                batteryInfo.add(Integer.parseInt(
                                                        str, 16));
                                            } else {
                                                loadBatteryInfo.add(Integer.parseInt(
                                                        str, 16));
                                            }
                                        }

                                        if (usbAvaliable) {
                                            Message msg4 = new Message();
                                            msg4.what = 123;
                                            sendMessage(msg4);
                                        } else {
                                            Message msg4 = new Message();
                                            msg4.what = 1000;
                                            sendMessageDelayed(msg4, 300);
                                        }
                                    } else if (resultTemp.contains("3a 01 25") && Integer.parseInt(result[2]) == 25) {
                                        int totoalLength = Integer.parseInt(
                                                result[3], 16);
                                        if (!isLoad) {
                                            for (int i = 0; i < totoalLength; i += 2) {
                                                String str = result[i + 4] + result[i + 5];
                                                batteryInfo.add(Integer.parseInt(str,
                                                        16));
                                            }
                                            if (volt.contains("36")) {
                                                if (batteryInfo.size() > 10) {
                                                    batteryInfo.remove(10);
                                                    batteryInfo.remove(10);
                                                    batteryInfo.remove(10);
                                                }
                                            }
                                            if (volt.contains("48")) {
                                                while (batteryInfo.size() > 13) {
                                                    batteryInfo.remove(13);
                                                }
                                            }
                                            // Old packs keep the cells in reply order.
                                            if (!isOld) {
                                                Collections.reverse(batteryInfo);
                                            }
                                            List<Integer> temp = new ArrayList<Integer>();
                                            for (int j = 0; j < batteryInfo.size(); j++) {
                                                temp.add(batteryInfo.get(j));
                                            }
                                            Collections.sort(temp);
                                            if (temp.size() > 0) {
                                                maxPercentVal = temp.get(temp.size() - 1);
                                                minPercentVal = temp.get(0);
                                            }
                                            valDiff = Math.abs(maxPercentVal - minPercentVal);
                                            delta_soc = Math.abs(checkPercent(maxPercentVal) - checkPercent(minPercentVal));
                                            SOCStr = delta_soc;
                                        } else {
                                            isLoadFinish = true;
                                            for (int i = 0; i < totoalLength; i += 2) {
                                                String str = result[i + 4] + result[i + 5];
                                                loadBatteryInfo.add(Integer.parseInt(str,
                                                        16));
                                            }
                                            if (volt.contains("36")) {
                                                if (loadBatteryInfo.size() > 10) {
                                                    loadBatteryInfo.remove(10);
                                                    loadBatteryInfo.remove(10);
                                                    loadBatteryInfo.remove(10);
                                                }
                                            }
                                            if (volt.contains("48")) {
                                                while (loadBatteryInfo.size() > 13) {
                                                    loadBatteryInfo.remove(13);
                                                }
                                            }
                                            Collections.reverse(loadBatteryInfo);
                                            List<Integer> temp = new ArrayList<Integer>();
                                            for (int j = 0; j < loadBatteryInfo.size(); j++) {
                                                temp.add(loadBatteryInfo.get(j));
                                            }
                                            Collections.sort(temp);
                                            if (temp.size() > 0) {
                                                loadMaxVal = temp.get(temp.size() - 1);
                                                loadMinVal = temp.get(0);
                                            }
                                            loadValDiff = Math.abs(loadMaxVal - loadMinVal);
                                            delta_soc_load = Math.abs(checkPercent(loadMaxVal)
                                                    - checkPercent(loadMinVal));
                                            SOCStrLoad = delta_soc_load;
                                        }
                                        Message msg5 = new Message();
                                        msg5.what = 1111;
                                        mHandler.sendMessageDelayed(msg5, 300);
                                    } else if (resultTemp.contains("3a 01 28") && Integer.parseInt(result[2]) == 28) {
                                        Message msg2 = new Message();
                                        msg2.what = 1111;
                                        msg2.obj = resultTemp;
                                        mHandler.sendMessage(msg2);
                                    } else if (resultTemp.contains("3a 01 31") && Integer.parseInt(result[2]) == 31) {
                                        String firstStr = result[4];
                                        String secondStr = result[5];
                                        String thirdStr = result[6];
                                        if (firstStr.equals("ff") && secondStr.equals("ff") && thirdStr.equals("ff")) {
                                            isOld = false;
                                        } else {
                                            isOld = true;
                                        }

                                        if (isOld) {
                                            String batteryNum;
                                            // The two number bytes are joined smaller value first.
                                            // Example tokens "12", "05", "38": 0x12 > 0x05 gives
                                            // "0512" = 1298; "3" + 15 gives year 18, "8" gives
                                            // month "08"; the id is "XH18081298".
                                            if (Integer.parseInt(firstStr, 16) > Integer.parseInt(secondStr, 16)) {
                                                batteryNum = secondStr + firstStr;
                                            } else {
                                                batteryNum = firstStr + secondStr;
                                            }
                                            String yearStr = "" + (Integer.parseInt(thirdStr.substring(0, 1), 16) + 15);
                                            String monthStr = "" + Integer.parseInt(thirdStr.substring(1, 2), 16);
                                            int monthOffset = 2 - monthStr.length();
                                            for (int i = 0; i < monthOffset; i++) {
                                                monthStr = "0" + monthStr;
                                            }

                                            String batteryNumStr = "" + Integer.parseInt(batteryNum, 16);
                                            if (!"".equals(batteryNumStr)) {
                                                // Numbers below four digits are zero-padded, so
                                                // 0x0012 = 18 becomes "0018".
                                                int offset = 4 - batteryNumStr.length();
                                                for (int i = 0; i < offset; i++) {
                                                    batteryNumStr = "0" + batteryNumStr;
                                                }
                                                String batteryId = "XH" + yearStr + monthStr + batteryNumStr;
                                                application.setBatteryNum(batteryId);
                                            } else {
                                                application.setBatteryNum("");
                                            }

                                            // Old packs have no load pass; the results are shown
                                            // now.
                                            mHandler.sendEmptyMessageDelayed(112, 300);
                                        } else {
                                            // New plain pack: the first id reply starts the load
                                            // pass (9527 after 1 s), and the second one, after the
                                            // loaded readings, shows the results.
                                            if (!isLoad) {
                                                isLoad = true;
                                                serviceBatteryBtn.setText("加载通电中...");
                                                serviceBatteryBtn.setEnabled(false);
                                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                                serviceNextTap.setVisibility(View.GONE);
                                                mHandler.sendEmptyMessageDelayed(9527, 1000);
                                            } else {
                                                mHandler.sendEmptyMessageDelayed(112, 300);
                                            }
                                        }
                                    } else if (resultTemp.contains("3a 01 43") && Integer.parseInt(result[2]) == 43) {
                                        String first = result[4];
                                        String second = result[5];
                                        String third = result[6];
                                        String fourth = result[7];
                                        String batteryNum = first + second + third + fourth;
                                        application.setBatteryNum(batteryNum);
                                    } else if (resultTemp.contains("3a 01 50") && Integer.parseInt(result[2]) == 50) {
                                        String highVolStr = result[4];
                                        String lowVolStr = result[5];
                                        outVolStr = (Double.valueOf(Integer.parseInt(highVolStr, 16)) * 256
                                                + Double.valueOf(Integer.parseInt(lowVolStr, 16))) / 10;

                                        // The output-port voltage is the last reading; 114 gives
                                        // the final verdict 300 ms later.
                                        Message msg5 = new Message();
                                        msg5.what = 114;
                                        mHandler.sendMessageDelayed(msg5, 300);
                                    } else if (resultTemp.contains("3a 01 51") && Integer.parseInt(result[2]) == 51) {
                                        int stemp = Integer.parseInt(result[4], 16);
                                        if ("01".equals(result[6])) {
                                            if ("00".equals(result[5])) {
                                                long wait;
                                                if (volt.contains("60")) {
                                                    wait = 16000;
                                                } else if (volt.contains("48")) {
                                                    wait = 20000;
                                                } else if (volt.contains("36")) {
                                                    wait = 25000;
                                                } else {
                                                    wait = 5000;
                                                }
                                                mHandler.postDelayed(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                serviceBatteryBtn.setText("加载检测中...");
                                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                                serviceBatteryBtn.setEnabled(false);
                                                isOpenLoad = true;
                                                Message msg2 = new Message();
                                                msg2.what = 9528;
                                                mHandler.sendMessageDelayed(msg2, 1000);
                                                    }
                                                }, wait);
                                            } else {
                                                if (times51 == 0) {
                                                    if (algDialog == null) {
                                                        algDialog = new AlertDialog.Builder(ServiceManagerActivity.this).create();
                                                        // The non-cancelable setting is applied only when
                                                        // the dialog is first created and then stays on it.
                                                        algDialog.setCancelable(false);
                                                    }
                                                    algDialog.show();
                                                    serviceBatteryBtn.setText("负载打开失败");
                                                    Window windows = algDialog.getWindow();
                                                    windows.setContentView(R.layout.dialog);
                                                    TextView title = (TextView) windows.findViewById(R.id.alert_title);
                                                    TextView message = (TextView) windows.findViewById(R.id.alert_message);
                                                    title.setText("打开负载失败");
                                                    message.setText("1.请检查放电接口保险丝是否正常。\n2.请检查放电负载插头是否连接正常。\n3.请检查检测仪温度是否过高。");
                                                    btnTime = (Button) windows.findViewById(R.id.dialog_button_entry);
                                                    btnTime.setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View arg0) {
                                                            algDialog.dismiss();
                                                            times51++;
                                                            Message msg2 = new Message();
                                                            msg2.what = 9527;
                                                            mHandler.sendMessageDelayed(msg2, 300);
                                                        }
                                                    });
                                                    // The countdown restarts from 10 for each dialog
                                                    // shown from this branch.
                                                    recLen = 10;
                                                    mHandler.postDelayed(mRunnable, 1000);
                                                } else {
                                                    identityUserInfo("放电口检测失败!");
                                                    serviceConnectionResultFlag.setText("检测故障");
                                                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                                    serviceResultContent.setText("放电口检测失败");
                                                    serviceBatteryBtn.setEnabled(true);
                                                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                                    serviceBatteryBtn.setText("电池检测");
                                                    batteryBadCode = "007";
                                                    timerbol = true;
                                                    isLoad = false;
                                                    isScane = false;
                                                    isOpenLoad = false;
                                                    mHandler.sendEmptyMessageDelayed(112, 300);
                                                }
                                            }
                                        } else {
                                            identityUserInfo("检测仪温度过高,请冷却5分钟后再使用。(当前温度" + stemp + "度)。");
                                            serviceConnectionResultFlag.setText("温度过高");
                                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                            serviceResultContent.setText("当前负载温度过高,请等待五分钟后再检测");
                                            serviceBatteryBtn.setEnabled(true);
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                            serviceBatteryBtn.setText("电池检测");
                                            batteryBadCode = "007";
                                            timerbol = true;
                                            isLoad = false;
                                            isScane = false;
                                            isHighStemp = true;
                                            isOpenLoad = false;
                                            mHandler.sendEmptyMessageDelayed(112, 300);
                                        }
                                    }
                                }
                            }
                            // Reached only after a complete set of frames; partial fragments stay
                            // in the buffer.
                            result = "";
                        }
                    } catch (Exception eee) {
                        // A parse failure drops everything buffered, so the next reply starts a
                        // fresh buffer.
                        result = "";
                        eee.printStackTrace();
                    }

                    break;
                // Parser for plain frames handed over whole in obj: it finds the marker anywhere
                // in the text and parses from there, with no buffering. Its 25 branch only stores
                // values and extremes; it does not trim, reverse or compute delta_soc.
                case 444: {
                    String tempStr = (String) (msg.obj);
                    // A 28 frame goes to the id step after 300 ms, carrying the text from the
                    // marker on.
                    if (tempStr.contains("3a 01 28")) {
                        try {
                            int index = tempStr.indexOf("3a 01 28");
                            String subStr = tempStr.substring(index);
                            Message msg5 = new Message();
                            msg5.what = 1111;
                            msg5.obj = subStr;
                            mHandler.sendMessageDelayed(msg5, 300);
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }

                    } else if (tempStr.contains("3a 01 25")) {
                        try {
                            int index = tempStr.indexOf("3a 01 25");
                            String subStr = tempStr.substring(index);
                            String[] result = subStr.split(" ");

                            // Token 2 is read as decimal here too, so it must be the text "25".
                            if (Integer.parseInt(result[2]) == 25) {
                                int totoalLength = Integer.parseInt(result[3], 16);
                                if (!isLoad) {
                                    for (int i = 0; i < totoalLength; i += 2) {
                                        String str = result[i + 4] + result[i + 5];
                                        batteryInfo.add(Integer.parseInt(str,
                                                16));
                                    }
                                    List<Integer> temp = new ArrayList<Integer>();
                                    for (int j = 0; j < batteryInfo.size(); j++) {
                                        temp.add(batteryInfo.get(j));
                                    }
                                    Collections.sort(temp);
                                    if (temp.size() > 0) {
                                        maxPercentVal = temp.get(temp.size() - 1);
                                        minPercentVal = temp.get(0);
                                    }
                                } else {
                                    for (int i = 0; i < totoalLength; i += 2) {
                                        String str = result[i + 4] + result[i + 5];
                                        loadBatteryInfo.add(Integer.parseInt(str,
                                                16));
                                    }
                                    List<Integer> temp = new ArrayList<Integer>();
                                    for (int j = 0; j < loadBatteryInfo.size(); j++) {
                                        temp.add(loadBatteryInfo.get(j));
                                    }
                                    Collections.sort(temp);
                                    if (temp.size() > 0) {
                                        loadMaxVal = temp.get(temp.size() - 1);
                                        loadMinVal = temp.get(0);
                                    }
                                }
                                // Both passes continue with the id step after 300 ms.
                                Message msg5 = new Message();
                                msg5.what = 1111;
                                mHandler.sendMessageDelayed(msg5, 300);
                            }
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }

                    } else if (tempStr.contains("3a 01 24")) {
                        try {
                            int index = tempStr.indexOf("3a 01 24");
                            String subStr = tempStr.substring(index);
                            String[] result = subStr.split(" ");
                            if (Integer.parseInt(result[2]) == 24) {
                                int totoalLength = Integer.parseInt(result[3], 16);
                                for (int i = 0; i < totoalLength; i += 2) {
                                    String str = result[i + 4] + result[i + 5];
                                    if (!isLoad) {
                                        batteryInfo.add(Integer.parseInt(str, 16));
                                    } else {
                                        loadBatteryInfo.add(Integer.parseInt(str, 16));
                                    }
                                }
                                // This path always continues over Bluetooth (message 1000),
                                // whatever link is active.
                                Message msg4 = new Message();
                                msg4.what = 1000;
                                mHandler.sendMessageDelayed(msg4, 300);
                            }
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }
                    } else if (tempStr.contains("3a 01 23")) {
                        try {
                            int index = tempStr.indexOf("3a 01 23");
                            String subStr = tempStr.substring(index);
                            // Connected when "01 01 26" appears after the status marker; this
                            // branch redraws the picture without touching batteryConnectionStatus.
                            if (subStr.contains("01 01 26")) {
                                System.out.println("26");
                                firstConnectionLineImg.setVisibility(View.GONE);
                                boxImg.setImageResource(R.drawable.box);
                                serviceBatteryBtn.setEnabled(true);
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                secondConnectionLineImg.setVisibility(View.GONE);
                                serviceBatteryBtn.setText("电池检测");

                                serviceBatteryBtn.setEnabled(true);
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);

                                batteryImg.setImageResource(R.drawable.battery);
                                secondConnectionLineImg.setVisibility(View.GONE);
                                serviceConnectionStatus.setText("检测设备与电池之间连接正常");
                            } else {
                                System.out.println("25");
                                firstConnectionLineImg.setVisibility(View.GONE);
                                boxImg.setImageResource(R.drawable.box);
                                serviceBatteryBtn.setEnabled(false);
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceBatteryBtn.setText("设备连接中...");
                                secondConnectionLineImg.setVisibility(View.VISIBLE);
                                batteryImg.setImageResource(R.drawable.battery_1);
                                serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");
                            }
                        } catch (Exception eee) {
                            eee.printStackTrace();
                        }
                    }
                    break;
                }
                // First smart extra query (temperature), posted after the second cell reply on
                // both passes.
                case 108:
                    writeCommand(query08Smart);
                    break;
                // Over USB: the battery info command of positions 8-13, smart when smartFlag says so.
                case 123:
                    BatteryCheckUtils.writePhysicaloid("yes".equals(smartFlag) ? fetchBatteryInfoSmart2 : fetchBatteryInfo2, mPhysicaloid);
                    break;
                // Voltage query, after the temperature reply.
                case 109:
                    writeCommand(query09Smart);
                    break;
                // Shows the Bluetooth line with the tester box image in its other state and keeps
                // the check button disabled.
                case 222:
                    bluetoothLineImg.setVisibility(View.VISIBLE);
                    usbLineImg.setVisibility(View.GONE);
                    firstConnectionLineImg.setVisibility(View.GONE);

                    boxImg.setImageResource(R.drawable.box_1);
                    serviceBatteryBtn.setEnabled(false);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                    serviceBatteryBtn.setText("设备连接中...");
                    break;
                // Runs 100 ms after each USB status query. It shows which link is in use, then the
                // connected or disconnected battery according to batteryConnectionStatus.
                case 333:
                    if (usbAvaliable) {
                        bluetoothLineImg.setVisibility(View.GONE);
                        usbLineImg.setVisibility(View.VISIBLE);
                    } else {
                        bluetoothLineImg.setVisibility(View.VISIBLE);
                        usbLineImg.setVisibility(View.GONE);
                    }
                    if (!batteryConnectionStatus) {
                        firstConnectionLineImg.setVisibility(View.GONE);

                        boxImg.setImageResource(R.drawable.box);
                        batteryImg.setImageResource(R.drawable.battery_1);
                        secondConnectionLineImg.setVisibility(View.VISIBLE);
                        serviceConnectionStatus.setText("锂电检测仪和电池之间断开连接");

                        serviceBatteryBtn.setEnabled(false);
                        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                        serviceBatteryBtn.setText("设备连接中...");
                    } else {
                        firstConnectionLineImg.setVisibility(View.GONE);
                        boxImg.setImageResource(R.drawable.box);
                        serviceBatteryBtn.setEnabled(true);
                        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                        secondConnectionLineImg.setVisibility(View.GONE);
                        serviceBatteryBtn.setText("电池检测");

                        batteryImg.setImageResource(R.drawable.battery);
                        secondConnectionLineImg.setVisibility(View.GONE);
                        serviceConnectionStatus.setText("检测设备与电池之间连接正常");
                    }
                    // Cleared so the next poll needs a fresh connected reply.
                    batteryConnectionStatus = false;
                    break;
                // Result step. A cell below 2.3 V or above 4.3 V is a fault; otherwise delta_soc
                // decides between normal, charge-needed and fault, with limits 10 and 13, or 10
                // and 18 when isMonth. New packs then judge the loaded pass the same way. Finally
                // the texts, maps and rows are rebuilt, both lists refresh and a dialog appears
                // when a cell reads near zero or at 3.5 V or less.
                case 112: {//检测结果数据显示
                    Log.i("TAG", "异常1111");
                    // Each label later gets either an error text or the gap followed by "%".
                    String delta_socStr = ".△SOC值:";
                    String delta_soc_loadStr = ".△SOC值:";
                    // Old packs have no loaded pass, so only the no-load verdict is written here.
                    if (isOld) {
                        scannerResultLayout.setVisibility(View.VISIBLE);
                        // Limits are compared in volts: a minimum of 2250 mV gives 2.25 < 2.3, a
                        // fault.
                        if (minPercentVal / 1000f < 2.3f
                                || maxPercentVal / 1000f > 4.3f) {
                            batteryBadCode = "000";
                            serviceConnectionResultFlag.setText("存在故障");
                            serviceConnectionResultFlag.setTextColor(Color.RED);
                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                            serviceBatteryBtn.setEnabled(true);
                            serviceBatteryBtn.setText("电池检测");
                            serviceBatteryBtn
                                    .setBackgroundResource(R.drawable.btn_corner);
                            isEmptyError = true;
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.VISIBLE);
                            // Both branches set the next-step button the same way.
                            if (termService != null && !termService.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                            } else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                            }
                            delta_socStr += "计算出错";
                        } else {
                            // With isMonth false: a gap of 13 or more is a fault, 10 to 12 asks
                            // for charging and below 10 is normal. A gap of exactly 10 takes the
                            // charging branch, since that branch is tested first.
                            if (!isMonth) {
                                if (delta_soc == 13 || delta_soc > 13) {
                                    batteryBadCode = "000";
                                    isEmptyError = true;
                                    serviceConnectionResultFlag.setText("存在故障");
                                    serviceConnectionResultFlag.setTextColor(Color.RED);
                                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                } else if (delta_soc < 13 && delta_soc >= 10) {
                                    serviceConnectionResultFlag.setText("检测正常");
                                    serviceConnectionResultFlag.setTextColor(Color
                                            .rgb(218, 156, 97));
                                    serviceResultContent
                                            .setText("经检测电池需要充电12小时以上进行维护");
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn
                                            .setBackgroundResource(R.drawable.btn_corner);
                                    // The next-step button and the call row depend on the function
                                    // codes: isbutton first, then termService, then neither.
                                    if (isbutton != null && !isbutton.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                        service_call1.setVisibility(View.GONE);
                                    } else if (termService != null
                                            && !termService.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner_grey);
                                        serviceNextTap.setEnabled(false);
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    } else {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    }
                                } else if (delta_soc <= 10) {
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                    serviceConnectionResultFlag.setText("检测正常");
                                    serviceConnectionResultFlag
                                            .setTextColor(Color.GREEN);
                                    serviceResultContent
                                            .setText("经检测电池各项功能指标均正常,请放心使用。");
                                    if (isbutton != null && !isbutton.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    } else if (termService != null
                                            && !termService.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner_grey);
                                        serviceNextTap.setEnabled(false);
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    } else {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner_grey);
                                        serviceNextTap.setEnabled(false);
                                        serviceNextTap.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // With isMonth true: 18 or more is a fault, 11 to 17 asks for
                                // charging and 10 or less is normal.
                                if (delta_soc == 18 || delta_soc > 18) {
                                    batteryBadCode = "000";
                                    isEmptyError = true;
                                    serviceConnectionResultFlag.setText("存在故障");
                                    serviceConnectionResultFlag.setTextColor(Color.RED);
                                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                    if (isbutton != null && !isbutton.equals("")) {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                        service_call1.setVisibility(View.GONE);
                                    } else if (termService != null && !termService.equals("")) {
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
                                } else if (delta_soc < 18 && delta_soc > 10) {
                                    serviceConnectionResultFlag.setText("检测正常");
                                    serviceConnectionResultFlag
                                            .setTextColor(Color.rgb(218, 156,
                                                    97));
                                    serviceResultContent
                                            .setText("经检测电池需要充电12小时以上进行维护");
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn
                                            .setBackgroundResource(R.drawable.btn_corner);
                                    if (isbutton != null && !isbutton.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner_grey);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                        service_call1.setVisibility(View.GONE);
                                    } else if (termService != null
                                            && !termService.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner_grey);
                                        serviceNextTap.setEnabled(false);
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    } else {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    }
                                } else if (delta_soc <= 10) {
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn
                                            .setBackgroundResource(R.drawable.btn_corner);
                                    serviceConnectionResultFlag.setText("检测正常");
                                    serviceConnectionResultFlag
                                            .setTextColor(Color.GREEN);
                                    serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                                    if (isbutton != null && !isbutton.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                        service_call1.setVisibility(View.GONE);
                                    } else if (termService != null
                                            && !termService.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner_grey);
                                        serviceNextTap.setEnabled(false);
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    } else {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // The gap is shown only when the voltage limits passed.
                            delta_socStr += delta_soc + "%";
                        }
                    } else {
                        // New packs: a voltage-limit fault is shown and recorded for the loaded
                        // checks below.
                        if (minPercentVal / 1000f < 2.3f
                                || maxPercentVal / 1000f > 4.3f) {
                            scannerResultLayout.setVisibility(View.VISIBLE);
                            batteryBadCode = "000";
                            isEmptyError = true;
                            serviceConnectionResultFlag.setText("存在故障");
                            serviceConnectionResultFlag.setTextColor(Color.RED);
                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                            serviceBatteryBtn.setEnabled(true);
                            serviceBatteryBtn.setText("电池检测");
                            serviceBatteryBtn
                                    .setBackgroundResource(R.drawable.btn_corner);
                            if (isbutton != null && !isbutton.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                                service_call1.setVisibility(View.GONE);
                            } else if (termService != null && !termService.equals("")) {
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
                            // The report views follow the report function code.
                            if (resultCode != null && !resultCode.equals("")) {
                                service_connection_report_content.setVisibility(View.VISIBLE);
                                serviceConnectionReport.setVisibility(View.VISIBLE);
                            } else {
                                service_connection_report_content.setVisibility(View.GONE);
                                serviceConnectionReport.setVisibility(View.GONE);
                            }
                            delta_socStr += "计算出错";
                        } else {
                            // Within the voltage limits, no text is written yet for passing gaps;
                            // only a gap over the limit is reported as a fault and recorded in
                            // isEmptyError.
                            scannerResultLayout.setVisibility(View.VISIBLE);
                            if (!isMonth) {
                                // Gaps up to 13 pass here (up to 18 when isMonth); a larger gap is
                                // a fault.
                                if (delta_soc <= 10) {
                                    isEmptyError = false;
                                } else if (delta_soc > 10 && delta_soc <= 13) {
                                    isEmptyError = false;
                                } else {
                                    batteryBadCode = "000";
                                    isEmptyError = true;
                                    serviceConnectionResultFlag.setText("存在故障");
                                    serviceConnectionResultFlag.setTextColor(Color.RED);
                                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                    if (isbutton != null && !isbutton.equals("")) {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                    } else if (termService != null && !termService.equals("")) {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                    } else {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                    }
                                    if (resultCode != null && !resultCode.equals("")) {
                                        service_connection_report_content.setVisibility(View.VISIBLE);
                                        serviceConnectionReport.setVisibility(View.VISIBLE);
                                    } else {
                                        service_connection_report_content.setVisibility(View.GONE);
                                        serviceConnectionReport.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (delta_soc <= 10) {
                                    isEmptyError = false;
                                } else if (delta_soc > 10 && delta_soc <= 18) {
                                    isEmptyError = false;
                                } else {
                                    batteryBadCode = "000";
                                    isEmptyError = true;
                                    serviceConnectionResultFlag.setText("存在故障");
                                    serviceConnectionResultFlag.setTextColor(Color.RED);
                                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn
                                            .setBackgroundResource(R.drawable.btn_corner);
                                    if (isbutton != null && !isbutton.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                    } else if (termService != null
                                            && !termService.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.VISIBLE);
                                    } else {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                    }
                                    if (resultCode != null && !resultCode.equals("")) {
                                        service_connection_report_content.setVisibility(View.VISIBLE);
                                        serviceConnectionReport.setVisibility(View.VISIBLE);
                                    } else {
                                        service_connection_report_content.setVisibility(View.GONE);
                                        serviceConnectionReport.setVisibility(View.GONE);
                                    }
                                }
                            }
                            delta_socStr += delta_soc + "%";
                        }
                        // The loaded readings are judged only when the load really opened.
                        if (isOpenLoad) {
                            // Loaded cells outside 2.3 to 4.3 V: fault, then the new-id query
                            // (113).
                            if (loadMinVal / 1000f < 2.3f
                                    || loadMaxVal / 1000f > 4.3f) {
                                scannerResultLayout.setVisibility(View.VISIBLE);
                                batteryBadCode = "000";
                                serviceConnectionResultFlag.setText("存在故障");
                                serviceConnectionResultFlag.setTextColor(Color.RED);
                                serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                serviceBatteryBtn.setEnabled(true);
                                serviceBatteryBtn.setText("电池检测");
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                if (isbutton != null && !isbutton.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                } else if (termService != null && !termService.equals("")) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                } else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                }
                                if (resultCode != null && !resultCode.equals("")) {
                                    service_connection_report_content.setVisibility(View.VISIBLE);
                                    serviceConnectionReport.setVisibility(View.VISIBLE);
                                } else {
                                    service_connection_report_content.setVisibility(View.GONE);
                                    serviceConnectionReport.setVisibility(View.GONE);
                                }
                                if (isOpenLoad) {
                                    delta_soc_loadStr += "计算出错";
                                }
                                // 113 asks for the new battery id on this failure path.
                                Message msg2 = new Message();
                                msg2.what = 113;
                                mHandler.sendMessage(msg2);
                            } else {
                                Log.i("ht----", "哈哈哈哈");
                                // isMonth false. Loaded gap of 10 or less with no earlier fault:
                                // the text follows the no-load gap (11 or 12 ask for charging) and
                                // the output voltage is requested 2 s later through 9529, with the
                                // poll still paused. With an earlier fault it reports the fault
                                // and asks for the id.
                                if (!isMonth) {
                                    if (delta_soc_load <= 10) {
                                        if (!isEmptyError) {
                                            if (delta_soc > 10 && delta_soc < 13) {
                                                serviceConnectionResultFlag.setText("检测正常");
                                                serviceConnectionResultFlag.setTextColor(Color
                                                        .rgb(218, 156, 97));
                                                serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                                            } else {
                                                serviceConnectionResultFlag.setText("检测正常");
                                                serviceConnectionResultFlag
                                                        .setTextColor(Color.GREEN);
                                                serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                                            }
                                            if (isbutton != null && !isbutton.equals("")) {
                                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setVisibility(View.VISIBLE);
                                                service_call1.setVisibility(View.GONE);
                                            } else if (termService != null && !termService.equals("")) {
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
                                            service_connection_report_content.setVisibility(View.GONE);
                                            serviceConnectionReport.setVisibility(View.GONE);

                                            // The poll stays paused while the output voltage is
                                            // read.
                                            timerbol = false;
                                            serviceBatteryBtn.setText("放电口检测中...");
                                            serviceBatteryBtn.setEnabled(false);
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                            mHandler.sendEmptyMessageDelayed(9529, 2000);
                                        } else {
                                            // An earlier no-load fault wins over a passing loaded
                                            // gap.
                                            scannerResultLayout.setVisibility(View.VISIBLE);
                                            batteryBadCode = "000";
                                            serviceConnectionResultFlag.setText("存在故障");
                                            serviceConnectionResultFlag
                                                    .setTextColor(Color.RED);
                                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                            serviceBatteryBtn.setEnabled(true);
                                            serviceBatteryBtn.setText("电池检测");
                                            serviceBatteryBtn
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            if (isbutton != null && !isbutton.equals("")) {
                                                serviceNextTap
                                                        .setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
                                                serviceNextTap
                                                        .setVisibility(View.VISIBLE);
                                            } else if (termService != null
                                                    && !termService.equals("")) {
                                                serviceNextTap
                                                        .setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
                                                serviceNextTap
                                                        .setVisibility(View.VISIBLE);
                                            } else {
                                                serviceNextTap
                                                        .setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
                                                serviceNextTap
                                                        .setVisibility(View.GONE);
                                            }
                                            if (resultCode != null && !resultCode.equals("")) {
                                                service_connection_report_content.setVisibility(View.VISIBLE);
                                                serviceConnectionReport.setVisibility(View.VISIBLE);
                                            } else {
                                                service_connection_report_content.setVisibility(View.GONE);
                                                serviceConnectionReport.setVisibility(View.GONE);
                                            }

                                            Message msg2 = new Message();
                                            msg2.what = 113;
                                            mHandler.sendMessage(msg2);
                                        }
                                    } else if (delta_soc_load > 10 && delta_soc_load <= 13) {
                                        // Loaded gap of 11 to 13: charging text and the
                                        // output-voltage step, unless a no-load fault was
                                        // recorded.
                                        if (!isEmptyError) {
                                            serviceConnectionResultFlag.setText("检测正常");
                                            serviceConnectionResultFlag.setTextColor(Color
                                                    .rgb(218, 156, 97));
                                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                                            if (isbutton != null && !isbutton.equals("")) {
                                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setVisibility(View.VISIBLE);
                                                service_call1.setVisibility(View.GONE);
                                            } else if (termService != null && !termService.equals("")) {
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
                                            service_connection_report_content.setVisibility(View.GONE);
                                            serviceConnectionReport.setVisibility(View.GONE);

                                            timerbol = false;
                                            serviceBatteryBtn.setText("放电口检测中...");
                                            serviceBatteryBtn.setEnabled(false);
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                            mHandler.sendEmptyMessageDelayed(9529, 2000);
                                        } else {
                                            scannerResultLayout.setVisibility(View.VISIBLE);
                                            batteryBadCode = "000";
                                            serviceConnectionResultFlag.setText("存在故障");
                                            serviceConnectionResultFlag
                                                    .setTextColor(Color.RED);
                                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                            serviceBatteryBtn.setEnabled(true);
                                            serviceBatteryBtn.setText("电池检测");
                                            serviceBatteryBtn
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            if (isbutton != null && !isbutton.equals("")) {
                                                serviceNextTap
                                                        .setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
                                                serviceNextTap
                                                        .setVisibility(View.VISIBLE);
                                                service_call1.setVisibility(View.GONE);
                                            } else if (termService != null
                                                    && !termService.equals("")) {
                                                serviceNextTap
                                                        .setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
                                                serviceNextTap
                                                        .setVisibility(View.VISIBLE);
                                                service_call1.setVisibility(View.GONE);
                                            } else {
                                                serviceNextTap
                                                        .setBackgroundResource(R.drawable.btn_corner);
                                                serviceNextTap.setEnabled(true);
                                                serviceNextTap.setText("下一步");
                                                serviceNextTap
                                                        .setVisibility(View.GONE);
                                                service_call1.setVisibility(View.VISIBLE);
                                            }
                                            if (resultCode != null && !resultCode.equals("")) {
                                                service_connection_report_content.setVisibility(View.VISIBLE);
                                                serviceConnectionReport.setVisibility(View.VISIBLE);
                                            } else {
                                                service_connection_report_content.setVisibility(View.GONE);
                                                serviceConnectionReport.setVisibility(View.GONE);
                                            }

                                            Message msg2 = new Message();
                                            msg2.what = 113;
                                            mHandler.sendMessage(msg2);
                                        }
                                    } else {
                                        // Loaded gap above 13 is a fault whatever the no-load
                                        // result was.
                                        scannerResultLayout.setVisibility(View.VISIBLE);
                                        batteryBadCode = "000";
                                        serviceConnectionResultFlag.setText("存在故障");
                                        serviceConnectionResultFlag
                                                .setTextColor(Color.RED);
                                        serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                        serviceBatteryBtn.setEnabled(true);
                                        serviceBatteryBtn.setText("电池检测");
                                        serviceBatteryBtn
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        if (isbutton != null && !isbutton.equals("")) {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.VISIBLE);
                                            service_call1.setVisibility(View.GONE);
                                        } else if (termService != null
                                                && !termService.equals("")) {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.VISIBLE);
                                            service_call1.setVisibility(View.GONE);
                                        } else {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.GONE);
                                            service_call1.setVisibility(View.VISIBLE);
                                        }
                                        if (resultCode != null && !resultCode.equals("")) {
                                            service_connection_report_content.setVisibility(View.VISIBLE);
                                            serviceConnectionReport.setVisibility(View.VISIBLE);
                                        } else {
                                            service_connection_report_content.setVisibility(View.GONE);
                                            serviceConnectionReport.setVisibility(View.GONE);
                                        }
                                        Message msg2 = new Message();
                                        msg2.what = 113;
                                        mHandler.sendMessage(msg2);
                                    }
                                } else if (delta_soc_load <= 10) {
                                    // This branch and the next two are reached only when isMonth
                                    // is true, and use 18 as the loaded limit.
                                    if (!isEmptyError) {
                                        // The no-load gap of 11 to 17 asks for charging even
                                        // though the loaded gap passed.
                                        if (delta_soc > 10 && delta_soc < 18) {
                                            serviceConnectionResultFlag.setText("检测正常");
                                            serviceConnectionResultFlag.setTextColor(Color
                                                    .rgb(218, 156, 97));
                                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                                        } else {
                                            serviceConnectionResultFlag.setText("检测正常");
                                            serviceConnectionResultFlag
                                                    .setTextColor(Color.GREEN);
                                            serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                                        }
                                        if (isbutton != null && !isbutton.equals("")) {
                                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setVisibility(View.VISIBLE);
                                            service_call1.setVisibility(View.GONE);
                                        } else if (termService != null && !termService.equals("")) {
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
                                        service_connection_report_content.setVisibility(View.GONE);
                                        serviceConnectionReport.setVisibility(View.GONE);

                                        timerbol = false;
                                        serviceBatteryBtn.setText("放电口检测中...");
                                        serviceBatteryBtn.setEnabled(false);
                                        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                        mHandler.sendEmptyMessageDelayed(9529, 2000);
                                    } else {
                                        scannerResultLayout.setVisibility(View.VISIBLE);
                                        batteryBadCode = "000";
                                        serviceConnectionResultFlag.setText("存在故障");
                                        serviceConnectionResultFlag
                                                .setTextColor(Color.RED);
                                        serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                        serviceBatteryBtn.setEnabled(true);
                                        serviceBatteryBtn.setText("电池检测");
                                        serviceBatteryBtn
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        if (isbutton != null && !isbutton.equals("")) {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.VISIBLE);
                                            service_call1.setVisibility(View.GONE);
                                        } else if (termService != null
                                                && !termService.equals("")) {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.VISIBLE);
                                            service_call1.setVisibility(View.GONE);
                                        } else {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.GONE);
                                            service_call1.setVisibility(View.VISIBLE);
                                        }
                                        if (resultCode != null && !resultCode.equals("")) {
                                            service_connection_report_content.setVisibility(View.VISIBLE);
                                            serviceConnectionReport.setVisibility(View.VISIBLE);
                                        } else {
                                            service_connection_report_content.setVisibility(View.GONE);
                                            serviceConnectionReport.setVisibility(View.GONE);
                                        }
                                        Message msg2 = new Message();
                                        msg2.what = 113;
                                        mHandler.sendMessage(msg2);
                                    }
                                } else if (delta_soc_load > 10 && delta_soc_load <= 18) {
                                    // Loaded gap of 11 to 18: charging text and the output-voltage
                                    // step, unless a no-load fault was recorded.
                                    if (!isEmptyError) {
                                        serviceConnectionResultFlag.setText("检测正常");
                                        serviceConnectionResultFlag.setTextColor(Color
                                                .rgb(218, 156, 97));
                                        serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                                        if (isbutton != null && !isbutton.equals("")) {
                                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setVisibility(View.VISIBLE);
                                            service_call1.setVisibility(View.GONE);
                                        } else if (termService != null && !termService.equals("")) {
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
                                        service_connection_report_content.setVisibility(View.GONE);
                                        serviceConnectionReport.setVisibility(View.GONE);

                                        timerbol = false;
                                        serviceBatteryBtn.setText("放电口检测中...");
                                        serviceBatteryBtn.setEnabled(false);
                                        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                        mHandler.sendEmptyMessageDelayed(9529, 2000);
                                    } else {
                                        scannerResultLayout.setVisibility(View.VISIBLE);
                                        batteryBadCode = "000";
                                        serviceConnectionResultFlag.setText("存在故障");
                                        serviceConnectionResultFlag
                                                .setTextColor(Color.RED);
                                        serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                        serviceBatteryBtn.setEnabled(true);
                                        serviceBatteryBtn.setText("电池检测");
                                        serviceBatteryBtn
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        if (isbutton != null && !isbutton.equals("")) {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.VISIBLE);
                                        } else if (termService != null
                                                && !termService.equals("")) {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.VISIBLE);
                                        } else {
                                            serviceNextTap
                                                    .setBackgroundResource(R.drawable.btn_corner);
                                            serviceNextTap.setEnabled(true);
                                            serviceNextTap.setText("下一步");
                                            serviceNextTap
                                                    .setVisibility(View.GONE);
                                        }
                                        if (resultCode != null && !resultCode.equals("")) {
                                            service_connection_report_content.setVisibility(View.VISIBLE);
                                            serviceConnectionReport.setVisibility(View.VISIBLE);
                                        } else {
                                            service_connection_report_content.setVisibility(View.GONE);
                                            serviceConnectionReport.setVisibility(View.GONE);
                                        }
                                        Message msg2 = new Message();
                                        msg2.what = 113;
                                        mHandler.sendMessage(msg2);
                                    }
                                } else {
                                    // Loaded gap above 18 with isMonth: fault and isEmptyError; no
                                    // id query is posted on this path.
                                    batteryBadCode = "000";
                                    isEmptyError = true;
                                    serviceConnectionResultFlag.setText("存在故障");
                                    serviceConnectionResultFlag
                                            .setTextColor(Color.RED);
                                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                                    serviceBatteryBtn.setEnabled(true);
                                    serviceBatteryBtn.setText("电池检测");
                                    serviceBatteryBtn
                                            .setBackgroundResource(R.drawable.btn_corner);
                                    if (isbutton != null && !isbutton.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap
                                                .setVisibility(View.VISIBLE);
                                        service_call1.setVisibility(View.GONE);
                                    } else if (termService != null
                                            && !termService.equals("")) {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap
                                                .setVisibility(View.VISIBLE);
                                        service_call1.setVisibility(View.GONE);
                                    } else {
                                        serviceNextTap
                                                .setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap
                                                .setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    }
                                    if (resultCode != null && !resultCode.equals("")) {
                                        service_connection_report_content
                                                .setVisibility(View.VISIBLE);
                                        serviceConnectionReport.setVisibility(View.VISIBLE);
                                    } else {
                                        service_connection_report_content.setVisibility(View.GONE);
                                        serviceConnectionReport.setVisibility(View.GONE);
                                    }
                                }

                                // A loaded gap of 15 or more keeps the result layout visible; the
                                // 11 to 14 branch has no statements.
                                if (delta_soc_load == 15
                                        || delta_soc_load > 15) {
                                    scannerResultLayout.setVisibility(View.VISIBLE);
                                } else if (delta_soc_load < 15
                                        && delta_soc_load > 10) {
                                }
                                delta_soc_loadStr += delta_soc_load + "%";
                            }
                        } else {
                            // The load never opened: over-temperature, or a load-port failure with
                            // code 007.
                            scannerResultLayout.setVisibility(View.VISIBLE);
                            if (isHighStemp) {
                                serviceConnectionResultFlag.setText("温度过高");
                                serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                serviceResultContent.setText("当前负载温度过高,请等待五分钟后再检测");
                                serviceBatteryBtn.setEnabled(true);
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                serviceBatteryBtn.setText("电池检测");
                                serviceNextTap.setVisibility(View.GONE);
                                if (resultCode != null && !resultCode.equals("")) {
                                    service_connection_report_content.setVisibility(View.VISIBLE);
                                    serviceConnectionReport.setVisibility(View.VISIBLE);
                                } else {
                                    service_connection_report_content.setVisibility(View.GONE);
                                    serviceConnectionReport.setVisibility(View.GONE);
                                }
                            } else {
                                serviceConnectionResultFlag.setText("检测故障");
                                serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                serviceResultContent.setText("放电口检测失败");
                                serviceBatteryBtn.setEnabled(true);
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                serviceBatteryBtn.setText("电池检测");
                                batteryBadCode = "007";
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                                if (resultCode != null && !resultCode.equals("")) {
                                    service_connection_report_content.setVisibility(View.VISIBLE);
                                    serviceConnectionReport.setVisibility(View.VISIBLE);
                                } else {
                                    service_connection_report_content.setVisibility(View.GONE);
                                    serviceConnectionReport.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                    // Status positions 3, 5 or 8 non-zero mark a fault. For new packs this block
                    // also sets isLoad and, when the loaded cells have not arrived, starts the
                    // load pass after 1 s; when they have, it re-enables the poll.
                    if (batteryStatusResult.size() > 0) { //返回了电池状态
                        if (batteryStatusResult.get(3) != 0
                                || batteryStatusResult.get(5) != 0
                                || batteryStatusResult.get(8) != 0) {
                            scannerResultLayout.setVisibility(View.VISIBLE);
                            serviceConnectionResultFlag.setText("存在故障");
                            serviceConnectionResultFlag.setTextColor(Color.RED);
                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                            serviceBatteryBtn.setEnabled(true);
                            serviceBatteryBtn
                                    .setBackgroundResource(R.drawable.btn_corner);
                            if (isbutton != null && !isbutton.equals("")) {
                                serviceNextTap
                                        .setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                            } else if (termService != null
                                    && !termService.equals("")) {
                                serviceNextTap
                                        .setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                            } else {
                                serviceNextTap
                                        .setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.GONE);
                            }

                            if (resultCode != null && !resultCode.equals("")) {
                                service_connection_report_content
                                        .setVisibility(View.VISIBLE);
                                serviceConnectionReport.setVisibility(View.VISIBLE);
                            } else {
                                service_connection_report_content.setVisibility(View.GONE);
                                serviceConnectionReport.setVisibility(View.GONE);
                            }
                        }
                        if (!isOld) {
                            isLoad = true;
                            if (!isLoadFinish) {
                                timerbol = false;
                                serviceBatteryBtn.setText("加载通电中...");
                                serviceBatteryBtn.setEnabled(false);
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setVisibility(View.GONE);
                                Message msg5 = new Message();
                                msg5.what = 9527;
                                mHandler.sendMessageDelayed(msg5, 1000);
                            } else {
                                timerbol = true;
                            }

                        }
                    }
                    // The result texts are rebuilt from scratch on every run of this step.
                    if (isOld) {
                        batteryResult = "";
                    } else {
                        batteryResult = "";
                        batteryLoadResult = "";
                    }
                    // isZero: some shown cell voltage is 0.005 V or less (readings above 4.3 V
                    // count as 0). islessthan: some cell is 3.5 V or less, so isZero implies
                    // islessthan. Both also look at the loaded cells.
                    boolean isZero = false;
                    boolean islessthan = false;
                    isabs = false;
                    infoBeans = new ArrayList<InfoBean>();
                    listright = new ArrayList<InfoBean>();
                    // With the termService code set, the checkResult keys and result-text lines
                    // start with "."; without it they do not, and old packs always get the total
                    // line.
                    if (termService != null && !termService.equals("")) {
                        if (isOld) {
                            for (int i = 0; i < batteryInfo.size(); i++) {
                                InfoBean infoBean = new InfoBean();
                                // A reading of 4400 mV is shown as 0 and counts as zero for
                                // isZero.
                                float num = batteryInfo.get(i) / 1000f > 4.3f ? 0 : (batteryInfo.get(i) / 1000f);
                                if (num <= 0.005) {
                                    isZero = true;
                                }
                                if (num <= 3.5) {
                                    islessthan = true;
                                }
                                String string = new String();
                                string = ".电芯" + (i + 1) + "电压:" + (batteryInfo.get(i) / 1000f > 4.3f ? 0 : (batteryInfo.get(i) / 1000f)) + "V";
                                infoBean.setInfo(string);
                                infoBean.setIseerror(false);
                                infoBeans.add(infoBean);
                                batteryStr += ".电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) batteryInfo.get(i) / 1000))
                                        + "V";
                                batteryStr += "<br>";
                                batteryResult += ".电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) batteryInfo.get(i) / 1000))
                                        + "V";
                                batteryResult += "\n";
                                checkResult.put(".电芯" + (i + 1) + "电压", batteryInfo.get(i) > 4300 ? 0.0 : batteryInfo.get(i) + 0.0);
                                // The total adds the raw readings, including any above 4300 mV
                                // that the rows show as 0.
                                totalVol = totalVol + batteryInfo.get(i) / 1000.0;
                            }
                            // Plain packs get the total rounded to three decimals, e.g. 39.60049
                            // becomes 39.6; smart packs get no total line in the texts here and
                            // show the pack voltage from the 09 query later.
                            if (smartFlag.equals("no")) {
                                totalVol = Math.round(totalVol * 1000) / 1000.0;
                                batteryStr += "总电压:" + totalVol + "V" + "<br>";
                                batteryResult += "总电压:" + totalVol + "V" + "\n";
                            }
                            batteryStr += delta_socStr;
                            InfoBean infoBean = new InfoBean();
                            infoBean.setIseerror(false);
                            infoBean.setInfo("总电压:" + totalVol + "V");
                            infoBeans.add(infoBean);
                            batteryResult += delta_socStr;
                        } else {
                            for (int i = 0; i < batteryInfo.size(); i++) {
                                InfoBean infoBean = new InfoBean();
                                float num = batteryInfo.get(i) / 1000f > 4.3f ? 0 : (batteryInfo.get(i) / 1000f);
                                if (num <= 0.005) {
                                    isZero = true;
                                }
                                if (num <= 3.5) {
                                    islessthan = true;
                                }
                                String string = new String();
                                string = ".电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : (batteryInfo.get(i) / 1000f))
                                        + "V";
                                infoBean.setInfo(string);
                                infoBean.setIseerror(false);
                                infoBeans.add(infoBean);

                                batteryStr += ".电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) batteryInfo.get(i) / 1000))
                                        + "V";
                                batteryStr += "<br>";
                                batteryResult += ".电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) batteryInfo.get(i) / 1000))
                                        + "V";
                                batteryResult += "\n";
                                checkResult.put(".电芯" + (i + 1) + "电压", batteryInfo.get(i) > 4300 ? 0.0 : batteryInfo.get(i) + 0.0);
                                totalVol = totalVol + batteryInfo.get(i) / 1000.0;
                            }
                            if (smartFlag.equals("no")) {
                                totalVol = Math.round(totalVol * 1000) / 1000.0;
                                batteryStr += "总电压:" + totalVol + "V" + "<br>";
                                batteryResult += "总电压:" + totalVol + "V" + "\n";
                            }
                            batteryStr += delta_socStr;
                            batteryResult += delta_socStr;

                            InfoBean infoBean = new InfoBean();
                            infoBean.setIseerror(false);
                            infoBean.setInfo("总电压:" + totalVol + "V");

                            infoBeans.add(infoBean);

                            // Each loaded cell i is compared with no-load cell i: checkPercentTwo
                            // reads the no-load table, checkPercent the table now in values, which
                            // is the full-charge one once the load was sent. Indexes 60 and 12
                            // give 48, which is 45 or more, so the row is flagged and isabs set.
                            // batteryInfo needs at least as many entries as loadBatteryInfo.
                            for (int i = 0; i < loadBatteryInfo.size(); i++) {
                                float num = loadBatteryInfo.get(i) / 1000f > 4.3f ? 0 : (loadBatteryInfo.get(i) / 1000f);
                                if (num <= 0.005) {
                                    isZero = true;
                                }
                                if (num <= 3.5) {
                                    islessthan = true;
                                }
                                Integer first = batteryInfo.get(i);
                                Integer second = loadBatteryInfo.get(i);
                                Log.i("ht---", "batteryInfovalues==" + checkPercentTwo(first));
                                Log.i("ht---", "loadBatteryInfovalues==" + checkPercent(second));
                                int abs = Math.abs(checkPercentTwo(first) - checkPercent(second));
                                Log.i("ht----", "abs==" + abs);
                                InfoBean infoBeanload = new InfoBean(".电芯" + (i + 1) + "电压:"
                                        + (loadBatteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : (loadBatteryInfo.get(i) / 1000f))
                                        + "V", false);
                                if (abs >= 45) {
                                    isabs = true;
                                    infoBeanload.setIseerror(true);
                                }
                                listright.add(infoBeanload);

                                loadBatteryStr += ".电芯" + (i + 1) + "电压:"
                                        + (loadBatteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) loadBatteryInfo.get(i) / 1000))
                                        + "V";
                                loadBatteryStr += "<br>";
                                batteryLoadResult += ".电芯" + (i + 1) + "电压:"
                                        + (loadBatteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) loadBatteryInfo.get(i) / 1000))
                                        + "V";
                                batteryLoadResult += "\n";
                                loadCheckResult.put(".电芯" + (i + 1) + "电压", loadBatteryInfo.get(i) > 4300 ? 0.0 : loadBatteryInfo.get(i) + 0.0);
                                totalLoadVol = totalLoadVol + loadBatteryInfo.get(i) / 1000.0;
                            }
                            // The loaded totals and gap appear only when the load really opened.
                            if (isOpenLoad) {
                                if (smartFlag.equals("no")) {

                                    totalLoadVol = Math.round(totalLoadVol * 1000) / 1000.0;
                                    loadBatteryStr += "总电压:" + totalLoadVol + "V" + "<br>";
                                    batteryLoadResult += "总电压:" + totalLoadVol + "V" + "\n";
                                }
                                loadBatteryStr += delta_soc_loadStr;
                                batteryLoadResult += delta_soc_loadStr;

                                InfoBean infoBeanload = new InfoBean();
                                infoBeanload.setIseerror(false);
                                infoBeanload.setInfo("总电压:" + totalLoadVol + "V");
                                listright.add(infoBeanload);
                                Log.i("ht--------", "负载的总电压==" + totalLoadVol);
                            }
                        }
                    } else {
                        // Without the termService code: old packs always get the rounded total
                        // line.
                        if (isOld) {
                            for (int i = 0; i < batteryInfo.size(); i++) {
                                float num = batteryInfo.get(i) / 1000f > 4.3f ? 0 : (batteryInfo.get(i) / 1000f);
                                if (num <= 0.005) {
                                    isZero = true;
                                }
                                if (num <= 3.5) {
                                    islessthan = true;
                                }
                                InfoBean infoBean = new InfoBean();
                                infoBean.setInfo(".电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : (batteryInfo.get(i) / 1000f))
                                        + "V");
                                infoBean.setIseerror(false);
                                infoBeans.add(infoBean);
                                batteryStr += ".电芯" + (i + 1) + "电压:" + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : (batteryInfo.get(i) / 1000f)) + "V";
                                batteryStr += "<br>";
                                batteryResult += "电芯" + (i + 1) + "电压:" + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) batteryInfo.get(i) / 1000))
                                        + "V";
                                batteryResult += "\n";

                                checkResult.put("电芯" + (i + 1) + "电压", batteryInfo.get(i) > 4300 ? 0.0 : batteryInfo.get(i) + 0.0);
                                totalVol = totalVol + batteryInfo.get(i) / 1000.0;
                            }
                            totalVol = Math.round(totalVol * 1000) / 1000.0;
                            batteryStr += "总电压:" + totalVol + "V" + "<br>";
                            batteryResult += "总电压:" + totalVol + "V" + "\n";

                            batteryStr += delta_socStr;
                            batteryResult += delta_socStr;
                            InfoBean infoBean = new InfoBean();
                            infoBean.setIseerror(false);
                            infoBean.setInfo("总电压:" + totalVol + "V");
                            infoBeans.add(infoBean);
                        } else {
                            for (int i = 0; i < batteryInfo.size(); i++) {
                                float num = batteryInfo.get(i) / 1000f > 4.3f ? 0 : (batteryInfo.get(i) / 1000f);
                                if (num <= 0.005) {
                                    isZero = true;
                                }
                                if (num <= 3.5) {
                                    islessthan = true;
                                }
                                InfoBean infoBean = new InfoBean();
                                infoBean.setInfo(".电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : (batteryInfo.get(i) / 1000f))
                                        + "V");
                                infoBean.setIseerror(false);
                                infoBeans.add(infoBean);

                                batteryStr += ".电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) batteryInfo.get(i) / 1000))
                                        + "V";
                                batteryStr += "<br>";
                                batteryResult += "电芯" + (i + 1) + "电压:"
                                        + (batteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) batteryInfo.get(i) / 1000))
                                        + "V";
                                batteryResult += "\n";

                                checkResult.put("电芯" + (i + 1) + "电压", batteryInfo.get(i) > 4300 ? 0.0 : batteryInfo.get(i) + 0.0);
                                totalVol = totalVol + batteryInfo.get(i) / 1000.0;
                            }
                            if (smartFlag.equals("no")) {
                                totalVol = Math.round(totalVol * 1000) / 1000.0;
                                batteryStr += "总电压:" + totalVol + "V" + "<br>";
                                batteryResult += "总电压:" + totalVol + "V" + "\n";
                            }
                            batteryStr += delta_socStr;
                            batteryResult += delta_socStr;
                            InfoBean infoBean = new InfoBean();
                            infoBean.setIseerror(false);
                            infoBean.setInfo("总电压:" + totalVol + "V");
                            infoBeans.add(infoBean);

                            // Same loaded comparison as the branch with the termService code, with
                            // keys without the leading ".".
                            for (int i = 0; i < loadBatteryInfo.size(); i++) {
                                float num = loadBatteryInfo.get(i) / 1000f > 4.3f ? 0 : (loadBatteryInfo.get(i) / 1000f);
                                if (num <= 0.005) {
                                    isZero = true;
                                }
                                if (num <= 3.5) {
                                    islessthan = true;
                                }
                                Integer first = batteryInfo.get(i);
                                Integer second = loadBatteryInfo.get(i);
                                Log.i("ht---", "batteryInfovalues==" + checkPercentTwo(first));
                                Log.i("ht---", "loadBatteryInfovalues==" + checkPercent(second));
                                int abs = Math.abs(checkPercentTwo(first) - checkPercent(second));
                                Log.i("ht----", "abs==" + abs);
                                InfoBean infoBeanload = new InfoBean(".电芯" + (i + 1) + "电压:"
                                        + (loadBatteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : (loadBatteryInfo.get(i) / 1000f))
                                        + "V", false);
                                if (abs >= 45) {
                                    isabs = true;
                                    infoBeanload.setIseerror(true);
                                }
                                Log.i("ht---", "batteryInfovalues==" + checkPercent(first));
                                Log.i("ht---", "loadBatteryInfovalues==" + checkPercent(second));
                                listright.add(infoBeanload);
                                loadBatteryStr += ".电芯" + (i + 1) + "电压:"
                                        + (loadBatteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) loadBatteryInfo.get(i) / 1000))
                                        + "V";
                                loadBatteryStr += "<br>";
                                batteryLoadResult += "电芯" + (i + 1) + "电压:"
                                        + (loadBatteryInfo.get(i) / 1000f > 4.3f ? 0
                                        : ((float) loadBatteryInfo.get(i) / 1000))
                                        + "V";
                                batteryLoadResult += "\n";

                                loadCheckResult.put("电芯" + (i + 1) + "电压", loadBatteryInfo.get(i) > 4300 ? 0.0 : loadBatteryInfo.get(i) + 0.0);
                                totalLoadVol = totalLoadVol + loadBatteryInfo.get(i) / 1000.0;
                            }
                            if (isOpenLoad) {
                                if (smartFlag.equals("no")) {
                                    totalLoadVol = Math.round(totalLoadVol * 1000) / 1000.0;
                                    loadBatteryStr += "总电压:" + totalLoadVol + "V" + "<br>";
                                    batteryLoadResult += "总电压:" + totalLoadVol + "V" + "\n";
                                }
                                loadBatteryStr += delta_soc_loadStr;
                                batteryLoadResult += delta_soc_loadStr;

                                InfoBean infoBeanload = new InfoBean();
                                infoBeanload.setIseerror(false);
                                infoBeanload.setInfo("总电压:" + totalLoadVol + "V");
                                listright.add(infoBeanload);
                            }
                        }
                    }

                    // Smart packs add the extra readings. checkResult stores voltage and
                    // capacities times 1000 and valDiff in mV; the loaded block reuses versionStr,
                    // which has no load twin.
                    if ("yes".equals(smartFlag)) {
                        batteryStr += "<br>";
                        batteryStr += "温度:" + stepStr + "度<br>"
                                + "总电压:" + volStr + "V<br>"
                                + "剩余容量:" + leftCap + "Ah<br>"
                                + "满电容量:" + fullCap + "Ah<br>"
                                + "循环次数:" + (int) loopTimes + "周<br>"
                                + "最近充电间隔:" + futureSpace + "h<br>"
                                + "最大充电间隔:" + maxSpace + "h<br>"
                                + "最大电压差:"
                                + Double.parseDouble(String.valueOf(valDiff / 1000f)) + "V<br>"
                                + "SOH:" + SOHStr + "%<br>"
                                + "软件版本:V" + (int) versionStr;
                        batteryResult += "\n";
                        batteryResult += "温度:" + stepStr + "度\n"
                                + "总电压:" + volStr + "V\n"
                                + "剩余容量:" + leftCap + "Ah\n"
                                + "满电容量:" + fullCap + "Ah\n"
                                + "循环次数:" + (int) loopTimes + "周\n"
                                + "最近充电间隔:" + futureSpace + "h\n"
                                + "最大充电间隔:" + maxSpace + "h\n"
                                + "最大电压差:"
                                + Double.parseDouble(String.valueOf(valDiff / 1000f)) + "V\n"
                                + "SOH:" + SOHStr + "%\n"
                                + "软件版本:V" + (int) versionStr;

                        checkResult.put("温度", stepStr);
                        checkResult.put("总电压", volStr * 1000.0);
                        // valDiff goes into the map in mV, while the texts show it in volts.
                        checkResult.put("最大电压差", Double.parseDouble(String.valueOf(valDiff)));
                        checkResult.put("剩余容量", leftCap * 1000);
                        checkResult.put("满电容量", fullCap * 1000);
                        checkResult.put("循环次数", (double) loopTimes);
                        checkResult.put("最近充电间隔", futureSpace);
                        checkResult.put("最大充电间隔", (double) maxSpace);
                        checkResult.put("SOH", Double.valueOf(SOHStr));
                        checkResult.put("SOC", Double.valueOf(SOCStr));
                        checkResult.put("软件版本", Double.valueOf(versionStr));
                        checkResult.toString();

                        if (isOpenLoad) {
                            loadBatteryStr += "<br>";
                            loadBatteryStr += "温度:" + stepLoadStr + "度<br>"
                                    + "总电压:" + volLoadStr + "V<br>"
                                    + "剩余容量:" + leftCapLoad + "Ah<br>"
                                    + "满电容量:" + fullCapLoad + "Ah<br>"
                                    + "循环次数:" + (int) loopTimesLoad + "周<br>"
                                    + "最近充电间隔:" + futureSpaceLoad + "h<br>"
                                    + "最大充电间隔:" + maxSpaceLoad + "h<br>"
                                    + "最大电压差:"
                                    + Double.parseDouble(String.valueOf(loadValDiff / 1000f)) + "V<br>"
                                    + "SOH:" + SOHStrLoad + "%<br>"
                                    + "软件版本:V" + (int) versionStr;
                            batteryLoadResult += "\n";
                            batteryLoadResult += "温度:" + stepLoadStr + "度\n"
                                    + "总电压:" + volLoadStr + "V\n"
                                    + "剩余容量:" + leftCapLoad + "Ah\n"
                                    + "满电容量:" + fullCapLoad + "Ah\n"
                                    + "循环次数:" + (int) loopTimesLoad + "周\n"
                                    + "最近充电间隔:" + futureSpaceLoad + "h\n"
                                    + "最大充电间隔:" + maxSpaceLoad + "h\n"
                                    + "最大电压差:"
                                    + Double.parseDouble(String.valueOf(loadValDiff / 1000f)) + "V\n"
                                    + "SOH:" + SOHStrLoad + "%\n"
                                    + "软件版本:V" + (int) versionStr;

                            loadCheckResult.put("温度", stepLoadStr);
                            loadCheckResult.put("总电压", volLoadStr * 1000.0);
                            loadCheckResult.put("最大电压差", Double.parseDouble(String.valueOf(loadValDiff)));
                            loadCheckResult.put("剩余容量", leftCapLoad * 1000);
                            loadCheckResult.put("满电容量", fullCapLoad * 1000);
                            loadCheckResult.put("循环次数", (double) loopTimesLoad);
                            loadCheckResult.put("最近充电间隔", futureSpaceLoad);
                            loadCheckResult.put("最大充电间隔", (double) maxSpaceLoad);
                            loadCheckResult.put("SOH", Double.valueOf(SOHStrLoad));
                            loadCheckResult.put("SOC", Double.valueOf(SOCStrLoad));
                            loadCheckResult.put("软件版本", Double.valueOf(versionStr));
                            loadCheckResult.toString();
                        }
                    } else {
                        // Plain packs add only the largest cell difference, the SOC gap and, for
                        // new packs, the total in mV.
                        if (isOld) {
                            batteryStr += "<br>";
                            batteryStr += "最大电压差:"
                                    + Double.parseDouble(String.valueOf(valDiff / 1000f))
                                    + "V";
                            batteryResult += "\n";
                            batteryResult += "最大电压差:"
                                    + Double.parseDouble(String.valueOf(valDiff / 1000f))
                                    + "V";
                            checkResult.put("最大电压差", Double.parseDouble(String.valueOf(valDiff)));
                            checkResult.put("SOC", Double.valueOf(delta_soc));
                            checkResult.toString();
                        } else {
                            batteryStr += "<br>";
                            batteryStr += "最大电压差:"
                                    + Double.parseDouble(String.valueOf(valDiff / 1000f))
                                    + "V";
                            batteryResult += "\n";
                            batteryResult += "最大电压差:"
                                    + Double.parseDouble(String.valueOf(valDiff / 1000f))
                                    + "V";
                            checkResult.put("最大电压差", Double.parseDouble(String.valueOf(valDiff)));
                            checkResult.put("总电压", totalVol * 1000.0);
                            checkResult.put("SOC", Double.valueOf(delta_soc));
                            checkResult.toString();
                            if (isOpenLoad) {
                                loadBatteryStr += "<br>";
                                loadBatteryStr += "最大电压差:"
                                        + Double.parseDouble(String.valueOf(loadValDiff / 1000f))
                                        + "V";
                                batteryLoadResult += "\n";
                                batteryLoadResult += "最大电压差:"
                                        + Double.parseDouble(String.valueOf(loadValDiff / 1000f))
                                        + "V" + "\n";
                                loadCheckResult.put("最大电压差", Double.parseDouble(String.valueOf(loadValDiff)));
                                loadCheckResult.put("总电压", totalLoadVol * 1000.0);
                                loadCheckResult.put("SOC", Double.valueOf(delta_soc_load));
                                loadCheckResult.toString();
                            }
                        }
                    }

                    // Both lists end with the gap label and the largest cell difference; the right
                    // list gets them only when it already has loaded rows.
                    InfoBean infoBean = new InfoBean();
                    infoBean.setInfo(delta_socStr);

                    infoBean.setIseerror(false);
                    infoBeans.add(infoBean);

                    InfoBean infoBean2 = new InfoBean("最大电压差"
                            + Double.parseDouble(String.valueOf(valDiff / 1000f))
                            + "V", false);
                    infoBeans.add(infoBean2);
                    if (listright.size() > 0) {
                        InfoBean infoBeanload = new InfoBean();
                        infoBeanload.setInfo(delta_soc_loadStr);
                        infoBeanload.setIseerror(false);
                        listright.add(infoBeanload);

                        InfoBean infoBeanload2 = new InfoBean("最大电压差"
                                + Double.parseDouble(String.valueOf(loadValDiff / 1000f))
                                + "V", false);
                        listright.add(infoBeanload2);
                    }
                    if (isOld) {
                        batteryInfoLeftAdapter.setData(infoBeans);
                        batteryInfoLeftAdapter.notifyDataSetChanged();
                        if (listright.size() > 0) {
                            batteryInforightAdapter.setData(listright);
                            batteryInforightAdapter.notifyDataSetChanged();
                        }
                    } else {
                        batteryInfoLeftAdapter.setData(infoBeans);
                        batteryInfoLeftAdapter.notifyDataSetChanged();
                        if (listright.size() > 0) {
                            batteryInforightAdapter.setData(listright);
                            batteryInforightAdapter.notifyDataSetChanged();
                        }
                    }
                    // The check is over: the poll may resume and the battery button is enabled
                    // before any dialog below appears.
                    isScane = false;
                    timerbol = true;
                    serviceBatteryBtn.setText("电池检测");
                    serviceBatteryBtn.setEnabled(true);
                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);

                    // A near-zero cell brings up the connector-check dialog. When the listener
                    // gets any text other than "确定", the screen is reset as the battery button
                    // does, except that no command is sent; timerbol stays false, so the poll
                    // stays paused.
                    if (isZero) {
                        DialogUtil.showAlertDialog(
                                ServiceManagerActivity.this,
                                "检查检测接口的连接", "已检查正常连接", "去检查",
                                "1.请检查电池组上的检测接口是否插好\n2.请检查检测仪设备上的排线是否插好\n\n请确认检测接口连接正常后,再次进行检测",
                                new DialogUtil.MyOnClickListener() {

                                    @Override
                                    public void OnItemClickListener(String text) {
                                        if (!text.equals("确定")) {
                                            serviceBatteryBtn.setText("电池检测");
                                            isScane = true;
                                            isLoad = false;
                                            isLoadFinish = false;
                                            scannerResultLayout.setVisibility(View.GONE);
                                            if (infoBeans != null) {
                                                infoBeans.clear();
                                                batteryInfoLeftAdapter.notifyDataSetChanged();
                                            }
                                            if (listright != null) {
                                                listright.clear();
                                                batteryInforightAdapter.notifyDataSetChanged();
                                            }
                                            serviceConnectionResultFlag.setText("");
                                            serviceResultContent.setText("");
                                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                            batteryInfo.clear();
                                            loadBatteryInfo.clear();
                                            batteryStr = "";
                                            loadBatteryStr = "";
                                            totalVol = 0;
                                            totalLoadVol = 0;
                                            batteryStatusResult.clear();
                                            timerbol = false;
                                        }
                                    }
                                });
                    } else {
                        // Otherwise a low cell brings up the charge prompt with the same reset;
                        // isabs still marks the check failed through setAbsState.
                        if (islessthan) {
                            DialogUtil.showAlertDialog(
                                    ServiceManagerActivity.this,
                                    "电池组充电维护提示:", "我已进行充电", "去充电",
                                    "请先将电池组充电10分钟,再重新进行检测",
                                    new DialogUtil.MyOnClickListener() {

                                        @Override
                                        public void OnItemClickListener(
                                                String text) {
                                            if (!text.equals("确定")) {
                                                serviceBatteryBtn.setText("电池检测");
                                                isScane = true;
                                                isLoad = false;
                                                isLoadFinish = false;
                                                scannerResultLayout.setVisibility(View.GONE);
                                                if (infoBeans != null) {
                                                    infoBeans.clear();
                                                    batteryInfoLeftAdapter.notifyDataSetChanged();
                                                }
                                                if (listright != null) {
                                                    listright.clear();
                                                    batteryInforightAdapter.notifyDataSetChanged();
                                                }
                                                serviceConnectionResultFlag.setText("");
                                                serviceResultContent.setText("");
                                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                                batteryInfo.clear();
                                                loadBatteryInfo.clear();
                                                batteryStr = "";
                                                loadBatteryStr = "";
                                                totalVol = 0;
                                                totalLoadVol = 0;
                                                batteryStatusResult.clear();
                                                timerbol = false;
                                            }
                                        }
                                    });
                            if (isabs) {
                                setAbsState();
                            }
                        } else {
                            if (isabs) {
                                setAbsState();
                            }
                        }
                    }

                    break;
                }
                // Asks for the new battery id; the 3a 01 43 reply stores it.
                case 113:
                    writeCommand(queryNewId);
                    break;
                // Final verdict once the output voltage is known. It writes a normal or charging
                // text only when both gaps fall in the same band and no row was flagged by isabs;
                // other combinations keep the text written by 112. The output voltage is then
                // added once to the load text, map and list.
                case 114:

                    if (!isMonth) {
                        if ((delta_soc > 10 && delta_soc < 13) && delta_soc_load > 10 && delta_soc_load < 13 && !isabs) {
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                            if (isbutton != null && !isbutton.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.VISIBLE);
                                service_call1.setVisibility(View.GONE);
                            } else if (termService != null && !termService.equals("")) {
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
                        } else if (delta_soc <= 10 && delta_soc_load <= 10 && !isabs) {// 每次检测要完全正常
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.GREEN);
                            serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                            if (isbutton != null && !isbutton.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.VISIBLE);
                                service_call1.setVisibility(View.GONE);
                            } else if (termService != null && !termService.equals("")) {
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
                    } else {
                        if ((delta_soc < 18 && delta_soc > 10) && delta_soc_load < 18 && delta_soc_load > 10 && !isabs) {
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                            serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                            if (isbutton != null && !isbutton.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                                service_call1.setVisibility(View.GONE);
                            } else if (termService != null && !termService.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            } else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            }
                        } else if (delta_soc <= 10 && delta_soc_load <= 10 && !isabs) {// 每次检测要完全正常
                            serviceConnectionResultFlag.setText("检测正常");
                            serviceConnectionResultFlag.setTextColor(Color.GREEN);
                            serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                            if (isbutton != null && !isbutton.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            } else if (termService != null && !termService.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            } else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Re-enables the Bluetooth status poll.
                    timerbol = true;
                    if (isOpenLoad) {
                        loadBatteryStr += "<br>放电口电压:" + outVolStr + "V";
                        // The text check stops the load result from getting the output voltage
                        // twice.
                        if (!batteryLoadResult.contains("放电口电压")) {
                            batteryLoadResult += "放电口电压:" + outVolStr + "V";
                        }
                        // Stored in mV, like the other voltage entries.
                        loadCheckResult.put("放电口电压", outVolStr * 1000);
                        Log.i("TAG", "放电口电压=====");
                        if (listright != null && listright.size() > 0) {
                            InfoBean o = listright.get(listright.size() - 1);
                            String info = o.getInfo();
                            Log.i("TAG", "info===" + info);
                            // Comparing with the last row stops a repeated 114 from adding the
                            // same row again.
                            if (!info.equals("放电口电压:" + outVolStr + "V")) {
                                Log.i("TAG", "info----" + info);
                                listright.add(new InfoBean("放电口电压:" + outVolStr + "V", false));
                            }
                        }

                    }
                    Log.i("TAG", "batteryStr===" + batteryStr);
                    Log.i("TAG", "loadBatteryStr===" + loadBatteryStr);

                    // The report views follow the report function code.
                    if (resultCode != null && !resultCode.equals("")) {
                        service_connection_report_content.setVisibility(View.VISIBLE);
                        serviceConnectionReport.setVisibility(View.VISIBLE);
                    } else {
                        service_connection_report_content.setVisibility(View.GONE);
                        serviceConnectionReport.setVisibility(View.GONE);
                    }
                    if (infoBeans != null) {
                        batteryInfoLeftAdapter.setData(infoBeans);
                        batteryInfoLeftAdapter.notifyDataSetChanged();
                    }
                    if (listright.size() > 0) {
                        batteryInforightAdapter.setData(listright);
                        batteryInforightAdapter.notifyDataSetChanged();
                    }
                    for (int i = 0; i < infoBeans.size(); i++) {
                        Log.i("TAG", "AAA==" + infoBeans.get(i).getInfo());
                    }
                    for (int i = 0; i < listright.size(); i++) {
                        Log.i("TAG", "BBB==" + listright.get(i).getInfo());
                    }
                    break;
                // Remaining-capacity query, after the voltage reply.
                case 116:
                    writeCommand(query0FSmart);
                    break;
                // Full-capacity query.
                case 1110:
                    writeCommand(query10Smart);
                    break;
                // SOH query.
                case 1112:
                    writeCommand(query0CSmart);
                    break;
                // Version query: over USB straight through the library, over Bluetooth straight to
                // the socket's output stream.
                case 1116:
                    if (usbAvaliable) {
                        byte[] query7F = BatteryCheckUtils.getHexBytes(query7FSmart);
                        mPhysicaloid.write(query7F, query7F.length);
                        break;
                    }
                    try {
                        OutputStream outStream = socket.getOutputStream();
                        outStream.write(BatteryCheckUtils.getHexBytes(query7FSmart));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Cycle-count query.
                case 1117:
                    writeCommand(query17Smart);
                    break;
                // The USB id query always uses the plain frame.
                case 1124:
                    BatteryCheckUtils.writePhysicaloid(queryBatteryId, mPhysicaloid);
                    break;
                // Query 47, after the cycle count.
                case 1147:
                    writeCommand(query47Smart);
                    break;
                // Query 48.
                case 1148:
                    writeCommand(query48Smart);
                    break;
                // Bluetooth id query, smart or plain by smartFlag.
                case 11001:
                    if (smartFlag.equals("yes")) {
                        BatteryCheckUtils.writeBuffer(queryBatteryIdSmart, socket);
                    } else {
                        BatteryCheckUtils.writeBuffer(queryBatteryId, socket);
                    }
                    break;
                default:
                    break;
            }
        }

    };
    /**
     * Function code 2003 from the application. When set, several verdicts show the next-step
     * button, and message 112 builds keys and texts with a leading ".".
     */
    private String termService = null;

    /**
     * Label for status positions 0 to 10; any other position gives an empty string.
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


    /**
     * Returns the first index whose threshold in values is at least the voltage, or the last index
     * if none is; an empty table gives 0. Example with [3000, 3100, 3200]: 2900 gives 0, 3150
     * gives 2, and 3500 gives 2.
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
     * This is the same lookup as checkPercent, but against newvalues, the no-load table. The two
     * methods agree until initFullSoc refills values.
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


    /**
     * Paired with onPause for the analytics session.
     */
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

    /**
     * Reads the extras, registers the Bluetooth receiver, loads the function codes and the saved
     * tester address, starts the device query, opens USB with a read listener, binds the views and
     * lists, and starts the 500 ms link poll. The intent must carry extras, since getString is
     * called on the bundle directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_manager);

        // The per-check fields start cleared before any reply can arrive.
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
        // The title shows the voltage only when both extras are present. elec loses "Ah", so
        // "12Ah" becomes "12" for the table choice in initEmptySoc.
        if (ConstantUtil.isNotEmpty(volt) && ConstantUtil.isNotEmpty(elec)) {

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
            // The receiver handles discovery and pairing events for the saved tester; onDestroy
            // unregisters it.
            registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        application = (StarApplication) getApplication();
        service_call1 = (RelativeLayout) findViewById(R.id.service_call1);
        callphone = (ImageView) findViewById(R.id.callphoneid);
        callphone.setOnClickListener(this);
        service_connection_report_content = (LinearLayout) findViewById(R.id.service_connection_report_content);
        // Function codes: 2003 is termService, 2009 isbutton and 2008 resultCode.
        termService = (String) application.getFunctionCode().get("2003");
        isbutton = (String) application.getFunctionCode().get("2009");
        resultCode = (String) application.getFunctionCode().get("2008");
        blueToothListManager = new BlueToothListManager(this);
        blueToothBean = blueToothListManager.queryBlueTooth();
        // queryBlueTooth must return a bean; its address may be null or empty.
        blueToothAddress = blueToothBean.getBlueToothAddress();
        usbLineImg = (ImageView) findViewById(R.id.usb_line_img);
        bluetoothLineImg = (ImageView) findViewById(R.id.bluetooth_line_img);
        // The device query runs on its own thread; the tables are ready before any reply is
        // parsed.
        request();
        initEmptySoc();
        // The first USB open; the poll retries it until isOpened reports true, setting the stop
        // bits before each open.
        mPhysicaloid = new Physicaloid(this); // initializing library
        mPhysicaloid.setStopBits(1);
        mPhysicaloid.open();
        // The listener runs off the main thread: it reads the bytes, turns them into hex text and
        // posts them as 111, the same message the socket reader uses.
        mPhysicaloid.addReadListener(new ReadLisener() {
            @Override
            public void onRead(int size) {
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


        // The left list shows the no-load rows and the right list the loaded rows; both use the
        // same adapter type.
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
        // Starts the link poll at once. The battery button stays disabled until a status reply
        // confirms the battery.
        mHandler.post(runnable);
        serviceBatteryBtn.setEnabled(false);
        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
        serviceBatteryBtn.setText("设备连接中...");

        // The next-step button is shown when either function code is set.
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

        // The report views follow the report function code.
        if (resultCode != null && !resultCode.equals("")) {
            service_connection_report_content.setVisibility(View.VISIBLE);
            serviceConnectionReport.setVisibility(View.VISIBLE);
        } else {
            service_connection_report_content.setVisibility(View.GONE);
            serviceConnectionReport.setVisibility(View.GONE);
        }

    }

    /**
     * Queries device details on a worker thread when a network is available; the manager gets
     * mHandler, and message 18 is where a DeviceBean is handled.
     */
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
     * Chooses the no-load table from elec: any of "10", "11" or "12" picks the 12 table, otherwise
     * "13" or "15" pick theirs, and anything else, including an empty elec, uses the default.
     * "120" contains "12" and gets the 12 table. Runs at start-up and on every battery button
     * press, so each check starts with the no-load table.
     */
    private void initEmptySoc() {

        newvalues.clear();
        values.clear();

        if (ConstantUtil.isNotEmpty(elec)) {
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
        // A copy, so that initFullSoc refilling values leaves the no-load table that
        // checkPercentTwo reads.
        newvalues = new LinkedList<>(values);
    }

    /**
     * This refills values with the full-charge thresholds using the same branch order as
     * initEmptySoc. newvalues keeps the no-load table.
     */
    private void initFullSoc() {
        // Only values is replaced. 9527 calls this each time the load command is sent, retries
        // included.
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
     * Link poll every 500 ms, rescheduled on every run until close removes it. Once USB is open,
     * each run marks USB, sends the status query (11), closes any socket and cancels the Bluetooth
     * timer; until then it tries Bluetooth, or shows the disconnected picture, and retries the USB
     * open.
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

                // The Bluetooth timer stops for good; a cancelled Timer cannot schedule again,
                // which is why connect falls back to a new one.
                timer.cancel();
            } else {
                if (blueToothAddress == null || blueToothAddress.equals("")) {
                    mHandler.sendEmptyMessage(12);

                } else {
                    checkBlueTooth();
                    //蓝牙连接
                }

                // Reopens USB on each run while it is not open; a failure is only logged.
                try {
                    mPhysicaloid.setStopBits(1);
                    mPhysicaloid.open();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // usbAvaliable can be true here only if USB opened earlier and isOpened now
                // reports false, so the disconnected picture is shown.
                if (usbAvaliable) {
                    //usb连接
                    mHandler.sendEmptyMessage(12);
                }

            }
            // Reposts itself whatever happened above.
            mHandler.postDelayed(this, 500);
        }
    };
    /**
     * Acts only on events for the saved tester address.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                //发现蓝牙设备
                if (device.getAddress().equalsIgnoreCase(blueToothAddress)) {
                    // Discovery is stopped before pairing or connecting.
                    bluetoothAdapter.cancelDiscovery();
                    System.out.println("blue tooth address is " + device.getAddress());
                    int connectState = device.getBondState();
                    System.out.println("status is " + connectState);
                    switch (connectState) {
                        // 未配对
                        case BluetoothDevice.BOND_NONE:

                            try {
                                // createBond is called by reflection; once bonding completes, the
                                // bond-state branch below connects.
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
                                // connect blocks on socket.connect, so it runs on its own thread.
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
                // Bond state changed for the tester: a completed bond starts a connect thread.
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

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Stops the poll and USB, the Bluetooth timer and the socket, each in its own try so one
		// failure does not skip the rest, then leaves the screen.
		case R.id.back_btn:
			try {
				close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			;
			try {
				timer.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
			;
			try {
				if (socket != null) {
					socket.close();
					socket = null;
				}
				;
			} catch (Exception e) {
				e.printStackTrace();
			}
            
			finish();
			setGo("out");
			break;

		// Starts a check: resets the tables, flags, lists, texts and sums, pauses the poll and
		// sends the first cell request over the active link. The reply chain in the handler does
		// the rest.
		case R.id.service_battery_btn:
			initEmptySoc();
			batteryBadCode = "";
			isScane = true;
			isLoad = false;
			isLoadFinish = false;
			times51 = 0;
			scannerResultLayout.setVisibility(View.GONE);
			if (infoBeans != null) {
				infoBeans.clear();
				batteryInfoLeftAdapter.notifyDataSetChanged();
			}
			if (listright != null) {
				listright.clear();
				batteryInforightAdapter.notifyDataSetChanged();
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
			timerbol = false;
			if (usbAvaliable) {
				if(smartFlag.equals("yes")){
					BatteryCheckUtils.writePhysicaloid(fetchBatteryInfoSmart, mPhysicaloid);
				}else{
					BatteryCheckUtils.writePhysicaloid(fetchBatteryInfo, mPhysicaloid);
				}
			} else {
				if(smartFlag.equals("yes")){
					BatteryCheckUtils.writeBuffer(fetchBatteryInfoSmart, socket);
				}else{
					BatteryCheckUtils.writeBuffer(fetchBatteryInfo, socket);
				}
			}

			break;

		// Passes the collected results on. The maps go both as toString text and as Gson JSON;
		// fullCheck is put as a Serializable String.
		case R.id.service_next_tap:
			timerbol = false;
			Bundle bundle = new Bundle();
			bundle.putString("result", batteryResult);
			bundle.putString("loadresult", batteryLoadResult);
			bundle.putString("batteryBadCode", batteryBadCode);
			bundle.putString("barCode", barCodeStr);
			bundle.putString("batteryResult", batteryResult);
			bundle.putString("batteryReResult", batteryLoadResult);
			bundle.putString("outVol", String.valueOf(outVolStr));
			bundle.putString("emCheck", checkResult.toString());
			bundle.putSerializable("fullCheck", loadCheckResult.toString());
			bundle.putString("emCheckJson", new Gson().toJson(checkResult));
			bundle.putString("fullCheckJson", new Gson().toJson(loadCheckResult));
			Log.i("TAG", "abc====" + String.valueOf(batteryLoadResult));
			goToActivity(this, TermOfServiceStatusActivity.class, false, "in", bundle);
			break;
		// ACTION_CALL needs the call-phone permission.
		case R.id.callphoneid:
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));  
			startActivity(intent);
			break;
		}
	}

	/**
	 * threadstatus false ends the reader loop; USB, the poll, the timer, the socket and the
	 * receiver are then released, each guarded against failure.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		threadstatus = false;
		try {
			close();
			timer.cancel();
			timer.purge();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops the link poll and closes USB; used on back and on destroy.
	 */
	private void close() {
		mHandler.removeCallbacks(runnable);
		try {
		   mPhysicaloid.close();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sends the command over USB when the cable is in, else over the Bluetooth socket. */
	private void writeCommand(String code) {
		if (usbAvaliable) {
			BatteryCheckUtils.writePhysicaloid(code, mPhysicaloid);
		} else {
			BatteryCheckUtils.writeBuffer(code, socket);
		}
	}

	/**
	 * Starts a Bluetooth connection only when no socket exists. It enables the adapter if it is
	 * off, connects on a new thread if the saved address is already bonded, and otherwise starts
	 * discovery so the receiver can find and bond the tester.
	 */
	private void checkBlueTooth() {

		if (socket == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter == null) {
				toastShort("您当前的设备不支持蓝牙功能");
				return;
			} else {
				// enable() returns before the adapter is on.
				if (!bluetoothAdapter.isEnabled())
					bluetoothAdapter.enable();
			}
			
			Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
	
			System.out.println("blue list is " + bluetoothDevices.size());
			Iterator<BluetoothDevice> iterator = bluetoothDevices.iterator();
			// 是否存在经过验证的蓝牙设备
			boolean hasBlueTooth = false;
			while (iterator.hasNext()) {

				final BluetoothDevice bluetoothDevice = iterator.next();
				// The address must match exactly here, while the receivers ignore case.
				if (bluetoothDevice.getAddress().equals(blueToothAddress)) {
					System.out.println("-----------------111-----------------");
					hasBlueTooth = true;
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
			if (!hasBlueTooth) {
				System.out.println("-----------------333-----------------");
				bluetoothAdapter.startDiscovery();
			}

		}
	}

	/**
	 * Opens an RFCOMM socket to the tester with the serial port profile UUID and falls back to the
	 * reflected channel-1 socket if connecting fails. Whatever the outcome, it then starts the
	 * reader if the socket is connected and schedules a 1 s status poll. That poll tears the link
	 * down and posts 12 once the socket is gone or a write fails.
	 */
	@SuppressLint("NewApi")
	private void connect(BluetoothDevice bluetoothDevice) throws IOException {

		// Standard SerialPortService ID
		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

		// Build.VERSION.SDK is the API level as text; level 10 and above use an insecure,
		// unauthenticated RFCOMM socket.
		if (Integer.parseInt(Build.VERSION.SDK) >= 10) {
			socket = bluetoothDevice.createInsecureRfcommSocketToServiceRecord(uuid);
		} else {
			socket = bluetoothDevice.createRfcommSocketToServiceRecord(uuid);
		}

		try {
			socket.connect();
			DialogUtil.dismissProgressDialog();
			Log.e("", "Connected");
		} catch (IOException e) {
			Log.e("", e.getMessage());
			try {
				Log.e("", "trying fallback...");
				socket = null;
				// Fallback socket on channel 1 through reflection; if it also fails, socket stays
				// null.
				socket = (BluetoothSocket) bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(bluetoothDevice, 1);
				socket.connect();
				Log.e("", "Connected");
			} catch (Exception e2) {
				socket = null;
				Log.e("", "Couldn't establish Bluetooth connection!");
			}
		} finally {
			// Runs after success or failure; with no socket only the poll task is scheduled.
			if (socket != null) {
				inputStream = socket.getInputStream();
			}
			if (socket != null && socket.isConnected()) {
				threadstatus = true;
				manageThread = new ConnectedThread();
				manageThread.Start();
			}
			// 每隔1秒一次
			task = new TimerTask() {

				@Override
				public void run() {
					try {
						// While the socket is connected the reader loop is allowed to run.
						if (socket != null && socket.isConnected()) {
							threadstatus = true;
							// A status query is sent only while timerbol allows; until smartFlag
							// is known the frame depends on checkCount.
							if (timerbol) {
								if (ConstantUtil.isEmpty(smartFlag)) {
									if(checkCount > 100){
										String s = checkBatteryStatusStr;
										OutputStream outStream = socket.getOutputStream();
										outStream.write(BatteryCheckUtils.getHexBytes(checkBatteryStatusStr));
									}else{
										String s = checkBatteryStatusStrSmart;
										OutputStream outStream = socket.getOutputStream();
										outStream.write(BatteryCheckUtils.getHexBytes(checkBatteryStatusStrSmart));
									}
								} else if (smartFlag.equals("yes")) {
									String s = checkBatteryStatusStrSmart;
									OutputStream outStream = socket.getOutputStream();
									outStream.write(BatteryCheckUtils.getHexBytes(checkBatteryStatusStrSmart));
								} else {
									String s = checkBatteryStatusStr;
									OutputStream outStream = socket.getOutputStream();
									outStream.write(BatteryCheckUtils.getHexBytes(checkBatteryStatusStr));
								}
							}

						} else {
							// Socket gone: stop polling, close it and show the disconnected
							// picture; the next poll run calls checkBlueTooth again.
							threadstatus = false;
							timer.cancel();
							timer.purge();
							socket.close();
							socket = null;
							mHandler.sendEmptyMessage(12);

						}
					} catch (Exception e) {
						// Any failure, a write error included, takes the same teardown path.
						e.printStackTrace();
						timer.cancel();
						timer.purge();
						threadstatus = false;
						try {
							socket.close();
							socket = null;
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						mHandler.sendEmptyMessage(12);
					}
				}
			};

			try {
				// Scheduling on a cancelled timer throws IllegalStateException, so a new Timer is
				// created and used.
				timer.schedule(task, 500, 1000);
			} catch (Exception e) {
				e.printStackTrace();
				timer = new Timer();
				timer.schedule(task, 500, 1000);
			}
		}
	}

	/**
	 * Marks the check failed with code 000 and sets isEmptyError, so later verdicts keep the
	 * fault. All three branches show and enable the next-step button.
	 */
	public void setAbsState() {
		batteryBadCode = "000";
		isEmptyError = true;
		serviceConnectionResultFlag.setText("存在故障");
		serviceConnectionResultFlag.setTextColor(Color.RED);
		serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
		serviceBatteryBtn.setEnabled(true);
		serviceBatteryBtn.setText("电池检测");
		serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
		if (isbutton != null && !isbutton.equals("")) {
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
			serviceNextTap.setEnabled(true);
			serviceNextTap.setVisibility(View.VISIBLE);

		} else if (termService != null && !termService.equals("")) {
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
			serviceNextTap.setEnabled(true);
			serviceNextTap.setVisibility(View.VISIBLE);

		} else {
			serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
			serviceNextTap.setEnabled(true);
			serviceNextTap.setText("下一步");
			serviceNextTap.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Reads incoming data from the Bluetooth socket on a background thread and
	 * forwards it as hex text to mHandler.
	 **/
	@SuppressLint("NewApi")
	class ConnectedThread extends Thread {
		/**
		 * Pause in milliseconds after each read that posts data.
		 */
		private long wait = 50;
		/**
		 * The actual reader. The outer Thread object is not started; Start() (capital S) starts
		 * this inner thread.
		 */
		private Thread thread = new Thread(new ServerThread());

		public ConnectedThread() {

		}

		public void Start() {
			this.thread.start();
		}

		private class ServerThread implements Runnable {
			@Override
			public void run() {
				try {
					// Loops while threadstatus holds and reads only when the socket is connected.
					while (threadstatus) {
						if (socket != null && socket.isConnected() && inputStream != null) {
							// Reads whatever is available, possibly zero bytes; an empty read
							// still posts an empty string, which the parser counts in checkCount.
							byte[] buffer = new byte[inputStream.available()];
							inputStream.read(buffer);
							final String result = Misc.toHexStr(buffer, buffer.length);
							Message msg = new Message();
							msg.what = 111;
							msg.obj = result;
							mHandler.sendMessage(msg);
							Thread.sleep(wait);
						}

					}
				} catch (Exception e) {
					// Any read error ends the loop and drops the socket, so the poll can
					// reconnect.
					e.printStackTrace();
					socket = null;
				}

			}
		}

	}
	@Override
	public void onStop() {
		super.onStop();
		Log.i("ht-------", "AAAA");
	}
}
