package com.gartetro.battery.star.check;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.gartetro.battery.star.Host;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.physicaloid.lib.Physicaloid;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tester.BatteryTester;

/**
 * The test bench: puts the tester stand-in on the three links the app uses (Bluetooth LE through
 * Robolectric's GATT shadows, USB through the Physicaloid stand-in, classic Bluetooth through an
 * RFCOMM socket shadow), runs the app's clock, and closes what a test opened.
 */
class Bench {

	static final String SERVICE = "49535343-fe7d-4ae5-8fa9-9fafd205e455";
	static final String WRITE = "49535343-8841-43f4-a8d4-ecbe34729bb3";
	static final String NOTIFY = "49535343-1e4d-4bd9-ba61-23c647249616";
	static final UUID CCC = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private final ExecutorService radio = Executors.newSingleThreadExecutor();

	/** The tester over Bluetooth LE, advertising under a name. */
	class Ble {
		final BatteryTester tester;
		final BluetoothDevice device;
		volatile boolean up = true;
		/** The most bytes one notification carries. */
		volatile int chunk = 20;
		BluetoothGatt gatt;

		Ble(final BatteryTester tester, String name, final String address) {
			this.tester = tester;
			Application app = RuntimeEnvironment.getApplication();
			shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
			device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
			shadowOf(device).setName(name);
			shadowOf(device).setGattConnectionInterceptor(
					new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
						@Override
						public void onNewGattConnection(BluetoothGatt newGatt) {
							attach(newGatt, address);
						}
					});
		}

		/** The app's LE scans see one advertisement of the tester. */
		void advertise() {
			String name = device.getName();
			byte[] record = new byte[name.length() + 2];
			record[0] = (byte) (name.length() + 1);
			record[1] = 0x09;
			System.arraycopy(name.getBytes(), 0, record, 2, name.length());
			for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(
					shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
				callback.onLeScan(device, -60, record);
			}
		}

		/** The tester goes out of range: the link drops. */
		void drop() {
			up = false;
			shadowOf(gatt).notifyDisconnection(device.getAddress());
		}

		private void attach(final BluetoothGatt newGatt, final String address) {
			gatt = newGatt;
			up = true;
			final ShadowBluetoothGatt shadow = shadowOf(newGatt);
			BluetoothGattService service = new BluetoothGattService(UUID.fromString(SERVICE),
					BluetoothGattService.SERVICE_TYPE_PRIMARY);
			BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(WRITE),
					BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
					BluetoothGattCharacteristic.PERMISSION_WRITE);
			final BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UUID.fromString(NOTIFY),
					BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
			notify.addDescriptor(new BluetoothGattDescriptor(CCC, BluetoothGattDescriptor.PERMISSION_WRITE));
			service.addCharacteristic(write);
			service.addCharacteristic(notify);
			shadow.addDiscoverableService(service);
			shadow.allowCharacteristicNotification(notify);
			final BluetoothGattCallback app = shadow.getGattCallback();
			shadow.setGattCallback(new BluetoothGattCallback() {
				@Override
				public void onConnectionStateChange(BluetoothGatt g, int status, int state) {
					app.onConnectionStateChange(g, status, state);
				}

				@Override
				public void onServicesDiscovered(BluetoothGatt g, int status) {
					app.onServicesDiscovered(g, status);
				}

				@Override
				public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
					app.onDescriptorWrite(g, d, status);
				}

				@Override
				public void onCharacteristicWrite(final BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
					final byte[] value = c.getValue();
					if (!up || value == null || value.length == 0) {
						return;
					}
					final byte[] data = value.clone();
					radio.execute(new Runnable() {
						@Override
						public void run() {
							byte[] reply = tester.onWrite(data);
							for (int from = 0; from < reply.length && up; from += chunk) {
								byte[] part = new byte[Math.min(chunk, reply.length - from)];
								System.arraycopy(reply, from, part, 0, part.length);
								notify.setValue(part);
								app.onCharacteristicChanged(g, notify);
							}
						}
					});
				}
			});
			// the link comes up after connectGatt has returned, as on a device
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					shadow.notifyConnection(address);
				}
			});
		}
	}

	Ble ble(BatteryTester tester, String name, String address) {
		return new Ble(tester, name, address);
	}

	/** The tester on the USB cable. */
	void usb(BatteryTester tester) {
		Physicaloid.attach(tester);
	}

	/** The tester paired by classic Bluetooth under the address. */
	void pair(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		shadowOf(adapter).setBondedDevices(Collections.singleton(device));
	}

	/** Serves the RFCOMM socket the screen opened (its field "socket") with the tester. */
	void serveSocket(BatteryTester tester, final Activity screen) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				BluetoothSocket socket = socketOf(screen);
				return socket != null && socket.isConnected();
			}
		});
		BluetoothSocket socket;
		try {
			socket = socketOf(screen);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		tester.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
	}

	private static BluetoothSocket socketOf(Activity screen) throws Exception {
		Field field = screen.getClass().getDeclaredField("socket");
		field.setAccessible(true);
		return (BluetoothSocket) field.get(screen);
	}

	/**
	 * Runs the app's clock in steps of 50 ms, letting its threads and the tester work, until the
	 * condition holds (the app's waits of up to 25 s pass in a few seconds).
	 */
	static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 30000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for the app");
				}
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(2);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static long since;

	/** False until the given real time has passed since the first false answer (a wait in real time). */
	static boolean settled(long millis) {
		long now = System.currentTimeMillis();
		if (since == 0) {
			since = now;
		}
		if (now - since < millis) {
			return false;
		}
		since = 0;
		return true;
	}

	/** Runs the app's clock for the time given. */
	static void pass(long millis) {
		for (long t = 0; t < millis; t += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits until the view shows the text. */
	static void waitForText(final Activity screen, final int id, final String text) {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text.equals(text(screen, id));
			}
		});
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String text(View root, int id) {
		View view = root.findViewById(id);
		return view == null ? null : ((TextView) view).getText().toString();
	}

	/** The mV at which the app's idle SOC table of 12 Ah packs reaches the percentage. */
	static int idle(int percent) {
		LinkedList<Integer> table = new LinkedList<>();
		BatteryCheckUtils.initialValues12Empty(table);
		return table.get(percent);
	}

	/** The same in the table for packs under load. */
	static int loaded(int percent) {
		LinkedList<Integer> table = new LinkedList<>();
		BatteryCheckUtils.initialValues12Full(table);
		return table.get(percent);
	}

	/** The rows a result list (RecyclerView) shows on screen: its children laid out inside its height. */
	static List<String> rows(View root, int id) {
		RecyclerView list = (RecyclerView) root.findViewById(id);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (list.isShown() && row.getHeight() > 0 && row.getBottom() <= list.getHeight()) {
				rows.add(text(row, R.id.info_text));
			}
		}
		return rows;
	}

	/** 13 positions of the same mV. */
	static int[] cells(int mv) {
		int[] cells = new int[13];
		java.util.Arrays.fill(cells, mv);
		return cells;
	}

	/** Destroys what was opened, unplugs the cable, stops the radio. */
	void close() {
		// lets what the last taps posted run (ButterKnife re-enables its clicks by a post)
		shadowOf(Looper.getMainLooper()).idle();
		Host.close();
		Physicaloid.detach();
		radio.shutdownNow();
	}
}
