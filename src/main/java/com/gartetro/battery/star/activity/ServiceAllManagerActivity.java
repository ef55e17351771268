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
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceAllManagerActivity extends BaseActivity {

	private double SOCStr;
	private double SOHStr;
	private double SOHStrLoad;
	private TextView aftersalestest;
	private AlertDialog algDialog;
	private StarApplication application;
	private Button backBtn;
	private String barCodeStr;
	private ImageView batteryImg;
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
	private int checkCount;
	private GoogleApiClient client;
	private int delta_soc;
	private String elec;
	private ImageView firstConnectionLineImg;
	private double fullCap;
	private double fullCapLoad;
	private double futureSpace;
	private double futureSpaceLoad;
	private boolean isEmptyError;
	private boolean isHighStemp;
	private boolean isOld;
	private boolean isabs;
	private String isbutton;
	private double leftCap;
	private double leftCapLoad;
	private String loadBatteryStr;
	private double loadSOCStr;
	private int loadValDiff;
	private int load_delta_soc;
	private double loopTimes;
	private double loopTimesLoad;
	private Physicaloid mPhysicaloid;
	private ConnectedThread manageThread;
	private int maxLoadVal;
	private int maxPercentVal;
	private double maxSpace;
	private double maxSpaceLoad;
	private int minLoadVal;
	private int minPercentVal;
	private double outVolStr;
	private Button promptall;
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
	private boolean serialport = false;
	private boolean isScane = false;
	private boolean btnone = false;
	/**
	 * Starts as an empty string rather than null, so string methods can be called on it before a
	 * device is chosen.
	 */
	private String blueToothAddress = "";
	private boolean usbAvaliable = false;

	/**
	 * One Timer is created per activity instance, and its thread lives until cancel is called on
	 * it.
	 */
	Timer timer = new Timer();
	TimerTask task = null;

	BluetoothSocket socket = null;

	InputStream inputStream;

	private String batteryBadCode = "";

	private List<Integer> batteryStatusResult = new ArrayList<>();

	private boolean batteryConnectionStatus = false;
	private boolean checkBatteryStatus = true;
	private String result = "";
	private String checkBatteryBadStautsResult = "";

	/**
	 * values and values2 are linked lists, so they can be added to and taken from at either end
	 * cheaply.
	 */
	private LinkedList<Integer> values = new LinkedList<>();
	private LinkedList<Integer> values2 = new LinkedList<>();

	private List<Integer> batteryInfo = new ArrayList<>();
	private List<Integer> batteryInfo2 = new ArrayList<>();
	private List<Integer> loadBatteryInfo = new ArrayList<>();
	private List<Integer> loadBatteryInfo2 = new ArrayList<>();

	List<Integer> temp = new ArrayList<>();
	List<Integer> temp2 = new ArrayList<>();

	List<Integer> loadTemp = new ArrayList<>();
	List<Integer> loadTemp2 = new ArrayList<>();

	private boolean isMonth = false;

	private boolean threadstatus = true;

	/**
	 * Command frames are kept as space-separated hex text. Each plain frame has a matching Smart
	 * frame, which carries a longer leading header, and the two must be changed together.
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
	 * Unlike the full frames around it, this holds only three bytes with no trailer.
	 */
	private String openLoad = "3A 01 51";
	/**
	 * Like openLoad, this holds only three bytes with no trailer.
	 */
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

	String delta_soc_result = "";
	String load_soc_result = "";

	private String phone = "400-0000000";

	private boolean timerbol = true;

	private boolean isLoad;

	private boolean isOpenLoad;

	private boolean isLoadFinish;

	/**
	 * Keyed results for the no-load check; loadCheckResult holds the same kind of values for the
	 * loaded check.
	 */
	private Map<String, Double> checkResult = new HashMap<>();
	private Map<String, Double> loadCheckResult = new HashMap<>();

	/**
	 * Countdown seconds for the confirm button; mRunnable changes this value as it runs.
	 */
	private int recLen = 10;

	private int times51 = 0;

	private double totalVol = 0;
	private double totalLoadVol = 0;

	// Counts the confirm button down once per second, then enables it again
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Decrementing before the text is drawn makes the first tick show 9s when recLen
			// starts at 10. The button is re-enabled after ten runs, about nine seconds after the
			// first run.
			recLen--;
			btnTime.setText(recLen + "s");
			// The button is disabled on every tick, not just the first, so a post that interrupts
			// the countdown still leaves it locked until recLen reaches zero.
			btnTime.setEnabled(false);
			btnTime.setBackgroundResource(R.drawable.btn_corner_grey);
			// recLen is never reset here, so it must be set back to 10 before this is posted
			// again. Otherwise the next run drops it below zero and re-enables the button at once.
			if (recLen > 0) {
				mHandler.postDelayed(this, 1000);
			} else {
				// This overwrites the "0s" text set just above on the final run, so "0s" is never
				// visible for a whole second.
				btnTime.setText("确认正常");
				btnTime.setBackgroundResource(R.drawable.btn_corner);
				btnTime.setEnabled(true);
			}


		}
	};


}
