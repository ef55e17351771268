/*
 * Lets the user scan for Bluetooth devices, pair one, and keep it as the selected device through
 * BlueToothListManager. Only one device can be selected at a time, and pairing a new one is
 * refused while queryBlueToothSelected returns a non-empty address. Scan results fill
 * blueToothBeans. Bonded devices fill matchBlueToothBeans, which is rebuilt from getBondedDevices
 * at start, after pairing and after deletion. Tapping an unbonded result starts createBond and a
 * Timer that polls the bonded set each second. When the device appears there, message 12 reaches
 * mHandler, which saves the device, clears the pending state and stops the timer.
 */
package com.gartetro.battery.star.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class BlueTootListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Stays null on hardware without Bluetooth, and onCreate then closes the screen before any
	 * code uses it.
	 */
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Scan results shown in blueToothList. The receiver fills it, with no duplicate addresses, and
	 * startBlue empties it.
	 */
	private List<BlueToothBean> blueToothBeans = new ArrayList<BlueToothBean>();
	/**
	 * Bonded devices shown in matchBlueToothList. It is always rebuilt in full from
	 * getBondedDevices, never patched.
	 */
	private List<BlueToothBean> matchBlueToothBeans = new ArrayList<BlueToothBean>();
	private ListView blueToothList;
	private ListView matchBlueToothList;
	private BlueToothListAdapter adapter;
	private BlueToothListAdapter matchAdapter;

	private TextView blueToothNameTv;
	private TextView blueHintTv;
	private Button deleteBlutToothBtn;
	private Button backBtn;
	private Button searchBlueToothBtn;

	private BlueToothListManager blueToothListManager;

	/**
	 * Address of the device being paired. Empty or null means no pairing is pending. timerTask
	 * compares against it, the bond-state branch checks it, and the discovery-finished branch
	 * checks it before unregistering.
	 */
	private String toBundAddress;
	private String toBundName;

	/**
	 * Runs on the main thread. It takes message 12 from timerTask on the Timer thread and also
	 * runs the delayed waits for a device name posted by the receiver.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 12: {
					toastShort("匹配成功！");
					Set<BluetoothDevice> devices = bluetoothAdapter
							.getBondedDevices();
					System.out.println("blue list is " + devices.size());

					Iterator<BluetoothDevice> iter = devices.iterator();
					BluetoothDevice device = null;

					BlueToothBean blueToothBean2 = null;
					// The list is emptied before the refill, so bonds removed elsewhere disappear
					// and no device is listed twice.
					matchBlueToothBeans.clear();
					matchAdapter.notifyDataSetChanged();
					while (iter.hasNext()) {

						blueToothBean2 = new BlueToothBean();
						device = iter.next();
						blueToothBean2.setBlueToothName(device.getName());
						blueToothBean2.setBlueToothAddress(device.getAddress());
						matchBlueToothBeans.add(blueToothBean2);
					}
					matchAdapter.notifyDataSetChanged();

					// The device must be stored before toBundName and toBundAddress are cleared
					// below. Clearing the address also lets a later end of discovery unregister
					// the receiver.
					blueToothListManager.insertBlueTooth(toBundName, toBundAddress);

					blueToothNameTv.setText(toBundName);
					deleteBlutToothBtn.setVisibility(View.VISIBLE);
					toBundAddress = "";
					toBundName = "";
					// Cancelling is final, so each pairing schedules on a new Timer.
					timer.cancel();
					DialogUtil.dismissProgressDialog();
					break;
				}
			}
		}
	};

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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_tooth_list);

		blueHintTv = (TextView) findViewById(R.id.blue_hint_tv);

		blueHintTv.setText(R.string.blue_hint);

		blueToothListManager = new BlueToothListManager(this);
		deleteBlutToothBtn = (Button) findViewById(R.id.delete_bluetooth);
		// The activity itself handles the button through onClick below, as it does for backBtn and
		// searchBlueToothBtn.
		deleteBlutToothBtn.setOnClickListener(this);
		blueToothNameTv = (TextView) findViewById(R.id.blue_tooth_name_tv);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		blueToothList = (ListView) findViewById(R.id.blue_tooth_list);
		adapter = new BlueToothListAdapter(this, blueToothBeans);
		blueToothList.setAdapter(adapter);
		blueToothList.setOnItemClickListener(this);

		matchBlueToothList = (ListView) findViewById(R.id.match_blue_tooth_list);
		matchAdapter = new BlueToothListAdapter(this, matchBlueToothBeans);
		matchBlueToothList.setAdapter(matchAdapter);

		matchBlueToothList
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int location, long arg3) {
						BlueToothBean blueToothBean = (BlueToothBean) matchAdapter
								.getBlueToothBeans().get(location);
						// A non-empty stored address means a device is already selected. The tap
						// is then refused until the user deletes that device.
						BlueToothBean blueToothBean1 = blueToothListManager.queryBlueToothSelected();
						if (blueToothBean1.getBlueToothAddress() != null && !blueToothBean1.getBlueToothAddress().equals("")) {
							DialogUtil.getAlertDialogBuilder(BlueTootListActivity.this)
									.setMessage("请先删除掉已选择的锂电检测仪设备，再配对新的检测仪设备。")
									.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create().show();
							return;
						}
						// These devices are already bonded, so a tap only records the selection
						// and does not start pairing.
						blueToothListManager.insertBlueTooth(blueToothBean.getBlueToothName(), blueToothBean.getBlueToothAddress());

						blueToothNameTv.setText(blueToothBean.getBlueToothName());
						deleteBlutToothBtn.setVisibility(View.VISIBLE);
					}
				});

		searchBlueToothBtn = (Button) findViewById(R.id.search_blue_tooth_btn);
		searchBlueToothBtn.setOnClickListener(this);
		searchBlueToothBtn.setEnabled(true);

		BlueToothBean blueToothBean = blueToothListManager.queryBlueTooth();
		blueToothNameTv.setText(blueToothBean.getBlueToothName());
		// The delete button shows only when a stored address exists. For a null or empty address
		// it is hidden.
		if (blueToothBean.getBlueToothAddress() != null && !blueToothBean.getBlueToothAddress().equals("")) {
			deleteBlutToothBtn.setVisibility(View.VISIBLE);
		} else {
			deleteBlutToothBtn.setVisibility(View.GONE);
		}

		// Must run before getBondedDevices below because it assigns bluetoothAdapter; on a device
		// without Bluetooth the adapter stays null and the screen closes after the toast.
		checkBlueTooth();
		if (bluetoothAdapter == null) {
			finish();
			return;
		}

		// Fills the bonded list once at start; the handler and the delete path refill it later.
		Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
		System.out.println("blue list is " + devices.size());

		Iterator<BluetoothDevice> iter = devices.iterator();
		BluetoothDevice device = null;

		BlueToothBean blueToothBean2 = null;
		while (iter.hasNext()) {

			blueToothBean2 = new BlueToothBean();
			device = iter.next();
			blueToothBean2.setBlueToothName(device.getName());
			blueToothBean2.setBlueToothAddress(device.getAddress());
			matchBlueToothBeans.add(blueToothBean2);
		}
		matchAdapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
			case R.id.delete_bluetooth:
				DialogUtil.getAlertDialogBuilder(this)
						.setMessage("确认删除？")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// If the stored address is invalid or missing, getRemoteDevice
								// throws. The catch then skips the record deletion and the list
								// refresh, so the record stays.
								try {
									BlueToothBean blueToothBean = blueToothListManager.queryBlueToothSelected();
									BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(blueToothBean.getBlueToothAddress());

									// The bond is removed before the record is deleted, because
									// the device is looked up from the stored address.
									cancelBundDevice(dev);

									blueToothListManager.deleteBlueTooth();
									blueToothNameTv.setText("暂无选择锂电检测仪");
									deleteBlutToothBtn.setVisibility(View.GONE);
									dialog.dismiss();

									matchBlueToothBeans.clear();
									matchAdapter.notifyDataSetChanged();
									Set<BluetoothDevice> devices = bluetoothAdapter
											.getBondedDevices();
									Iterator<BluetoothDevice> iter = devices.iterator();
									BluetoothDevice device = null;

									BlueToothBean blueToothBean2 = null;
									while (iter.hasNext()) {

										blueToothBean2 = new BlueToothBean();
										device = iter.next();
										blueToothBean2.setBlueToothName(device.getName());
										blueToothBean2.setBlueToothAddress(device.getAddress());
										matchBlueToothBeans.add(blueToothBean2);
									}
									matchAdapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				break;
			case R.id.search_blue_tooth_btn:
				startBlue();
				break;
		default:
			break;
		}
	}

	public void startBlue() {
		// Clears the scan results list and redraws it.
		blueToothBeans.clear();
		adapter.notifyDataSetChanged();
		IntentFilter intent = new IntentFilter();
		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);

		// Unregistering first keeps a second search from stacking registrations. If the receiver
		// was already unregistered when discovery finished, this throws, and the exception is
		// caught.
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			registerReceiver(receiver, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
		searchBlueToothBtn.setText("正在扫描....");
		// The button stays disabled until the receiver sees ACTION_DISCOVERY_FINISHED and enables
		// it again.
		searchBlueToothBtn.setEnabled(false);
		// A scan already running is cancelled so that startDiscovery begins a fresh one.
		if (bluetoothAdapter.isDiscovering()) {
			bluetoothAdapter.cancelDiscovery();
		}

		bluetoothAdapter.startDiscovery();
	}

	private void checkBlueTooth() {
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			toastShort("您当前的设备不支持蓝牙功能");
		} else {
			if (!bluetoothAdapter.isEnabled()) {
				// Bluetooth is turned on if it is off, and the method goes on to register the
				// receiver either way.
				bluetoothAdapter.enable();
			}
		}

		IntentFilter intent = new IntentFilter();

		intent.addAction(BluetoothDevice.ACTION_FOUND);
		intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		intent.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		intent.addAction(BluetoothDevice.EXTRA_BOND_STATE);
		intent.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

		try {
			// The receiver is registered even when the adapter is null. onDestroy unregisters it
			// after finish.
			registerReceiver(receiver, intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context arg0, final Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				BluetoothDevice device = (BluetoothDevice) intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				String name = device.getName();
				if (TextUtils.isEmpty(name)) {
					// The wait counter is stored in the intent itself, so each replay of the same
					// broadcast carries its count. After the tenth wait, the device is added even
					// though it still has no name.
					int i = intent.getIntExtra("name_waits", 0);
					// 设备名可能稍后才可用，最多等待10次; each wait is posted, so the main thread
					// does not sleep
					if (i < 10) {
						intent.putExtra("name_waits", i + 1);
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								onReceive(arg0, intent);
							}
						}, 1000);
						return;
					}
				}

				boolean canAdd = true;
				BlueToothBean blueToothBean = new BlueToothBean();
				blueToothBean.setBlueToothName(device.getName());
				blueToothBean.setBlueToothAddress(device.getAddress());
				// Duplicates are found by trimmed address. An entry first stored without a name
				// takes the name from a later broadcast for the same address.
				for (BlueToothBean blueToothBean1 : blueToothBeans) {
					if (blueToothBean1.getBlueToothAddress().trim()
							.equals(device.getAddress().trim())) {
						canAdd = false;
						if (TextUtils.isEmpty(blueToothBean1.getBlueToothName())
								&& !TextUtils.isEmpty(device.getName())) {
							blueToothBean1.setBlueToothName(device.getName());
						}
						break;
					}
				}
				if (canAdd) {
					try {
						blueToothBeans.add(blueToothBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				adapter.setBlueToothBeans(blueToothBeans);
				adapter.notifyDataSetChanged();
			} else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
				// Closes a progress dialog if one is showing, since discovery is over.
				DialogUtil.dismissProgressDialog();
				bluetoothAdapter.cancelDiscovery();
				searchBlueToothBtn.setText("搜索蓝牙设备");
				searchBlueToothBtn.setEnabled(true);
				adapter.notifyDataSetChanged();
				try {
					// The receiver unregisters itself once discovery ends, unless a pairing waits
					// for its bond state; startBlue registers it again for the next scan.
					if (TextUtils.isEmpty(toBundAddress)) {
						unregisterReceiver(this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {
				System.out.println("action is " + action);
				// A refused or failed pairing ends the polling and closes the dialog.
				BluetoothDevice bondDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// The broadcast is ignored unless it concerns the device being paired and reports
				// no bond.
				if (bondDevice.getAddress().equals(toBundAddress)
						&& intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, 0) == BluetoothDevice.BOND_NONE) {
					toBundAddress = "";
					timer.cancel();
					DialogUtil.dismissProgressDialog();
				}
			} else if (action.equals(BluetoothDevice.EXTRA_BOND_STATE)) {
				System.out.println("action is " + action);
			} else if (intent.getAction().equals(
					BluetoothDevice.ACTION_PAIRING_REQUEST)) {
				System.out.println("PAIRING_REQUEST");
			}

		}
	};

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int location,
			long arg3) {
		System.out.println("item click...........");

		BlueToothBean blueToothBean = (BlueToothBean) adapter.getBlueToothBeans().get(location);

		BluetoothDevice dev = bluetoothAdapter.getRemoteDevice(blueToothBean
				.getBlueToothAddress());

		// Only unbonded devices start pairing. Devices that are bonding or already bonded fall to
		// default and nothing happens.
		int connectState = dev.getBondState();
		System.out.println("connectState is " + connectState);
		switch (connectState) {
		case BluetoothDevice.BOND_NONE:

			BlueToothBean blueToothBean1 = blueToothListManager.queryBlueToothSelected();
			if (blueToothBean1.getBlueToothAddress() != null && !blueToothBean1.getBlueToothAddress().equals("")) {
				DialogUtil.getAlertDialogBuilder(BlueTootListActivity.this)
						.setMessage("请先删除掉已选择的锂电检测仪设备，再配对新的检测仪设备。")
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
				return;
			}
			// These fields mark the pending pairing until message 12 or a refused bond clears
			// them.
			toBundAddress = blueToothBean.getBlueToothAddress();
			toBundName = blueToothBean.getBlueToothName();
			// The bond state comes through the receiver, which a finished scan has unregistered.
			registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
			DialogUtil.showProgressNoCanceledDialog(this);
			try {
				// createBond is called by reflection; a failure is printed and closes the
				// progress dialog.
				Method createBondMethod = BluetoothDevice.class
						.getMethod("createBond");
				createBondMethod.invoke(dev);
				// The first poll comes after 100 ms and then one follows each second. The shared
				// timerTask is wrapped in a new TimerTask each time because a TimerTask instance
				// can be scheduled only once. Reusing it directly would throw
				// IllegalStateException on the second pairing.
				timer = new Timer();
				timer.scheduleAtFixedRate(new TimerTask() {
					@Override
					public void run() {
						timerTask.run();
					}
				}, 100, 1000);

			} catch (Exception e) {
				e.printStackTrace();
				DialogUtil.dismissProgressDialog();
			}

			break;

		default:
			break;
		}

	}

	/**
	 * Replaced by a new Timer for each pairing in onItemClick.
	 */
	private Timer timer = new Timer();

	/**
	 * Runs on the Timer thread and reads toBundAddress from there. It posts message 12 on each
	 * tick where the pending address is in the bonded set, until the timer is cancelled.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			Set<BluetoothDevice> devices = bluetoothAdapter
					.getBondedDevices();
			Iterator<BluetoothDevice> iter = devices.iterator();
			BluetoothDevice device = null;
			while (iter.hasNext()) {
				device = iter.next();
				if (device.getAddress().equals(toBundAddress)) {
					// Runs on the Timer thread, so UI work is handed to mHandler; the timer keeps
					// firing each second until message 12 or a refused pairing cancels it.
					mHandler.sendEmptyMessage(12);
					break;
				}
			}
		}
	};

	/**
	 * Calls removeBond by reflection and returns its result. If the reflective call throws, the
	 * exception is printed and true is returned.
	 */
	public boolean cancelBundDevice(BluetoothDevice dev) {
		boolean returnValue = true;
		try {
			Method createBondMethod = BluetoothDevice.class
					.getMethod("removeBond");
			returnValue = (Boolean) createBondMethod.invoke(dev);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return returnValue;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// drops the posted waits for a device name
		mHandler.removeCallbacksAndMessages(null);
		try {
			// The receiver may already be unregistered after a finished scan, so the exception
			// from a second unregister is caught.
			unregisterReceiver(receiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
