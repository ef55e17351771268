package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BatteryInfoLeftAdapter;
import com.gartetro.battery.star.bean.InfoBean;
import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.physicaloid.lib.Physicaloid;
import com.physicaloid.misc.Misc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ServiceManagerActivity extends BaseActivity {

	private Button serviceBatteryBtn, serviceNextTap;
	private TextView serviceResultContent, serviceConnectionResultFlag;
	private boolean isScane = false;
	private RelativeLayout scannerResultLayout;
	private BluetoothAdapter bluetoothAdapter;
	private String blueToothAddress = "";
	private Physicaloid mPhysicaloid; // initializing library

	private boolean usbAvaliable = false;

	BluetoothSocket socket = null;
	private String barCodeStr, batteryResult, batteryLoadResult, batteryBadCode = "";
	private double outVolStr;
	private List<Integer> batteryStatusResult = new ArrayList<Integer>();
	private String result = "";
	private ConnectedThread manageThread;
	private boolean isLoadFinish;
	InputStream inputStream;
	private List<Integer> batteryInfo = new ArrayList<Integer>();
	private List<Integer> loadBatteryInfo = new ArrayList<Integer>();
	private String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";
	private String fetchBatteryInfoSmart = "3A 02 00 00 00 3a 16 24 01 0b 46 00 0d 0a";
	int checkCount;
	private String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";
	private String checkBatteryStatusStrSmart = "3A 02 00 00 00 3A 16 23 00 39 00 0D 0A";
	private boolean isLoad, isEmptyError;
	private String batteryStr, loadBatteryStr;
	private String isbutton;
	// 获取蓝牙电量信息时启用定时器
	Timer timer = new Timer();
	TimerTask task = null;
	private boolean threadstatus = true;
	private String phone = "400-0000000";
	private boolean timerbol = true;
	private Map<String, Double> checkResult = new HashMap<String, Double>();
	private Map<String, Double> loadCheckResult = new HashMap<String, Double>();
	private ArrayList<InfoBean> infoBeans, listright;

	private BatteryInfoLeftAdapter batteryInfoLeftAdapter, batteryInforightAdapter;

	private double totalVol = 0;
	private double totalLoadVol = 0;
	private String smartFlag = "";
	private String termService = null;

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			// Each teardown step has its own try so that a failure in one still lets the rest run
			// before finish().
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

		case R.id.service_battery_btn:
			// Resets every result list, sum and flag from the previous test before the new info
			// request is sent, so old readings cannot mix into this run.
			initEmptySoc();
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
			// Stops the periodic status request so that it cannot interleave with the battery-info
			// exchange started below.
			timerbol = false;
			// USB goes through Physicaloid, otherwise the Bluetooth socket is used; smartFlag
			// "yes" picks the framed smart variant of the same request.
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
			Log.i("TAG", "abc====" + batteryLoadResult.toString());
			goToActivity(this, TermOfServiceStatusActivity.class, false, "in", bundle);
			break;
		case R.id.callphoneid:
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+phone));  
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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
	 * Stops the pending runnable on mHandler before closing the USB link, so it does not run
	 * against a closed device.
	 */
	private void close() {
		mHandler.removeCallbacks(runnable);
		try {
		   mPhysicaloid.close();			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkBlueTooth() {

		// Only connects when no socket exists yet; a paired device with the saved address is
		// connected off the UI thread because connect() blocks.
		if (socket == null) {
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			if (bluetoothAdapter == null) {
				toastShort("您当前的设备不支持蓝牙功能");
				return;
			} else {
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
			// The stored address is not among the bonded devices, so discovery is started; the
			// found device is handled by the registered receiver.
			if (!hasBlueTooth) {
				System.out.println("-----------------333-----------------");
				bluetoothAdapter.startDiscovery();
			}

		}
	}

	@SuppressLint("NewApi")
	private void connect(BluetoothDevice bluetoothDevice) throws IOException {

		// Standard SerialPortService ID
		UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

		// Insecure RFCOMM sockets exist from API level 10; older devices get the authenticated
		// variant.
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
				// Fallback builds an RFCOMM socket on channel 1 through reflection, bypassing the
				// service-record lookup; if this also fails the socket stays null and only the
				// timer is started.
				socket = (BluetoothSocket) bluetoothDevice.getClass().getMethod("createRfcommSocket", new Class[] { int.class }).invoke(bluetoothDevice, 1);
				socket.connect();
				Log.e("", "Connected");
			} catch (Exception e2) {
				socket = null;
				Log.e("", "Couldn't establish Bluetooth connection!");
			}
		} finally {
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
						if (socket != null && socket.isConnected()) {
							threadstatus = true;
							if (timerbol) {
								if (ConstantUtil.isEmpty(smartFlag)) {
									// With no smart flag the protocol is not yet known, so the
									// smart status request is tried first and the plain one only
									// once checkCount exceeds 100.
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
							threadstatus = false;
							timer.cancel();
							timer.purge();
							socket.close();
							socket = null;
							mHandler.sendEmptyMessage(12);

						}
					} catch (Exception e) {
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

			// schedule throws IllegalStateException on a cancelled Timer, so a fresh Timer is made
			// and the task is scheduled again.
			try {
				timer.schedule(task, 500, 1000);
			} catch (Exception e) {
				e.printStackTrace();
				timer = new Timer();
				timer.schedule(task, 500, 1000);
			}
		}
	}

	/**
	 * Marks the battery as faulty with code "000" and enables the test button again; all three
	 * branches show the next button, and only the last also sets its label.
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
		private long wait = 50;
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
					// The loop ends when the timer task clears threadstatus or when any read
					// fails; a failure also nulls the shared socket, which the timer then sees as
					// disconnected.
					while (threadstatus) {
						if (socket != null && socket.isConnected() && inputStream != null) {
							// Buffer is sized to the bytes available now, so zero-length reads
							// happen while the device is silent; the empty hex string is still
							// posted to mHandler as message 111.
							byte[] buffer = new byte[inputStream.available()];
							inputStream.read(buffer);
							final String result = Misc.toHexStr(buffer, buffer.length);
							Message msg = new Message();
							msg.what = 111;
							msg.obj = result;
							mHandler.sendMessage(msg);
							// The sleep only runs while the socket is connected; when it is not,
							// this loop spins without pausing until threadstatus turns false.
							Thread.sleep(wait);
						}

					}
				} catch (Exception e) {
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
