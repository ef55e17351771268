/*
 * Lets the user choose one Bluetooth device as the saved tester, either from the bonded devices or
 * from a discovery scan, pairing it first when it is not yet bonded. onCreate fills the bonded
 * list. searchBlue registers mReceiver and starts discovery, and each ACTION_FOUND broadcast adds
 * to the found list. Tapping an unbonded found device stores it in toBundName/toBundAddress and
 * calls createBond. The bond result arrives either as mReceiver's bond-state broadcast or through
 * timerTask polling that posts to mHandler; both rebuild the bonded list and persist the device
 * through BlueToothListManager. Only one device is saved at a time, so the saved device must be
 * deleted before another is chosen.
 */
package com.gartetro.battery.star.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BlueToothListAdapter;
import com.gartetro.battery.star.bean.BlueToothBean;
import com.gartetro.battery.star.db.BlueToothListManager;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class BlueTootListNewActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView matchBlueToothList, blueToothList;
	private TextView blueToothNameTv;
	private BlueToothListAdapter matchAdapter, adapter;
	/**
	 * Backs matchAdapter and holds the bonded devices; each refresh clears it and refills it from
	 * getBondedDevices.
	 */
	private List<BlueToothBean> matchBlueToothBeans = new ArrayList<BlueToothBean>();
	/**
	 * Backs adapter and holds discovery results; searchBlue empties it and ACTION_FOUND adds one
	 * entry per address not yet listed.
	 */
	private List<BlueToothBean> blueToothBeans = new ArrayList<BlueToothBean>();
	private Button deleteBlutToothBtn, searchBlueToothBtn, backBtn;
	private TextView blueHintTv;
	private BlueToothListManager blueToothListManager;
	/**
	 * Device currently being paired, set in onItemClick and read by timerTask, mHandler and
	 * mReceiver to persist the result; the receiver's bonded branch resets both to empty strings.
	 */
	private String toBundName, toBundAddress;
	private boolean isNeedBundBlueTooth = false;
	private String ACTION_PAIRING_REQUEST = "android.bluetooth.device.action.PAIRING_REQUEST";
	private BluetoothAdapter bluetoothAdapter;
	// 注册Receiver来获取蓝牙设备相关的结果
	private IntentFilter intentFilter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_tooth_list);
		initView();
		blueToothListManager = new BlueToothListManager(
				BlueTootListNewActivity.this);
		// The saved device's address decides whether the delete button shows: a null or empty
		// address hides it.
		final BlueToothBean blueToothBean = blueToothListManager
				.queryBlueTooth();

		blueToothNameTv.setText(blueToothBean.getBlueToothName());

		if (null != blueToothBean.getBlueToothAddress()
				&& !blueToothBean.getBlueToothAddress().equals("")) {
			deleteBlutToothBtn.setVisibility(View.VISIBLE);
		} else {
			deleteBlutToothBtn.setVisibility(View.GONE);
		}
		// The adapter field is assigned inside enableBlueTooth, so it must run before
		// getBondedDevices is called below. enable() only starts turning the radio on and does not
		// wait for it. Without Bluetooth the screen closes after the toast.
		enableBlueTooth();
		if (bluetoothAdapter == null) {
			finish();
			return;
		}
		// Filling the bonded list here makes devices that are already paired selectable without a
		// scan.
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();
		System.out.println("blue list is " + pairedDevices.size());
		Iterator<BluetoothDevice> pairedIterator = pairedDevices.iterator();
		while (pairedIterator.hasNext()) {
			BlueToothBean searchBlueToothBean = new BlueToothBean();
			BluetoothDevice tempDevice = pairedIterator.next();
			searchBlueToothBean.setBlueToothName(tempDevice.getName());
			searchBlueToothBean.setBlueToothAddress(tempDevice.getAddress());
			matchBlueToothBeans.add(searchBlueToothBean);
		}
		matchAdapter.notifyDataSetChanged();

		// The filter is only built here; mReceiver is registered with it later, in searchBlue or
		// onItemClick, so no broadcasts arrive before the user searches or taps a result.
		intentFilter = new IntentFilter();
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
		intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intentFilter.addAction("com.blueTooth.connected");
		intentFilter.addAction(ACTION_PAIRING_REQUEST);
	}

	private void initView() {
		blueHintTv = (TextView) findViewById(R.id.blue_hint_tv);
		blueHintTv.setText(R.string.blue_hint);
		deleteBlutToothBtn = (Button) findViewById(R.id.delete_bluetooth);
		deleteBlutToothBtn.setOnClickListener(this);
		blueToothNameTv = (TextView) findViewById(R.id.blue_tooth_name_tv);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		blueToothList = (ListView) findViewById(R.id.blue_tooth_list);
		adapter = new BlueToothListAdapter(BlueTootListNewActivity.this,
				blueToothBeans);
		blueToothList.setAdapter(adapter);
		blueToothList.setOnItemClickListener(this);

		matchBlueToothList = (ListView) findViewById(R.id.match_blue_tooth_list);
		matchAdapter = new BlueToothListAdapter(BlueTootListNewActivity.this,
				matchBlueToothBeans);
		matchBlueToothList.setAdapter(matchAdapter);
		matchBlueToothList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int location, long arg3) {
				// A tap on a bonded device only saves it as the selection, since no pairing is
				// needed. If queryBlueToothSelected returns a non-empty address, the user is told
				// to delete that device first and nothing is stored.
				BlueToothBean blueToothBean = matchAdapter.getBlueToothBeans()
						.get(location);
				BlueToothBean isSelectedBean = blueToothListManager
						.queryBlueToothSelected();
				if (null != isSelectedBean.getBlueToothAddress()
						&& !isSelectedBean.getBlueToothAddress().equals("")) {
					DialogUtil
							.getAlertDialogBuilder(BlueTootListNewActivity.this)
							.setMessage("请先删除掉已选择的锂电检测仪设备，再配对新的检测仪设备。")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
										}
									}).create().show();
				} else {
					blueToothListManager.insertBlueTooth(
							blueToothBean.getBlueToothName(),
							blueToothBean.getBlueToothAddress());
					blueToothNameTv.setText(blueToothBean.getBlueToothName());
					deleteBlutToothBtn.setVisibility(View.VISIBLE);
				}
			}
		});
		searchBlueToothBtn = (Button) findViewById(R.id.search_blue_tooth_btn);
		searchBlueToothBtn.setOnClickListener(this);
		searchBlueToothBtn.setEnabled(true);
	}

	/**
	 * Only requests the radio on: enable() returns before the adapter reaches the on state, and
	 * its boolean result is not checked.
	 */
	public void enableBlueTooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			toastShort("您当前的设备不支持蓝牙功能");
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				bluetoothAdapter.enable();
			}
		}
	}

	// 配对和匹配处理
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created without a Looper argument, so it runs on the thread that built the activity;
			// this lets timerTask, which runs on the Timer thread, hand the view updates over.
			// Only BOND_BONDED is handled and other codes are ignored.
			switch (msg.what) {
			case BluetoothDevice.BOND_BONDED: {
				toastShort("匹配成功！");
				Set<BluetoothDevice> pairedDevices = bluetoothAdapter
						.getBondedDevices();
				System.out.println("blue list is " + pairedDevices.size());
				Iterator<BluetoothDevice> pairedIterator = pairedDevices
						.iterator();
				matchBlueToothBeans.clear();
				matchAdapter.notifyDataSetChanged();
				while (pairedIterator.hasNext()) {
					BlueToothBean searchBlueToothBean = new BlueToothBean();
					BluetoothDevice tempDevice = pairedIterator.next();
					searchBlueToothBean.setBlueToothName(tempDevice.getName());
					searchBlueToothBean.setBlueToothAddress(tempDevice
							.getAddress());
					matchBlueToothBeans.add(searchBlueToothBean);
				}
				matchAdapter.notifyDataSetChanged();
				List<BlueToothBean> beans = adapter.getBlueToothBeans();
				// The removal inside the for-each is followed at once by break, so the iterator
				// never advances after the list changes and no ConcurrentModificationException
				// occurs; only the first entry with toBundAddress is removed.
				for (BlueToothBean blueToothBean2 : beans) {
					if (blueToothBean2.getBlueToothAddress().equals(
							toBundAddress)) {
						beans.remove(blueToothBean2);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				blueToothListManager.insertBlueTooth(toBundName, toBundAddress);
				blueToothNameTv.setText(toBundName);
				deleteBlutToothBtn.setVisibility(View.VISIBLE);
				// Stops the polling so timerTask posts no further BOND_BONDED messages for this
				// pairing.
				timer.cancel();
				DialogUtil.dismissProgressDialog();
			}
				break;
			default:
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 当获取到新的蓝牙设备后
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE); // 蓝牙设备
				BlueToothBean searchBlueToothBean = new BlueToothBean();
				searchBlueToothBean.setBlueToothName(device.getName());
				searchBlueToothBean.setBlueToothAddress(device.getAddress());
				// Devices are matched by trimmed address. When the address is already listed,
				// isHasMatched becomes false and nothing is added. The existing entry only takes
				// the new name if it had none, which covers a device first reported without a name
				// and later with one.
				boolean isHasMatched = true;
				for (final BlueToothBean blueToothBean : blueToothBeans) {
					if (blueToothBean.getBlueToothAddress().trim()
							.equals(device.getAddress().trim())) {
						isHasMatched = false;
						if (TextUtils.isEmpty(blueToothBean.getBlueToothName())
								&& !TextUtils.isEmpty(device.getName())) {
							blueToothBean.setBlueToothName(device.getName());
						}
					}
				}
				if (isHasMatched) {
					try {
						blueToothBeans.add(searchBlueToothBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				adapter.setBlueToothBeans(blueToothBeans);
				adapter.notifyDataSetChanged();
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {// 搜索完成后关闭进度条
				// Discovery has ended, so the progress dialog closes, the search button is enabled
				// again and the receiver is unregistered. A later bond-state change is then only
				// caught if searchBlue or onItemClick registers the receiver again.
				DialogUtil.dismissProgressDialog();
				bluetoothAdapter.cancelDiscovery();
				searchBlueToothBtn.setText("搜索蓝牙设备");
				searchBlueToothBtn.setEnabled(true);
				adapter.notifyDataSetChanged();
				try {
					unregisterReceiver(mReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isNeedBundBlueTooth) {
					Set<BluetoothDevice> pairedDevices = bluetoothAdapter
							.getBondedDevices();
					System.out.println("blue list is " + pairedDevices.size());
					Iterator<BluetoothDevice> pairedIterator = pairedDevices
							.iterator();
					matchBlueToothBeans.clear();
					matchAdapter.notifyDataSetChanged();
					while (pairedIterator.hasNext()) {
						BlueToothBean searchBlueToothBean = new BlueToothBean();
						BluetoothDevice tempDevice = pairedIterator.next();
						searchBlueToothBean.setBlueToothName(toBundName);
						searchBlueToothBean.setBlueToothAddress(toBundAddress);
						matchBlueToothBeans.add(searchBlueToothBean);
					}
					matchAdapter.notifyDataSetChanged();
					blueToothListManager.insertBlueTooth(toBundName,
							toBundAddress);
					blueToothNameTv.setText(toBundName);
					deleteBlutToothBtn.setVisibility(View.VISIBLE);
					DialogUtil.dismissProgressDialog();
					try {
						unregisterReceiver(mReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
				BluetoothDevice bondDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The bond state is read from the device in the intent, so a bond change of any
				// device, not only toBundAddress, reaches these branches.
				switch (bondDevice.getBondState()) {
				// The pairing ended without a bond; polling stops and the non-cancelable progress
				// dialog closes.
				case BluetoothDevice.BOND_NONE: {
					toast("配对已取消", Toast.LENGTH_SHORT);
					timer.cancel();
					DialogUtil.dismissProgressDialog();
				}
					break;
				// Does the same refresh and save as mHandler. toBundAddress is then cleared, so
				// later timerTask runs find no matching bonded address.
				case BluetoothDevice.BOND_BONDED: {
					Set<BluetoothDevice> pairedDevices = bluetoothAdapter
							.getBondedDevices();
					System.out.println("blue list is " + pairedDevices.size());
					Iterator<BluetoothDevice> pairedIterator = pairedDevices
							.iterator();
					matchBlueToothBeans.clear();
					matchAdapter.notifyDataSetChanged();
					while (pairedIterator.hasNext()) {
						BlueToothBean searchBlueToothBean = new BlueToothBean();
						BluetoothDevice tempDevice = pairedIterator.next();
						searchBlueToothBean.setBlueToothName(tempDevice
								.getName());
						searchBlueToothBean.setBlueToothAddress(tempDevice
								.getAddress());
						matchBlueToothBeans.add(searchBlueToothBean);
					}
					matchAdapter.notifyDataSetChanged();
					blueToothListManager.insertBlueTooth(toBundName,
							toBundAddress);
					blueToothNameTv.setText(toBundName);
					deleteBlutToothBtn.setVisibility(View.VISIBLE);
					toBundAddress = "";
					toBundName = "";
					DialogUtil.dismissProgressDialog();
					try {
						unregisterReceiver(mReceiver);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
					break;
				default:
					break;
				}
			} else if ("com.blueTooth.connected".equals(action)) {

			}
		}
	};

	/**
	 * Calls the hidden removeBond method through reflection. returnValue starts as true, so if the
	 * lookup or the call throws, the stack trace is printed and true is still returned; the caller
	 * here ignores the result.
	 */
	public boolean cancelBundDevice(BluetoothDevice btDevice) {
		boolean returnValue = true;
		try {
			Method createBondMethod = BluetoothDevice.class
					.getMethod("removeBond");
			returnValue = (Boolean) createBondMethod.invoke(btDevice);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnValue;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(BlueTootListNewActivity.this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(BlueTootListNewActivity.this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn: {
			finish();
			setGo("out");
		}
			break;
		case R.id.delete_bluetooth: {
			// The saved device is unpaired and forgotten only after the user confirms.
			DialogUtil
					.getAlertDialogBuilder(BlueTootListNewActivity.this)
					.setMessage("确认删除？")
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// All steps share one try. If getRemoteDevice rejects the
									// stored address with IllegalArgumentException, nothing after
									// it runs: the record stays and the label is unchanged.
									try {
										BlueToothBean blueToothBean = blueToothListManager
												.queryBlueToothSelected();
										BluetoothDevice device = bluetoothAdapter
												.getRemoteDevice(blueToothBean
														.getBlueToothAddress());
										cancelBundDevice(device);
										blueToothListManager.deleteBlueTooth();
										blueToothNameTv.setText("暂无选择锂电检测仪");
										deleteBlutToothBtn
												.setVisibility(View.GONE);
										dialog.dismiss();
										// Rebuilding from getBondedDevices keeps the list in step
										// with the system's bonded set after the removal request.
										matchBlueToothBeans.clear();
										matchAdapter.notifyDataSetChanged();
										Set<BluetoothDevice> pairedDevices = bluetoothAdapter
												.getBondedDevices();
										Iterator<BluetoothDevice> pairedIterator = pairedDevices
												.iterator();
										while (pairedIterator.hasNext()) {
											BlueToothBean searchBlueToothBean = new BlueToothBean();
											BluetoothDevice tempDevice = pairedIterator
													.next();
											searchBlueToothBean
													.setBlueToothName(tempDevice
															.getName());
											searchBlueToothBean
													.setBlueToothAddress(tempDevice
															.getAddress());
											matchBlueToothBeans
													.add(searchBlueToothBean);
										}
										matchAdapter.notifyDataSetChanged();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();

		}
			break;
		case R.id.search_blue_tooth_btn: {
			searchBlue();
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Each scan starts from an empty result list. A failure to register the receiver is printed,
	 * and discovery is still started.
	 */
	public void searchBlue() {
		blueToothBeans.clear();
		adapter.notifyDataSetChanged();
		// 注册Receiver来获取蓝牙设备相关的结果
		try {
			registerReceiver(mReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		searchBlueToothBtn.setText("正在扫描....");
		searchBlueToothBtn.setEnabled(false);
		// A running discovery is cancelled first so that startDiscovery begins a fresh one.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		bluetoothAdapter.startDiscovery();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int location,
			long id) {
		// A tap on a result ends any scan and resets the button. It then registers mReceiver so
		// that the bond-state broadcasts of the coming pairing are received.
		searchBlueToothBtn.setText("搜索蓝牙设备");
		searchBlueToothBtn.setEnabled(true);
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}
		try {
			registerReceiver(mReceiver, intentFilter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BlueToothBean blueToothBean = adapter.getBlueToothBeans().get(location);
		BluetoothDevice device = bluetoothAdapter
				.getRemoteDevice(blueToothBean.getBlueToothAddress());
		// Only an unbonded device starts pairing; BOND_BONDING and BOND_BONDED fall to default and
		// the tap does nothing more.
		int connectState = device.getBondState();
		switch (connectState) {
		case BluetoothDevice.BOND_NONE: {
			BlueToothBean isSelectedBean = blueToothListManager
					.queryBlueToothSelected();
			if (null != isSelectedBean.getBlueToothAddress()
					&& !isSelectedBean.getBlueToothAddress().equals("")) {
				DialogUtil
						.getAlertDialogBuilder(BlueTootListNewActivity.this)
						.setMessage("请先删除掉已选择的锂电检测仪设备，再配对新的检测仪设备。")
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
			} else {
				// The target is stored before createBond so that the receiver, the handler and
				// timerTask all compare against it.
				toBundAddress = blueToothBean.getBlueToothAddress();
				toBundName = blueToothBean.getBlueToothName();
				DialogUtil.showProgressNoCanceledDialog(
						BlueTootListNewActivity.this, "配对中...");
				try {
					String brand = android.os.Build.BRAND;
					// createBond is invoked through reflection. If it throws, the exception is
					// printed and the non-cancelable progress dialog is not closed here.
					Method createBondMethod = BluetoothDevice.class
							.getMethod("createBond");
					createBondMethod.invoke(device);
					if (Build.VERSION.SDK_INT > 20) {
						// Polling starts only when SDK_INT is above 20. It checks every 1000 ms
						// after a 100 ms delay, and keeps running until the BOND_BONDED message
						// reaches mHandler, which cancels the timer. A cancelled Timer can't
						// schedule again, so each pairing gets a new one.
						timer = new Timer();
						// The anonymous wrapper delegates to the shared timerTask. A TimerTask
						// object can be scheduled only once, so scheduling that shared instance on
						// a new Timer would throw IllegalStateException.
						timer.scheduleAtFixedRate(new TimerTask() {
							@Override
							public void run() {
								timerTask.run();
							}
						}, 100, 1000);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Replaced on each pairing above 20. The instance created here is still cancelled in onDestroy
	 * even if no pairing happened.
	 */
	private Timer timer = new Timer();// 实例化Timer类

	// 轮询已配对设备，发现待配对的设备后通知mHandler
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// Runs on the Timer thread once per second and leaves the views to mHandler. It posts
			// only when toBundAddress is among the bonded devices; once the receiver has cleared
			// it to an empty string, no address matches.
			Set<BluetoothDevice> pairedDevices = bluetoothAdapter
					.getBondedDevices();
			Iterator<BluetoothDevice> pairedIterator = pairedDevices.iterator();
			while (pairedIterator.hasNext()) {
				BluetoothDevice tempDevice = pairedIterator.next();
				if (tempDevice.getAddress().equals(toBundAddress)) {
					mHandler.sendEmptyMessage(BluetoothDevice.BOND_BONDED);
					break;
				}
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any polling so that timerTask no longer posts after the activity is gone.
		// unregisterReceiver is wrapped because the receiver may already be unregistered, which
		// throws IllegalArgumentException.
		timer.cancel();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
