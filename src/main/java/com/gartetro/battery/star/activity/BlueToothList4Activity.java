/*
 * Lists Bluetooth LE devices found by a timed scan, connects to the one the user taps, and stores
 * that device through BlueToothListManager as the selected one shown at the top. onCreate shows
 * the stored device, then enableBlueTooth prepares the adapter and a BluetoothLeClass with connect
 * and disconnect listeners. The search button clears the list and starts a scan; mLeScanCallback
 * merges results by address on the UI thread, and a delayed STOP_SCAN message ends the scan.
 * Tapping a row stops scanning and connects; onConnect fills toBundName and toBundAddress and
 * posts CONN_SUCCESS, whose handler saves the device and removes its row. destroyBlue stops the
 * scan, closes the connection and drops any pending STOP_SCAN.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BlueToothListAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.BlueToothBean;
import com.gartetro.battery.star.db.BlueToothListManager;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.ble.BluetoothLeClass;
import com.gartetro.battery.star.util.ble.Utils_BlueTooth;
import com.gartetro.battery.star.util.ble.iBeaconClass;
import com.gartetro.battery.star.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class BlueToothList4Activity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Button backBtn;
	private Button searchBlueToothBtn;
	private Button deleteBlutToothBtn;
	private TextView blueToothNameTv;
	private TextView blueHintTv;
	/**
	 * Message codes for mHandler; STOP_SCAN is queued with a delay by scanLeDevice(true), and
	 * CONN_SUCCESS is sent from onConnect.
	 */
	public static final int STOP_SCAN = 17;
	public static final int CONN_SUCCESS = 18;
	private ListView blueToothList;
	private BlueToothListAdapter adapter;
	/**
	 * Scan results, at most one entry per trimmed address; this same list is given to the adapter
	 * in initView and again after each accepted result.
	 */
	private List<BlueToothBean> blueToothBeans = new ArrayList<BlueToothBean>();
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothLeClass mBLE;
	/**
	 * Set from the tapped row, then overwritten from the GATT device in onConnect; the
	 * CONN_SUCCESS handler reads both.
	 */
	private String toBundName;
	private String toBundAddress;

	private BlueToothListManager blueToothListManager;
	/**
	 * Milliseconds: a scan stops 30000 ms after it starts unless something stops it sooner.
	 */
	private static final long SCAN_PERIOD = 30000; // 30 seconds
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STOP_SCAN:
				// Ends the scan and puts the search button back in its idle state so a new scan
				// can be started.
				bluetoothAdapter.stopLeScan(mLeScanCallback);
				searchBlueToothBtn.setText("搜索蓝牙设备");
				searchBlueToothBtn.setEnabled(true);
				adapter.notifyDataSetChanged();
				break;
			case CONN_SUCCESS:
				// Removes the connected device from the adapter's list by address so it is no
				// longer offered; the break leaves the for-each right after the removal, since
				// iterating on after removing would throw ConcurrentModificationException.
				List<BlueToothBean> blueToothBeans = adapter.getBlueToothBeans();
				for (BlueToothBean btb : blueToothBeans) {
					if (btb.getBlueToothAddress().equals(toBundAddress)) {
						blueToothBeans.remove(btb);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				// Persists the connected device so the next onCreate shows it as the current
				// selection.
				blueToothListManager.insertBlueTooth(toBundName, toBundAddress);
				blueToothNameTv.setText(toBundName);
				deleteBlutToothBtn.setVisibility(View.VISIBLE);
				DialogUtil.dismissProgressDialog();
				break;
			}
		};
	};
	/**
	 * Last device reported by onConnect.
	 */
	BluetoothDevice device;
	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			// Results for which fromScanData returns null, or whose parsed name is empty, are
			// ignored below.
			final iBeaconClass.iBeacon ibeacon = iBeaconClass.fromScanData(device, rssi, scanRecord);
			// The list and adapter are changed only inside this UI-thread runnable.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (ibeacon != null) {
						if ((!TextUtils.isEmpty(ibeacon.name))) {
							BlueToothBean blueToothBean = new BlueToothBean();
							blueToothBean.setBlueToothName(device.getName());
							blueToothBean.setBlueToothAddress(device.getAddress());
							boolean notExist = true;
							// Merge by trimmed address: a known device adds no new entry, but an
							// empty stored name is filled in. Example: address AA first seen
							// without a name, later seen with name X, leaves a single entry AA
							// named X.
							for (BlueToothBean blueTooth : blueToothBeans) {
								if (blueTooth.getBlueToothAddress().trim().equals(device.getAddress().trim())) {
									if (TextUtils.isEmpty(blueTooth.getBlueToothName()) && !TextUtils.isEmpty(device.getName())) {
										blueTooth.setBlueToothName(device.getName());
									}
									notExist = false;
								}
							}
							if (notExist) {
								try {
									blueToothBeans.add(blueToothBean);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							adapter.setBlueToothBeans(blueToothBeans);
							adapter.notifyDataSetChanged();
						}
					}

				}
			});

		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_tooth_list_4);
		initView();
		blueToothListManager = new BlueToothListManager(this);
		BlueToothBean blueToothBean = blueToothListManager.queryBlueTooth();
		// No stored device, or one with an empty address, shows the placeholder text and hides the
		// delete button.
		if (blueToothBean == null || TextUtils.isEmpty(blueToothBean.getBlueToothAddress())) {
			blueToothNameTv.setText("暂无选择锂电检测仪");
			deleteBlutToothBtn.setVisibility(View.GONE);
		} else {
			blueToothNameTv.setText(blueToothBean.getBlueToothName());
			deleteBlutToothBtn.setVisibility(View.VISIBLE);
		}
		enableBlueTooth();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		blueHintTv = (TextView) findViewById(R.id.blue_hint_tv);
		blueHintTv.setText(R.string.blue_hint);
		deleteBlutToothBtn = (Button) findViewById(R.id.delete_bluetooth);
		deleteBlutToothBtn.setOnClickListener(this);
		blueToothNameTv = (TextView) findViewById(R.id.blue_tooth_name_tv);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		blueToothList = (ListView) findViewById(R.id.blue_tooth_list);
		adapter = new BlueToothListAdapter(BlueToothList4Activity.this, blueToothBeans);
		blueToothList.setAdapter(adapter);
		blueToothList.setOnItemClickListener(this);
		searchBlueToothBtn = (Button) findViewById(R.id.search_blue_tooth_btn);
		searchBlueToothBtn.setOnClickListener(this);
		searchBlueToothBtn.setEnabled(true);
	}

	@SuppressLint("NewApi")
	public void enableBlueTooth() {
		// mBLE is created only when BLE is supported and an adapter exists; a disabled adapter is
		// switched on with enable() without a prompt.
		bluetoothAdapter = Utils_BlueTooth.getInstance().bleAdapter(this);
		if (!Utils_BlueTooth.getInstance().supportBle(BlueToothList4Activity.this)) {
			toastShort(getResources().getString(R.string.ble_not_supported));
		} else if (bluetoothAdapter == null) {
			toastShort(getResources().getString(R.string.bluetooth_not_supported));
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
			mBLE = new BluetoothLeClass(this);
			mBLE.setOnConnectListener(new BluetoothLeClass.OnConnectListener() {

				@Override
				public void onConnect(BluetoothGatt gatt) {
					DialogUtil.dismissProgressDialog();
					// Name and address are taken from the connected GATT device, and the UI work
					// is left to the CONN_SUCCESS handler.
					device = gatt.getDevice();
					toBundName = device.getName();
					toBundAddress = device.getAddress();
					mHandler.sendEmptyMessage(BlueToothList4Activity.CONN_SUCCESS);
				}
			});
			mBLE.setOnDisconnectListener(new BluetoothLeClass.OnDisconnectListener() {

				@Override
				public void onDisconnect(BluetoothGatt gatt) {
					DialogUtil.dismissProgressDialog();
					ToastUtil.toast(StarApplication.getContext(), "连接已断开");
				}
			});
			// If BluetoothLeClass cannot initialize, the screen closes.
			if (!mBLE.initialize()) {
				toastShort("Unable to initialize Bluetooth");
				finish();
			}
		}
	}

	/**
	 * Shared teardown for back, delete confirmation and onDestroy; removing STOP_SCAN keeps a
	 * queued stop from running after teardown.
	 */
	protected void destroyBlue() {
		scanLeDevice(false);
		if (mBLE != null) {
			mBLE.disconnect();
			mBLE.close();
		}
		if (mHandler != null) {
			mHandler.removeMessages(BlueToothList4Activity.STOP_SCAN);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.back_btn:
			destroyBlue();
			finish();
			setGo("out");
			break;
		case R.id.delete_bluetooth:
			AlertDialog.Builder builder = DialogUtil.getAlertDialogBuilder(BlueToothList4Activity.this);
			builder.setMessage("确认删除？");
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						// Clears the stored device, restores the placeholder, hides this button
						// and tears down scan and connection; an exception is printed and the
						// dialog stays open.
						blueToothListManager.deleteBlueTooth();
						blueToothNameTv.setText("暂无选择锂电检测仪");
						deleteBlutToothBtn.setVisibility(View.GONE);
						destroyBlue();
						dialog.dismiss();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
			break;
		case R.id.search_blue_tooth_btn:
			searchBlue();
			break;
		default:
			break;
		}
	}

	/**
	 * 搜索蓝牙设备
	 */
	public void searchBlue() {
		// Starts a fresh list; the button stays disabled until STOP_SCAN or a row tap re-enables
		// it, which keeps a second scan from starting on top of the first.
		blueToothBeans.clear();
		adapter.notifyDataSetChanged();
		searchBlueToothBtn.setText("正在扫描....");
		searchBlueToothBtn.setEnabled(false);
		scanLeDevice(true);
	}

	/**
	 * Starts or stops the LE scan; a started scan is stopped after SCAN_PERIOD.
	 */
	private void scanLeDevice(final boolean enable) {
		// With no adapter (no BLE or no Bluetooth), starting and stopping do nothing.
		if (bluetoothAdapter == null) {
			return;
		}
		if (enable) {
			// The stop message is queued before the scan starts, so every started scan has a
			// pending stop.
			mHandler.sendEmptyMessageDelayed(STOP_SCAN, SCAN_PERIOD);
			bluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			bluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, View view, int location, long id) {
		// Scanning stops before connecting; the pending STOP_SCAN is left queued and later stops
		// the scan again and resets the button.
		scanLeDevice(false);
		searchBlueToothBtn.setText("搜索蓝牙设备");
		searchBlueToothBtn.setEnabled(true);
		BlueToothBean blueToothBean = adapter.getBlueToothBeans().get(location);
		toBundAddress = blueToothBean.getBlueToothAddress();
		toBundName = blueToothBean.getBlueToothName();
		DialogUtil.showProgressNoCanceledDialog(this, "连接中...");
		mBLE.mBluetoothDeviceAddress = null;
		mBLE.connect(blueToothBean.getBlueToothAddress());
	}

	@Override
	protected void onDestroy() {
		// Releases the scan and the GATT connection before the activity goes away.
		destroyBlue();
		super.onDestroy();
	}
}
