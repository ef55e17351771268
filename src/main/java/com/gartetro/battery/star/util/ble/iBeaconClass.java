/*
 * Turns one scan result into an iBeacon record. The record always holds the signal strength, and
 * holds the device name and address when a device is given. parseBeacon walks the advertisement's
 * length-prefixed structures and, on the first beacon frame it finds, fills in the UUID, major,
 * minor and transmit power. fromScanData keeps the record only if a beacon frame was found or the
 * device has a non-empty name.
 */
package com.gartetro.battery.star.util.ble;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

/**
 * 解析 BLE 广播: 取设备名称和地址, 广播中带有苹果 iBeacon 数据时再取 UUID、major、minor 和发射功率。
 */
public class iBeaconClass {

    /**
     * The beacon fields keep their defaults, 0 or null, when no beacon frame is found. major and
     * minor range from 0 to 65535.
     */
    public static class iBeacon {
        public String name;
        public String bluetoothAddress;
        public int major;
        public int minor;
        public String proximityUuid;
        public int txPower;
        public int rssi;
    }

    /**
     * 既不是 iBeacon 也没有设备名称时返回 null
     */
    public static iBeacon fromScanData(BluetoothDevice device, int rssi,
                                       byte[] scanRecord) {
        iBeacon beacon = new iBeacon();
        beacon.rssi = rssi;
        // With a null device the name stays null, so the record survives only if it carries beacon
        // data.
        if (device != null) {
            beacon.name = device.getName();
            beacon.bluetoothAddress = device.getAddress();
        }
        boolean isBeacon = parseBeacon(beacon, scanRecord);
        if (!isBeacon && TextUtils.isEmpty(beacon.name)) {
            return null;
        }
        return beacon;
    }

    /**
     * 广播由若干 [长度][类型][数据] 段组成。iBeacon 是类型 0xFF(厂商数据)的一段, 数据以
     * 4C 00 02 15 开头, 之后是 16 字节 UUID、2 字节 major、2 字节 minor、1 字节发射功率。
     */
    private static boolean parseBeacon(iBeacon beacon, byte[] scanRecord) {
        if (scanRecord == null) {
            return false;
        }
        int pos = 0;
        while (pos < scanRecord.length) {
            // The length byte counts the type byte plus the data, so the next structure starts at
            // pos + length + 1. For example, length 26 at position 0 puts the next one at 27.
            int length = scanRecord[pos] & 0xff;
            // A length of 0 marks the end of the data. A structure whose last byte, at pos +
            // length, would lie past the array also stops the walk.
            if (length == 0 || pos + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[pos + 1] & 0xff;
            int start = pos + 2;
            // A length of at least 26 covers 1 type byte, the 4-byte prefix, 16 UUID bytes, 2
            // major bytes, 2 minor bytes and 1 power byte. So every index read below stays inside
            // this structure.
            if (type == 0xff && length >= 26
                    && (scanRecord[start] & 0xff) == 0x4c
                    && (scanRecord[start + 1] & 0xff) == 0x00
                    && (scanRecord[start + 2] & 0xff) == 0x02
                    && (scanRecord[start + 3] & 0xff) == 0x15) {
                int uuidStart = start + 4;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < 16; i++) {
                    // Hyphens after bytes 3, 5, 7 and 9 give the 8-4-4-4-12 UUID grouping.
                    sb.append(String.format("%02x", scanRecord[uuidStart + i] & 0xff));
                    if (i == 3 || i == 5 || i == 7 || i == 9) {
                        sb.append("-");
                    }
                }
                beacon.proximityUuid = sb.toString();
                // Major and minor are big-endian: high byte first.
                beacon.major = ((scanRecord[uuidStart + 16] & 0xff) << 8)
                        | (scanRecord[uuidStart + 17] & 0xff);
                beacon.minor = ((scanRecord[uuidStart + 18] & 0xff) << 8)
                        | (scanRecord[uuidStart + 19] & 0xff);
                // Kept as a signed byte, so 0xC5 becomes -59.
                beacon.txPower = scanRecord[uuidStart + 20];
                return true;
            }
            pos += length + 1;
        }
        return false;
    }
}
