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

public class ServiceManagerActivity extends BaseActivity{

	private Button backBtn,serviceBatteryBtn,serviceNextTap,btnTime;
	private TextView serviceResultContent,serviceConnectionReportContentTxt,serviceConnectionLoadReportContentTxt;
	private ImageView callphone,boxImg,firstConnectionLineImg,secondConnectionLineImg,usbLineImg,batteryImg, bluetoothLineImg;
	private LinearLayout service_connection_report_content;
	private TextView aftersalestest;
	private RelativeLayout service_call1;
	private RelativeLayout scannerResultLayout;
	private RelativeLayout serviceConnectionReport;
	private BlueToothListManager blueToothListManager;
	private BlueToothBean blueToothBean;
	private boolean isScane = false;
	private BatteryInfoLeftAdapter batteryInfoLeftAdapter;
	private BatteryInfoLeftAdapter batteryInforightAdapter;
	private RecyclerView recyclerViewleft,recyclerViewright;
	private ArrayList<InfoBean> infoBeans,listright;
	private String  batteryResult,checkStatusStr,resultCode, batteryStr,isbutton,batteryLoadResult,loadBatteryStr;
    private TextView serviceConnectionStatus;
	private String elec;
	private String volt;
	private String blueToothAddress = "";
	private AlertDialog algDialog;

	private StarApplication application;

    private TextView serviceConnectionResultFlag;
    private boolean isMonth = false;
	private boolean usbAvaliable = false;
	/**
	 * Bluetooth link state, while mPhysicaloid carries the USB path that usbAvaliable reports on.
	 */
	BluetoothSocket socket = null;
	InputStream inputStream;
	private ConnectedThread manageThread;
	private BluetoothAdapter bluetoothAdapter;

	private Physicaloid mPhysicaloid;
	private String barCodeStr;
	private String batteryBadCode = "";
	private List<Integer> batteryStatusResult = new ArrayList<>();
	private boolean batteryConnectionStatus = false;
	private boolean checkBatteryStatus = true;
	private boolean isHighStemp;
	private boolean isLoad;
	private boolean isOpenLoad;
	int checkCount;
	private boolean isLoadFinish;
	private boolean isOld;
	private boolean isEmptyError;
	private boolean isabs;
	private String result = "";
	private LinkedList<Integer> values = new LinkedList<>();
	private LinkedList<Integer> newvalues = new LinkedList<>();
	private List<Integer> batteryInfo = new ArrayList<>();
	private List<Integer> loadBatteryInfo = new ArrayList<>();
	/**
	 * Highest and lowest values from batteryInfo and their gap, with the load trio doing the same
	 * for loadBatteryInfo.
	 */
	private int maxPercentVal,minPercentVal,valDiff;
	private int loadMaxVal,loadMinVal,loadValDiff;
	// Command frames (hex) sent to the battery
	private String fetchBatteryInfo2 = "3a 01 25 01 0b 32 00 0d 0a";
	/**
	 * Smart variants put the prefix "3A 02 00 00 00" before a "3A 16" frame, while the plain
	 * variants start "3A 01"; each pair sends the same command byte, so smartFlag decides which
	 * family goes out.
	 */
	private String fetchBatteryInfoSmart2 = "3A 02 00 00 00 3a 16 25 01 0b 47 00 0d 0a";
	private String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";
	private String fetchBatteryInfoSmart = "3A 02 00 00 00 3a 16 24 01 0b 46 00 0d 0a";
	private String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";
	private String checkBatteryStatusStrSmart = "3A 02 00 00 00 3A 16 23 00 39 00 0D 0A";
	private String queryBatteryId = "3A 01 31 01 0B 3E 00 0D 0A";
	private String queryBatteryIdSmart = "3A 02 00 00 00 3A 16 31 01 0B 53 00 0D 0A";
	private String query08Smart = "3A 02 00 00 00 3A 16 08 01 00 1F 00 0D 0A";
	/**
	 * openLoad and queryOutVol hold only the header and command byte, so the remaining bytes must
	 * be appended before sending.
	 */
	private String openLoad = "3A 01 51";
	private String queryOutVol = "3A 01 50";
	/**
	 * Unlike the other full frames, this one carries 14 in the length position followed by 00 00
	 * before the 0d 0a terminator.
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
	Timer timer = new Timer();
	TimerTask task = null;


	private int recLen = 10;
	/**
	 * Countdown body driving btnTime: each run decrements recLen, shows it and keeps the button
	 * disabled and grey, then reposts itself one second later while recLen is above zero. Starting
	 * from 10 it shows 9s down to 0s over about ten seconds, then restores the confirm label,
	 * normal background and enabled state. recLen must be reset before reposting or the next run
	 * drops below zero and re-enables at once.
	 */
	Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			recLen--;
			btnTime.setText(recLen + "s");
			btnTime.setEnabled(false);
			btnTime.setBackgroundResource(R.drawable.btn_corner_grey);
			// Reposting on mHandler keeps the loop on the handler's thread; stopping it needs the
			// same Runnable removed from mHandler.
			if (recLen > 0) {
				mHandler.postDelayed(this, 1000);
			}else{
				btnTime.setText("确认正常");
				btnTime.setBackgroundResource(R.drawable.btn_corner);
				btnTime.setEnabled(true);
			}
		}
	};
	private boolean threadstatus = true;
	private String phone = "400-5550100";
	private boolean timerbol = true;
	/**
	 * Keyed values from the idle check, with loadCheckResult holding the same keys for the loaded
	 * check.
	 */
	private Map<String, Double> checkResult = new HashMap<>();
	private Map<String, Double> loadCheckResult = new HashMap<>();
	private int times51 = 0;
	private double totalVol = 0.0;
	private double totalLoadVol = 0.0;

	/**
	 * Fields with the Load suffix mirror the plain ones for the reading taken under load, so both
	 * sets can be shown and compared.
	 */
	private double SOHStr, fullCap, volStr, loopTimes, maxSpace, leftCap, futureSpace, stepStr, versionStr, outVolStr, SOCStr, fullCapLoad, leftCapLoad, futureSpaceLoad,SOCStrLoad,SOHStrLoad,maxSpaceLoad,loopTimesLoad,volLoadStr,stepLoadStr;
	private int delta_soc,delta_soc_load;
	private String smartFlag = "";

}
