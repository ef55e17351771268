package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.physicaloid.lib.Physicaloid;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ServiceAllManagerActivity extends BaseActivity{

	private RelativeLayout service_call1;
	private BluetoothAdapter bluetoothAdapter;
	private boolean btnone = false ;
	private Button batteryone ;
	private Button batterytwo ;
	private Button promptall;
	private String blueToothAddress = "";

	private boolean usbAvaliable = false ;

	private View viewline1 ;
	private View viewline2 ;
	private View viewline3 ;

	Timer timer = new Timer();
	TimerTask task = null ;
	BluetoothSocket socket = null ;
	InputStream inputStream;
	private String batteryBadCode = "";
	private String result = "";
	private LinkedList<Integer> values=new LinkedList<>();
	private LinkedList<Integer> values2=new LinkedList<>();
	private List<Integer> batteryInfo = new ArrayList<>();
	private boolean threadstatus = true;
	private String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";
	private String checkBatteryStatusStrSmart = "3A 02 00 00 00 3A 16 23 00 39 00 0D 0A";

	private boolean timerbol = true ;
	private Button serviceNextTap;   //下一步
	private String smartFlag;
	private String elec;
	private String termService=null;
	private TextView serviceConnectionResultFlag;
	private TextView serviceResultContent;
	private ConnectedThread manageThread;
	private int checkCount;
	private String isbutton;
	private boolean isEmptyError; // 缺电测试时是否出现故障
	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	private Physicaloid mPhysicaloid;
	private void close() {
		// Pending runnable callbacks are removed before the USB link is closed.
		mHandler.removeCallbacks(runnable);
		try {
			mPhysicaloid.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Does nothing when a socket already exists. Only a bonded device whose address equals
	 * blueToothAddress is connected; otherwise discovery is started.
	 */
	private void checkBlueTooth(){
		if (socket == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(bluetoothAdapter==null){
				toastShort("\u60a8\u5f53\u524d\u7684\u8bbe\u5907\u4e0d\u652f\u6301\u84dd\u7259\u529f\u80fd");
				return ;
			}else if(!bluetoothAdapter.isEnabled()){
				// enable() is asynchronous, so the bonded list read next may still be empty on
				// this call.
				bluetoothAdapter.enable();
			}
			Set<BluetoothDevice> bluetoothDevices = bluetoothAdapter.getBondedDevices();
			System.out.println("blue list is " + bluetoothDevices.size());
			Iterator<BluetoothDevice> iterator = bluetoothDevices.iterator();
			boolean hasBlueTooth = false ;
			while (iterator.hasNext()) {
				final BluetoothDevice bluetoothDevice = iterator.next();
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
	private GoogleApiClient client;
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
	@SuppressLint("NewApi")
	private void connect(BluetoothDevice device) throws IOException {
		// Standard Serial Port Profile UUID for RFCOMM links.
		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 


		if (Integer.parseInt(Build.VERSION.SDK) >= 10) {
			socket = device.createInsecureRfcommSocketToServiceRecord(uuid);
		} else {
			socket = device.createRfcommSocketToServiceRecord(uuid);
		}

		// The fallback through the reflective createRfcommSocket on channel 1 is tried only when
		// the normal connect throws; if it fails too, socket stays null.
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
			if (socket !=null){
				inputStream = socket.getInputStream();
			}
			// threadstatus must be true before the reader starts, or its loop exits at once.
			if (socket !=null&& socket.isConnected()) {
				threadstatus = true ;
				manageThread = new ConnectedThread();
				manageThread.Start();
			}
			// Message 222 is posted whether or not either connection attempt succeeded, so its
			// handler cannot assume a live socket.
			mHandler.sendEmptyMessage(222);
			// Each tick sends one status query while the socket is connected; once it is not, the
			// timer is cancelled, the socket closed and message 12 posted, which ends polling for
			// good on this Timer.
			task = new TimerTask() {
				@Override
				public void run() {
					try {
						    if(socket != null && socket.isConnected()) {
							usbAvaliable = false;
							threadstatus = true;
							if (timerbol == true) {
								String testing;
								// With no smartFlag, the first 81 ticks send the smart query and
								// later ticks fall back to the plain one, since only checkCount
								// above 80 selects the plain string.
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
			try {
				// First query after 500 ms, then one every 1000 ms. A Timer that was cancelled
				// throws on schedule, so a fresh Timer is made and the task scheduled again.
				timer.schedule(task, 500, 1000);
			}catch(Exception e){
				e.printStackTrace();
				timer = new Timer();
				timer.schedule(task, 500, 1000);
			}

		}
	}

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

	        public void run() {
	            try {

	    	        // Loops until threadstatus is cleared by the polling task or onDestroy path;
	    	        // while the socket is down it spins without sleeping.
	    	        while(threadstatus) {
						if (socket != null && socket.isConnected()) {
							if (inputStream != null) {
								// The buffer is sized by available(), so a read can yield an empty
								// array and an empty hex string is still sent as message 111.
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
	        			// Any read error ends the loop and drops the shared socket reference
	        			// without closing it.
	        			socket=null;
	        		}
	        }


	    }
	}
	private void ShowOrHide(){
		// A 13-entry batteryInfo selects the second test stage; any other size resets to the
		// first.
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
		// Marks the battery as faulty and sets isEmptyError; the next button shows when isbutton
		// or termService is non-empty, else the call panel shows.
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
	/**
	 * The elec text is matched by substring in order, so a value containing both "10" and "15"
	 * takes the 12 branch.
	 */
	private void initFullSoc(){//满电设置，按电池规格选择初始值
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
	 * values2 ends up as the same list object as values, not a copy, so later changes to either
	 * show in both.
	 */
	private void initEmptySoc(){//缺电设置，按电池规格选择初始值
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
		values2= values;
	}

}
