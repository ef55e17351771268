/*
 * Runs the screen where a user returns or compensates batteries to the customer described by the
 * TransportDetailBean passed in the intent. onCreate fills the labels and starts background
 * requests for the transport options and the customer's pending items, passing mHandler so that
 * replies are applied on the main thread in its switch. Battery barcodes come from the scanner or
 * from manual entry into barCodes, and the list shows them, with flagged codes in red. The submit
 * button runs a check request, and the confirmation dialog built from its reply starts the save
 * request. barCodes, noUsedData, tempHashMap and batteryNumMap are shared by the handler, the
 * click listeners and both adapters.
 */
package com.gartetro.battery.star.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;
import com.gartetro.battery.star.bean.BatteryCodeBean;
import com.gartetro.battery.star.bean.CodeBean;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportBean;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PayForBatteryActivity extends BaseActivity {

    private Button backBtn;
    private StarApplication application;
    private StarUserInfo userInfo;
    /**
     * 扫描按钮
     */
    private Button transportNumBtn;

    /**
     * 签收按钮
     */
    private Button surePayBtn;

    private TransportDetailBean detailBean;
    private String id;

    private EditText service_batter_num_et;
    private EditText new_battery_num_et;
    private TextView newBatteryTv;
    private TextView serviceBatteryTv;

    private TextView addressTv;
    private TextView phoneTv;
    private TextView userNameTv;
    private EditText sendTransportNumTxt;
    private Spinner spinner;
    /**
     * 读取电池条码
     */
    private Button readBatteryCodeBtn;
    /**
     * 扫描补赔电池条码
     */
    private Button batteryCodeBtn;
    /**
     * 手输电池条码
     */
    private Button writeBarcodeBtn;
    /**
     * 显示电池条码
     */
    private MyListView listView;

    /**
     * Scanned or typed barcodes in insertion order, each mapped to the map size at the time it was
     * added. The first entry is the header placeholder put in onCreate, so a map of size 1 holds
     * no real code. BarCodesAdapter takes its row order from the key order.
     */
    private LinkedHashMap<String, String> barCodes = new LinkedHashMap<String, String>();

    private BarCodesAdapter barCodesAdapter;
    /**
     * Holds the id codes of the ticked pre-pay rows, each stored as its own key and value. The
     * save request sends its entry set alongside barCodes.
     */
    private HashMap<String,String> tempHashMap = new HashMap<String, String>();
    /**
     * 根据运输单号查询电池条码信息
     */
    private String queryWaybillBpUrl = BaseActivity.BASE_URL + "queryWaybillBp.do";

    /**
     * 按电池状态记录选中的数量
     */
    private HashMap<String, Integer> batteryNumMap = new HashMap<String, Integer>();
    /**
     * 补赔电池签收
     */
    private String sendBatteryUrl = BaseActivity.BASE_URL + "BpSave.do";

    /**
     * Called only from the submit button; the save URL is called only from the confirmation dialog
     * that the handler builds afterwards.
     */
    private String checkBatteryUrl = BaseActivity.BASE_URL + "bpcheck.do";

    /**
     * 选中的运输方式
     */
    private String transportNum;


    /**
     * Set from the BatteryCodeBean in case 500; no other shown code reads them.
     */
    private String bpNewBattery;
    private String bpServiceBattery;
    private String orginalBattery;

    /**
     * Runs on the main thread, so every reply from the worker threads changes views here. The
     * message codes select the action, and several cases close the progress dialog opened before
     * the request.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Failure reply: shows the text and keeps the screen open so the user can retry.
                case 41:
                    DialogUtil.dismissProgressDialog();
                    toast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                // Success reply: returns result code 400 to the caller and closes the screen.
                case 40:
                    DialogUtil.dismissProgressDialog();
                    toast((String) msg.obj, Toast.LENGTH_SHORT);
                    setResult(400);
                    finish();
                    break;
                // Sent by a row's delete button with the displayed barcode as its payload. The
                // code is removed from barCodes and from noUsedData, so a code that was flagged
                // and later rescanned starts unflagged.
                case 100:

                    String barcode = (String) msg.obj;
                    barCodes.entrySet().iterator();
                    System.out.println("barcode is " + barcode);
                    barCodes.remove(barcode);
                    barCodesAdapter.notifyDataSetChanged();

                    // The loop stops right after the remove, so the list is never iterated again
                    // once it has been changed.
                    for(String idCodeStr : noUsedData){
                        if(idCodeStr.equals(barcode)){
                            noUsedData.remove(idCodeStr);
                            break;
                        }
                    }
                    barCodesAdapter.notifyDataSetChanged();

                    break;
                // Fills both panels from the pending-items reply: one bordered text row per
                // returned original id code, and a title row followed by one checkable row per
                // CodeBean.
                case 500:
                    BatteryCodeBean batteryCodeBean = (BatteryCodeBean) msg.obj;

                    bpNewBattery = batteryCodeBean.getBpnewnums();
                    bpServiceBattery = batteryCodeBean.getBpservicenums();
                    orginalBattery = batteryCodeBean.getOriginalnums();

                    List<String> idList = batteryCodeBean.getIdCodes();

                    // Each id code is appended below the title row that onCreate added to
                    // orginalNumList.
                    for (int i = 0; i < idList.size(); i++) {
                        String idStr = idList.get(i);
                        System.out.println("id value is " + idStr);
                        TextView idTextView = new TextView(PayForBatteryActivity.this);
                        idTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        idTextView.setBackgroundResource(R.drawable.btn_with_border);
                        idTextView.setText(idStr);
                        orginalNumList.addView(idTextView);
                    }
                    // Overwrites the count that onCreate took from detailBean with the count of
                    // this reply.
                    orginalReturnNumTv.setText(idList.size() + "组");

                    prepayBatteryNumTv.setText(batteryCodeBean.getCanybpnums() + "组");

                    List<CodeBean> codeBeans = batteryCodeBean.getCodeBeans();

                    // The rows are inflated with no parent, so the root layout params of the item
                    // layouts do not apply.
                    LayoutInflater mInflater = getLayoutInflater();
                    View view = mInflater.inflate(R.layout.pre_pay_item_title, null);
                    prePayNumList.addView(view);
                    for (final CodeBean codeBean : codeBeans) {
                        View view1 = mInflater.inflate(R.layout.pre_pay_item_content, null);
                        TextView batteryCode = (TextView) view1.findViewById(R.id.battery_code);
                        batteryCode.setText(codeBean.getIdcode());
                        TextView batteryStatus = (TextView) view1.findViewById(R.id.battery_status);
                        batteryStatus.setText(codeBean.getCodeStatus());
                        CheckBox checkBox = (CheckBox) view1.findViewById(R.id.battery_select_checkbox);
                        // Each checkbox captures its own CodeBean, so ticking updates the
                        // selection set by id code and the per-status counter in batteryNumMap,
                        // which the submit button reads.
                        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (isChecked) {
                                    if(tempHashMap.get(codeBean.getIdcode()) == null){
                                        tempHashMap.put(codeBean.getIdcode(), codeBean.getIdcode());
                                    }

                                    // The first tick for a status creates its counter at 1. For
                                    // example, ticking two rows whose status is 服务电池 leaves that
                                    // key at 2.
                                    if (batteryNumMap.get(codeBean.getCodeStatus()) == null) {
                                        batteryNumMap.put(codeBean.getCodeStatus(), 1);
                                    } else {
                                        batteryNumMap.put(codeBean.getCodeStatus(), batteryNumMap.get(codeBean.getCodeStatus()) + 1);
                                    }
                                } else {
                                    if(tempHashMap.get(codeBean.getIdcode()) != null){
                                        tempHashMap.remove(codeBean.getIdcode());
                                    }
                                    // Unticking subtracts one and clamps at 0. From 2 it goes to
                                    // 1; from 0 it stays at 0.
                                    Integer count = batteryNumMap.get(codeBean.getCodeStatus()) - 1;
                                    batteryNumMap.put(codeBean.getCodeStatus(), count < 0 ? 0 : count);
                                }
                            }
                        });
                        prePayNumList.addView(view1);
                    }

                    break;
                // Refreshes the labels from a newer TransportDetailBean and replaces detailBean
                // itself. The save later reads detailBean's user code, so it uses this newer bean.
                case 523:
                    detailBean = (TransportDetailBean) msg.obj;
                    newBatteryTv.setText(detailBean.getPayNewBattery() + "组");
                    serviceBatteryTv.setText(detailBean.getPayServiceBattery() + "组");

                    addressTv.setText(detailBean.getAddress());
                    phoneTv.setText(detailBean.getPhone());
                    userNameTv.setText(detailBean.getUserName());
                    DialogUtil.dismissProgressDialog();
                    break;
                // Marks a barcode as flagged. getView compares each row against noUsedData and
                // paints matches red.
                case 1121:
                    String idCode = (String) msg.obj;

                    noUsedData.add(idCode);
                    barCodesAdapter.notifyDataSetChanged();

                    break;
                case 62:
                    DialogUtil.dismissProgressDialog();
                    toast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                // Transport option list for the spinner, and the end of the progress dialog opened
                // in onCreate.
                case 61:
                    DialogUtil.dismissProgressDialog();
                    final List<TransportBean> transportBeans = (List<TransportBean>) msg.obj;
                    // Presets the selection to the first option, so a submit without touching the
                    // spinner still sends a value. get(0) needs a list with at least one entry.
                    transportNum = transportBeans.get(0).getValue();
                    final TransportAdapter adapter = new TransportAdapter(PayForBatteryActivity.this, transportBeans);
                    spinner.setAdapter(adapter);
                    spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            transportNum = adapter.getTransportBeans().get(position).getValue();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                    break;
                // Check reply as a two-item list: a flag string, then the summary text shown to
                // the user.
                case 606:
                    final List<String> result = (List<String>) msg.obj;
                    final String isError = result.get(0);
                    final String msgStr = result.get(1);
                    // A flag of exactly "false" shows the summary with only a back button, and
                    // nothing is saved. Any other flag gets a back button and a confirm button.
                    if ("false".equals(isError)) {
                        DialogUtil.getAlertDialogBuilder(PayForBatteryActivity.this).setTitle(
                                "补赔电池汇总信息确认").setMessage(msgStr).setPositiveButton(R.string.back,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The progress dialog opened by the submit button stays up
                                        // until the user leaves this dialog.
                                        DialogUtil.dismissProgressDialog();
                                        dialog.dismiss();
                                    }
                                }).create().show();
                        return;
                    }
                    DialogUtil.getAlertDialogBuilder(PayForBatteryActivity.this).setTitle(
                            "补赔电池汇总信息确认").setMessage(msgStr).setNegativeButton(R.string.back,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    DialogUtil.dismissProgressDialog();
                                    dialog.dismiss();
                                }
                            }).setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The save runs only when the network is available. Its reply
                                    // ends the progress dialog shown here.
                                    if (isNetWorkAvailable()) {
                                        DialogUtil.showProgressNoCanceledDialog(PayForBatteryActivity.this);
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Sends the org id, the customer's user code from
                                                // detailBean, the logged-in user code, the waybill
                                                // text, the chosen transport value, every barCodes
                                                // entry (the header placeholder included) and the
                                                // ticked pre-pay codes.
                                                DeviceInfoManager.BpSave(sendBatteryUrl, mHandler, userInfo.getOrgId(),
                                                        detailBean.getUsercode(), userInfo.getUserCode(),
                                                        sendTransportNumTxt.getText().toString(), transportNum,
                                                        barCodes.entrySet(),tempHashMap.entrySet());
                                            }
                                        }).start();
                                    }
                                    dialog.dismiss();
                                }
                            }).create().show();
                    break;
                case 623:
                    DialogUtil.dismissProgressDialog();
                    toast((String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                // Save succeeded: returns result code 900 to the caller and closes the screen.
                case 624:
                    DialogUtil.dismissProgressDialog();
                    toast((String) msg.obj, Toast.LENGTH_SHORT);
                    setResult(900);
                    finish();
                    setGo("out");

                    break;
            }
        }
    };

    TextView prepayBatteryNumTv;
    LinearLayout prePayNumList;

    /**
     * Relative path, joined to BASE_URL when the pending-items request starts.
     */
    private String queryWaitForPay = "queryWaitBpByUser.do";
    private TextView orginalReturnNumTv;
    private EditText orginalEditText;
    private LinearLayout orginalNumList;

    /**
     * Written on the main thread when submit is pressed and read by the check thread right after.
     * A null means no row of that status was ticked.
     */
    Integer newBatteryNum = 0;
    Integer serviceBatteryNum = 0;
    Integer orginalNumVal = 0;

    /**
     * Paired with the onPause call so the analytics library can time this screen.
     */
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

    /**
     * Binds the views, seeds barCodes with its header, and starts two background requests whose
     * replies reach mHandler. It relies on detailBean being present in the intent, because its
     * fields are read right away.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_for_battery);

        prepayBatteryNumTv = (TextView) findViewById(R.id.pre_pay_battery_num_tv);
        prePayNumList = (LinearLayout) findViewById(R.id.pre_pay_num_list);

        orginalNumList = (LinearLayout) findViewById(R.id.orginal_num_list);
        orginalReturnNumTv = (TextView) findViewById(R.id.orginal_return_num_tv);
        orginalEditText = (EditText) findViewById(R.id.orginal_return_num_et);

        application = (StarApplication) getApplication();
        userInfo = application.getUserInfo();

        // Stored under the extra key "id". All labels and both later requests read it.
        detailBean = (TransportDetailBean) getIntent().getSerializableExtra("id");

        backBtn = (Button) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        TextView titleTv = (TextView) findViewById(R.id.title_tv);
        service_batter_num_et = (EditText) findViewById(R.id.service_batter_num_et);
        new_battery_num_et = (EditText) findViewById(R.id.new_battery_num_et);

        newBatteryTv = (TextView) findViewById(R.id.new_battery_num_tv);
        serviceBatteryTv = (TextView) findViewById(R.id.service_batter_num_tv);
        addressTv = (TextView) findViewById(R.id.send_address_tv);
        phoneTv = (TextView) findViewById(R.id.send_to_user_phoe);
        userNameTv = (TextView) findViewById(R.id.send_to_username);
        sendTransportNumTxt = (EditText) findViewById(R.id.send_transport_num_txt);
        spinner = (Spinner) findViewById(R.id.send_transport_name_txt);
        transportNumBtn = (Button) findViewById(R.id.pay_barcode_btn);
        readBatteryCodeBtn = (Button) findViewById(R.id.send_read_battery_code_btn);
        batteryCodeBtn = (Button) findViewById(R.id.send_barcode_battery_code_btn);
        surePayBtn = (Button) findViewById(R.id.send_sure_sign_battery_btn);
        writeBarcodeBtn = (Button) findViewById(R.id.write_barcode_battery_code_btn);
        writeBarcodeBtn.setOnClickListener(this);
        transportNumBtn.setOnClickListener(this);
        readBatteryCodeBtn.setOnClickListener(this);
        batteryCodeBtn.setOnClickListener(this);
        surePayBtn.setOnClickListener(this);
        listView = (MyListView) findViewById(R.id.send_listview);
        // The header entry must exist before the adapter is built. Position 0 always renders as
        // the column titles, and real codes start at position 1.
        barCodes.put("电池条码", "0");
        barCodesAdapter = new BarCodesAdapter(PayForBatteryActivity.this);
        listView.setAdapter(barCodesAdapter);

        // This progress dialog stays up until a handler case dismisses it, such as the transport
        // list reply.
        DialogUtil.showProgressDialog(PayForBatteryActivity.this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.queryTransportIds(getString(R.string.base_url) + "SystemWeb/getAllSystemDict.do", mHandler);
            }
        }).start();

        // Initial counts from the passed bean. Case 523 can replace them later.
        newBatteryTv.setText(detailBean.getBpnewnums() + "组");
        serviceBatteryTv.setText(detailBean.getBpservicenums() + "组");

        addressTv.setText(detailBean.getAddress());
        phoneTv.setText(detailBean.getPhone());
        userNameTv.setText(detailBean.getUserName());

        System.out.println("detailBean.getUserName() is " + detailBean.getUserName());

        orginalReturnNumTv.setText(detailBean.getIdList().size() + "组");

        List<String> idList = detailBean.getIdList();
        System.out.println("id list is " + idList.size());

        // Title row for the original-return list. Case 500 appends one row per id code beneath it.
        TextView titleTextView = new TextView(PayForBatteryActivity.this);
        titleTextView.setBackgroundResource(R.drawable.btn_with_border);
        titleTextView.setText("原样返回电池条码");
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        orginalNumList.addView(titleTextView);

        // Pre-pay data arrives as message 500, which appends its rows under the title built here.
        new Thread(new Runnable() {
            @Override
            public void run() {
                DeviceInfoManager.queryWatiByUser(BaseActivity.BASE_URL + queryWaitForPay, mHandler,
                        application.getUserInfo().getOrgId(), detailBean.getUsercode());
            }
        }).start();
        // Interpolates the customer name from detailBean into the screen title.
        titleTv.setText("需要补赔给“" + detailBean.getUserName() + "”的电池：");

    }

    /**
     * Dispatches on the tapped view's id after the base class has handled the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                setGo("out");
                break;
            // Opens the scanner with transport_code set to "true". A returned code 600 writes the
            // scanned text into the waybill field.
            case R.id.pay_barcode_btn:
                Bundle bundle = new Bundle();
                bundle.putString("transport_code", "true");
                goToActivityForResult(PayForBatteryActivity.this, CaptureActivity.class,
                        false, "in", bundle);
                break;
            // Opens the scanner without extras. A returned code 16 adds the scanned battery code.
            case R.id.send_barcode_battery_code_btn:
                goToActivityForResult(PayForBatteryActivity.this, CaptureActivity.class,
                        false, "in");
                break;
            case R.id.write_barcode_battery_code_btn:
                // Builds a dialog around a fresh EditText. Each confirmed entry is validated in
                // the background and added to barCodes at once.
                final EditText editText = new EditText(PayForBatteryActivity.this);
                editText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String barcodeStr = editText.getText().toString();
                        // Letters o and O are turned into digit zero as the user types, so "12o4"
                        // becomes "1204". setText fires this watcher again, but the new text holds
                        // no o, so the second pass changes nothing.
                        if (barcodeStr.contains("o") || barcodeStr.contains("O")) {
                            barcodeStr = barcodeStr.replaceAll("o", "0").replaceAll("O", "0");
                            editText.setText(barcodeStr);
                            editText.setSelection(editText.length());

                        }
                    }
                });
                DialogUtil.getAlertDialogBuilder(this).setTitle("请输入电池条码").setView(
                        editText).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // An empty entry is rejected with a toast. Otherwise validation starts on
                        // a worker thread, and its reply, for example case 1121, may later flag
                        // the code.
                        final String writeBarcode = editText.getText().toString();
                        if (!writeBarcode.equals("")) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    DeviceInfoManager.validateBatteryNo(BaseActivity.BASE_URL + "validateBatteryno.do", writeBarcode, mHandler);
                                }
                            }).start();
                            // A code already in the map keeps its first value. A new code gets the
                            // current size, so the first real code maps to "1".
                            if (barCodes.get(writeBarcode) == null || barCodes.get(writeBarcode).equals("")) {
                                barCodes.put(writeBarcode, "" + barCodes.size());
                            }
                            barCodesAdapter.notifyDataSetChanged();
                        } else {
                            toastShort("请输入条码");
                        }
                    }
                }).create().show();
                break;
            case R.id.send_sure_sign_battery_btn:
                // Size 1 means only the header is present, so at least one scanned code is
                // required.
                if (barCodes.size() <= 1) {
                    toastShort("请至少扫入一组电池");
                    return;
                }
                if (identityUserInfo()) {
                    DialogUtil.showProgressNoCanceledDialog(PayForBatteryActivity.this);
                    // Reads the ticked counts for the two status strings. A status never ticked
                    // yields null, which becomes "0" in the request.
                    newBatteryNum = batteryNumMap.get("全新电池");
                    serviceBatteryNum = batteryNumMap.get("服务电池");

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            DeviceInfoManager.bpcheck(checkBatteryUrl, mHandler, barCodes,
                                    newBatteryNum == null ? "0" : "" + newBatteryNum,
                                    serviceBatteryNum == null ? "0" : "" + serviceBatteryNum);
                        }
                    }).start();
                }

                break;
        }
    }

    /**
     * 验证运单号不为空
     */
    private boolean identityUserInfo() {
        boolean flg = true;

        // An empty waybill number goes to the inherited single-argument overload with the message
        // shown, and the method returns false.
        if (sendTransportNumTxt.getText().toString() == null || sendTransportNumTxt.getText().toString().equals("")) {
            identityUserInfo("运单号不能为空");
            flg = false;
        }

        return flg;
    }


    /**
     * Handles both scanner results by their result codes. Any other code is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A battery code: validated in the background and added to the list the same way as a
        // manual entry.
        if (resultCode == 16) {
            final String barCodeStr = data.getStringExtra("barcodeStr");
            data.getStringExtra("flg");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DeviceInfoManager.validateBatteryNo(BaseActivity.BASE_URL + "validateBatteryno.do", barCodeStr, mHandler);
                }
            }).start();

            if (barCodes.get(barCodeStr) == null || barCodes.get(barCodeStr).equals("")) {
                barCodes.put(barCodeStr, "" + barCodes.size());
            }
            barCodesAdapter.notifyDataSetChanged();
        } else if (resultCode == 600) {
            // A waybill number: written into the text field that identityUserInfo checks before
            // submit.
            final String barCodeStr = data.getStringExtra("barcodeStr");
            data.getStringExtra("flg");
            sendTransportNumTxt.setText(barCodeStr);
        }
    }

    /**
     * Lists barCodes, with the header at position 0, and routes deletions through mHandler so the
     * map and noUsedData change together on the main thread.
     */
    public class BarCodesAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public BarCodesAdapter(Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        /**
         * Counts the header entry as well, so the list length always equals the map size.
         */
        @Override
        public int getCount() {
            return barCodes.size();
        }

        /**
         * Only the position as text is returned, and item ids are all 0. Rows get their data in
         * getView alone.
         */
        @Override
        public String getItem(int position) {
            return position + "";
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses rows through ViewHolder, so every branch below resets the text, colour and delete
         * visibility that a recycled row may still carry.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder1;
            if (convertView == null) {
                holder1 = new ViewHolder();
                convertView = mInflater.inflate(R.layout.barcode_list_item, null);
                holder1.batterNumTv = (TextView) convertView.findViewById(R.id.battery_num_tv);
                holder1.batteryBarcodeTv = (TextView) convertView.findViewById(R.id.battery_barcode_tv);
                holder1.deleteBatteryNumTv = (TextView) convertView.findViewById(R.id.delete_battery_num_tv);
                convertView.setTag(holder1);
            } else {
                holder1 = (ViewHolder) convertView.getTag();
            }
            // Row numbers match positions, so the first real code shows 1.
            if (position != 0) {
                holder1.batterNumTv.setText(position + "");
                holder1.deleteBatteryNumTv.setVisibility(View.VISIBLE);
                String barcode = "";

                Set<Map.Entry<String, String>> set = barCodes.entrySet();
                set.iterator();
                int i = 0;
                // Walks the keys in insertion order until the counter reaches the position, so
                // each row costs a pass over the earlier keys. For example, position 2 skips the
                // header and the first code.
                for (String key : barCodes.keySet()) {
                    if (position == i) {
                        barcode = key;
                        System.out.println("barcode is " + key);
                        holder1.batteryBarcodeTv.setText(key);
                        break;
                    }
                    i++;
                }

                // Checks every flagged code against this row and paints a match red, otherwise
                // black.
                boolean has = false;
                for (String idCode : noUsedData) {
                    if (idCode.equals(barcode)) {
                        has = true;
                    }
                }

                if (has) {
                    holder1.batteryBarcodeTv.setTextColor(Color.RED);
                } else {
                    holder1.batteryBarcodeTv.setTextColor(Color.BLACK);
                }

            } else {
                holder1.batterNumTv.setText("序号");
                holder1.deleteBatteryNumTv.setVisibility(View.GONE);
                holder1.batteryBarcodeTv.setText("电池条码");
            }

            // Set again on every bind so a recycled row sends its current text. The header row's
            // button is hidden, so header text never reaches case 100.
            holder1.deleteBatteryNumTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.os.Message msg = new android.os.Message();
                    msg.what = 100;
                    msg.obj = holder1.batteryBarcodeTv.getText().toString();
                    mHandler.sendMessage(msg);
                }
            });
            return convertView;
        }

        class ViewHolder {
            TextView batterNumTv;           //电池序号
            TextView batteryBarcodeTv;  //电池条码
            TextView deleteBatteryNumTv; //操作
        }
    }

    /**
     * Barcodes flagged by case 1121. Entries are added by the handler and removed when their row
     * is deleted.
     */
    private List<String> noUsedData = new ArrayList<String>();

    /**
     * Backs the transport spinner. The selection listener in case 61 reads the chosen value
     * through getTransportBeans.
     */
    class TransportAdapter extends BaseAdapter {

        private List<TransportBean> transportBeans = new ArrayList<TransportBean>();
        private Context mContext;
        private LayoutInflater mInflater;

        public TransportAdapter(Context context, List<TransportBean> transportBeans) {
            this.transportBeans = transportBeans;
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public List<TransportBean> getTransportBeans() {
            return transportBeans;
        }

        public void setTransportBeans(List<TransportBean> transportBeans) {
            this.transportBeans = transportBeans;
        }

        @Override
        public int getCount() {
            return transportBeans.size();
        }

        @Override
        public TransportBean getItem(int position) {
            return transportBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Shows each option's text; the value sent to the server is read separately by position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.more_account_list_item, null);
                holder.userTypeName = (TextView) convertView.findViewById(R.id.more_account_item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.userTypeName.setText(transportBeans.get(position).getText());
            return convertView;
        }

        class ViewHolder {
            TextView userTypeName;
        }
    }
}
