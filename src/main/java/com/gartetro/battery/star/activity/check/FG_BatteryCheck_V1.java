/*
 * Runs one battery check screen, keeping its state across repeated checks. Arguments from
 * createBundle give the pack voltage, current and barcode, and function codes from StarApplication
 * decide which follow-up buttons appear. The check button resets state and calls
 * Utils_BlueTooth.queryBattery1_7. EventBus handlers then update the button as the connection
 * changes and, on HANDLE_BATTERY_RESULT_OLD, read the static results in BatteryResultHandle_V1 to
 * build the cell list, a verdict and a text summary. The next button passes that summary and the
 * checkResult map, as text and JSON, to TermOfServiceStatusActivity.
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
import com.gartetro.battery.star.util.ble.BatteryResultHandle_V1;
import com.gartetro.battery.star.util.ble.Utils_BlueTooth;
import com.gartetro.battery.star.widget.FullyLinearLayoutManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FG_BatteryCheck_V1 extends FG_Base {

    @BindView(R.id.recy_view)
    RecyclerView recyView;

    @BindView(R.id.service_battery_btn)
    Button serviceBatteryBtn;

    @BindView(R.id.scanner_result_layout)
    RelativeLayout scannerResultLayout;

    @BindView(R.id.service_connection_report)
    RelativeLayout serviceConnectionReport;

    @BindView(R.id.service_connection_result_flag)
    TextView serviceConnectionResultFlag;

    @BindView(R.id.service_connection_result)
    LinearLayout serviceConnectionResult;

    @BindView(R.id.service_next_tap)
    Button serviceNextTap;

    @BindView(R.id.service_result_content)
    TextView serviceResultContent;

    @BindView(R.id.change_first_tap_layout)
    RelativeLayout changeFirstTapLayout;

    @BindView(R.id.service_connection_report_content)
    LinearLayout service_connection_report_content;

    /**
     * Rows for the left list, rebuilt from scratch on each result; null until the first result
     * arrives, which is why the click handler checks for null before clearing it.
     */
    private ArrayList<InfoBean> infoBeans;

    @BindView(R.id.recy_view_right)
    RecyclerView recyViewRight;

    @BindView(R.id.service_calltext1)
    TextView serviceCalltext1;

    @BindView(R.id.callphoneid)
    ImageView callphoneid;

    @BindView(R.id.service_call1)
    RelativeLayout service_call1;

    @BindView(R.id.view_line)
    View viewLine;

    /**
     * Receives the cell rows built in the result handler; it is created in initView, so it is null
     * before onCreateView runs.
     */
    private BatteryInfoLeftAdapter batteryInfoLeftAdapter;
    private BatteryInfoLeftAdapter batteryInforightAdapter;

    /**
     * Pack voltage text such as "48V"; it selects two-port mode and the data source, and must hold
     * only digits plus "V" for the Integer.valueOf parse in the result handler.
     */
    private String volt;
    private String elec;
    private String barCodeStr;
    /**
     * Function code 2009; when non-empty it takes priority over termService in every branch that
     * decides whether the next button is shown.
     */
    private String isbutton;
    /**
     * Function code 2003; consulted only when isbutton is null or empty.
     */
    private String termService = null;
    /**
     * Sum of cell readings in volts; reset on each button click and rounded to three decimals once
     * all cells have been added.
     */
    private double totalVol = 0;
    /**
     * True from a button click until a result is rendered or the connection drops; while it is
     * true, a connect event does not re-enable the check button.
     */
    private boolean isScane = false;
    /**
     * Text for the ΔSOC row, rebuilt for each result as a prefix plus either the percentage or the
     * calculation-error text.
     */
    String delta_soc_result = "";
    /**
     * Multi-line summary passed to the next screen under both "result" and "batteryResult"; it
     * stays null if no result has been rendered yet.
     */
    private String batteryResult;
    private String resultCode;
    /**
     * Set to "000" by every fault verdict and cleared to "" at the start of each check.
     */
    private String batteryBadCode = "";
    /**
     * Values are stored raw: cell entries in millivolts (0.0 for readings above 4300), the maximum
     * voltage difference in the same units as valDiff, and the SOC delta; the map is not cleared
     * between checks.
     */
    private Map<String, Double> checkResult = new HashMap<>();

    protected Unbinder mUnbinder;
    /**
     * Set true when a check starts and false once its result is rendered.
     */
    protected boolean checking;

    /**
     * True when volt contains "60", e.g. "60V"; in that mode a full check spans a first and a
     * second port, tracked by static flags in BatteryResultHandle_V1.
     */
    private boolean v60 = false;

    /**
     * Set once a connect event arrives while the second scan is pending, so later connect events
     * in that state change nothing; reset to false on each button click.
     */
    private boolean secondChecking = false;

    private ArrayList<InfoBean> listright ;

    /**
     * Keys written here must match the ones initView reads; volt must not be null because initView
     * calls contains on it.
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View parentView = inflater.inflate(R.layout.fg_battery_check_v1, container, false);
        // Views must be bound before initView, which configures them immediately.
        mUnbinder = ButterKnife.bind(this, parentView);

        initView();
        return parentView;
    }

    private void initView() {
        // Precondition: the fragment was created with the createBundle arguments, otherwise
        // getArguments or volt.contains throws.
        Bundle bundle = getArguments();
        volt = bundle.getString("volt");
        elec = bundle.getString("elec");
        barCodeStr = bundle.getString("barCode");
        StarApplication application = StarApplication.getInstance();
        // Function codes come from a shared map on the application and are cast to String; a
        // missing key gives null, which every later check treats like empty.
        termService = (String) application.getFunctionCode().get("2003");
        isbutton = (String) application.getFunctionCode().get("2009");
        resultCode = (String) application.getFunctionCode().get("2008");
        // Substring test, so "60V" sets the flag and "48V" clears it.
        if (volt.contains("60")){
            v60 = true;
        }else {
            v60 = false;
        }
        // Publishes the selected pack to the static handler so that its result calculation uses
        // this pack's voltage and current.
        BatteryResultHandle_V1.volt = volt;
        BatteryResultHandle_V1.elec = elec;
        // Resets the SOC data before any check; the click handler repeats this call before each
        // query.
        Utils_BlueTooth.initEmptySoc();

        FullyLinearLayoutManager layout = new FullyLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyView.setLayoutManager(layout);
        batteryInfoLeftAdapter = new BatteryInfoLeftAdapter(getActivity());
        recyView.setAdapter(batteryInfoLeftAdapter);
        recyView.setNestedScrollingEnabled(false);
        // Both lists use FullyLinearLayoutManager with nested scrolling off, so they grow to fit
        // their rows inside the outer layout and do not scroll on their own.
        recyView.setHasFixedSize(true);
        recyView.setFocusable(false);

        FullyLinearLayoutManager newlayout = new FullyLinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        batteryInforightAdapter = new BatteryInfoLeftAdapter(getActivity());
        recyViewRight.setLayoutManager(newlayout);
        recyViewRight.setAdapter(batteryInforightAdapter);
        recyViewRight.setNestedScrollingEnabled(false);
        recyViewRight.setHasFixedSize(true);
        recyViewRight.setFocusable(false);
        // The check button stays disabled until a connect event of type
        // TASK_SERVICE_BATTERY_BUTTON enables it.
        serviceBatteryBtn.setEnabled(false);

        serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
        serviceBatteryBtn.setText("设备连接中...");

        // Precedence: a non-empty 2009 code shows the next button; failing that, a non-empty 2003
        // code shows it; with neither, it is hidden and disabled.
        if (isbutton != null && !isbutton.equals("")) {
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
            serviceNextTap.setEnabled(true);
            serviceNextTap.setVisibility(View.VISIBLE);
        } else if (termService != null && ! termService.equals("")) {
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
            serviceNextTap.setEnabled(true);
            serviceNextTap.setVisibility(View.VISIBLE);
        } else {
            serviceNextTap.setBackgroundResource(R.drawable.btn_corner_grey);
            serviceNextTap.setEnabled(false);
            serviceNextTap.setVisibility(View.GONE);
        }
        // The report area is shown only when function code 2008 is non-empty.
        if (!TextUtils.isEmpty(resultCode)) {
            service_connection_report_content.setVisibility(View.VISIBLE);
            serviceConnectionReport.setVisibility(View.VISIBLE);
        } else {
            service_connection_report_content.setVisibility(View.GONE);
            serviceConnectionReport.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.service_battery_btn, R.id.service_next_tap})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_battery_btn:
                // Clears per-check state so that a fault code or row from the previous run cannot
                // leak into this one.
                Utils_BlueTooth.initEmptySoc();
                secondChecking = false;
                batteryBadCode = "";
                isScane = true;
                checking = true;
                // Posted before the query starts; isScane is already true, so a connect event
                // arriving meanwhile will not re-enable the button.
                EventBus.getDefault().post(new ET_Battery(ET_Battery.REMOVE_CHECK_BATTERY_CONNECT));
                scannerResultLayout.setVisibility(View.GONE);
                if (infoBeans != null) {
                    infoBeans.clear();
                    batteryInfoLeftAdapter.notifyDataSetChanged();
                }
                serviceConnectionResultFlag.setText("");
                serviceResultContent.setText("");
                serviceBatteryBtn.setEnabled(false);

                // Two-port cycle: once both ports are done, the flags reset and the results are
                // cleaned, so this click measures port one again. Otherwise the label shows which
                // port is still pending, e.g. port one done and port two not gives the second-port
                // label.
                if (v60){
                    if (BatteryResultHandle_V1.firstCheckCompleteByV60
                            && BatteryResultHandle_V1.secondCheckCompleteByV60) {
                        BatteryResultHandle_V1.firstCheckCompleteByV60 = false;
                        BatteryResultHandle_V1.secondCheckCompleteByV60 = false;
                        BatteryResultHandle_V1.clean();
                    }
                    if (!BatteryResultHandle_V1.firstCheckCompleteByV60){
                        serviceBatteryBtn.setText("电池第一检测口检测中...");
                    }else if (!BatteryResultHandle_V1.secondCheckCompleteByV60){
                        serviceBatteryBtn.setText("电池第二检测口检测中...");
                    }
                }else {
                    serviceBatteryBtn.setText("电池检测中...");
                }
                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                totalVol = 0;
                // Single-port packs discard old results on every click, while 60 V packs keep
                // port-one data until both ports finish.
                if (!v60){
                    BatteryResultHandle_V1.clean();
                }
                // The verdict is rendered later, when an ET_Battery with HANDLE_BATTERY_RESULT_OLD
                // is handled below.
                Utils_BlueTooth.queryBattery1_7();
                break;
            case R.id.service_next_tap:
                // Keys that do not apply to this check type are sent as empty strings; checkResult
                // goes out twice, as Map.toString text under emCheck and as Gson JSON under
                // emCheckJson.
                Gson gson = new Gson();
                String checkResultJson = gson.toJson(checkResult);
                Bundle bundle = new Bundle();
                bundle.putString("result", batteryResult);
                bundle.putString("loadresult", "");
                bundle.putString("batteryBadCode", batteryBadCode);
                bundle.putString("barCode", barCodeStr);
                bundle.putString("batteryResult", batteryResult);
                bundle.putString("batteryReResult", "");
                bundle.putString("outVol", "");
                bundle.putString("emCheck", checkResult.toString());
                bundle.putString("fullCheck", "");
                bundle.putString("emCheckJson", checkResultJson);
                Intent intent = new Intent(getActivity(), TermOfServiceStatusActivity.class);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Despite its name, this handler runs off the main thread and touches no views. It re-queries
     * only for WAIT_CHECK_SECOND_GROUP while the static secondScan flag is set.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventMainThread(ET_ResultLogic et) {
        if (et.taskId == ET_ResultLogic.WAIT_CHECK_SECOND_GROUP
                && BatteryResultHandle_V1.secondScan) {
            Utils_BlueTooth.queryBattery1_7();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ET_Battery et) {
        if (et.taskId == ET_Battery.TASK_SERVICE_BATTERY_BUTTON) {
            if (et.connect) {
                // Connected with no scan running: the button becomes usable. Connected during a
                // pending second scan: only secondChecking is marked, and the button stays
                // disabled.
                if (!isScane && !BatteryResultHandle_V1.secondScan) {
                    serviceBatteryBtn.setEnabled(true);
                    serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
                    serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
                } else if (!secondChecking && BatteryResultHandle_V1.secondScan) {
                    secondChecking = true;
                }
            } else {
                // On disconnect, the running-scan flag is dropped so that the next connect event
                // can re-enable the button.
                isScane = false;
                serviceBatteryBtn.setEnabled(false);
                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner_grey);
                serviceBatteryBtn.setText(getResources().getString(R.string.battery_conning));
            }
        } else if (et.taskId == ET_Battery.TASK_REMOVE_SECOND_CHECK) {
            // Stops the POLL_QUERY_24 loop; this and onDestroyView are the shown places that end
            // it.
            if (mHandler != null) {
                mHandler.removeMessages(POLL_QUERY_24);
            }
        } else if (et.taskId == ET_Battery.TASK_RESET_SCAN) {
            isScane = false;
        } else if (et.taskId == ET_Battery.CHECK_BTN_RESET) {
            // Re-enables the button and asks the user to test port one before port two.
            serviceBatteryBtn.setEnabled(true);
            serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
            showhitDialog("请先检测第一接口再检测第二接口!");
        } else if (et.taskId == ET_Battery.CHECK_BTN_TEXT_CHANGE) {
            serviceBatteryBtn.setEnabled(true);
            serviceBatteryBtn.setText(getResources().getString(R.string.battery_check));
            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
            showhitDialog("请将检测仪插到第二接口!");
        } else if (et.taskId == ET_Battery.HANDLE_BATTERY_RESULT_OLD) {
            scannerResultLayout.setVisibility(View.VISIBLE);
            delta_soc_result=".△SOC值:";

            // 单体电压超出范围时直接判定为故障
            if ((BatteryResultHandle_V1.minPercentVal / 1000F) < 2.3F
                    || (BatteryResultHandle_V1.maxPercentVal / 1000F) > 4.3F) {
                batteryBadCode = "000";
                serviceConnectionResultFlag.setText("存在故障");
                serviceConnectionResultFlag.setTextColor(Color.RED);
                serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                serviceBatteryBtn.setEnabled(true);
                serviceBatteryBtn.setText("电池检测");
                serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);
               // In this fault case, when both codes are empty the next button is hidden and the
               // call row shown instead; when either code is set, the call row is hidden.
               if (isbutton!=null && !TextUtils.isEmpty(isbutton)){
                   serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                   serviceNextTap.setEnabled(true);
                   serviceNextTap.setVisibility(View.VISIBLE);
                   service_call1.setVisibility(View.GONE);
               }else if (termService!=null && !termService.equals("")){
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
               delta_soc_result += "计算出错";
            } else if (!BatteryResultHandle_V1.isMonth){
                if (BatteryResultHandle_V1.delta_soc >= 13) {
                    batteryBadCode = "000";
                    serviceConnectionResultFlag.setText("存在故障");
                    serviceConnectionResultFlag.setTextColor(Color.RED);
                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                    if (isbutton!=null && !TextUtils.isEmpty(isbutton)){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                    }else if (termService!=null && !termService.equals("")){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                    }else {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setText("下一步");
                        serviceNextTap.setVisibility(View.GONE);
                    }
                } else if (BatteryResultHandle_V1.delta_soc >= 10
                        && BatteryResultHandle_V1.delta_soc < 13) {
                    serviceConnectionResultFlag.setText("检测正常");
                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                    serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                    if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                        service_call1.setVisibility(View.GONE);
                    } else if (termService != null && !termService.equals("")) {
                        // In the amber and normal cases, a non-empty 2003 code alone disables the
                        // next button and shows the call row; only a non-empty 2009 code keeps the
                        // next button available.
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
                } else if (BatteryResultHandle_V1.delta_soc < 10) {
                    //电池检测没问题
                    serviceConnectionResultFlag.setText("检测正常");
                    serviceConnectionResultFlag.setTextColor(Color.GREEN);
                    serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                    if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setText("下一步");
                        serviceNextTap.setVisibility(View.VISIBLE);
                    } else if (termService != null && !termService.equals("")) {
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
                delta_soc_result += BatteryResultHandle_V1.delta_soc + "%";
            } else {
                // Monthly thresholds are wider: the fault boundary moves from 13 to 18, so a delta
                // of 15 here gives amber rather than a fault.
                if (BatteryResultHandle_V1.delta_soc >= 18) {
                    batteryBadCode = "000";
                    serviceConnectionResultFlag.setText("存在故障");
                    serviceConnectionResultFlag.setTextColor(Color.RED);
                    serviceResultContent.setText("经检测电池存在故障，需要进行更换处理");
                    if (isbutton!=null && !TextUtils.isEmpty(isbutton)){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                    }else if (termService!=null && !termService.equals("")){
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setVisibility(View.VISIBLE);
                    }else {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setText("下一步");
                        serviceNextTap.setVisibility(View.GONE);
                    }
                } else if (BatteryResultHandle_V1.delta_soc >= 10
                        && BatteryResultHandle_V1.delta_soc < 18) {
                    serviceConnectionResultFlag.setText("检测正常");
                    serviceConnectionResultFlag.setTextColor(Color.rgb(218, 156, 97));
                    serviceResultContent.setText("经检测电池需要充电12小时以上进行维护");
                    if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setText("下一步");
                        serviceNextTap.setVisibility(View.VISIBLE);
                    } else if (termService != null && !termService.equals("")) {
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
                } else if (BatteryResultHandle_V1.delta_soc < 10) {
                    //电池检测没问题
                    serviceConnectionResultFlag.setText("检测正常");
                    serviceConnectionResultFlag.setTextColor(Color.GREEN);
                    serviceResultContent.setText("经检测电池各项功能指标均正常,请放心使用。");
                    if (isbutton != null && !TextUtils.isEmpty(isbutton)) {
                        serviceNextTap.setBackgroundResource(R.drawable.btn_corner);
                        serviceNextTap.setEnabled(true);
                        serviceNextTap.setText("下一步");
                        serviceNextTap.setVisibility(View.VISIBLE);
                    } else if (termService != null && !termService.equals("")) {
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
                delta_soc_result += BatteryResultHandle_V1.delta_soc + "%";
            }

            // Summary text is rebuilt from scratch for every result, unlike checkResult.
            batteryResult = "";

            boolean isZero = false;
            boolean islessthan = false;
            infoBeans = new ArrayList<InfoBean>();
            List<Integer> temp2 ;
            // Strips "V" and parses, so "48V" gives 48 and reads batteryInfo. At 60 and above,
            // temp2 is read and capped at its first 16 entries; subList returns a view of that
            // list.
            if (Integer.valueOf(volt.replace("V","")) < 60) {
                 temp2 =
                         BatteryResultHandle_V1.batteryInfo;
            }else {
                 temp2 =
                         BatteryResultHandle_V1.temp2;
                if (temp2.size() > 16) {
                    temp2 = temp2.subList(0, 16);
                }
            }

            InfoBean infoBean = null;

            // 高于4.3V的读数按0处理
            for (int i = 0; i < temp2.size(); i++) {
                infoBean = new InfoBean();
                if (((temp2.get(i) / 1000f) > 4.3f ? 0
                        : (float) temp2.get(i) / 1000) < 0.05) {
                    isZero = true;
                }

                if (((temp2.get(i) / 1000f) > 4.3f ? 0
                        : (float) temp2.get(i) / 1000) <= 3.5f) {
                    islessthan = true;
                }
                String beiyong = "电芯" + (i + 1) + "电压:"
                        + ((temp2.get(i) / 1000f) > 4.3f ? 0
                        : (float) temp2.get(i)
                        / 1000F) + "V";
                infoBean.setInfo(beiyong);
                infoBean.setIseerror(false);
                infoBeans.add(infoBean);

                batteryResult += "电芯" + (i + 1) + "电压:"
                        + ((temp2.get(i) / 1000f) > 4.3f ? 0
                        : (float) temp2.get(i) / 1000) + "\n";
                // The 4300 boundary matches the display: 4300 is kept, and 4301 is stored as 0.0.
                checkResult.put("电芯" + (i + 1) + "电压", temp2.get(i) > 4300 ? 0.0 : (double) temp2.get(i));
                // The total adds the raw reading, so a 4500 reading adds 4.5 V here even though
                // its row shows 0.
                totalVol += temp2.get(i) / 1000D;
            }
            // Rounds to three decimals, e.g. 52.3456 gives round(52345.6) = 52346, then 52.346.
            totalVol = Math.round(totalVol * 1000) / 1000D;
            batteryResult += "总电压:" + totalVol + "V\n";
            batteryResult += delta_soc_result;
            infoBean = new InfoBean();
            infoBean.setIseerror(false);
            infoBean.setInfo("总电压:" + totalVol + "V");
            infoBeans.add(infoBean);

            batteryResult += "\n";
            // valDiff is divided as a float and then passed through its String form, so a valDiff
            // of 120 prints as 0.12. The map entry below keeps the undivided value.
            batteryResult += "最大电压差:" + Double.parseDouble(String.valueOf(BatteryResultHandle_V1.valDiff / 1000F)) + "V";
            checkResult.put("最大电压差", Double.parseDouble(String.valueOf(BatteryResultHandle_V1.valDiff)));
            checkResult.put("SOC", (double) BatteryResultHandle_V1.delta_soc);
            InfoBean infoBeansoc = new InfoBean();
            infoBeansoc.setInfo(delta_soc_result);
            infoBeansoc.setIseerror(false);
            infoBeans.add(infoBeansoc);

            InfoBean info_difv = new InfoBean("最大电压差" + Double.parseDouble(String.valueOf(BatteryResultHandle_V1.valDiff / 1000F)) + "V", false);
            infoBeans.add(info_difv);
            // The left adapter receives the new list, with cell rows first, then total voltage,
            // ΔSOC and maximum difference.
            batteryInfoLeftAdapter.setData(infoBeans);
            batteryInfoLeftAdapter.notifyDataSetChanged();

            serviceBatteryBtn.setVisibility(View.VISIBLE);
            serviceBatteryBtn.setEnabled(true);
            serviceBatteryBtn.setText("电池检测");
            serviceBatteryBtn.setBackgroundResource(R.drawable.btn_corner);


            // checking was just set false, so the restart event is posted after every rendered
            // result.
            isScane = false;
            checking = false;

            if (!checking) {
                EventBus.getDefault().post(new ET_Battery(ET_Battery.RESTART_CHECK_BATTERY_CONNECT));
            }

            // A zero or out-of-range cell takes precedence, so the low-voltage prompt appears only
            // when no cell reads as zero.
            if (isZero) {
                DialogUtil.showAlertDialog(getActivity(), "检查检测接口的连接",
                        "已检查正常连接", "去检查",
                        "1.请检测电池组上的检测接口是否插好\n" +
                                "2.请检测检测仪设备上的排线是否插好\n" +
                                "\n请确认检测接口连接正常后,再次进行检测",
                        new DialogUtil.MyOnClickListener() {

                            @Override
                            public void OnItemClickListener(String isSure) {
                                // The confirm answer clears the collected Utils_BlueTooth values;
                                // any other answer hides the report and result areas.
                                if (isSure.equals("确定")) {
                                    Utils_BlueTooth.values.clear();
                                } else {
                                    //取消
                                    service_connection_report_content.setVisibility(View.GONE);
                                    serviceConnectionReport.setVisibility(View.GONE);
                                    scannerResultLayout.setVisibility(View.GONE);
                                }
                            }
                        });
            } else {
                if (islessthan) {
                    // Prompts for a charge when any cell is at or below 3.5 V; declining clears
                    // the collected values, and confirming leaves them in place.
                    DialogUtil.showAlertDialog(getActivity(), "电池组充电维护提示:",
                            "我已进行充电", "去充电",
                            "请先将电池组充电10分钟,再重新进行检测",
                            new DialogUtil.MyOnClickListener() {

                                @Override
                                public void OnItemClickListener(String isSure) {
                                    if (!isSure.equals("确定")) {
                                        //取消
                                        Utils_BlueTooth.values.clear();
                                    }
                                }
                            });
                }
            }
        }
    }


    /**
     * Reuses a single AlertDialog created on first use; the custom layout is set on its window
     * after show(), so each call rebinds the title, message and button.
     */
    private void showhitDialog(String content) {
        if (algDialog == null) {
            algDialog = new AlertDialog.Builder(getActivity()).create();
        }
        algDialog.setCancelable(false);
        algDialog.show();
        Window window = algDialog.getWindow();
        window.setContentView(R.layout.dialog);
        TextView alertTitle = (TextView) window.findViewById(R.id.alert_title);
        TextView alertMessage = (TextView) window.findViewById(R.id.alert_message);
        alertTitle.setText("提示");
        alertMessage.setText(content);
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
     * Shared by every showhitDialog call, so a new message replaces the text of a dialog that is
     * still open.
     */
    private AlertDialog algDialog;

    /**
     * Message code for the repeating query, with its interval in milliseconds.
     */
    public static final int POLL_QUERY_24 = 17;
    public static final int POLL_QUERY_24_TIME = 3000;

    // 收到POLL_QUERY_24后每隔POLL_QUERY_24_TIME毫秒重复查询一次
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case POLL_QUERY_24:
                    Utils_BlueTooth.queryBattery1_7();
                    mHandler.sendEmptyMessageDelayed(POLL_QUERY_24, POLL_QUERY_24_TIME);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            mHandler.removeMessages(POLL_QUERY_24);
        }
        if (mUnbinder != null) {
            mUnbinder.unbind();
        }
    }
}
