/*
 * Wraps one BluetoothGatt for one device at a time. initialize fetches the adapter, connect opens
 * or reuses the GATT, and the shared mGattCallback passes system callbacks on to four optional
 * listeners. Calls must follow that order: connect returns false without an adapter, and writes
 * and notification setup only log while no GATT is held. Services can be used after
 * onServiceDiscover, since discovery is started on each connect. Notifications from the device
 * arrive as OnDataAvailableListener.onCharacteristicWrite.
 */
package com.gartetro.battery.star.util.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.UUID;

/**
 * BLE 连接封装: 连接、断开、发现服务、写特征值、打开通知。
 * 检测仪的应答以通知(onCharacteristicChanged)到达, 转给 OnDataAvailableListener.onCharacteristicWrite。
 */
public class BluetoothLeClass {

    private static final String TAG = "BluetoothLeClass";

    /** Client Characteristic Configuration 描述, 写入后才会收到通知 */
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    private Context mContext;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /** 当前连接的设备地址, 为 null 时 connect 会重新建立连接 */
    public String mBluetoothDeviceAddress;
    /**
     * Set by connect and cleared only by close; while it is held, connecting again to the same
     * address reuses it instead of creating a new GATT.
     */
    private BluetoothGatt mBluetoothGatt;

    public interface OnConnectListener {
        public void onConnect(BluetoothGatt gatt);
    }

    public interface OnDisconnectListener {
        public void onDisconnect(BluetoothGatt gatt);
    }

    public interface OnServiceDiscoverListener {
        public void onServiceDiscover(BluetoothGatt gatt);
    }

    public interface OnDataAvailableListener {
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status);

        public void onCharacteristicWrite(BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic);
    }

    /**
     * Every listener may be null; each callback checks for null before calling it.
     */
    private OnConnectListener mOnConnectListener;
    private OnDisconnectListener mOnDisconnectListener;
    private OnServiceDiscoverListener mOnServiceDiscoverListener;
    private OnDataAvailableListener mOnDataAvailableListener;

    public BluetoothLeClass(Context c) {
        mContext = c;
    }

    public void setOnConnectListener(OnConnectListener l) {
        mOnConnectListener = l;
    }

    public void setOnDisconnectListener(OnDisconnectListener l) {
        mOnDisconnectListener = l;
    }

    public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
        mOnServiceDiscoverListener = l;
    }

    public void setOnDataAvailableListener(OnDataAvailableListener l) {
        mOnDataAvailableListener = l;
    }

    /**
     * These callbacks run on a Binder thread, not the UI thread, so listeners that touch views
     * must switch threads themselves.
     */
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // status is not checked here; only newState decides which listener runs.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "Connected to GATT server.");
                // onConnect runs before discovery starts, so at that point services are not yet
                // available; use onServiceDiscover for them.
                if (mOnConnectListener != null) {
                    mOnConnectListener.onConnect(gatt);
                }
                // 连接成功后发现服务
                Log.i(TAG, "Attempting to start service discovery:"
                        + gatt.discoverServices());
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                Log.i(TAG, "Disconnected from GATT server.");
                if (mOnDisconnectListener != null) {
                    mOnDisconnectListener.onDisconnect(gatt);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (mOnServiceDiscoverListener != null) {
                    mOnServiceDiscoverListener.onServiceDiscover(gatt);
                }
            } else {
                // On failure only a warning is logged and no listener runs, so a caller waiting
                // for onServiceDiscover hears nothing.
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt,
                                         BluetoothGattCharacteristic characteristic, int status) {
            if (mOnDataAvailableListener != null) {
                mOnDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
            }
        }

        /**
         * 检测仪的应答通过通知到达, 交给 onCharacteristicWrite 处理
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic) {
            if (mOnDataAvailableListener != null) {
                // Notifications are routed to onCharacteristicWrite. The callback does not
                // override onCharacteristicWrite, so write confirmations reach no listener.
                mOnDataAvailableListener.onCharacteristicWrite(gatt, characteristic);
            }
        }
    };

    /**
     * 初始化蓝牙适配器, 失败返回 false
     */
    public boolean initialize() {
        // BluetoothManager is fetched once and kept, but the adapter is fetched again on every
        // call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * 连接设备; 同一地址已有连接时重连该连接
     */
    public boolean connect(final String address) {
        // Requires initialize to have succeeded and a non-null address.
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // Same address and a GATT still held: reconnect that GATT rather than open a second one.
        // The outcome arrives later in onConnectionStateChange.
        if (mBluetoothDeviceAddress != null
                && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
            return mBluetoothGatt.connect();
        }
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }
        // autoConnect false connects directly now instead of waiting for the device to appear.
        // Returning true only means the request started.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        // The address is recorded here so that the reuse branch above matches on the next call
        // with the same address.
        mBluetoothDeviceAddress = address;
        return true;
    }

    /**
     * 断开连接, 结果在 onConnectionStateChange 中回调
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // The GATT object is kept for a later connect; only close releases it.
        mBluetoothGatt.disconnect();
    }

    /**
     * 使用完后释放连接
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        // Setting it to null disables the reuse branch in connect, so the next connect builds a
        // new GATT even though mBluetoothDeviceAddress stays set.
        mBluetoothGatt = null;
    }

    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Sends the value already set on the characteristic. The write's boolean result is not
        // returned, and the device's answer arrives later as a notification.
        mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * 打开或关闭通知, 并写入 Client Characteristic Configuration 描述
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic,
                                              boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // This call only enables local delivery. The device starts sending only after the Client
        // Characteristic Configuration descriptor is written, so both steps are done.
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic
                .getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
        // A characteristic without that descriptor gets only the local enabling.
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * 发现服务后可用的服务列表
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Null before connect or after close; the list is meaningful only after onServiceDiscover
        // has fired.
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }
}
