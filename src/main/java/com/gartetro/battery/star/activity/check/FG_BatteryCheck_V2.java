/*
 * Runs the battery check screen. It reads the pack voltage from its arguments and display switches
 * from the application's function codes, drives a chain of Bluetooth queries through EventBus, and
 * turns the replies into two cell lists, a verdict and a fault code. A check starts in
 * serviceBatteryBtn, which resets shared state and posts the command-24 request. The background
 * ET_ResultLogic subscriber only sends queries; the main-thread ET_Battery subscriber parses each
 * reply and posts the next request, so each step waits for the previous reply. Once command 51
 * reports the discharge port open and a voltage-dependent wait ends, a second, loaded pass runs.
 * HANDLE_BATTERY_RESULT_OLD then grades both passes. State lives in static fields of
 * BatteryResultHandle_V2 and Utils_BlueTooth and in this fragment, and mHandler runs the delayed
 * and repeating steps.
 */
package com.gartetro.battery.star.activity.check;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.gartetro.battery.star.R;
import com.gartetro.battery.star.activity.TermOfServiceStatusActivity;
import com.gartetro.battery.star.adapter.BatteryInfoLeftAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.InfoBean;
import com.gartetro.battery.star.bean.eventtypes.ET_Battery;
import com.gartetro.battery.star.bean.eventtypes.ET_ResultLogic;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.ble.BatteryResultHandle_V2;
import com.gartetro.battery.star.util.ble.Utils_BlueTooth;
import com.gartetro.battery.star.widget.FullyLinearLayoutManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FG_BatteryCheck_V2 extends FG_Base {
    @BindView(R.id.callphoneid)
    ImageView callphoneid;

    /**
     * Outer container for the whole result. serviceBatteryBtn hides it when a check starts,
     * HANDLE_BATTERY_RESULT_OLD shows it again, and the isZero dialog can hide it when the user
     * chooses to go and check the cables.
     */
    @BindView(R.id.scanner_result_layout)
    RelativeLayout scannerResultLayout;

    @BindView(R.id.service_calltext1)
    TextView serviceCalltext1;
    /**
     * Call panel. Several verdict branches show it instead of the next button, mostly when
     * TermService is set but isbutton is empty, and hide it again when the next button is shown.
     */
    @BindView(R.id.service_call1)
    RelativeLayout service_call1;
    /**
     * The next button. Its visibility, enabled state and grey or normal background are recomputed
     * in every verdict branch from isbutton and TermService, so a change to that rule has to be
     * repeated in each branch.
     */
    @BindView(R.id.service_next_tap)
    Button serviceNextTap;
    /**
     * The start button. It is disabled and grey while a step runs, and its label names the current
     * step (first or second port, loading, discharge port). Every finishing path re-enables it
     * with the smart or plain label.
     */
    @BindView(R.id.service_battery_btn)
    Button serviceBatteryBtn;
    @BindView(R.id.view_line)
    View viewLine;
    @BindView(R.id.service_connection_result)
    LinearLayout serviceConnectionResult;
    @BindView(R.id.change_first_tap_layout)
    RelativeLayout changeFirstTapLayout;
    @BindView(R.id.service_connection_report)
    RelativeLayout serviceConnectionReport;
    /**
     * Verdict title. Red means a fault, green means normal, and rgb(218, 156, 97) is used both for
     * the charge-for-12-hours advice and for the temperature and discharge-port warnings.
     */
    @BindView(R.id.service_connection_result_flag)
    TextView serviceConnectionResultFlag;
    @BindView(R.id.service_result_content)
    TextView serviceResultContent;
    /**
     * Left list, holding the readings taken without load.
     */
    @BindView(R.id.recy_view)
    RecyclerView recyView;
    /**
     * Right list, holding the readings taken under load. The command-50 handler can later append
     * the discharge-port voltage to it.
     */
    @BindView(R.id.recy_view_right)
    RecyclerView recyViewRight;
    @BindView(R.id.service_connection_report_content)
    LinearLayout service_connection_report_content;
    /**
     * Set in onCreateView and released in onDestroyView, after which the bound view fields must
     * not be touched.
     */
    protected Unbinder mUnbinder;
    /**
     * Both columns use the same adapter class, each with its own list; setData plus
     * notifyDataSetChanged is how new rows reach the screen.
     */
    private BatteryInfoLeftAdapter batteryInfoLeftAdapter;
    private BatteryInfoLeftAdapter batteryInforightAdapter;
    /**
     * Rebuilt as a new list in every HANDLE_BATTERY_RESULT_OLD event and null until the first
     * result arrives, which is why serviceBatteryBtn checks for null before clearing it.
     */
    private ArrayList<InfoBean> infoBeans;
    private ArrayList<InfoBean> listright;
    /**
     * Function-code value read from the application map under key "2003". A non-empty value makes
     * the next button available in initView and in several verdict branches.
     */
    private String TermService = null;
    /**
     * One dialog is shared by showhitDialog and both load-failure dialogs. It is created lazily
     * once, and each show replaces its content view and click listener.
     */
    private AlertDialog algDialog;
    /**
     * Confirm button of the most recently shown load-failure dialog. mRunnable writes the
     * countdown onto whatever this field points to when it runs.
     */
    Button btnTime;
    /**
     * Seconds left on the confirm-button countdown. Each load-failure dialog resets it to 10
     * before the first tick is scheduled.
     */
    private int recLen = 10;
    /**
     * True from the start of a check until its result is shown or the link drops. While it is
     * true, a connect event leaves the start button disabled.
     */
    private boolean isScane = false;
    private String resultCode;
    /**
     * Left SOC line: a fixed prefix followed by either the delta-SOC percentage or the error text.
     */
    String delta_soc_result = "";
    /**
     * Loaded counterpart of delta_soc_result. It is only reset to the prefix when the load was
     * opened, so otherwise it keeps the previous value, which starts out null.
     */
    String load_soc_result;
    /**
     * Plain-text summary of the unloaded pass, passed twice (as "result" and "batteryResult") to
     * the next activity.
     */
    private String batteryResult;
    private String batteryLoadResult;
    /**
     * True when any cell's checkPercent value differs by 45 or more between the two passes. The
     * command-50 grading reads it after HANDLE_BATTERY_RESULT_OLD has set it.
     */
    private boolean isabs = false;
    /**
     * Function-code value under key "2009". When non-empty it takes priority over TermService in
     * every next-button decision.
     */
    private String isbutton;
    /**
     * Empty until graded. It becomes "000" for a battery fault and "007" when the discharge port
     * could not be opened or tested, and is sent along with the next step.
     */
    private String batteryBadCode = "";
    /**
     * Message id for the repeating command-24 poll. POLL_QUERY_24_TIME is its period in
     * milliseconds, 10000 ms, so one query every 10 s.
     */
    public static final int POLL_QUERY_24 = 17;
    /**
     * Message id sent after the post-open wait. Handling it switches the shared flags to the
     * loaded pass.
     */
    public static final int UPLOAD_OPEN_SUCCESS = 18;
    public static final int POLL_QUERY_24_TIME = 10000;
    /**
     * Set when the unloaded delta SOC is graded a fault. While it is set, the loaded delta SOC is
     * not graded in the same result.
     */
    protected boolean socError = false;
    protected boolean checking;
    /**
     * Sum of the raw cell voltages in volts. It is zeroed only in serviceBatteryBtn, so every
     * result has to follow a fresh start or the sums add up across results.
     */
    private double totalVol = 0;
    /**
     * Pack voltage label such as "48V". It must contain no characters other than digits and "V",
     * because the result handler parses it as an integer once "V" is removed.
     */
    private String volt;
    private String elec;
    private double totalLoadVol = 0;
    private String barCodeStr;
    /**
     * Label-keyed readings of the unloaded pass, mostly in mV or mAh. They are sent both as JSON
     * and as toString. Nothing here clears them, so keys are overwritten between checks rather
     * than removed.
     */
    private Map<String, Double> checkResult = new HashMap<String, Double>();
    private Map<String, Double> loadCheckResult = new HashMap<String, Double>();
    /**
     * This group of fields holds values from the smart-battery reply chain for the unloaded pass:
     * temperature in degrees, pack voltage in V, capacities in Ah, cycle count, charge intervals,
     * SOH, software version and SOC.
     */
    private double stepStr;
    private double volStr;
    private double leftCap;
    private double fullCap;
    private double loopTimes;
    private double futureSpace;
    private double maxSpace;
    private double SOHStr;
    private double versionStr;
    private double SOCStr;
    /**
     * True when the voltage label contains "60". That selects the two-port flow in
     * serviceBatteryBtn and the report rules in the result handler.
     */
    private boolean v60 = false;
    /**
     * Latched to true by connect events once BatteryResultHandle_V2.secondScan or loadSecondScan
     * is set, and cleared again at each start.
     */
    private boolean secondChecking = false;
    private boolean loadSecondChecking = false;
    /**
     * outVolStr is the discharge-port voltage from command 50 in volts. It stays 0.0 until such a
     * reply arrives.
     */
    private double volLoadStr, outVolStr;
    /**
     * These load fields mirror the unloaded ones. The smart reply handlers write here whenever
     * BatteryResultHandle_V2.isLoad is true.
     */
    private double stepLoadStr;
    private double leftCapLoad;
    private double fullCapLoad;
    private double loopTimesLoad;
    private double futureSpaceLoad;
    private double maxSpaceLoad;
    private double SOHStrLoad;
    private double loadSOCStr;

    /**
     * Builds the arguments that initView reads. All three keys are needed, and volt must not be
     * null because initView calls contains on it right away.
     */
    public static Bundle createBundle(String volt, String elec, String barCode) {
        Bundle bundle = new Bundle();
        bundle.putString("volt", volt);
        bundle.putString("elec", elec);
        bundle.putString("barCode", barCode);
        return bundle;
    }
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setNeedEventBus(true);
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View parentView = inflater.inflate(R.layout.fg_battery_check_v1, container, false);
        mUnbinder = ButterKnife.bind(this, parentView);
        initView();
        return parentView;
    }

    /**
     * Copies arguments and function codes into fields, sets up both lists, and puts the buttons
     * into their waiting state. It needs the arguments built by createBundle, since getArguments()
     * is read without a null check.
     */
    private void initView() {
        Bundle bundle = getArguments();
        volt = bundle.getString("volt");
        elec = bundle.getString("elec");
        barCodeStr = bundle.getString("barCode");
        // The function-code map is read three times from the application singleton; a missing key
        // simply gives null, which the later checks treat like an empty value.
        StarApplication application = StarApplication.getInstance();
        TermService = application.getFunctionCode().get("2003");
        isbutton = application.getFunctionCode().get("2009");
        resultCode = application.getFunctionCode().get("2008");
        // For example "60V" gives v60 = true, while "48V" and "36V" give false.
        if (volt.contains("60")){
            v60 = true;
        }else {
            v60 = false;
        }
        // Publishes the voltage and current through static fields of BatteryResultHandle_V2, so
        // they are shared with any other code reading those fields, not only this fragment.
        BatteryResultHandle_V2.volt = volt;
        BatteryResultHandle_V2.elec = elec;
        // Chooses the empty-SOC setting for the first pass. The 7F reply handler later switches to
        // initFullSoc before the load is opened.
        Utils_BlueTooth.initEmptySoc();
        // Both lists get the same setup: a vertical FullyLinearLayoutManager, nested scrolling
        // off, fixed size and not focusable.
        FullyLinearLayoutManager layout = new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyView.setLayoutManager(layout);
        batteryInfoLeftAdapter = new BatteryInfoLeftAdapter(getActivity());
        recyView.setAdapter(batteryInfoLeftAdapter);
        recyView.setNestedScrollingEnabled(false);
        recyView.setHasFixedSize(true);
        recyView.setFocusable(false);
        FullyLinearLayoutManager newlayout = new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        batteryInforightAdapter = new BatteryInfoLeftAdapter(getActivity());
        recyViewRight.setLayoutManager(newlayout);
        recyViewRight.setAdapter(batteryInforightAdapter);
        recyViewRight.setNestedScrollingEnabled(false);
        recyViewRight.setHasFixedSize(true);
        recyViewRight.setFocusable(false);
        // The start button stays disabled until a TASK_SERVICE_BATTERY_BUTTON event reports a
        // connection.
        serviceBatteryBtn.setEnabled(false);
        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
        serviceBatteryBtn.setText("设备连接中...");
        // The next button is shown and enabled when either isbutton or TermService is non-empty;
        // with both empty it is grey, disabled and gone.
        if (isbutton!=null&&!isbutton.equals("")){
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
            serviceNextTap.setEnabled(true);
            serviceNextTap.setVisibility(View.VISIBLE);
        }else {
            if (TermService!=null&&!TermService.equals("")){
                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                serviceNextTap.setEnabled(true);
                serviceNextTap.setVisibility(View.VISIBLE);
            }else {
                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                serviceNextTap.setEnabled(false);
                serviceNextTap.setVisibility(View.GONE);
            }
        }
        // The report section is shown only when the "2008" function code is non-empty.
        if (TextUtils.isEmpty(resultCode)){
            service_connection_report_content.setVisibility(View.GONE);
            serviceConnectionReport.setVisibility(View.GONE);
        }else {
            service_connection_report_content.setVisibility(View.VISIBLE);
            serviceConnectionReport.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts or restarts a check. It resets per-check flags, clears both lists and the verdict,
     * sets the button label for the step to come, and finally posts the command-24 request. Both
     * the start button and the retry in showLoadOpenFailDialog2 call it.
     */
    protected void serviceBatteryBtn() {
        Utils_BlueTooth.initEmptySoc();
        socError = false;
        isScane = true;
        checking = true;
        secondChecking = false;
        batteryBadCode = "";
        loadSecondChecking = false;
        // Pauses connection checking for the length of the check; the result handler posts
        // RESTART_CHECK_BATTERY_CONNECT when the result is shown.
        EventBus.getDefault().post(new ET_Battery(ET_Battery.REMOVE_CHECK_BATTERY_CONNECT));
        scannerResultLayout.setVisibility(View.GONE);
        // The lists are cleared in place and their adapters refreshed, so old rows disappear
        // before new replies arrive.
        if (infoBeans!=null){
            infoBeans.clear();
            batteryInfoLeftAdapter.notifyDataSetChanged();
        }
        if(listright!=null){
            listright.clear();
            batteryInforightAdapter.notifyDataSetChanged();
        }
        serviceConnectionResultFlag.setText("");
        serviceResultContent.setText("");
        serviceBatteryBtn.setEnabled(false);
        // A 60 V pack is tested through two ports in turn. The flags firstCheckCompleteByV60 and
        // secondCheckCompleteByV60 decide which port this start covers.
        if (v60){
            // When both ports are already done, for example after a finished two-port check, both
            // flags are cleared and the shared data is cleaned, so this start covers the first
            // port again.
            if (BatteryResultHandle_V2.firstCheckCompleteByV60 && BatteryResultHandle_V2.secondCheckCompleteByV60){
                BatteryResultHandle_V2.firstCheckCompleteByV60 = false;
                BatteryResultHandle_V2.secondCheckCompleteByV60 = false;
                BatteryResultHandle_V2.clean();
            }
            if (!BatteryResultHandle_V2.firstCheckCompleteByV60){
                serviceBatteryBtn.setText("电池第一检测口检测中...");
            }else if (!BatteryResultHandle_V2.secondCheckCompleteByV60){
                // Before the second port, the load flags are reset so the readings of this port
                // start as an unloaded pass.
                BatteryResultHandle_V2.isLoad = false;
                BatteryResultHandle_V2.isOpenLoad = false;
                serviceBatteryBtn.setText("电池第二检测口检测中...");
            }
        }else {
            if (Utils_BlueTooth.smart){
                serviceBatteryBtn.setText("智能电池检测中...");
            }else {
                serviceBatteryBtn.setText("电池检测中...");
            }
        }
        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
        totalVol = 0;
        totalLoadVol = 0;
        // Other voltages clean the shared results on every start, whereas the 60 V flow keeps
        // first-port data until both ports are done.
        if (!v60){
            BatteryResultHandle_V2.clean();
        }
        // The background subscriber turns this request into queryBattery1_7, the first query of
        // the pass.
        EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_24));
    }

    /**
     * Handles both buttons. The next button forwards the readings and verdict of the last result
     * to TermOfServiceStatusActivity.
     */
    @OnClick({R.id.service_battery_btn,R.id.service_next_tap})
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.service_battery_btn:
                serviceBatteryBtn();
                break;
            case R.id.service_next_tap:
                // The readings are passed both as JSON, via Gson, and as Map.toString output,
                // under separate keys.
                Gson gson = new Gson();
                String checkResultJson = gson.toJson(checkResult);
                String loadCheckResultJson = gson.toJson(loadCheckResult);
                Bundle bundle = new Bundle();
                bundle.putString("result", batteryResult);
                bundle.putString("loadresult", batteryLoadResult);
                bundle.putString("batteryBadCode", batteryBadCode);
                bundle.putString("barCode", barCodeStr);
                bundle.putString("batteryResult", batteryResult);
                bundle.putString("batteryReResult", batteryLoadResult);
                // If no command-50 reply arrived, outVolStr is still 0.0 and the extra reads
                // "0.0v".
                bundle.putString("outVol", outVolStr + "v");
                bundle.putString("emCheck", checkResult.toString());
                bundle.putString("fullCheck", loadCheckResult.toString());
                bundle.putString("emCheckJson", checkResultJson);
                bundle.putString("fullCheckJson", loadCheckResultJson);
                Intent intent = new Intent(getActivity(), TermOfServiceStatusActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
        }
    }


    /**
     * Runs on an EventBus background thread and only sends Bluetooth queries. Parsing and all UI
     * work happen in the ET_Battery subscriber on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(ET_ResultLogic et) {
        // Second-port wait: if secondScan is set, it queries once right away and then starts the
        // 10 s command-24 poll that mHandler repeats until it is removed.
        if (et.taskId == ET_ResultLogic.WAIT_CHECK_SECOND_GROUP) {
            if (BatteryResultHandle_V2.secondScan) {
                Utils_BlueTooth.queryBattery1_7();
                mHandler.sendEmptyMessageDelayed(POLL_QUERY_24, POLL_QUERY_24_TIME);
            }
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_51) {
            EventBus.getDefault().post(new ET_Battery(ET_Battery.CHECK_BTN_51_STATUS));
            Utils_BlueTooth.query51();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_08) {
            Utils_BlueTooth.query08Smart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_09) {
            Utils_BlueTooth.query09Smart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_0F) {
            Utils_BlueTooth.query0FSmart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_10) {
            Utils_BlueTooth.query10Smart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_17) {
            Utils_BlueTooth.query17Smart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_47) {
            Utils_BlueTooth.query47Smart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_48) {
            Utils_BlueTooth.query48Smart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_0C) {
            Utils_BlueTooth.query0CSmart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_7F) {
            Utils_BlueTooth.query7FSmart();
        } else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_24) {
            Utils_BlueTooth.queryBattery1_7();
        }else if (et.taskId == ET_ResultLogic.TASK_HANDLE_CMD_25){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Utils_BlueTooth.queryBattery8_25();
                }
            },1000);
        }
    }

    /**
     * Parses device replies and connection events on the main thread, updates the UI and posts the
     * next request. Reply strings are lower-case hex bytes separated by single spaces, and the
     * parsing relies on that format.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ET_Battery et) {
        // Stops the repeating command-24 poll started for the second port.
        if (et.taskId == ET_Battery.TASK_REMOVE_SECOND_CHECK) {
            if (mHandler != null) {
                mHandler.removeMessages(POLL_QUERY_24);
            }
        } else if (et.taskId == ET_Battery.TASK_SERVICE_BATTERY_BUTTON) {
            if (et.connect) {
                if (!isScane && !BatteryResultHandle_V2.secondScan) {
                    serviceBatteryBtn.setEnabled(true);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                    if (Utils_BlueTooth.smart){
                        serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
                    }else {
                        serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                    }
                } else {
                    // While a check is running on a 60 V pack, connect events only latch the
                    // second-port flags.
                    if (v60){
                        if (!secondChecking&&BatteryResultHandle_V2.secondScan){
                            //第一组检测接口接通,可以检测第二组
                            secondChecking = true;
                        }
                        if (!loadSecondChecking&&BatteryResultHandle_V2.loadSecondScan){
                            loadSecondChecking = true;
                        }
                    }
                }
            } else {
                isScane = false;
                serviceBatteryBtn.setEnabled(false);
                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                serviceBatteryBtn.setText(getResources().getString(R.string.battery_conning));
            }
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_43) {
            String hexStr = et.cmdRespone;
            //3a 16 6a 02 53530200000000000001134346-4D0350303257000000000000642BDA5A0000000000002D000000-230003
            String[] result = hexStr.split(" ");
            String first = result[4];
            String second = result[5];
            String third = result[6];
            String fourth = result[7];
            String batteryNum = first + second + third + fourth;
            StarApplication.getInstance().setBatteryNum(batteryNum);
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_50) {
            String hexStr = et.cmdRespone;
            String[] result = hexStr.split(" ");
            String highVolStr = result[4];
            String lowVolStr = result[5];
            int highVolInt = Integer.valueOf(highVolStr, 16);
            Double highVolDou = Double.valueOf(highVolInt);
            int lowVolint = Integer.parseInt(lowVolStr, 16);
            double outVol = highVolDou * 256 + lowVolint;
            outVolStr = outVol / 10;
            // This is the final grading when the load was opened: both delta SOC values and isabs,
            // which the result handler computed before sending command 50, decide between charge
            // advice, normal and fault.
            if (!BatteryResultHandle_V2.isMonth) {
                // Without isMonth, both values must be strictly between 10 and 13 for charge
                // advice. For example delta 12 with load 9 matches neither this branch nor the
                // normal one, so it falls through to setAbsState.
                if (BatteryResultHandle_V2.delta_soc < 13 && BatteryResultHandle_V2.delta_soc > 10 && BatteryResultHandle_V2.load_delta_soc < 13 && BatteryResultHandle_V2.load_delta_soc > 10 && !isabs) {
                    serviceConnectionResultFlag.setText("检测正常");
                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                    serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                    if (isbutton!=null&&!isbutton.equals("")){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                        serviceNextTap.setEnabled(false);
                        serviceNextTap.setVisibility(View.VISIBLE);
                        service_call1.setVisibility(View.GONE);
                    }else {
                        if (TermService!=null&&!TermService.equals("")){
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                            serviceNextTap.setEnabled(false);
                            serviceNextTap.setVisibility(View.VISIBLE);
                            service_call1.setVisibility(View.GONE);
                        }else {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.GONE);
                        }
                    }
                } else if (BatteryResultHandle_V2.delta_soc <= 10 && BatteryResultHandle_V2.load_delta_soc <= 10 && !isabs) {
                    serviceConnectionResultFlag.setText("检测正常");
                    serviceConnectionResultFlag.setTextColor(Color.GREEN);
                    serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                    if (isbutton!=null&&!isbutton.equals("")){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                        service_call1.setVisibility(View.GONE);
                    }else {
                        if (TermService!=null&&!TermService.equals("")){
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                            serviceNextTap.setEnabled(false);
                            serviceNextTap.setVisibility(View.GONE);
                            service_call1.setVisibility(View.VISIBLE);
                        }else {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.GONE);
                            service_call1.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    setAbsState();
                }
            } else {
                if (BatteryResultHandle_V2.delta_soc < 18 && BatteryResultHandle_V2.delta_soc > 10 && BatteryResultHandle_V2.load_delta_soc < 18 && BatteryResultHandle_V2.load_delta_soc > 10 && !isabs) {
                    serviceConnectionResultFlag.setText("检测正常");
                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                    serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                    if (isbutton!=null&&!isbutton.equals("")){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                        serviceNextTap.setEnabled(false);
                        serviceNextTap.setVisibility(View.VISIBLE);
                        service_call1.setVisibility(View.GONE);
                    }else {
                        if (TermService!=null&&!TermService.equals("")){
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                            serviceNextTap.setEnabled(false);
                            serviceNextTap.setVisibility(View.GONE);
                            service_call1.setVisibility(View.VISIBLE);
                        }else {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.GONE);
                        }
                    }
                } else if (BatteryResultHandle_V2.delta_soc <= 10 && BatteryResultHandle_V2.load_delta_soc <= 10 && !isabs) {
                    serviceConnectionResultFlag.setText("检测正常");
                    serviceConnectionResultFlag.setTextColor(Color.GREEN);
                    serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                    if (isbutton!=null&&!isbutton.equals("")){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                        service_call1.setVisibility(View.GONE);
                    }else {
                        if (TermService!=null&&!TermService.equals("")){
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                            serviceNextTap.setEnabled(false);
                            serviceNextTap.setVisibility(View.GONE);
                            service_call1.setVisibility(View.VISIBLE);
                        }else {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.GONE);
                            service_call1.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    setAbsState();
                }
            }
            // When the load was opened, the port voltage is appended to the loaded text, stored in
            // mV in loadCheckResult (52.5 becomes 52500.0), and shown in the right list.
            if (BatteryResultHandle_V2.isOpenLoad) {
                batteryLoadResult = batteryLoadResult + "放电口电压:" + outVolStr + "V";
                loadCheckResult.put("放电口电压", outVolStr * 1000);
                if (listright != null && listright.size() > 0) {
                    InfoBean lastInfo = listright.get(listright.size() - 1);
                    String info = lastInfo.getInfo();
                    Log.i("TAG","info==="+info);
                    // If the last row already shows a port voltage it is updated in place, so
                    // repeated command-50 replies do not add extra rows.
                    if (!info.contains("放电口电压")) {
                        Log.i("TAG","info----"+info);
                        listright.add(new InfoBean("放电口电压:" + outVolStr + "V",false));
                    } else {
                        lastInfo.setInfo("放电口电压:" + outVolStr + "V");
                    }
                }
            }
            if (infoBeans != null) {
                batteryInfoLeftAdapter.setData(infoBeans);
                batteryInfoLeftAdapter.notifyDataSetChanged();
            }
            // The right list is pushed to its adapter only when it has rows.
            if (listright.size() > 0) {
                batteryInforightAdapter.setData(listright);
                batteryInforightAdapter.notifyDataSetChanged();
            }
        } else if (et.taskId == et.TASK_HANDLE_CMD_51) {
            //3A16 51 00 08 03 000000000000313030355A
            String hexStr = et.cmdRespone;
            String[] result = hexStr.split(" ");
            String result51 = result[5];
            String stempStr = result[4];
            int stemp = Integer.parseInt(stempStr, 16);
            if (result[6].equals("01")) {
                if (result51.equals("00")) {
                    //开放电口成功 按电压等待一段时间后再去检测
                    try {
                        // The wait before the loaded pass depends on the voltage label: 5000 ms
                        // for "60" or unknown labels, 20000 ms for "48" and 25000 ms for "36".
                        // "60" is tested first.
                        int delayTime;
                        if (volt.contains("60")) {

                            delayTime = 5000;

                        } else if (volt.contains("48")) {
                            delayTime = 20000;
                        } else if (volt.contains("36")) {
                            delayTime = 25000;
                        } else {
                            delayTime = 5000;
                        }
                        // BATTERY_CONNECT is posted before UPLOAD_OPEN_SUCCESS: after 3000 ms when
                        // the wait is 5000 ms, and 3000 ms before the end otherwise (17000 ms for
                        // 20000, 22000 ms for 25000).
                        if (delayTime <= 5000) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.BATTERY_CONNECT));
                                }
                            }, 3000);
                        } else if (delayTime == 20000) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.BATTERY_CONNECT));
                                }
                            }, 20000 - 3000);
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.BATTERY_CONNECT));
                                }
                            }, 25000 - 3000);
                        }
                        mHandler.sendEmptyMessageDelayed(UPLOAD_OPEN_SUCCESS, delayTime);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // The first failure shows a dialog whose confirm button raises times51 and
                    // retries. Any later failure ends the check with code "007" and posts the
                    // result event.
                    if (BatteryResultHandle_V2.times51 == 0) {
                        //打开负载失败 1，请检查放电接口保险丝是否正常，2，请检查放电负载插头是否连接正常。 3，请检查检测仪温度是否过高。
                        showLoadOpenFailDialog();
                    } else {
                        identityUserInfo("再次打开放电口失败！");
                        serviceBatteryBtn.setEnabled(true);
                        serviceBatteryBtn.setVisibility(View.VISIBLE);
                        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                        if (Utils_BlueTooth.smart){
                            serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
                        }else {
                            serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                        }
                        batteryBadCode = "007";
                        // The load flag is cleared and the shared data cleaned before the result
                        // event, so the result handler takes its "load not opened" path.
                        BatteryResultHandle_V2.isOpenLoad = false;
                        BatteryResultHandle_V2.clean();
                        EventBus.getDefault().post(new ET_Battery(ET_Battery.HANDLE_BATTERY_RESULT_OLD));
                    }
                }
            } else {
                // Above 80 degrees the check ends with a temperature warning and isHighStemp set,
                // and the result handler shows that warning again. At 80 or below, the retry
                // dialog is shown instead.
                if (stemp > 80) {
                    identityUserInfo("检测仪温度过高,请冷却5分钟后再使用。(当前温度" + stemp + "度)。");
                    serviceConnectionResultFlag.setText("温度过高");
                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                    serviceResultContent.setText("当前负载温度过高,请等待五分钟后再检测");
                    serviceBatteryBtn.setEnabled(true);
                    serviceBatteryBtn.setVisibility(View.VISIBLE);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                    if (Utils_BlueTooth.smart){
                        serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
                    }else {
                        serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                    }
                    batteryBadCode = "007";
                    BatteryResultHandle_V2.isHighStemp = true;
                } else {
                    showLoadOpenFailDialog2();
                }
                // Either way the load is marked not opened and the result event is posted, so the
                // unloaded readings are still graded and shown.
                BatteryResultHandle_V2.isOpenLoad = false;
                EventBus.getDefault().post(new ET_Battery(ET_Battery.HANDLE_BATTERY_RESULT_OLD));
            }
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_08) {
            String hexStr = et.cmdRespone;
            int index;
            // The header may be "3a 16" or "3a 17". If neither is present, indexOf returns -1 and
            // substring throws StringIndexOutOfBoundsException.
            if (hexStr.contains("3a 16 08")) {
                index = hexStr.indexOf("3a 16 08");
            } else {
                index = hexStr.indexOf("3a 17 08");
            }
            String subStr = hexStr.substring(index);
            //3A16 08 08 00000017150000000000FFFF006A000000000000000000000000220003
            String stepLow = subStr.substring(12, 14);
            String stepHig = subStr.substring(15, 17);
            double stepK = Integer.parseInt(stepHig + stepLow, 16);//减去2731后除以10得到温度
            // Rounding the double half-up to 10 decimals removes binary noise such as 19.099999999
            // before the value is stored.
            BigDecimal bigDecimal = new BigDecimal((stepK - 2731) / 10);
            double stepValue = bigDecimal.setScale(10, BigDecimal.ROUND_HALF_UP).doubleValue();
            // isLoad decides whether this reply belongs to the unloaded or the loaded pass. The
            // same switch is used in every parser of the chain.
            if (BatteryResultHandle_V2.isLoad) {
                stepLoadStr = stepValue;
            } else {
                stepStr = stepValue;
            }
            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_09));
        } else if (et.taskId == et.TASK_HANDLE_CMD_09) {
            String hexStr = et.cmdRespone;
            int index;
            if (hexStr.contains("3a 16 09")) {
                index = hexStr.indexOf("3a 16 09");
            } else {
                index = hexStr.indexOf("3a 17 09");
            }
            String subStr = hexStr.substring(index);
            // 3A16 09 08 00000017150000000000FFFF006A000000000000000000000000220003
            String stepLow = subStr.substring(12, 14);
            String stepHig = subStr.substring(15, 17);
            double vol = Integer.parseInt(stepHig + stepLow, 16);
            if (BatteryResultHandle_V2.isLoad) {
                volLoadStr = vol / 1000;
            } else {
                volStr = vol / 1000;
            }
            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_0F));
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_0F) {
            String hexStr = et.cmdRespone;
            int index;
            if (hexStr.contains("3a 16 0f")) {
                index = hexStr.indexOf("3a 16 0f");
            } else {
                index = hexStr.indexOf("3a 17 0f");
            }
            String subStr = hexStr.substring(index);
            String stepLow = subStr.substring(12, 14);
            String stepHig = subStr.substring(15, 17);
            double cap = Integer.parseInt(stepHig + stepLow, 16);
            if (BatteryResultHandle_V2.isLoad) {
                leftCapLoad = cap / 1000;
            } else {
                leftCap = cap / 1000;
            }
            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_10));
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_10) {
            String hexStr = et.cmdRespone;
            int index;
            if (hexStr.contains("3a 16 10")) {
                index = hexStr.indexOf("3a 16 10");
            } else {
                index = hexStr.indexOf("3a 17 10");
            }
            String subStr = hexStr.substring(index);
            String stepLow = subStr.substring(12, 14);
            String stepHig = subStr.substring(15, 17);
            double cap = Integer.parseInt(stepHig + stepLow, 16);
            if (BatteryResultHandle_V2.isLoad) {
                fullCapLoad = cap / 1000;
            } else {
                fullCap = cap / 1000;
            }
            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_17));
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_17) {
            String hexStr = et.cmdRespone;
            int index;
            if (hexStr.contains("3a 16 17")) {
                index = hexStr.indexOf("3a 16 17");
            } else {
                index = hexStr.indexOf("3a 17 17");
            }
            String subStr = hexStr.substring(index);
            //0x0001 1次
            String stepLow = subStr.substring(12, 14);
            String stepHig = subStr.substring(15, 17);
            double loop = Integer.parseInt(stepHig + stepLow, 16);
            if (BatteryResultHandle_V2.isLoad) {
                loopTimesLoad = loop;
            } else {
                loopTimes = loop;
            }
            // The reply header picks the path: "3a 16" goes on to the two interval queries 47 and
            // 48, while "3a 17" skips straight to 0C.
            if (hexStr.contains("3a 16 17")) {
                EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_47));
            } else {
                EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_0C));
            }
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_47) {
            String hexStr = et.cmdRespone;
            int index;
            if (hexStr.contains("3a 16 47")) {
                index = hexStr.indexOf("3a 16 47");
            } else {
                index = hexStr.indexOf("3a 17 47");
            }
            String subStr = hexStr.substring(index);
            String stepLow = subStr.substring(12, 14);
            String stepHig = subStr.substring(15, 17);
            double space = Integer.parseInt(stepHig + stepLow, 16);
            if (BatteryResultHandle_V2.isLoad) {
                futureSpaceLoad = space;
            } else {
                futureSpace = space;
            }
            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_48));
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_48) {
            String hexStr = et.cmdRespone;
            int index;
            if (hexStr.contains("3a 16 48")) {
                index = hexStr.indexOf("3a 16 48");
            } else {
                index = hexStr.indexOf("3a 17 48");
            }
            String subStr = hexStr.substring(index);
            String stepLow = subStr.substring(12, 14);
            String stepHig = subStr.substring(15, 17);
            double space = Integer.parseInt(stepHig + stepLow, 16);
            if (BatteryResultHandle_V2.isLoad) {
                maxSpaceLoad = space;
            } else {
                maxSpace = space;
            }
            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_0C));
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_0C) {
            String hexStr = et.cmdRespone;
            int index;
            if (hexStr.contains("3a 16 0c")) {
                index = hexStr.indexOf("3a 16 0c");
            } else {
                index = hexStr.indexOf("3a 17 0c");
            }
            String subStr = hexStr.substring(index);
            String stepLow = subStr.substring(12, 14);
            double space = Integer.parseInt(stepLow, 16);
            if (BatteryResultHandle_V2.isLoad) {
                SOHStrLoad = space;
            } else {
                SOHStr = space;
            }
            EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_7F));
        } else if (et.taskId == ET_Battery.TASK_HANDLE_CMD_7F) {
            String hexStr = et.cmdRespone;
            int index;
            if (hexStr.contains("3a 16 7f")) {
                index = hexStr.indexOf("3a 16 7f");
            } else {
                index = hexStr.indexOf("3a 17 7f");
            }
            String subStr = hexStr.substring(index);
            String stepLow = subStr.substring(15, 17);
            double ver = Integer.parseInt(stepLow, 16);
            versionStr = ver;
            // After the unloaded pass, it switches to the loaded pass: isLoad is set, the full-SOC
            // setting is chosen and command 51 is requested to open the load. After the loaded
            // pass, the result is posted instead.
            if (!BatteryResultHandle_V2.isLoad) {
                BatteryResultHandle_V2.isLoad = true;
                serviceBatteryBtn.setText("加载通电中...");
                serviceBatteryBtn.setText("加载通电中...");
                serviceBatteryBtn.setEnabled(false);
                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                serviceNextTap.setVisibility(View.GONE);
                Utils_BlueTooth.initFullSoc();
                EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_51));
            } else {
                final ET_Battery resultEt = new ET_Battery(ET_Battery.HANDLE_BATTERY_RESULT_OLD);
                EventBus.getDefault().post(resultEt);
            }
        } else if (et.taskId == ET_Battery.CHECK_BTN_RESET) {
            if (et.initCheck) {
                serviceBatteryBtn.setEnabled(true);
                serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
            }
            showhitDialog("请先检测第一接口再检测第二接口!");
        } else if (et.taskId == ET_Battery.CHECK_BTN_TEXT_CHANGE) {
            serviceBatteryBtn.setEnabled(true);
            serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
            showhitDialog("请将检测仪插到第二接口!");
        } else if (et.taskId == ET_Battery.CHECK_BTN_51_STATUS) {
            serviceBatteryBtn.setText("加载通电中...");
            serviceBatteryBtn.setText("加载通电中...");
            serviceBatteryBtn.setEnabled(false);
            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
        } else if (et.taskId == ET_Battery.HANDLE_BATTERY_RESULT_OLD) {
            scannerResultLayout.setVisibility(View.VISIBLE);
            // For a 60 V pack the report is shown only when the load was opened; other voltages
            // follow the "2008" code alone.
            if (v60){
                if (BatteryResultHandle_V2.isOpenLoad){
                    if (resultCode!=null&&!resultCode.equals("")){
                        service_connection_report_content.setVisibility(View.VISIBLE);
                        serviceConnectionReport.setVisibility(View.VISIBLE);
                    }else {
                        service_connection_report_content.setVisibility(View.GONE);
                        serviceConnectionReport.setVisibility(View.GONE);
                    }
                }else {
                    serviceConnectionReport.setVisibility(View.GONE);
                    service_connection_report_content.setVisibility(View.GONE);
                }
            }else {
                if (resultCode!=null&&!resultCode.equals("")){
                    service_connection_report_content.setVisibility(View.VISIBLE);
                    serviceConnectionReport.setVisibility(View.VISIBLE);
                }else {
                    service_connection_report_content.setVisibility(View.GONE);
                    serviceConnectionReport.setVisibility(View.GONE);
                }
            }
            // The SOC lines are reset to their prefix before grading appends either the value or
            // the error text.
            delta_soc_result = ".△SOC值:";
            if (BatteryResultHandle_V2.isOpenLoad) {
                load_soc_result = ".△SOC值:";
            }
            // Any cell outside 2.3 to 4.3 V marks a fault without SOC grading. For example
            // minPercentVal 2250 gives 2.25 V, below 2.3, so the code becomes "000".
            if (BatteryResultHandle_V2.minPercentVal / 1000f < 2.3f || BatteryResultHandle_V2.maxPercentVal / 1000f > 4.3f) {
                batteryBadCode = "000";
                BatteryResultHandle_V2.isEmptyError = true;
                serviceConnectionResultFlag.setText("存在故障");
                serviceConnectionResultFlag.setTextColor(Color.RED);
                serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                if (isbutton!=null&&!TextUtils.isEmpty(isbutton)){
                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                    serviceNextTap.setEnabled(true);
                    serviceNextTap.setText("下一步");
                    serviceNextTap.setVisibility(View.VISIBLE);
                }else {
                    if (TermService!=null&&!TermService.equals("")){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                    }else {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setText("下一步");
                        serviceNextTap.setVisibility(View.GONE);
                    }
                }
                delta_soc_result = delta_soc_result + "计算出错";
            } else {
                // Grades the unloaded delta SOC. Without isMonth, 13 or more is a fault, 10 up to
                // 13 is charge advice and below 10 is normal. With isMonth the upper bound is 18.
                if (!BatteryResultHandle_V2.isMonth) {
                    if (BatteryResultHandle_V2.delta_soc >= 13) {
                        batteryBadCode = "000";

                        socError = true;
                        BatteryResultHandle_V2.isEmptyError = true;
                        serviceConnectionResultFlag.setText("存在故障");
                        serviceConnectionResultFlag.setTextColor(Color.RED);
                        serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                        if (isbutton!=null&&!TextUtils.isEmpty(isbutton)) {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.VISIBLE);
                        }else {
                            if (TermService!=null&&!TermService.equals("")){
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.VISIBLE);
                            }else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.GONE);
                            }
                        }
                    } else if (BatteryResultHandle_V2.delta_soc >= 10 && BatteryResultHandle_V2.delta_soc < 13) {
                        serviceConnectionResultFlag.setText("检测正常");
                        serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                        serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                        if (isbutton!=null&&!TextUtils.isEmpty(isbutton)) {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.VISIBLE);
                        }else {
                            if (TermService != null && !TermService.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            } else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.GONE);
                            }
                        }
                    } else if (BatteryResultHandle_V2.delta_soc < 10) {
                        serviceConnectionResultFlag.setText("检测正常");
                        serviceConnectionResultFlag.setTextColor(Color.GREEN);
                        serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                        if (isbutton!=null&&!TextUtils.isEmpty(isbutton)) {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.VISIBLE);
                        }else {
                            if (TermService != null && !TermService.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            } else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.GONE);
                            }
                        }
                    }
                } else {
                    if (BatteryResultHandle_V2.delta_soc >= 18) {
                        batteryBadCode = "000";
                        socError = true;
                        BatteryResultHandle_V2.isEmptyError = true;
                        serviceConnectionResultFlag.setText("存在故障");
                        serviceConnectionResultFlag.setTextColor(Color.RED);
                        serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                        if (isbutton!=null&&!TextUtils.isEmpty(isbutton)) {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.VISIBLE);
                            service_call1.setVisibility(View.GONE);
                        }else {
                            if (TermService != null && !TermService.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setVisibility(View.VISIBLE);
                                service_call1.setVisibility(View.GONE);
                            } else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (BatteryResultHandle_V2.delta_soc >= 10 && BatteryResultHandle_V2.delta_soc < 18) {
                        serviceConnectionResultFlag.setText("检测正常");
                        serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                        serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                        if (isbutton!=null&&!TextUtils.isEmpty(isbutton)) {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.VISIBLE);
                            service_call1.setVisibility(View.GONE);
                        }else {
                            if (TermService != null && !TermService.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            } else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (BatteryResultHandle_V2.delta_soc <= 10) {
                        serviceConnectionResultFlag.setText("检测正常");
                        serviceConnectionResultFlag.setTextColor(Color.GREEN);
                        serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                        if (isbutton!=null&&!TextUtils.isEmpty(isbutton)) {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.VISIBLE);
                            service_call1.setVisibility(View.GONE);
                        }else {
                            if (TermService != null && !TermService.equals("")) {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
                                serviceNextTap.setEnabled(false);
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            } else {
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.GONE);
                                service_call1.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                // Only a graded SOC is appended; the error path above leaves the "calculation
                // error" text instead.
                delta_soc_result = delta_soc_result + BatteryResultHandle_V2.delta_soc + "%";
                SOCStr = BatteryResultHandle_V2.delta_soc;
            }
            // The loaded pass is graded only if the load was opened; otherwise the
            // high-temperature or discharge-port failure message is shown.
            if (BatteryResultHandle_V2.isOpenLoad) {
                // The same 2.3 to 4.3 V bounds apply to the loaded cells.
                if (BatteryResultHandle_V2.minLoadVal / 1000f < 2.3f || BatteryResultHandle_V2.maxLoadVal / 1000f > 4.3f) {
                    batteryBadCode = "000";
                    serviceConnectionResultFlag.setText("存在故障");
                    serviceConnectionResultFlag.setTextColor(Color.RED);
                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                    if (isbutton!=null&&!isbutton.equals("")) {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setText("下一步");
                        serviceNextTap.setVisibility(View.VISIBLE);
                        service_call1.setVisibility(View.GONE);
                    }else {
                        if (TermService!=null&&!TermService.equals("")){
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setVisibility(View.VISIBLE);
                            service_call1.setVisibility(View.GONE);
                        }else {
                            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                            serviceNextTap.setEnabled(true);
                            serviceNextTap.setText("下一步");
                            serviceNextTap.setVisibility(View.GONE);
                            service_call1.setVisibility(View.VISIBLE);
                        }
                    }
                    load_soc_result = load_soc_result + "计算出错";
                } else {
                    // Skipped when the unloaded delta SOC already failed, so the fault verdict set
                    // above stays in place.
                    if (!socError) {
                        // A loaded delta SOC ≥ 13 (18 under 15 months) is a fault. Cmd 43 is
                        // queried afterward to record the battery number.
                        int limit = BatteryResultHandle_V2.isMonth ? 18 : 13;
                        if (BatteryResultHandle_V2.load_delta_soc >= limit) {
                            batteryBadCode = "000";
                            serviceConnectionResultFlag.setText("存在故障");
                            serviceConnectionResultFlag.setTextColor(Color.RED);
                            serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                            serviceBatteryBtn.setEnabled(true);
                            if (Utils_BlueTooth.smart){
                                serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
                            }else {
                                serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                            }
                            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                            if (isbutton!=null&&!TextUtils.isEmpty(isbutton)){
                                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                serviceNextTap.setEnabled(true);
                                serviceNextTap.setText("下一步");
                                serviceNextTap.setVisibility(View.VISIBLE);
                                service_call1.setVisibility(View.GONE);
                            }else {
                                if (TermService!=null&&!TermService.equals("")){
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                    service_call1.setVisibility(View.GONE);
                                }else {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.GONE);
                                    service_call1.setVisibility(View.VISIBLE);
                                }
                            }
                            Utils_BlueTooth.query43();
                        } else if (BatteryResultHandle_V2.load_delta_soc < limit && BatteryResultHandle_V2.load_delta_soc > 10) {
                            // Without an unloaded error, the verdict is left to the command-50
                            // reply, which grades both deltas together. With an error, the charge
                            // advice is shown here and command 43 is queried.
                            if (!BatteryResultHandle_V2.isEmptyError) {
                                serviceBatteryBtn.setText("放电口检测中...");
                                serviceBatteryBtn.setEnabled(false);
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                // Waits 2 s before cmd 50 is sent.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils_BlueTooth.query50();
                                    }
                                }, 2000);
                            } else {
                                serviceBatteryBtn.setEnabled(true);
                                if (Utils_BlueTooth.smart){
                                    serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
                                }else {
                                    serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                                }
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                serviceConnectionResultFlag.setText("检测正常");
                                serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                                serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                                if (isbutton!=null&&!TextUtils.isEmpty(isbutton)){
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                    service_call1.setVisibility(View.GONE);
                                }else {
                                    if (TermService!=null&&!TermService.equals("")){
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    }else {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                        service_call1.setVisibility(View.VISIBLE);
                                    }
                                }
                                Utils_BlueTooth.query43();
                            }
                        } else {
                            // The 2 s delay means the lists and isabs below are built before the
                            // command-50 reply is graded.
                            if (!BatteryResultHandle_V2.isEmptyError) {
                                serviceBatteryBtn.setText("放电口检测中...");
                                serviceBatteryBtn.setEnabled(false);
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Utils_BlueTooth.query50();
                                    }
                                }, 2000);
                            } else {
                                serviceConnectionResultFlag.setText("检测正常");
                                serviceConnectionResultFlag.setTextColor(Color.GREEN);
                                serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                                serviceBatteryBtn.setEnabled(true);
                                if (Utils_BlueTooth.smart){
                                    serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
                                }else {
                                    serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                                }
                                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                                if (isbutton!=null&&!TextUtils.isEmpty(isbutton)) {
                                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                    serviceNextTap.setEnabled(true);
                                    serviceNextTap.setText("下一步");
                                    serviceNextTap.setVisibility(View.VISIBLE);
                                }else {
                                    if (TermService!=null&&!TermService.equals("")){
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                    }else {
                                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                                        serviceNextTap.setEnabled(true);
                                        serviceNextTap.setText("下一步");
                                        serviceNextTap.setVisibility(View.GONE);
                                    }
                                }
                                Utils_BlueTooth.query43();
                            }
                        }
                    }
                    if (BatteryResultHandle_V2.isOpenLoad) {
                        load_soc_result = load_soc_result + BatteryResultHandle_V2.load_delta_soc + "%";
                        loadSOCStr = BatteryResultHandle_V2.load_delta_soc;
                    }
                }
            } else {
                if (BatteryResultHandle_V2.isHighStemp) {
                    serviceConnectionResultFlag.setText("温度过高");
                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                    serviceResultContent.setText("当前负载温度过高,请等待五分钟后再检测");
                    serviceBatteryBtn.setEnabled(true);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                    if (Utils_BlueTooth.smart){
                        serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
                    }else {
                        serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                    }
                    serviceNextTap.setVisibility(View.GONE);
                } else {
                    serviceConnectionResultFlag.setText("检测故障");
                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                    serviceResultContent.setText("放电口检测失败");
                    serviceBatteryBtn.setEnabled(true);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                    if (Utils_BlueTooth.smart){
                        serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
                    }else {
                        serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                    }
                    batteryBadCode = "007";
                    serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                    serviceNextTap.setEnabled(true);
                    serviceNextTap.setText("下一步");
                    serviceNextTap.setVisibility(View.VISIBLE);
                }
            }
            // The list and text building below runs for every result, whatever the verdict, and
            // replaces both lists with new instances.
            batteryResult = "";
            batteryLoadResult = "";
            boolean isZero = false;

            boolean islessthan = false;
            infoBeans = new ArrayList<InfoBean>();
            listright = new ArrayList<InfoBean>();
            isabs = false;
            List<Integer> data;
            List<Integer> dataLoad;
            // For example "48V" gives 48, which is below 60, so batteryInfo is used; "60V" uses
            // temp2. A label containing other characters throws NumberFormatException.
            if (Integer.valueOf(volt.replace("V", "")) < 60) {
                data = BatteryResultHandle_V2.batteryInfo;
                dataLoad = BatteryResultHandle_V2.loadBatteryInfo;
            } else {
                data = BatteryResultHandle_V2.temp2;
                dataLoad = BatteryResultHandle_V2.loadTemp2;
            }
            // Builds one row per unloaded cell and records each cell's voltage in mV in
            // checkResult.
            for (int i = 0; i < data.size(); i++) {
                InfoBean infoBean = new InfoBean();
                float dataVol = data.get(i) / 1000f;
                // Readings above 4.3 V are shown as 0 and stored as 0 in the map. For example 4350
                // mV becomes 0, which also sets isZero and islessthan.
                if(dataVol>4.3F){
                  dataVol = 0;
                }
                if (dataVol < 0.05) {
                    isZero = true;
                }
                if (dataVol <= 3.5f) {
                    islessthan = true;
                }
                infoBean.setInfo("电芯" + (i + 1) + "电压:" + dataVol + "V");
                infoBean.setIseerror(false);
                infoBeans.add(infoBean);
                batteryResult = batteryResult + "电芯" + (i + 1) + "电压:" + dataVol + "\n";
                checkResult.put("电芯" + (i + 1) + "电压", (double) (data.get(i) > 4300 ? 0 : data.get(i)));
                // The total uses the raw reading, so a cell shown as 0 still adds its real value.
                totalVol = totalVol + data.get(i) / 1000.0;
            }
            // For plain batteries the total is rounded to 3 decimals and written into the text,
            // for example 52.3456 becomes 52.346.
            if (!Utils_BlueTooth.smart){
                totalVol = Math.round(totalVol*1000)/1000.0;
                batteryResult = batteryResult + "总电压:" + totalVol + "V\n";
            }
            batteryResult = batteryResult + delta_soc_result;
            // Loaded rows. data.get(i) is read with this loop's index, so data needs at least as
            // many entries as dataLoad.
            for (int i = 0; i < dataLoad.size(); i++) {
                InfoBean infoBeanright = new InfoBean();
                float dataVol = dataLoad.get(i) / 1000f;
                if(dataVol>4.3F){
                    dataVol = 0;
                }
                if (dataVol < 0.05) {
                    isZero = true;
                }
                if (dataVol <= 3.5f) {
                    islessthan = true;
                }
                Integer batteryInfovalues = data.get(i);
                Integer loadBatteryInfovalues = dataLoad.get(i);
                // Compares each cell's checkPercent result between the two passes. A difference of
                // 45 or more sets isabs, which leads to setAbsState below or during command-50
                // grading.
                int abs = Math.abs(Utils_BlueTooth.checkPercent(batteryInfovalues) - Utils_BlueTooth.checkPercent(loadBatteryInfovalues));
                Log.i("ht----", "abs==" + loadBatteryInfovalues);
                if (abs >= 45) {
                    isabs = true;
                }
                infoBeanright.setInfo("电芯" + (i + 1) + "电压:" + dataVol + "V");
                infoBeanright.setIseerror(false);
                listright.add(infoBeanright);
                batteryLoadResult = batteryLoadResult + "电芯" + (i + 1) + "电压:" + dataVol + "\n";
                loadCheckResult.put("电芯" + (i + 1) + "电压", (double) (dataLoad.get(i) > 4300 ? 0 : dataLoad.get(i)));
                totalLoadVol = totalLoadVol + dataLoad.get(i) / 1000.0;
            }
            // The loaded total and SOC line are added to the text only when the load was opened.
            if (BatteryResultHandle_V2.isOpenLoad) {
                if (!Utils_BlueTooth.smart){
                    totalLoadVol = Math.round(totalLoadVol*1000)/1000.0;
                    batteryLoadResult = batteryLoadResult + "总电压:" + totalLoadVol + "V\n";
                }
                batteryLoadResult = batteryLoadResult + load_soc_result;
            }
            // Smart batteries get rows from the reply chain; plain ones get the computed total and
            // the maximum voltage difference.
            if (Utils_BlueTooth.smart){
                InfoBean socInfoBean = new InfoBean();
                socInfoBean.setInfo(delta_soc_result);
                socInfoBean.setIseerror(false);
                infoBeans.add(socInfoBean);
                infoBeans.add(new InfoBean("温度:" + stepStr + "度",false));
                infoBeans.add(new InfoBean("总电压:" + volStr + "V",false));
                infoBeans.add(new InfoBean("剩余容量:" + leftCap + "Ah",false));
                infoBeans.add(new InfoBean("满电容量:" + fullCap + "Ah",false));
                infoBeans.add(new InfoBean("循环次数:" + (int) loopTimes + "周",false));
                infoBeans.add(new InfoBean("最近充电间隔:" + futureSpace + "h",false));
                // valDiff is in mV and is shown in volts via float division and a String round
                // trip; the map keeps the mV value.
                infoBeans.add(new InfoBean("最大电压差:" + Double.parseDouble(String.valueOf((BatteryResultHandle_V2.valDiff / 1000f))) + "V",false));
                infoBeans.add(new InfoBean("SOH:" + SOHStr + "%",false));
                infoBeans.add(new InfoBean("软件版本:V" + (int) versionStr + "",false));
                checkResult.put("温度", stepStr);
                // The map stores voltage and capacities multiplied by 1000, so the map works in mV
                // and mAh while the rows show V and Ah.
                checkResult.put("总电压", volStr * 1000);
                checkResult.put("最大电压差", Double.parseDouble(String.valueOf(BatteryResultHandle_V2.valDiff)));
                checkResult.put("剩余容量", leftCap * 1000);
                checkResult.put("满电容量", fullCap * 1000);
                checkResult.put("循环次数", loopTimes);
                checkResult.put("最近充电间隔", futureSpace);
                checkResult.put("最大充电间隔", maxSpace);
                checkResult.put("SOH", SOHStr);
                checkResult.put("SOC", SOCStr);
                checkResult.put("软件版本", versionStr);
                if (BatteryResultHandle_V2.isOpenLoad){
                    InfoBean rightBean = new InfoBean();
                    rightBean.setInfo(load_soc_result);
                    rightBean.setIseerror(false);
                    listright.add(rightBean);
                    listright.add(new InfoBean("温度:" + stepLoadStr + "度", false));
                    listright.add(new InfoBean("总电压:" + volLoadStr + "V",false));
                    listright.add(new InfoBean("剩余容量:" + leftCapLoad + "Ah",false));
                    listright.add(new InfoBean("满电容量:" + fullCapLoad + "Ah",false));
                    listright.add(new InfoBean("循环次数:" + (int) loopTimesLoad + "周",false));
                    listright.add(new InfoBean("最近充电间隔:" + futureSpaceLoad + "h",false));
                    listright.add(new InfoBean("最大电压差:" + Double.parseDouble(String.valueOf((BatteryResultHandle_V2.loadValDiff / 1000f))) + "V",false));
                    listright.add(new InfoBean("SOH:" + SOHStrLoad + "%",false));
                    listright.add(new InfoBean("软件版本:V" + (int) versionStr + "",false));
                    loadCheckResult.put("温度", stepLoadStr);
                    loadCheckResult.put("总电压", volLoadStr * 1000);
                    loadCheckResult.put("最大电压差", Double.parseDouble(String.valueOf(BatteryResultHandle_V2.loadValDiff)));
                    loadCheckResult.put("剩余容量", leftCapLoad * 1000);
                    loadCheckResult.put("满电容量", fullCapLoad * 1000);
                    loadCheckResult.put("循环次数", loopTimesLoad);
                    loadCheckResult.put("最近充电间隔", futureSpaceLoad);
                    loadCheckResult.put("最大充电间隔", maxSpaceLoad);
                    loadCheckResult.put("SOH", SOHStrLoad);
                    loadCheckResult.put("SOC", loadSOCStr);
                    loadCheckResult.put("软件版本", versionStr);
                }
            }else {
                InfoBean socInfoBean = new InfoBean();
                socInfoBean.setInfo(delta_soc_result);
                socInfoBean.setIseerror(false);
                infoBeans.add(socInfoBean);
                infoBeans.add(new InfoBean("总电压:" + totalVol + "V",false));
                infoBeans.add(new InfoBean("最大电压差:" + Double.parseDouble(String.valueOf((BatteryResultHandle_V2.valDiff / 1000f))) + "V",false));
                batteryResult = batteryResult + "\n";
                batteryResult = batteryResult + "最大电压差:" + Double.parseDouble(String.valueOf((BatteryResultHandle_V2.valDiff / 1000f))) + "V";
                checkResult.put("最大电压差", Double.parseDouble(String.valueOf(BatteryResultHandle_V2.valDiff)));
                checkResult.put("总电压", totalVol * 1000);
                checkResult.put("SOC", (double)BatteryResultHandle_V2.delta_soc);
                if (BatteryResultHandle_V2.isOpenLoad){
                    InfoBean rightBean = new InfoBean();
                    rightBean.setInfo(load_soc_result);
                    rightBean.setIseerror(false);
                    listright.add(rightBean);
                    listright.add(new InfoBean("总电压:" + totalLoadVol + "V",false));
                    listright.add(new InfoBean("最大电压差:" + Double.parseDouble(String.valueOf((BatteryResultHandle_V2.loadValDiff / 1000f))) + "V",false));
                    batteryLoadResult = batteryLoadResult + "\n";
                    batteryLoadResult = batteryLoadResult + "最大电压差:" + Double.parseDouble(String.valueOf((BatteryResultHandle_V2.loadValDiff / 1000f))) + "V\n";
                    loadCheckResult.put("最大电压差", Double.parseDouble(String.valueOf(BatteryResultHandle_V2.loadValDiff)));
                    loadCheckResult.put("总电压", totalLoadVol * 1000);
                    loadCheckResult.put("SOC", (double)BatteryResultHandle_V2.load_delta_soc);
                }
            }
            // Both adapters always receive the new lists, even when the right list is empty.
            batteryInfoLeftAdapter.setData(infoBeans);
            batteryInfoLeftAdapter.notifyDataSetChanged();
            batteryInforightAdapter.setData(listright);
            batteryInforightAdapter.notifyDataSetChanged();
            serviceBatteryBtn.setVisibility(View.VISIBLE);
            serviceBatteryBtn.setEnabled(true);
            if (Utils_BlueTooth.smart){
                serviceBatteryBtn.setText(getResources().getString(R.string.battery_check_smart));
            }else {
                serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
            }
            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
            // Marks the check as finished, so connect events can re-enable the start button, and
            // resumes the connection check paused at start.
            isScane = false;
            checking = false;
            if (!checking) {
                EventBus.getDefault().post(new ET_Battery(ET_Battery.RESTART_CHECK_BATTERY_CONNECT));
            }
            // At most one dialog is shown. The cable check takes priority over the charging
            // prompt, and the large-difference fault is applied in either of the last two cases.
            if (isZero) {
                DialogUtil.showAlertDialog(getActivity(), "检查检测接口的连接", "已检查正常连接",
                        "去检查", "1.请检测电池组上的检测接口是否插好\n2.请检测检测仪设备上的排线是否插好\n\n请确认检测接口连接正常后,再次进行检测", new DialogUtil.MyOnClickListener() {
                            @Override
                            public void OnItemClickListener(String text) {
                                // Choosing "确定" resets the load retry count and clears the
                                // collected values; any other choice hides the result.
                                if (text.equals("确定")) {
                                    BatteryResultHandle_V2.times51 = 0;
                                     Utils_BlueTooth.values.clear();
                                } else {
                                    scannerResultLayout.setVisibility(View.GONE);
                                    service_connection_report_content.setVisibility(View.GONE);
                                    serviceConnectionReport.setVisibility(View.GONE);
                                }
                            }
                        });
            } else if (islessthan) {
                DialogUtil.showAlertDialog(getActivity(), "电池组充电维护提示:", "我已进行充电", "去充电",
                        "请先将电池组充电10分钟,再重新进行检测", new DialogUtil.MyOnClickListener() {
                            @Override
                            public void OnItemClickListener(String text) {
                                if (text.equals("确定")) {
                                } else {
                                    BatteryResultHandle_V2.times51 = 0;
                                    Utils_BlueTooth.values.clear();
                                }
                            }
                        });
                if (isabs) {
                    setAbsState();
                }
            } else if (isabs) {
                setAbsState();
            }
        }
    }

    /**
     * Created in a field initializer with no Looper argument, so it runs on the Looper of the
     * thread that builds the fragment. It drives the repeating poll, the post-open switch and the
     * delayed queries.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Requests command 24 and schedules itself again, giving one query every 10 s
                // until TASK_REMOVE_SECOND_CHECK or onDestroyView removes the message.
                case POLL_QUERY_24:
                    EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_24));
                    mHandler.sendEmptyMessageDelayed(POLL_QUERY_24, POLL_QUERY_24_TIME);
                    break;
                // End of the post-open wait: the flags switch to the loaded pass and command 24
                // reads the cells again, this time under load.
                case UPLOAD_OPEN_SUCCESS:
                    serviceBatteryBtn.setText("加载检测中...");
                    serviceBatteryBtn.setEnabled(false);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                    serviceNextTap.setVisibility(View.GONE);
                    BatteryResultHandle_V2.isOpenLoad = true;
                    BatteryResultHandle_V2.isLoad = true;
                    BatteryResultHandle_V2.isHighStemp = false;
                    EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_24));
                    if (v60){
                    }
                    break;
            }
        }
    };
    /**
     * Shows a message with a single confirm button that just dismisses the dialog. It is not
     * cancelable, so that button is the only way to close it.
     */
    private void showhitDialog(String msg) {
        if (algDialog == null) {
            algDialog = new AlertDialog.Builder(getActivity()).create();
        }
        algDialog.setCancelable(false);
        algDialog.show();
        Window window = algDialog.getWindow();
        window.setContentView(R.layout.dialog);
        TextView title = (TextView) window.findViewById(R.id.alert_title);
        TextView message = (TextView) window.findViewById(R.id.alert_message);
        title.setText("提示");
        message.setText(msg);
        Button btnTime = (Button) window.findViewById(R.id.dialog_button_entry);
        btnTime.setText("确认");
        btnTime.setBackgroundResource(R.drawable.btn_corner);
        btnTime.setEnabled(true);
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                algDialog.dismiss();
            }
        });
    }
    /**
     * Retry dialog shown when the tester is at 80 degrees or below. Its confirm button clears the
     * unfinished 60 V port data and load flags, then restarts the check through serviceBatteryBtn.
     */
    private void showLoadOpenFailDialog2() {
        if (algDialog == null) {
            algDialog = new AlertDialog.Builder(getActivity()).create();
        }
        algDialog.setCancelable(false);
        algDialog.show();
        Window window = algDialog.getWindow();
        window.setContentView(R.layout.dialog);
        TextView title = (TextView) window.findViewById(R.id.alert_title);
        TextView message = (TextView) window.findViewById(R.id.alert_message);
        title.setText("打开负载失败");
        message.setText("负载打开失败，请稍后重试！");
        btnTime = (Button) window.findViewById(R.id.dialog_button_entry);
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                algDialog.dismiss();
                if (v60){
                    // Only the data of a port not yet completed is cleared, so a finished first
                    // port keeps its readings.
                    if (!BatteryResultHandle_V2.firstCheckCompleteByV60){
                        BatteryResultHandle_V2.batteryInfo.clear();
                        BatteryResultHandle_V2.batteryInfo2.clear();
                        BatteryResultHandle_V2.temp.clear();
                        BatteryResultHandle_V2.temp2.clear();
                    }
                    if (!BatteryResultHandle_V2.secondCheckCompleteByV60){
                        BatteryResultHandle_V2.loadBatteryInfo.clear();
                        BatteryResultHandle_V2.loadBatteryInfo2.clear();
                        BatteryResultHandle_V2.loadTemp.clear();
                        BatteryResultHandle_V2.loadTemp2.clear();
                    }
                    BatteryResultHandle_V2.isLoad = false;
                    BatteryResultHandle_V2.times51 = 0;
                    BatteryResultHandle_V2.isOpenLoad = false;
                    BatteryResultHandle_V2.isHighStemp = false;
                    BatteryResultHandle_V2.isEmptyError = false;
                }
                // An exception from the restart is only printed, which leaves the dialog closed
                // and the screen in its current state.
                try {
                    serviceBatteryBtn();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Starts a 10 s lockout on the confirm button.
        recLen = 10;
        mHandler.postDelayed(mRunnable, 1000);
    }
    /**
     * Dialog for the first load-open failure. Its confirm button raises times51, so the next
     * failure ends the check, and then asks for command 51 again.
     */
    private void showLoadOpenFailDialog() {
        if (algDialog == null) {
            algDialog = new AlertDialog.Builder(getActivity()).create();
        }
        algDialog.setCancelable(false);
        algDialog.show();
        Window window = algDialog.getWindow();
        window.setContentView(R.layout.dialog);
        TextView title = (TextView) window.findViewById(R.id.alert_title);
        TextView message = (TextView) window.findViewById(R.id.alert_message);
        title.setText("打开负载失败");
        message.setText("1.请检查放电接口保险丝是否正常。\n2.请检查放电负载插头是否连接正常。\n3.请检查检测仪温度是否过高。");
        btnTime = (Button) window.findViewById(R.id.dialog_button_entry);
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                algDialog.dismiss();
                BatteryResultHandle_V2.times51 = BatteryResultHandle_V2.times51 + 1;
                EventBus.getDefault().post(new ET_ResultLogic(ET_ResultLogic.TASK_HANDLE_CMD_51));
            }
        });
        // This is the same countdown as in the other failure dialog; mRunnable acts on the btnTime
        // just assigned.
        recLen = 10;
        mHandler.postDelayed(mRunnable, 1000);
    }
    /**
     * Countdown for the load-failure confirm button. The first tick after 1 s shows "9s"; after
     * ten ticks (10 s) the button shows "确认正常" and is enabled again.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            recLen--;
            btnTime.setText(recLen + "s");
            btnTime.setEnabled(false);
            btnTime.setBackgroundResource(R.drawable.btn_corner_grey);
            if (recLen > 0) {
                mHandler.postDelayed(this, 1000);
            } else {
                btnTime.setText("确认正常");
                btnTime.setBackgroundResource(R.drawable.btn_corner);
                btnTime.setEnabled(true);
            }
        }
    };

    /**
     * Marks a battery fault with code "000" and sets isEmptyError. The next button stays available
     * either way, and the call panel replaces it only when both function codes are empty.
     */
    public void setAbsState(){
        batteryBadCode = "000";
        BatteryResultHandle_V2.isEmptyError = true;
        serviceConnectionResultFlag.setText("存在故障");
        serviceConnectionResultFlag.setTextColor(Color.RED);
        serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
        if (isbutton!=null&&!TextUtils.isEmpty(isbutton)) {
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
            serviceNextTap.setEnabled(true);
            serviceNextTap.setVisibility(View.VISIBLE);
            service_call1.setVisibility(View.GONE);
        }else {
            if (TermService != null && !TermService.equals("")) {
                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                serviceNextTap.setEnabled(true);
                serviceNextTap.setVisibility(View.VISIBLE);
                service_call1.setVisibility(View.GONE);
            } else {
                serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                serviceNextTap.setEnabled(true);
                serviceNextTap.setText("下一步");
                serviceNextTap.setVisibility(View.GONE);
                service_call1.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Removes the poll and post-open messages before the views are unbound, so those handlers do
     * not reach released views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeMessages(POLL_QUERY_24);
            mHandler.removeMessages(UPLOAD_OPEN_SUCCESS);
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }
}
