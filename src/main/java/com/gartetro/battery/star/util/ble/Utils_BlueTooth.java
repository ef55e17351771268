/*
 * Holds the state of one session with a battery tester over BLE in static fields, and writes fixed
 * hex command frames to it. Callers set mBLE and gattCharacteristic_char once connected. Each
 * query method then picks a frame, choosing the plain or smart form by smart where it has both,
 * and hands it to writeCmd, which drops it with a log line when either is missing. Replies are
 * read elsewhere: batteryDeviceNew sorts an ID reply into old or new protocol, and initEmptySoc or
 * initFullSoc must fill values from elec before checkPercent looks a voltage up in it. onDestroy
 * ends the session by clearing the connection and flags.
 */
package com.gartetro.battery.star.util.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.gartetro.battery.star.util.BatteryCheckUtils;
import com.gartetro.battery.star.util.ConstantUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 蓝牙(BLE)检测仪工具类: 保存当前连接和检测状态, 并通过 gattCharacteristic_char 发送检测指令。
 * 指令与 ServiceManagerActivity / ServiceAllManagerActivity 中的指令相同, smart 为 true 时发送智能电池版本。
 */
public class Utils_BlueTooth {

    private static final String TAG = "Utils_BlueTooth";

    /**
     * Created on the first getInstance call. It carries no state of its own, because every session
     * field is static and bleAdapter and supportBle use only their argument.
     */
    private static Utils_BlueTooth instance;

    /** 当前的 BLE 连接, 由 BatteryCheckActivity 设置 */
    public static BluetoothLeClass mBLE;
    /** 写指令用的特征值, 服务发现后由 BatteryCheckActivity 设置 */
    public static BluetoothGattCharacteristic gattCharacteristic_char;
    /** 电池电压(如 "48")和容量(如 "12Ah") */
    public static String volt, elec;
    /** 智能电池(BMS)时为 true, 指令使用 "3A 02 00 00 00 3A 16 .." 格式 */
    public static boolean smart = false;
    /** 最近一次状态查询收到了智能电池的正确应答 */
    public static boolean smartCmdCorrect = false;
    /** 电池 ID 应答不是 "ff ff ff" 时为老协议(无负载检测) */
    public static boolean isOld = false;
    public static List<Integer> temp2 = new ArrayList<Integer>();
    /** SOC 查表数据, 由 initEmptySoc / initFullSoc 按容量填充 */
    public static LinkedList<Integer> values = new LinkedList<Integer>();

    // 发送给检测仪的指令(16进制)
    private static String fetchBatteryInfo2 = "3a 01 25 01 0b 32 00 0d 0a";
    private static String fetchBatteryInfoSmart2 = "3A 02 00 00 00 3a 16 25 01 0b 47 00 0d 0a";
    private static String fetchBatteryInfo = "3a 01 24 01 0b 31 00 0d 0a";
    private static String fetchBatteryInfoSmart = "3A 02 00 00 00 3a 16 24 01 0b 46 00 0d 0a";
    private static String checkBatteryStatusStr = "3A 01 23 00 24 00 0D 0A";
    private static String checkBatteryStatusStrSmart = "3A 02 00 00 00 3A 16 23 00 39 00 0D 0A";
    private static String queryBatteryId = "3A 01 31 01 0B 3E 00 0D 0A";
    private static String queryBatteryIdSmart = "3A 02 00 00 00 3A 16 31 01 0B 53 00 0D 0A";
    /** 打开负载, 需在后面加上电压对应的字节 */
    private static String openLoad = "3A 01 51";
    /** 查询放电口电压 */
    private static String queryOutVol = "3A 01 50";
    /** 查询电池编号 */
    private static String queryNewId = "3A 01 43 14 00 00 0d 0a";
    private static String query08Smart = "3A 02 00 00 00 3A 16 08 01 00 1F 00 0D 0A";
    private static String query09Smart = "3A 02 00 00 00 3A 16 09 01 00 20 00 0D 0A";
    private static String query0FSmart = "3A 02 00 00 00 3A 16 0F 01 00 26 00 0D 0A";
    private static String query10Smart = "3A 02 00 00 00 3A 16 10 01 00 27 00 0D 0A";
    private static String query17Smart = "3A 02 00 00 00 3A 16 17 01 00 2E 00 0D 0A";
    private static String query47Smart = "3A 02 00 00 00 3A 16 47 01 00 5E 00 0D 0A";
    private static String query48Smart = "3A 02 00 00 00 3A 16 48 01 00 5F 00 0D 0A";
    private static String query0CSmart = "3A 02 00 00 00 3A 16 0C 01 00 23 00 0D 0A";
    private static String query7FSmart = "3A 02 00 00 00 3A 16 7f 01 00 96 00 0d 0a";

    private Utils_BlueTooth() {
    }

    /**
     * Synchronized so that two threads racing past the null check still share one object.
     */
    public static synchronized Utils_BlueTooth getInstance() {
        if (instance == null) {
            instance = new Utils_BlueTooth();
        }
        return instance;
    }

    /**
     * 获取蓝牙适配器, 设备没有蓝牙时返回 null
     */
    public BluetoothAdapter bleAdapter(Context context) {
        // getSystemService can return null, and so can getAdapter on a device without Bluetooth,
        // so callers must check the result before using it.
        BluetoothManager bluetoothManager = (BluetoothManager) context
                .getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            return null;
        }
        return bluetoothManager.getAdapter();
    }

    /**
     * 设备是否支持 BLE
     */
    public boolean supportBle(Context context) {
        return context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * 把16进制指令写入写特征值并发送
     */
    private static synchronized void writeCmd(String cmd) {
        // Both the connection and the target characteristic are needed to write. When either is
        // null the command is dropped with only a log line and no exception, so a caller waiting
        // for a reply simply gets none.
        if (mBLE == null || gattCharacteristic_char == null) {
            Log.e(TAG, "蓝牙未连接, 指令未发送: " + cmd);
            return;
        }
        Log.i(TAG, "send: " + cmd);
        // The value is set on the shared characteristic and then written. Because the method is
        // static synchronized, one thread cannot set its bytes between another thread's set and
        // write.
        gattCharacteristic_char.setValue(BatteryCheckUtils.getHexBytes(cmd));
        mBLE.writeCharacteristic(gattCharacteristic_char);
    }

    /** 查询电池连接状态(指令23) */
    public static void queryBatteryStatus() {
        // smart must be set before this call, because the frame is picked when the call is made.
        // Until then the plain frame is sent.
        writeCmd(smart ? checkBatteryStatusStrSmart : checkBatteryStatusStr);
    }

    /** 查询电池ID(指令31) */
    public static void queryBatteryId() {
        writeCmd(smart ? queryBatteryIdSmart : queryBatteryId);
    }

    /** 读取电芯电压第一段(指令24) */
    public static void queryBattery1_7() {
        writeCmd(smart ? fetchBatteryInfoSmart : fetchBatteryInfo);
    }

    /** 读取电芯电压第二段(指令25) */
    public static void queryBattery8_25() {
        writeCmd(smart ? fetchBatteryInfoSmart2 : fetchBatteryInfo2);
    }

    /**
     * 打开负载(指令51), 最后一个字节按电压: 60V 0f, 48V 19, 36V 1d, 其它 14
     */
    public static void query51() {
        String cmd;
        // The first match wins, and "60" is tested before "48" and "36". For example, volt "48"
        // sends "3A 01 51 19", and a null volt or "72" sends "3A 01 51 14".
        if (volt != null && volt.contains("60")) {
            cmd = openLoad + " 0f";
        } else if (volt != null && volt.contains("48")) {
            cmd = openLoad + " 19";
        } else if (volt != null && volt.contains("36")) {
            cmd = openLoad + " 1d";
        } else {
            cmd = openLoad + " 14";
        }
        writeCmd(cmd);
    }

    /** 查询放电口电压(指令50) */
    public static void query50() {
        // query50 and query43 ignore smart and always send their plain frame.
        writeCmd(queryOutVol);
    }

    /** 查询电池编号(指令43) */
    public static void query43() {
        writeCmd(queryNewId);
    }

    /**
     * Each query..Smart method sends its smart-format frame whatever smart holds.
     */
    public static void query08Smart() {
        writeCmd(query08Smart);
    }

    public static void query09Smart() {
        writeCmd(query09Smart);
    }

    public static void query0FSmart() {
        writeCmd(query0FSmart);
    }

    public static void query10Smart() {
        writeCmd(query10Smart);
    }

    public static void query17Smart() {
        writeCmd(query17Smart);
    }

    public static void query47Smart() {
        writeCmd(query47Smart);
    }

    public static void query48Smart() {
        writeCmd(query48Smart);
    }

    public static void query0CSmart() {
        writeCmd(query0CSmart);
    }

    public static void query7FSmart() {
        writeCmd(query7FSmart);
    }

    /**
     * 电池ID应答(3a 01 31 长度 b1 b2 b3 ...)中 b1 b2 b3 都是 ff 时为带负载的新检测仪, 返回 2;
     * 否则为老协议, 返回 1
     */
    public static int batteryDeviceNew(String hex) {
        // Lower-casing lets both "3A" and "3a", and both "FF" and "ff", match. hex must not be
        // null.
        String hexStr = hex.toLowerCase().trim();
        // The header may appear anywhere in the reply; any bytes before it are skipped.
        int index = hexStr.indexOf("3a 01 31");
        if (index >= 0) {
            // The reply must use single spaces between bytes. Tokens 0 to 2 are the header, token
            // 3 is the length, and tokens 4 to 6 are the checked bytes. For example, "3A 01 31 04
            // FF FF FF 00" gives "ff" at 4, 5 and 6, so the result is 2.
            String[] result = hexStr.substring(index).trim().split(" ");
            // The length check guards against a reply too short to hold three bytes after the
            // length. A short reply, or one with no header, falls through to the old-protocol
            // result.
            if (result.length > 6 && result[4].equals("ff")
                    && result[5].equals("ff") && result[6].equals("ff")) {
                isOld = false;
                return 2;
            }
        }
        // Besides returning the result, this method sets the shared isOld flag, which other code
        // reads.
        isOld = true;
        return 1;
    }

    /**
     * 查表求电量百分比: values 中第一个不小于该电压的位置, 超过全部时为最后一个位置
     */
    public static int checkPercent(int voltageValue) {
        // The result is an index into values, from 0 to size-1, or 0 when values is empty. With
        // values [10, 20, 30], voltage 25 gives 2, 5 gives 0, and 40 gives 2. The lookup means
        // "first entry not below the voltage" only if values is ascending.
        int percent = 0;
        for (int k = 0; k < values.size(); k++) {
            if (voltageValue <= values.get(k)) {
                percent = k;
                break;
            }
            percent = k;
        }
        return percent;
    }

    /**
     * 按容量加载空载 SOC 表
     */
    public static void initEmptySoc() {
        // Clearing first leaves values holding only what the chosen initializer puts in, since
        // initEmptySoc and initFullSoc share the same list.
        values.clear();
        if (ConstantUtil.isNotEmpty(elec)) {
            // For example, elec "10Ah", "11Ah" or "12Ah" picks the 12 table, "13Ah" the 13 table,
            // "15Ah" the 15 table, and "20Ah", null or "" the default table.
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
    }

    /**
     * 按容量加载负载 SOC 表
     */
    public static void initFullSoc() {
        // Same branching as initEmptySoc but with the Full tables. Whichever of the two ran last
        // decides what checkPercent compares against.
        values.clear();
        if (ConstantUtil.isNotEmpty(elec)) {
            if (!elec.contains("10") && !elec.contains("11") && !elec.contains("12")) {
                if (elec.contains("13")) {
                    BatteryCheckUtils.initialValues13Full(values);
                } else if (elec.contains("15")) {
                    BatteryCheckUtils.initialValues15Full(values);
                } else {
                    BatteryCheckUtils.initialValues(values);
                }
            } else {
                BatteryCheckUtils.initialValues12Full(values);
            }
        } else {
            BatteryCheckUtils.initialValues(values);
        }
    }

    /**
     * 服务类型
     */
    public static String getServiceType(int type) {
        // Any type other than primary or secondary gives "UNKNOWN".
        if (type == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
            return "PRIMARY";
        } else if (type == BluetoothGattService.SERVICE_TYPE_SECONDARY) {
            return "SECONDARY";
        }
        return "UNKNOWN";
    }

    /**
     * 特征值权限
     */
    public static String getCharPermission(int permission) {
        // The flag and name arrays pair up by index, so the two must stay in the same order and
        // have the same length.
        return flagNames(permission, new int[]{
                BluetoothGattCharacteristic.PERMISSION_READ,
                BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED,
                BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM,
                BluetoothGattCharacteristic.PERMISSION_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED,
                BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM,
                BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED,
                BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM
        }, new String[]{
                "READ", "READ_ENCRYPTED", "READ_ENCRYPTED_MITM",
                "WRITE", "WRITE_ENCRYPTED", "WRITE_ENCRYPTED_MITM",
                "WRITE_SIGNED", "WRITE_SIGNED_MITM"
        });
    }

    /**
     * 特征值属性
     */
    public static String getCharPropertie(int property) {
        return flagNames(property, new int[]{
                BluetoothGattCharacteristic.PROPERTY_BROADCAST,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_INDICATE,
                BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE,
                BluetoothGattCharacteristic.PROPERTY_EXTENDED_PROPS
        }, new String[]{
                "BROADCAST", "READ", "WRITE_NO_RESPONSE", "WRITE",
                "NOTIFY", "INDICATE", "SIGNED_WRITE", "EXTENDED_PROPS"
        });
    }

    /**
     * 描述的权限
     */
    public static String getDescPermission(int permission) {
        return flagNames(permission, new int[]{
                BluetoothGattDescriptor.PERMISSION_READ,
                BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED,
                BluetoothGattDescriptor.PERMISSION_READ_ENCRYPTED_MITM,
                BluetoothGattDescriptor.PERMISSION_WRITE,
                BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED,
                BluetoothGattDescriptor.PERMISSION_WRITE_ENCRYPTED_MITM,
                BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED,
                BluetoothGattDescriptor.PERMISSION_WRITE_SIGNED_MITM
        }, new String[]{
                "READ", "READ_ENCRYPTED", "READ_ENCRYPTED_MITM",
                "WRITE", "WRITE_ENCRYPTED", "WRITE_ENCRYPTED_MITM",
                "WRITE_SIGNED", "WRITE_SIGNED_MITM"
        });
    }

    /**
     * 把按位组合的值转成名称, 如 READ|WRITE
     */
    private static String flagNames(int value, int[] flags, String[] names) {
        // Every listed flag whose bit is set adds its name, in array order. For example,
        // getCharPropertie(0x0A) sets PROPERTY_READ (0x02) and PROPERTY_WRITE (0x08) and gives
        // "READ|WRITE". A value of 0, or one with only unlisted bits, gives "UNKNOWN".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < flags.length; i++) {
            if ((value & flags[i]) != 0) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(names[i]);
            }
        }
        if (sb.length() == 0) {
            return "UNKNOWN";
        }
        return sb.toString();
    }

    /**
     * 字节数组转16进制字符串, 如 {0x3a, 0x01} 为 "3a01"
     */
    public static String bytesToHexString(byte[] src) {
        // A null or empty array gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending. Byte -1 gives "ff", not
            // "ffffffff", and 0x0a gives "a", which the next step pads to "0a". The output has no
            // spaces between bytes.
            String hv = Integer.toHexString(src[i] & 0xFF);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 退出检测时清除连接和检测状态
     */
    public static void onDestroy() {
        // With mBLE and gattCharacteristic_char null, any later writeCmd drops its command instead
        // of writing to the old connection. Resetting smart makes plain frames the default again
        // until smart is set.
        mBLE = null;
        gattCharacteristic_char = null;
        smart = false;
        smartCmdCorrect = false;
        isOld = false;
        temp2.clear();
        values.clear();
    }
}
