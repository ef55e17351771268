/*
 * Parses space-separated hex frames from a battery over BLE into static fields and posts
 * ET_Battery events over EventBus for subscribers to act on. Frames containing "3a 01 23 01"
 * report connection state. "3a 01 24" and "3a 01 25" frames append two-byte readings to
 * batteryInfo, or to batteryInfo2 once batteryInfo holds 13 at 60 or more volts. After a 24 frame
 * the code either queries again or posts a reset or text change. A 25 frame computes max, min and
 * spread, then posts a result. The static lists persist across calls until clean() runs.
 */
package com.gartetro.battery.star.util.ble;

import android.util.Log;

import com.gartetro.battery.star.bean.eventtypes.ET_Battery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BatteryResultHandle_V1 {

    /**
     * Result fields that subscribers read after HANDLE_BATTERY_RESULT_OLD is posted; delta_soc is
     * the gap between the max and min after Utils_BlueTooth.checkPercent converts each.
     */
    public static int maxPercentVal = 0, minPercentVal = 0, loadValDiff = 0, valDiff = 0;
    public static int delta_soc = 0;
    public static List<Integer> batteryInfo = new ArrayList<>();
    public static List<Integer> batteryInfo2 = new ArrayList<>();
    public static boolean secondScan = false;
    /**
     * volt must be set before any 24 or 25 frame arrives: handleHexLogic parses it with "V"
     * stripped, so "48V" becomes 48, and a null or non-numeric value throws.
     */
    public static String volt, elec;
    public static boolean isMonth;

    /**
     * temp is never cleared inside handleHexLogic, so repeated 25 frames at 60 or more volts keep
     * appending to it until clean() runs.
     */
    public static List<Integer> temp = new ArrayList<>();
    public static List<Integer> temp2 = new ArrayList<>();

    public static boolean firstCheckFlag = false, secondCheckFlag = false, startPoll24 = false;
    public static boolean firstCheckCompleteByV60 = false, secondCheckCompleteByV60 = false;

    /**
     * Leaves volt, elec, isMonth and the two V60 completion flags unchanged.
     */
    public static void clean() {
        startPoll24 = false;
        maxPercentVal = 0;
        minPercentVal = 0;
        loadValDiff = 0;
        valDiff = 0;
        delta_soc = 0;
        batteryInfo.clear();
        batteryInfo2.clear();
        temp.clear();
        temp2.clear();
        secondScan = false;
        firstCheckFlag = false;
        secondCheckFlag = false;
    }

    public static void handleHexLogic(String recData) {
        String hex = recData.toLowerCase().trim();
        // This check comes first, so a frame containing both this pattern and a later one counts
        // only as a connection report.
        if (hex.contains("3a 01 23 01")) {
            ET_Battery et_battery = new ET_Battery(ET_Battery.BATTERY_CONNECT);
            if (hex.startsWith("3a 01 23 01 01")) {
                et_battery.connect = true;
                EventBus.getDefault().post(et_battery);
            } else {
                et_battery.connect = false;
                EventBus.getDefault().post(et_battery);
            }
        } else if (hex.contains("3a 01 24")) {
            String[] data = hex.replace("0d 0a", "").split(" ");
            // Byte 3 gives how many data bytes follow, and readings start at byte 4. For "3a 01 24
            // 04 0c 80 0c 7f", length is 4, giving 0x0c80 = 3200 and 0x0c7f = 3199.
            int length = data.length > 3 ? Integer.parseInt(data[3], 16) : 0;
            // The i + 5 bound stops at the frame's real end when the stated length overstates it.
            for (int i = 0; i < length && i + 5 < data.length; i += 2) {
                String value = data[i + 4] + data[i + 5];
                if (Integer.valueOf(volt.replace("V", "")) < 60) {
                    batteryInfo.add(Integer.parseInt(value, 16));
                } else {
                    // At 60 or more volts only the first 13 readings go to batteryInfo; any that
                    // arrive after that go to batteryInfo2.
                    if (batteryInfo.size() == 13) {
                        batteryInfo2.add(Integer.parseInt(value, 16));
                    } else {
                        batteryInfo.add(Integer.parseInt(value, 16));
                    }
                }
            }

            if (volt.contains("60")) {
                // Readings are divided by 1000 and compared to 0.05, so a raw 40 gives 0.04 and
                // counts as below.
                if (BatteryResultHandle_V1.batteryInfo.size() > 0 && Float.valueOf(BatteryResultHandle_V1.batteryInfo.get(0)) / 1000.0f < 0.05 && Float.valueOf(BatteryResultHandle_V1.batteryInfo.get(1)) / 1000.0f < 0.05) {
                    EventBus.getDefault().post(new ET_Battery(ET_Battery.CHECK_BTN_RESET));
                    BatteryResultHandle_V1.batteryInfo.clear();
                    BatteryResultHandle_V1.batteryInfo2.clear();
                    BatteryResultHandle_V2.firstCheckCompleteByV60 = false;
                    BatteryResultHandle_V2.secondCheckCompleteByV60 = false;
                } else if (BatteryResultHandle_V1.batteryInfo2.size() > 0 && Float.valueOf(BatteryResultHandle_V1.batteryInfo2.get(0)) / 1000.0f > 0.05 && Float.valueOf(BatteryResultHandle_V1.batteryInfo2.get(1)) / 1000.0f > 0.05) {
                    EventBus.getDefault().post(new ET_Battery(ET_Battery.CHECK_BTN_TEXT_CHANGE));
                    BatteryResultHandle_V1.batteryInfo2.clear();
                    BatteryResultHandle_V2.secondCheckCompleteByV60 = false;
                } else {
                    Utils_BlueTooth.queryBattery8_25();
                }
            } else {
                // Voltages not containing "60" always request the next query right away.
                Utils_BlueTooth.queryBattery8_25();
            }
        } else if (hex.contains("3a 01 25")) {
            String[] data = hex.replace("0d 0a", "").split(" ");
            Log.i("v60", "-----0----");
            int length = data.length > 3 ? Integer.parseInt(data[3], 16) : 0;
            for (int j = 0; j < length && j + 5 < data.length; j += 2) {
                String voltage = data[j + 4] + data[j + 5];
                if (Integer.valueOf(volt.replace("V", "")) < 60) {
                    batteryInfo.add(Integer.parseInt(voltage, 16));
                } else {
                    if (batteryInfo.size() == 13) {
                        batteryInfo2.add(Integer.parseInt(voltage, 16));
                    } else {
                        batteryInfo.add(Integer.parseInt(voltage, 16));
                    }
                }
            }
            Log.i("v60", "------2------" + batteryInfo.size() + "," + batteryInfo2.size());
            if (Integer.valueOf(volt.replace("V", "")) < 60) {
                // Each remove(10) shifts the rest down, so this drops what were positions 10, 11
                // and 12.
                if (volt.contains("36") && batteryInfo.size() > 10) {
                    batteryInfo.remove(10);
                    batteryInfo.remove(10);
                    batteryInfo.remove(10);
                }
                if (volt.contains("48")) {
                    // For volt containing "48", readings past the first 13 are discarded.
                    while (batteryInfo.size() > 13) {
                        batteryInfo.remove(13);
                    }
                }
                // Reversal changes only the order subscribers see, not the max and min taken next.
                Collections.reverse(batteryInfo);
                if (batteryInfo.size() > 0) {
                    maxPercentVal = Collections.max(batteryInfo);
                    minPercentVal = Collections.min(batteryInfo);
                }
                // When the list is empty, max and min keep their previous values, so both
                // differences may repeat older results.
                valDiff = Math.abs(maxPercentVal - minPercentVal);
                delta_soc = Math.abs(Utils_BlueTooth.checkPercent(maxPercentVal) - Utils_BlueTooth.checkPercent(minPercentVal));
                ET_Battery event = new ET_Battery(ET_Battery.HANDLE_BATTERY_RESULT_OLD);
                EventBus.getDefault().post(event);
            } else {
                Log.i("v60", "-------3-------" + batteryInfo2.size());
                // The result is computed only once batteryInfo2 holds at least 13 readings, and
                // for volt containing "60" its entries 2 to 4 join all of batteryInfo.
                if (batteryInfo2.size() >= 13) {
                    if (volt.contains("60")) {
                        temp.add(batteryInfo2.get(2));
                        temp.add(batteryInfo2.get(3));
                        temp.add(batteryInfo2.get(4));
                    }
                    for (int j = 0; j < batteryInfo.size(); j++) {
                        temp.add(batteryInfo.get(j));
                    }

                    temp2.addAll(temp);
                    if (temp.size() > 0) {
                        maxPercentVal = Collections.max(temp);
                        minPercentVal = Collections.min(temp);
                    }
                    valDiff = Math.abs(maxPercentVal - minPercentVal);
                    delta_soc = Math.abs(Utils_BlueTooth.checkPercent(maxPercentVal) - Utils_BlueTooth.checkPercent(minPercentVal));
                }

                // At 60 or more volts, the first 25 frame posts a text change and the second posts
                // the result. While both flags stay true, later frames post nothing.
                if (!firstCheckCompleteByV60) {
                    firstCheckCompleteByV60 = true;
                    EventBus.getDefault().post(new ET_Battery(ET_Battery.CHECK_BTN_TEXT_CHANGE));
                } else if (!secondCheckCompleteByV60) {
                    secondCheckCompleteByV60 = true;
                    ET_Battery event = new ET_Battery(ET_Battery.HANDLE_BATTERY_RESULT_OLD);
                    EventBus.getDefault().post(event);
                }

            }
        }
    }

}
