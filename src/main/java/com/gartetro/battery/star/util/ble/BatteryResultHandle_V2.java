/*
 * Parses the hex text of battery responses received over Bluetooth and turns each one into
 * EventBus events that drive the battery check flow. handleHexLogic lower-cases the text, strips
 * fixed filler packets and picks one branch by the first command marker it finds. Most commands
 * are forwarded raw in an ET_Battery event. The 24 and 25 cell-value responses are decoded into
 * the shared static lists, reduced to max, min and spread figures, and followed by an event naming
 * the next step. All state is static and shared, so each run depends on clean() and on responses
 * arriving in command order (23, then 24, then 25).
 */
package com.gartetro.battery.star.util.ble;

import com.gartetro.battery.star.bean.eventtypes.ET_Battery;
import com.gartetro.battery.star.bean.eventtypes.ET_ResultLogic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Static only: every field below is shared by all callers and keeps its value from one response to
 * the next until clean() runs.
 */
public class BatteryResultHandle_V2 {
    /**
     * Decoded cell values in their raw integer unit: max and min of the list just reduced, their
     * absolute difference, and the absolute difference of Utils_BlueTooth.checkPercent applied to
     * max and min; the load_ and Load names hold the same figures for the load pass.
     */
    public static int maxLoadVal, minLoadVal, loadValDiff, load_delta_soc,
            maxPercentVal, minPercentVal, valDiff, delta_soc;


    /**
     * startPoll24 is only read as the inverse of initCheck on the 60V reset event; loadStartPoll24
     * is only cleared in clean().
     */
    public static boolean startPoll24 = false;
    public static boolean loadStartPoll24 = false;
    /**
     * Cell values of the pass without load; below 60V every value lands in batteryInfo, at 60V and
     * above the first 13 go to batteryInfo and the rest to batteryInfo2.
     */
    public static List<Integer> batteryInfo = new ArrayList<>();
    public static List<Integer> batteryInfo2 = new ArrayList<>();
    /**
     * Same split as above, filled instead when isLoad is true.
     */
    public static List<Integer> loadBatteryInfo = new ArrayList<>();
    public static List<Integer> loadBatteryInfo2 = new ArrayList<>();
    /**
     * At 60V and above, temp holds three values taken from batteryInfo2 followed by all of
     * batteryInfo, and temp2 holds that list in reverse order.
     */
    public static List<Integer> temp = new ArrayList<>();
    public static List<Integer> temp2 = new ArrayList<>();
    /**
     * Load-pass counterparts of temp and temp2, built the same way from loadBatteryInfo2 and
     * loadBatteryInfo.
     */
    public static List<Integer> loadTemp = new ArrayList<>();
    public static List<Integer> loadTemp2 = new ArrayList<>();
    /**
     * Nominal voltage text such as "48V"; it must be set before any 24 or 25 response arrives,
     * because it is parsed as a number after removing "V" and a null or non-numeric value throws.
     */
    public static String volt;
    public static String elec;
    // 是否是月保内测试流程
    public static boolean isMonth = false;
    public static boolean secondScan = false;
    /**
     * true：第一次扫描已完成
     */
    public static boolean firstCheckFlag = false;
    public static boolean secondCheckFlag = false;
    public static boolean loadSecondScan = false;
    public static boolean loadFirstCheckFlag = false;
    public static boolean loadSecondCheckFlag = false;
    /**
     * Selects which pair of lists the 24 and 25 responses fill, and in the 25 branch which result
     * path runs.
     */
    public static boolean isLoad = false;
    public static boolean isOpenLoad = false;
    public static int times51 = 0;
    public static boolean isHighStemp = false;
    public static boolean isEmptyError = false;
    /**
     * Progress through the 60V load check: the first 25 response sets the first flag, the second
     * sets the second flag, and the 24 branch clears them when it sees near-zero values.
     */
    public static boolean firstCheckCompleteByV60 = false;
    public static boolean secondCheckCompleteByV60 = false;

    /**
     * Resets the run before a new check. It does not touch isMonth, volt, elec,
     * firstCheckCompleteByV60 or secondCheckCompleteByV60, so those keep their last values.
     */
    public static void clean() {
        maxLoadVal = minLoadVal = loadValDiff = load_delta_soc = 0;
        startPoll24 = loadStartPoll24 = false;
        maxPercentVal = minPercentVal = valDiff = delta_soc = 0;
        batteryInfo.clear();
        batteryInfo2.clear();
        loadBatteryInfo.clear();
        loadBatteryInfo2.clear();
        temp.clear();
        temp2.clear();
        loadTemp.clear();
        loadTemp2.clear();
        secondScan = firstCheckFlag = secondCheckFlag =
        loadSecondScan = loadFirstCheckFlag = loadSecondCheckFlag =
        isLoad = false;
        times51 = 0;
        isOpenLoad = false;
        isHighStemp = false;
        isEmptyError = false;
    }

    /**
     * Appends one 16-bit value built from the data bytes at result[i+4] and result[i+5]; index 3
     * holds the byte count and data starts at index 4.
     */
    protected static void cmd24Or25Result(String hexStr, String[] result, int i, List<Integer> batteryInfo, List<Integer> batteryInfo2) {
        String val;
        // Packets with 16 or 17 after 3a carry the low byte first, so the bytes are swapped. For
        // example, bytes "e8 03" give "03e8", which is 1000; the 01 form is read in the order
        // received.
        if (hexStr.contains("3a 16 24")
                || hexStr.contains("3a 16 25")
                || hexStr.contains("3a 17 24")
                || hexStr.contains("3a 17 25")
                )
            val = result[i + 5] + result[i + 4];
        else
            val = result[i + 4] + result[i + 5];
        // 60V 及以上：前 13 个值存入 batteryInfo，其余存入 batteryInfo2
        if (Integer.valueOf(volt.replace("V", "")) < 60) {
            batteryInfo.add(Integer.parseInt(val, 16));
        } else {
            // Equality rather than a range test means batteryInfo stops at exactly 13 entries, and
            // every later value goes to batteryInfo2 until clean() or a reset clears the lists.
            if (batteryInfo.size() == 13)
                batteryInfo2.add(Integer.parseInt(val, 16));
            else batteryInfo.add(Integer.parseInt(val, 16));
        }
    }

    /**
     * 去掉 easyEms 返回的无效指令包
     */
    protected static String replaceEasyEms(String hexStr) {
        // Each pattern is lower-cased to match the lower-cased input, and the removals run in this
        // order; trimming afterwards lets the surviving packet start with "3a".
        hexStr = hexStr.replace("02 00 00 00 00 3A 16 08 01 00 1F 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 09 01 00 20 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 10 01 00 27 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 17 01 00 2E 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 47 01 00 5E 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 48 01 00 5F 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 0A 01 00 21 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 0F 01 00 26 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 0C 01 00 23 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 7F 01 00 96 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3a 16 25 01 0b 47 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3a 16 24 01 0b 46 00".toLowerCase(), "")
                .replace("02 00 00 00 00 3A 16 23 00 39 00".toLowerCase(), "")
                .trim();
        return hexStr;
    }

    /**
     * The branches are tested top to bottom and only the first match runs, so a string holding
     * several command markers is handled as the earliest listed one.
     */
    public static void handleHexLogic(String hexStr) {
        // Lower-casing has to happen before replaceEasyEms, whose patterns are lower-case.
        hexStr = replaceEasyEms(hexStr.toLowerCase().trim());
        if (hexStr.contains("3a 16 08") || hexStr.contains("3a 17 08")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_08);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 16 09") || hexStr.contains("3a 17 09")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_09);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 16 0f") || hexStr.contains("3a 17 0f")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_0F);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 16 10") || hexStr.contains("3a 17 10")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_10);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 16 17") || hexStr.contains("3a 17 17")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_17);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 16 47") || hexStr.contains("3a 17 47")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_47);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 16 48") || hexStr.contains("3a 17 48")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_48);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 16 0c") || hexStr.contains("3a 17 0c")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_0C);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 16 7f") || hexStr.contains("3a 17 7f")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_7F);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 01 51")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_51);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 01 43")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_43);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 01 50")) {
            ET_Battery etBattery = new ET_Battery(ET_Battery.TASK_HANDLE_CMD_50);
            etBattery.cmdRespone = hexStr;
            EventBus.getDefault().post(etBattery);
        } else if (hexStr.contains("3a 01 23 01") ||
                hexStr.contains("3a 16 23") ||
                hexStr.contains("3a 17 23")
        ) {
            ET_Battery et = new ET_Battery(ET_Battery.BATTERY_CONNECT);
            // Connected is reported for the 16 and 17 forms at any position, but for the 01 form
            // only when the text starts with "3a 01 23 01 01"; any other 01 form reports false.
            if (hexStr.startsWith("3a 01 23 01 01") ||
                    hexStr.contains("3a 16 23") ||
                    hexStr.contains("3a 17 23")
            ) {
                et.connect = true;
                EventBus.getDefault().post(et);
            } else {
                et.connect = false;
                EventBus.getDefault().post(et);
            }
            // The 16 and 17 forms mark the device as smart, which the 25 branch later reads to
            // choose the next step.
            if (hexStr.contains("3a 17 23") ||
                    hexStr.contains("3a 16 23")
            ) {
                Utils_BlueTooth.smart = true;
                Utils_BlueTooth.smartCmdCorrect = true;
            } else {
                Utils_BlueTooth.smart = false;
                Utils_BlueTooth.smartCmdCorrect = false;
            }
        } else if ((hexStr.contains("3a 01 24") ||
                hexStr.contains("3a 16 24") ||
                hexStr.contains("3a 17 24"))
        ) {
            // The "02 00 00 00 00" prefix and "0d 0a" tokens are removed so that "3a" sits at
            // index 0 and the byte count at index 3.
            hexStr = hexStr.replace("02 00 00 00 00", "").trim();
            String[] result = hexStr.replace("0d 0a", "").split(" ");
            int totoalLength = Integer.parseInt(result[3], 16);
            // Each step consumes two data bytes. For example, a count of 0x1a gives 13 steps and
            // 13 values.
            for (int i = 0; i < totoalLength; i += 2) {
                if (!isLoad)
                    cmd24Or25Result(hexStr, result, i, batteryInfo, batteryInfo2);
                else
                    cmd24Or25Result(hexStr, result, i, loadBatteryInfo, loadBatteryInfo2);
            }
            // 60V：根据前两个电压值判断是否需要复位检测或切换按钮文字
            if (volt.contains("60")) {
                // Integer division by 1000.0F tests for near-zero readings: 49 passes the
                // below-0.05 test and 51 passes the above-0.05 test. Two near-zero first values
                // reset the check and skip the 25 request.
                if (batteryInfo.size() > 1
                        && batteryInfo.get(0) / 1000.0F < 0.05
                        && batteryInfo.get(1) / 1000.0F < 0.05) {
                    // initCheck is true when startPoll24 is false.
                    ET_Battery et = new ET_Battery(ET_Battery.CHECK_BTN_RESET);
                    et.initCheck = !startPoll24;
                    EventBus.getDefault().post(et);
                    batteryInfo.clear();
                    batteryInfo2.clear();
                    firstCheckCompleteByV60 = false;
                    secondCheckCompleteByV60 = false;
                    return;
                }
                // Two non-zero values in the second list cancel only the second 60V step; this
                // test runs only when the first list did not trigger a reset.
                if (batteryInfo2.size() > 1
                        && batteryInfo2.get(0) / 1000.0F > 0.05
                        && batteryInfo2.get(1) / 1000.0F > 0.05) {
                    batteryInfo2.clear();
                    ET_Battery et = new ET_Battery(ET_Battery.CHECK_BTN_TEXT_CHANGE);
                    EventBus.getDefault().post(et);
                    secondCheckCompleteByV60 = false;
                    return;
                }
                // The load lists are tested even when isLoad is false, and each matching case
                // returns before the 25 request is posted.
                if (loadBatteryInfo.size() > 1
                        && loadBatteryInfo.get(0) / 1000.0F < 0.05
                        && loadBatteryInfo.get(1) / 1000.0F < 0.05) {
                    EventBus.getDefault().post(new ET_Battery(ET_Battery.CHECK_BTN_RESET));
                    loadBatteryInfo.clear();
                    loadBatteryInfo2.clear();
                    firstCheckCompleteByV60 = false;
                    secondCheckCompleteByV60 = false;
                    return;
                }
                if (loadBatteryInfo2.size() > 1
                        && loadBatteryInfo2.get(0) / 1000.0F > 0.05
                        && loadBatteryInfo2.get(1) / 1000.0F > 0.05) {
                    loadBatteryInfo2.clear();
                    EventBus.getDefault().post(new ET_Battery(ET_Battery.CHECK_BTN_TEXT_CHANGE));
                    secondCheckCompleteByV60 = false;
                    return;
                }
            }
            // Reached when volt does not contain "60" or when no reset case matched; it asks for
            // the 25 response that finishes this cell read.
            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_25));
        } else if (hexStr.contains("3a 01 25") ||
                hexStr.contains("3a 16 25") ||
                hexStr.contains("3a 17 25")) {
            hexStr = hexStr.replace("02 00 00 00 00", "").trim();
            String[] result = hexStr.replace("0d 0a", "").split(" ");
            int totoalLength = Integer.parseInt(result[3], 16);
            // The 25 response appends to the same lists the 24 response filled, so one reduction
            // covers both packets.
            if (!isLoad) {
                for (int i = 0; i < totoalLength; i += 2) {
                    cmd24Or25Result(hexStr, result, i, batteryInfo, batteryInfo2);
                }
                // 电压串数
                if (Integer.valueOf(volt.replace("V", "")) < 60) {
                    // For 36V the list is reversed, and then positions 10 to 12 are removed. In a
                    // 13-value list, these were the first three values received, leaving ten.
                    if (volt.contains("36")) {
                        Collections.reverse(batteryInfo);
                        if (batteryInfo.size() > 10) {
                            batteryInfo.remove(10);
                            batteryInfo.remove(10);
                            batteryInfo.remove(10);
                        }
                    }
                    if (volt.contains("48")) {
                        // 48V 只保留前 13 个值
                        while (batteryInfo.size() > 13) {
                            batteryInfo.remove(13);
                        }
                        // The list is reversed only after trimming, so the 13 values kept are the
                        // first 13 received.
                        Collections.reverse(batteryInfo);
                    }
                    // An empty list leaves the previous max and min in place, which are zero after
                    // clean().
                    if (batteryInfo.size() > 0) {
                        maxPercentVal = Collections.max(batteryInfo);
                        minPercentVal = Collections.min(batteryInfo);
                    }
                    valDiff = Math.abs(maxPercentVal - minPercentVal);
                    delta_soc = Math.abs(Utils_BlueTooth.checkPercent(maxPercentVal) -
                            Utils_BlueTooth.checkPercent(minPercentVal));
                    // Non-smart devices get initFullSoc() before the 51 step; smart devices go to
                    // the 08 step.
                    if (!Utils_BlueTooth.smart) {
                        Utils_BlueTooth.initFullSoc();
                        EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_51));
                    } else
                        EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_08));
                } else if (!Utils_BlueTooth.smart) {
                    Utils_BlueTooth.initFullSoc();
                    EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_51));
                } else
                    EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_08));
            } else {
                for (int i = 0; i < totoalLength; i += 2) {
                    cmd24Or25Result(hexStr, result, i, loadBatteryInfo, loadBatteryInfo2);
                }
                // 电压串数
                if (Integer.valueOf(volt.replace("V", "")) < 60) {
                    // Same 36V and 48V trimming as the pass without load, applied to the load
                    // lists.
                    if (volt.contains("36")) {
                        Collections.reverse(loadBatteryInfo);
                        if (loadBatteryInfo.size() > 10) {
                            loadBatteryInfo.remove(10);
                            loadBatteryInfo.remove(10);
                            loadBatteryInfo.remove(10);
                        }
                    }
                    if (volt.contains("48")) {
                        // 48V 只保留前 13 个值
                        while (loadBatteryInfo.size() > 13) {
                            loadBatteryInfo.remove(13);
                        }
                        Collections.reverse(loadBatteryInfo);
                    }
                    if (loadBatteryInfo.size() > 0) {
                        maxLoadVal = Collections.max(loadBatteryInfo);
                        minLoadVal = Collections.min(loadBatteryInfo);
                    }
                    loadValDiff = Math.abs(maxLoadVal - minLoadVal);
                    load_delta_soc = Math.abs(Utils_BlueTooth.checkPercent(maxLoadVal) -
                            Utils_BlueTooth.checkPercent(minLoadVal));
                    // Non-smart devices finish the load pass with HANDLE_BATTERY_RESULT_OLD; no
                    // initFullSoc() call is made here.
                    if (!Utils_BlueTooth.smart) {
                        ET_Battery et = new ET_Battery(ET_Battery.HANDLE_BATTERY_RESULT_OLD);
                        EventBus.getDefault().post(et);
                    } else
                        EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_08));
                } else {
                    // 60V 电压串数
                    if (batteryInfo2.size() >= 13) {
                        // At 60V, positions 2 to 4 of the reversed batteryInfo2 are taken, and the
                        // list is then restored. With b0 to b12, temp becomes b8, b9, b10 followed
                        // by the 13 batteryInfo values, 16 in all. A voltage such as "72V" skips
                        // the three and uses only batteryInfo.
                        temp.clear();
                        temp2.clear();
                        if (volt.contains("60")) {
                            Collections.reverse(batteryInfo2);
                            temp.add(batteryInfo2.get(2));
                            temp.add(batteryInfo2.get(3));
                            temp.add(batteryInfo2.get(4));
                            Collections.reverse(batteryInfo2);
                            Collections.reverse(temp);
                        }
                        for (int j = 0; j < batteryInfo.size(); j++) {
                            temp.add(batteryInfo.get(j));
                        }
                        // temp2 is the reverse of temp, giving the combined list in the opposite
                        // order.
                        temp2.addAll(temp);
                        Collections.reverse(temp2);
                        if (temp.size() > 0) {
                            maxPercentVal = Collections.max(temp);
                            minPercentVal = Collections.min(temp);
                        }
                        valDiff = Math.abs(maxPercentVal - minPercentVal);
                        delta_soc = Math.abs(Utils_BlueTooth.checkPercent(maxPercentVal) -
                                Utils_BlueTooth.checkPercent(minPercentVal));
                    }
                    // The load lists are combined the same way into loadTemp and loadTemp2.
                    if (loadBatteryInfo2.size() >= 13) {
                        loadTemp.clear();
                        loadTemp2.clear();
                        if (volt.contains("60")) {
                            Collections.reverse(loadBatteryInfo2);
                            loadTemp.add(loadBatteryInfo2.get(2));
                            loadTemp.add(loadBatteryInfo2.get(3));
                            loadTemp.add(loadBatteryInfo2.get(4));
                            Collections.reverse(loadBatteryInfo2);
                            Collections.reverse(loadTemp);
                        }
                        for (int j = 0; j < loadBatteryInfo.size(); j++) {
                            loadTemp.add(loadBatteryInfo.get(j));
                        }
                        loadTemp2.addAll(loadTemp);
                        Collections.reverse(loadTemp2);
                        if (loadTemp.size() > 0) {
                            maxLoadVal = Collections.max(loadTemp);
                            minLoadVal = Collections.min(loadTemp);
                        }
                        loadValDiff = Math.abs(maxLoadVal - minLoadVal);
                        load_delta_soc = Math.abs(Utils_BlueTooth.checkPercent(maxLoadVal) -
                                Utils_BlueTooth.checkPercent(minLoadVal));
                    }
                    // The first 60V load response only changes the button text; the second posts
                    // the result event. Later responses post nothing until the 24 branch clears
                    // both flags.
                    if (!firstCheckCompleteByV60) {
                        // 第一次
                        firstCheckCompleteByV60 = true;
                        EventBus.getDefault().post(new ET_Battery(ET_Battery.CHECK_BTN_TEXT_CHANGE));
                    } else {
                        // The result path again depends on Utils_BlueTooth.smart, as set by the
                        // last 23 response.
                        if (!secondCheckCompleteByV60) {
                            // 第二次
                            secondCheckCompleteByV60 = true;
                            if (!Utils_BlueTooth.smart) {
                                ET_Battery et = new ET_Battery(ET_Battery.HANDLE_BATTERY_RESULT_OLD);
                                EventBus.getDefault().post(et);
                            } else
                                EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_08));
                        }
                    }
                }
            }
        }
    }

}
