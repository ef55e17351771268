/*
 * Edits one user's invoice details and uploads the four supporting document images that go with
 * them. On creation it reads the user code from shared preferences and starts a background query.
 * The query's result comes back through the shared handler, which fills the form and sets which
 * sections are visible. Picking an image sets pathFlag, which names one of four slots, and opens
 * the picker. The returned path is uploaded through UploadUtil, whose callbacks write the server's
 * reply into that slot's hidden TextView and later update the slot's status. Saving checks the
 * required fields, copies the form into a SaleUserBill and sends it from a background thread.
 */
package com.gartetro.battery.star.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.SaleUserBill;
import com.gartetro.battery.star.http.SaleUserBillManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.util.NetCheck;
import com.gartetro.battery.star.util.UploadUtil;

import java.util.HashMap;
import java.util.Map;

public class VATInvoiceActivity extends BaseActivity  implements UploadUtil.OnUploadProcessListener {
	

    /**
     * Log tag, used only when logging the path of the selected image.
     */
    private static final String TAG = "uploadImage";

    /**
     * Static, yet assigned in each onCreate from SAL_URL; toUploadFile reads it.
     */
    private static String requestURL ;
    /* 上传进度 */
    private static final int UPLOAD_INIT_PROCESS = 4;
    /**
     * The handler ignores UPLOAD_IN_PROCESS, and UPLOAD_INIT_PROCESS has no case, so it falls to
     * default; progress values are posted but never shown.
     */
    private static final int UPLOAD_IN_PROCESS = 5;

    /**
     * Sent by onActivityResult once a non-empty path is returned, so the upload starts from the
     * handler's thread.
     */
    protected static final int TO_UPLOAD_FILE = 1;

    /**
     * Posted by onUploadDone with a 5000 ms delay; its case closes progressDialog and updates the
     * slot's status text.
     */
    protected static final int UPLOAD_FILE_DONE = 2;  // 上传文件完成

    /**
     * Save endpoint, built from SAL_URL in onCreate and passed to
     * SaleUserBillManager.InsertAndUpdateBill.
     */
    private String InsertAndUpdateUrl;
    /**
     * Empty string when the preference "usercode" is absent; it is sent with both the query and
     * the save.
     */
    private String usercode;

    /**
     * Form inputs; a query result fills them, and saveData reads all but invoicetitle only when
     * zpid is checked.
     */
    private EditText invoicetitle,unintname,nsrcode,registeraddress,registerphone,
    bankaccount,bankzh,ticketusername,ticketcontact,ticketaddress;
    private Button editBtn,backBtn;
    /**
     * ptid shows only the title row, and the other button shows the full form; radioClick and
     * saveData both branch on ptid.isChecked().
     */
    private RadioButton ptid,zpid;
    /**
     * Kept hidden; each holds the server reply for one document slot (1 to 4) and is the source
     * for pic1 to pic4, for the required-field checks and for photoView.
     */
    private TextView uploadImageResult,uploadImageResult2,uploadImageResult3,uploadImageResult4;
    /**
     * "view" links open the slot's stored image and stay hidden until that slot has a value; "sta"
     * links start a new selection for the slot.
     */
    private TextView uploadtaxview,uploadgenview,uploadlicensesview,uploadaccountproveview;
    private TextView uploadtaxsta,uploadgensta,uploadlicensessta,uploadaccountprovesta;
    /**
     * Null until message 15 arrives; saveData then updates this same object, so values loaded by
     * the query travel back with the save.
     */
    private SaleUserBill saleuserbill;
    /**
     * Upload-only dialog, separate from the one DialogUtil shows for the query and save.
     */
    private ProgressDialog progressDialog;

    /**
     * Fourteen row layouts; index 0 is the row shown when ptid is checked, and 1 to 13 are the
     * rest of the form.
     */
    private int[] ids = {R.id.linear1,R.id.linear2,R.id.linear3,R.id.linear4,R.id.linear5,R.id.linear6,R.id.linear7,R.id.linear8,
    R.id.linear9,R.id.linear10,R.id.linear11,R.id.linear12,R.id.linear13,R.id.linear14};

    /**
     * Filled by findViewById on each radioClick call rather than in onCreate.
     */
    private LinearLayout[] lls = new LinearLayout[ids.length];
    /**
     * Fifteen separator views; radioClick shows indices 0 and 1 when ptid is checked, and 1 to 14
     * otherwise.
     */
    private int[] viewids = {R.id.view1,R.id.view2,R.id.view3,R.id.view4,R.id.view5,R.id.view6,R.id.view7,R.id.view8,
    R.id.view9,R.id.view10,R.id.view11,R.id.view12,R.id.view13,R.id.view14,R.id.view15};

    private View[] views = new View[viewids.length];

    // 照片路径
    private String picPath = "";
    // 照片标示
    private String pathFlag = "";
    //单选标示
    private String flag = "1";
    /* 选择图片 */
    public static final int TO_SELECT_PHOTO = 3;

    /* 失败 */
    public static final int UPLOAD_SERVER_ERROR_CODE = 9;

    /**
     * Created without a Looper, so it binds to the thread that builds the activity, the main
     * thread; every widget update from a message therefore runs there.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Codes 11, 12 and 15 are not sent anywhere in this class; the handler is passed to
            // SaleUserBillManager, whose query and save are expected to post them.
            switch (msg.what) {
                case TO_UPLOAD_FILE: // 准备上传
                    toUploadFile();
                    break;
                case UPLOAD_IN_PROCESS:  //上传中
                    break;
                case UPLOAD_SERVER_ERROR_CODE:  // 上传出错
                    toast("上传失败",Toast.LENGTH_SHORT);
                    break;
                case UPLOAD_FILE_DONE:  //  上传完成
                    // Closes the upload dialog that toUploadFile showed; the failure path closes
                    // it in onUploadDone instead.
                    progressDialog.dismiss();
                    uploadFileDone();
                    break;
                case 11://保存成功
                    toast("保存成功",Toast.LENGTH_SHORT);
                    // After a successful save the activity closes, so the user returns to the
                    // previous screen.
                    finish();
                    break;
                case 12://请求失败
                    // msg.obj must be a String here, or the cast throws.
                    toast((String)msg.obj,Toast.LENGTH_SHORT);
                    DialogUtil.dismissProgressDialog();
                    break;
                case 15://查询成功
                    // msg.obj must be a SaleUserBill; it becomes the object that saveData later
                    // fills and sends.
                    saleuserbill  = (SaleUserBill)msg.obj;
                    invoicetitle.setText(saleuserbill.getBillname1());
                    unintname.setText(saleuserbill.getUnitname());
                    nsrcode.setText(saleuserbill.getNsrcode());
                    registeraddress.setText(saleuserbill.getRegaddress());
                    registerphone.setText(saleuserbill.getRegphone());
                    bankaccount.setText(saleuserbill.getBankdeposit());
                    bankzh.setText(saleuserbill.getBankaccount());
                    ticketusername.setText(saleuserbill.getInvoicename());
                    ticketcontact.setText(saleuserbill.getCalltaker());
                    ticketaddress.setText(saleuserbill.getInvoiceaddress());
                    uploadImageResult.setText(saleuserbill.getPic1());
                    uploadImageResult2.setText(saleuserbill.getPic2());
                    uploadImageResult3.setText(saleuserbill.getPic3());
                    uploadImageResult4.setText(saleuserbill.getPic4());

                    // A slot counts as uploaded when its hidden result text is non-empty; only
                    // then is its view link shown and its status set to the uploaded string.
                    if(!ConstantUtil.isEmpty(ConstantUtil.toString(uploadImageResult.getText()))){
                        uploadtaxview.setVisibility(View.VISIBLE);
                        uploadtaxsta.setText(R.string.uploaded_name);
                        uploadtaxsta.setTextColor(Color.rgb(127, 255, 0));
                    }
                    if(!ConstantUtil.isEmpty(ConstantUtil.toString(uploadImageResult2.getText()))){
                        uploadgenview.setVisibility(View.VISIBLE);
                        uploadgensta.setText(R.string.uploaded_name);
                        uploadgensta.setTextColor(Color.rgb(127, 255, 0));
                    }
                    if(!ConstantUtil.isEmpty(ConstantUtil.toString(uploadImageResult3.getText()))){
                        uploadlicensesview.setVisibility(View.VISIBLE);
                        uploadlicensessta.setText(R.string.uploaded_name);
                        uploadlicensessta.setTextColor(Color.rgb(127, 255, 0));
                    }
                    if(!ConstantUtil.isEmpty(ConstantUtil.toString(uploadImageResult4.getText()))){
                        uploadaccountproveview.setVisibility(View.VISIBLE);
                        uploadaccountprovesta.setText(R.string.uploaded_name);
                        uploadaccountprovesta.setTextColor(Color.rgb(127, 255, 0));
                    }

                    // With status "2" no slot can be re-uploaded and the save button is hidden;
                    // radioClick below keeps it hidden in the full form for the same status.
                    if (!ConstantUtil.isEmpty(saleuserbill.getStatus())&&saleuserbill.getStatus().equals("2")) {
                        uploadtaxsta.getPaint().setUnderlineText(false);
                        uploadgensta.getPaint().setUnderlineText(false);
                        uploadlicensessta.getPaint().setUnderlineText(false);
                        uploadaccountprovesta.getPaint().setUnderlineText(false);
                        uploadtaxsta.setClickable(false);
                        uploadgensta.setClickable(false);
                        uploadlicensessta.setClickable(false);
                        uploadaccountprovesta.setClickable(false);
                        editBtn.setVisibility(View.GONE);
                    }
                    // This has to run after saleuserbill is assigned, because radioClick reads its
                    // status to decide on the save button.
                    radioClick();//刷新数据后判断状态


                    DialogUtil.dismissProgressDialog();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

    };

    //上传后
    private void uploadFileDone() {
    	
    	// pathFlag still names the slot that was chosen before the upload, so only that slot's
    	// status changes; any other value changes nothing.
    	if(pathFlag.equals("1")){
    		uploadtaxsta.setText(R.string.allowedit_name);
    		uploadtaxsta.setTextColor(Color.rgb(255, 165, 0));
    	}
    	if(pathFlag.equals("2")){
    		uploadgensta.setText(R.string.allowedit_name);
    		uploadgensta.setTextColor(Color.rgb(255, 165, 0));
    	}
    	if(pathFlag.equals("3")){
    		uploadlicensessta.setText(R.string.allowedit_name);
    		uploadlicensessta.setTextColor(Color.rgb(255, 165, 0));
    	}
    	if(pathFlag.equals("4")){
    		uploadaccountprovesta.setText(R.string.allowedit_name);
    		uploadaccountprovesta.setTextColor(Color.rgb(255, 165, 0));
    	}

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vatinvoice);

        // Both endpoints are built here from SAL_URL, so neither is usable before onCreate.
        requestURL = SAL_URL + "appupload/upload";
        InsertAndUpdateUrl = SAL_URL + "vatinvoice/InsertAndUpdateMobile";

        // Mode 0 is MODE_PRIVATE.
        SharedPreferences sharedPreferences = getSharedPreferences("Star", 0);
        usercode = sharedPreferences.getString("usercode", "");
        ptid = (RadioButton) findViewById(R.id.ptid);
        zpid = (RadioButton) findViewById(R.id.zpid);
        // Both radio buttons go through onClick, which calls radioClick to switch the visible
        // sections.
        ptid.setOnClickListener(this);
        zpid.setOnClickListener(this);

        invoicetitle = (EditText) findViewById(R.id.invoicetitle);
        unintname = (EditText) findViewById(R.id.unintname);
        nsrcode = (EditText) findViewById(R.id.nsrcode);
        registeraddress = (EditText) findViewById(R.id.registeraddress);
        registerphone = (EditText) findViewById(R.id.registerphone);
        bankaccount = (EditText) findViewById(R.id.bankaccount);
        bankzh = (EditText) findViewById(R.id.bankzh);
        ticketusername = (EditText) findViewById(R.id.ticketusername);
        ticketcontact = (EditText) findViewById(R.id.ticketcontact);
        ticketaddress = (EditText) findViewById(R.id.ticketaddress);

        editBtn = (Button) findViewById(R.id.update_bill_info_btn_update);
        editBtn.setOnClickListener(this);
        backBtn = (Button) findViewById(R.id.billvatback_btn);
        backBtn.setOnClickListener(this);

        uploadImageResult = (TextView) findViewById(R.id.uploadImageResult);
        // The four result fields stay hidden throughout; they only carry data.
        uploadImageResult.setVisibility(View.GONE);

        uploadImageResult2 = (TextView) findViewById(R.id.uploadImageResult2);
        uploadImageResult2.setVisibility(View.GONE);

        uploadImageResult3 = (TextView) findViewById(R.id.uploadImageResult3);
        uploadImageResult3.setVisibility(View.GONE);

        uploadImageResult4 = (TextView) findViewById(R.id.uploadImageResult4);
        uploadImageResult4.setVisibility(View.GONE);

        uploadtaxview = (TextView) findViewById(R.id.uploadtaxview);
        // setFlags replaces all paint flags with the underline flag.
        uploadtaxview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        uploadtaxview.setOnClickListener(this);
        uploadtaxview.setVisibility(View.GONE);

        uploadgenview = (TextView) findViewById(R.id.uploadgenview);
        uploadgenview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        uploadgenview.setOnClickListener(this);
        uploadgenview.setVisibility(View.GONE);

        uploadlicensesview = (TextView) findViewById(R.id.uploadlicensesview);
        uploadlicensesview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        uploadlicensesview.setOnClickListener(this);
        uploadlicensesview.setVisibility(View.GONE);

        uploadaccountproveview = (TextView) findViewById(R.id.uploadaccountproveview);
        uploadaccountproveview.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        uploadaccountproveview.setOnClickListener(this);
        uploadaccountproveview.setVisibility(View.GONE);


        //上传进度对话框
        progressDialog = new ProgressDialog(this);

        uploadtaxsta = (TextView) findViewById(R.id.uploadtaxsta);
        uploadtaxsta.setOnClickListener(this);
        uploadtaxsta.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        uploadgensta = (TextView) findViewById(R.id.uploadgensta);
        uploadgensta.setOnClickListener(this);
        uploadgensta.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        uploadlicensessta = (TextView) findViewById(R.id.uploadlicensessta);
        uploadlicensessta.setOnClickListener(this);
        uploadlicensessta.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        uploadaccountprovesta = (TextView) findViewById(R.id.uploadaccountprovesta);
        uploadaccountprovesta.setOnClickListener(this);
        uploadaccountprovesta.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

        // 定义Spanned字符串
        SpannableString ss1 = new SpannableString("请填写单位名称");
        // 改变其字体大小
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(12, true);
        // true表示设置文字大小为12dp
        ss1.setSpan(ass1, 0, ss1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Every hint gets an AbsoluteSizeSpan of 12 with dip set to true, so hints render at 12dp
        // whatever the field's own text size; the same pattern repeats for each field below.
        unintname.setHint(new SpannedString(ss1));

        // 定义Spanned字符串
        SpannableString ss2 = new SpannableString("请填写纳税人识别码");
        // 改变其字体大小
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(12, true);
        // true表示设置文字大小为12dp
        ss2.setSpan(ass2, 0, ss2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        nsrcode.setHint(new SpannedString(ss2));

        SpannableString ss3 = new SpannableString("请填写注册地址");
        AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(12, true);
        ss3.setSpan(ass3, 0, ss3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registeraddress.setHint(new SpannedString(ss3));

        SpannableString ss4 = new SpannableString("请填写注册电话");
        AbsoluteSizeSpan ass4 = new AbsoluteSizeSpan(12, true);
        ss4.setSpan(ass4, 0, ss4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        registerphone.setHint(new SpannedString(ss4));

        SpannableString ss5 = new SpannableString("请填写开户银行");
        AbsoluteSizeSpan ass5 = new AbsoluteSizeSpan(12, true);
        ss5.setSpan(ass5, 0, ss5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bankaccount.setHint(new SpannedString(ss5));

        SpannableString ss6 = new SpannableString("请填写银行账户");
        AbsoluteSizeSpan ass6 = new AbsoluteSizeSpan(12, true);
        ss6.setSpan(ass6, 0, ss6.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        bankzh.setHint(new SpannedString(ss6));

        SpannableString ss7 = new SpannableString("请填写收票人姓名");
        AbsoluteSizeSpan ass7 = new AbsoluteSizeSpan(12, true);
        ss7.setSpan(ass7, 0, ss7.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketusername.setHint(new SpannedString(ss7));

        SpannableString ss8 = new SpannableString("请填写收票人联系电话");
        AbsoluteSizeSpan ass8 = new AbsoluteSizeSpan(12, true);
        ss8.setSpan(ass8, 0, ss8.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketcontact.setHint(new SpannedString(ss8));

        SpannableString ss9 = new SpannableString("请填写收票人地址");
        AbsoluteSizeSpan ass9 = new AbsoluteSizeSpan(12, true);
        ss9.setSpan(ass9, 0, ss9.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ticketaddress.setHint(new SpannedString(ss9));

        SpannableString ss10 = new SpannableString("请填写发票抬头");
        AbsoluteSizeSpan ass10 = new AbsoluteSizeSpan(12, true);
        ss10.setSpan(ass10, 0, ss10.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        invoicetitle.setHint(new SpannedString(ss10));

        // This dialog is dismissed when the query succeeds (message 15) or fails (message 12).
        // queryBill starts no request and dismisses it when the network is unavailable.
        DialogUtil.showProgressDialog(this);
        //查询发票信息
        queryBill();

    }

    //查询发票信息
    private synchronized void queryBill() {
        // The query runs on a new thread, so the network call stays off the main thread; results
        // come back only through handler.
        if (isNetWorkAvailable()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The handler is passed in so the manager can post message 15 or 12 back to
                    // the main thread.
                    SaleUserBillManager.queryBill(SAL_URL + "vatinvoice/querySaleBill", usercode, handler);
                }
            }).start();
        } else {
            DialogUtil.dismissProgressDialog();
        }
    }

    private  void radioClick(){
        // With ptid checked only row 0 is shown and the save button is always visible, whatever
        // the loaded status.
        if(ptid.isChecked()){
            for(int i =0;i<lls.length;i++){
                if(i>0){
                    lls[i] = (LinearLayout)findViewById(ids[i]);
                    lls[i].setVisibility(View.GONE);
                }else{
                    lls[i] = (LinearLayout)findViewById(ids[i]);
                    lls[i].setVisibility(View.VISIBLE);
        		}
        	}

            for(int i =0;i<views.length;i++){
                // This keeps separators 0 and 1 visible; for example, i = 1 fails i != 1 and takes
                // the VISIBLE branch.
                if(i>0 && i!=1){
                    views[i] = (View)findViewById(viewids[i]);
                    views[i].setVisibility(View.GONE);
                }else{
                    views[i] = (View)findViewById(viewids[i]);
                    views[i].setVisibility(View.VISIBLE);
        		}
        	}
                // In the ptid branch the status is not checked, so the save button reappears even
                // if a status "2" load had hidden it.
                editBtn.setVisibility(View.VISIBLE);

        }else{
            for (int i = 0; i < lls.length; i++) {
                if (i > 0) {
                    lls[i] = (LinearLayout) findViewById(ids[i]);
                    lls[i].setVisibility(View.VISIBLE);
        		} else {
                    lls[i] = (LinearLayout) findViewById(ids[i]);
                    lls[i].setVisibility(View.GONE);
        		}
        	}

            for(int i =0;i<views.length;i++){
                if(i>0){
                    views[i] = (View)findViewById(viewids[i]);
                    views[i].setVisibility(View.VISIBLE);
                }else{
                    views[i] = (View)findViewById(viewids[i]);
                    views[i].setVisibility(View.GONE);
        		}
        	}
                // The null check matters because a radio click can come before the query returns,
                // when saleuserbill is still null.
                if (saleuserbill != null && !ConstantUtil.isEmpty(saleuserbill.getStatus())&&saleuserbill.getStatus().equals("2")) {
                    editBtn.setVisibility(View.GONE);
                }else{
                    editBtn.setVisibility(View.VISIBLE);
                }
            }
    }


    /**
     * 保存资料
     */
    private synchronized void saveData(){
        // Nothing is sent when a required field is empty; identityVATInvoice has already shown the
        // message.
        if(identityVATInvoice()){
            // This reuses the object loaded by the query, or a new one when none was loaded.
            // Fields of the form not shown are sent back with their loaded values.
            if (saleuserbill == null) {
                saleuserbill = new SaleUserBill();
            }
            saleuserbill.setUsercode(usercode);
            // Only the title is set for ptid, so other values already in saleuserbill, such as
            // loaded picture names, are sent unchanged.
            if(ptid.isChecked()){//普发
                saleuserbill.setBillname1(ConstantUtil.toString(invoicetitle.getText()));
                // flag goes to InsertAndUpdateBill: "2" for the ptid form and "1" for the full
                // form.
                flag = "2";
            }else{//专发
                saleuserbill.setBillname2(ConstantUtil.toString(unintname.getText()).trim());
                // billtype is set only in this branch, so a ptid save sends whatever billtype the
                // query loaded, or none on a new object.
                saleuserbill.setBilltype(ConstantUtil.toString(2));
                saleuserbill.setUnitname(ConstantUtil.toString(unintname.getText()).trim());
                saleuserbill.setNsrcode(ConstantUtil.toString(nsrcode.getText()).trim());
                saleuserbill.setRegaddress(ConstantUtil.toString(registeraddress.getText()).trim());
                saleuserbill.setRegphone(ConstantUtil.toString(registerphone.getText()).trim());
                saleuserbill.setBankdeposit(ConstantUtil.toString(bankaccount.getText()).trim());
                saleuserbill.setBankaccount(ConstantUtil.toString(bankzh.getText()).trim());
                saleuserbill.setInvoicename(ConstantUtil.toString(ticketusername.getText()).trim());
                saleuserbill.setCalltaker(ConstantUtil.toString(ticketcontact.getText()).trim());
                saleuserbill.setInvoiceaddress(ConstantUtil.toString(ticketaddress.getText()).trim());

                // Picture names come from the hidden result fields, so an upload done in this
                // session replaces the loaded name for its slot.
                saleuserbill.setPic1(ConstantUtil.toString(uploadImageResult.getText()));
                saleuserbill.setPic2(ConstantUtil.toString(uploadImageResult2.getText()));
                saleuserbill.setPic3(ConstantUtil.toString(uploadImageResult3.getText()));
                saleuserbill.setPic4(ConstantUtil.toString(uploadImageResult4.getText()));
                flag = "1";
            }
            // The save runs off the main thread; the outcome comes back as message 11 or 12
            // through handler.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // This reads saleuserbill and flag when the thread runs, so they must not
                    // change before then.
                    SaleUserBillManager.InsertAndUpdateBill(InsertAndUpdateUrl,saleuserbill,flag,handler);//保存数据
                }
            }).start();

        }
    }


    /**
     * 打开图片选择界面
     */
    private void selectPic() {
        Intent intent = new Intent(this, SelectPicActivity.class);
        // The picker's reply reaches onActivityResult under request code TO_SELECT_PHOTO, with the
        // path in the "photo_path" extra.
        startActivityForResult(intent, TO_SELECT_PHOTO);
    }




    @Override
    public void onClick(View view) {
        // The superclass handler runs first, then the cases below.
        super.onClick(view);
        switch (view.getId()){
            case R.id.billvatback_btn:
                finish();
                break;
            case R.id.ptid:
                radioClick();
                break;
            case R.id.zpid:
                radioClick();
                break;
            case R.id.uploadtaxsta:
                // pathFlag must keep this value until the upload completes, because toUploadFile,
                // onUploadDone and uploadFileDone all read it to find the slot.
                pathFlag = "1";
                selectPic();
                break;
            case R.id.uploadtaxview:
                photoView(ConstantUtil.toString(uploadImageResult.getText()));
                break;
            case R.id.uploadgensta:
                pathFlag = "2";
                selectPic();
                break;
            case R.id.uploadgenview:
                photoView(ConstantUtil.toString(uploadImageResult2.getText()));
                break;
            case R.id.uploadlicensessta:
                pathFlag = "3";
                selectPic();
                break;
            case R.id.uploadlicensesview:
                photoView(ConstantUtil.toString(uploadImageResult3.getText()));
                break;
            case R.id.uploadaccountprovesta:
                pathFlag = "4";
                selectPic();
                break;
            case R.id.uploadaccountproveview:
                photoView(ConstantUtil.toString(uploadImageResult4.getText()));
                break;
            case R.id.update_bill_info_btn_update:// 保存资料
                // The network is checked before saveData, so with no connection the user sees a
                // toast and nothing is validated or sent.
                if (!NetCheck.isNetConnectting(this)) {
                    toast("当前网络连接不可用!", Toast.LENGTH_SHORT);
                } else {
                    saveData();
                }
                break;

            default:
                break;
        }
    }

    /** 图片查看
     * @param img 图片名称
     */
    private void photoView(String img){
        Intent intent = new Intent();
        intent.setClass(this,PhotoViewActivity.class);
        // The full URL is FILE_URL_SHOW followed by the stored name; for a name "a.jpg" it is
        // FILE_URL_SHOW + "a.jpg". The bare name is passed as "imagesrc" as well.
        intent.putExtra("photoimgurl", FILE_URL_SHOW+img);
        intent.putExtra("imagesrc",img);
        startActivity(intent);
    }



    /** 信息验证
     * @return 必填信息是否完整
     */
    private boolean identityVATInvoice() {
        if (ptid.isChecked()) {
            // Only the title is required for ptid. The check runs on untrimmed text, so a field of
            // spaces passes, though saveData trims most fields before sending.
            if (invoicetitle.getText().toString() == null || invoicetitle.getText().toString().equals("")) {
                identityUserInfo(R.string.invoicetitle_null);
                return false;
            }
        }else{//专发

            // Checks run in screen order and stop at the first empty field, so only one message
            // shows at a time; all four document slots must also be filled.
            if (unintname.getText().toString() == null || unintname.getText().toString().equals("")) {
                identityUserInfo(R.string.companyname_null);
                return false;
            }
            if (nsrcode.getText().toString() == null || nsrcode.getText().toString().equals("")) {
                identityUserInfo(R.string.nsrcodename_null);
                return false;
            }
            if (registeraddress.getText().toString() == null || registeraddress.getText().toString().equals("")) {
                identityUserInfo(R.string.registeraddress_name_null);
                return false;
            }
            if (registerphone.getText().toString() == null || registerphone.getText().toString().equals("")) {
                identityUserInfo(R.string.registerphone_name_null);
                return false;
            }
            if (bankaccount.getText().toString() == null || bankaccount.getText().toString().equals("")) {
                identityUserInfo(R.string.bankaccountname_null);
                return false;
            }
            if (bankzh.getText().toString() == null || bankzh.getText().toString().equals("")) {
                identityUserInfo(R.string.bankzhname_null);
                return false;
            }
            if (ticketusername.getText().toString() == null || ticketusername.getText().toString().equals("")) {
                identityUserInfo(R.string.ticket_name_null);
                return false;
            }
            if (ticketcontact.getText().toString() == null || ticketcontact.getText().toString().equals("")) {
                identityUserInfo(R.string.ticketcontact_name_null);
                return false;
            }
            if (ticketaddress.getText().toString() == null || ticketaddress.getText().toString().equals("")) {
                identityUserInfo(R.string.ticketaddress_name_null);
                return false;
            }
            if (uploadImageResult.getText().toString() == null || uploadImageResult.getText().toString().equals("")) {
                identityUserInfo(R.string.taxregcopyname_null);
                return false;
            }
            if (uploadImageResult2.getText().toString() == null || uploadImageResult2.getText().toString().equals("")) {
                identityUserInfo(R.string.generaltaxpayercer_null);
                return false;
            }
            if (uploadImageResult3.getText().toString() == null || uploadImageResult3.getText().toString().equals("")) {
                identityUserInfo(R.string.licenses_null);
                return false;
            }
            if (uploadImageResult4.getText().toString() == null || uploadImageResult4.getText().toString().equals("")) {
                identityUserInfo(R.string.accountprove_null);
                return false;
            }
        }
        // True when every required field of the chosen form is non-empty.
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Cancelled or failed picks are ignored, and pathFlag keeps its value.
        if (resultCode == RESULT_OK) {

            // 如果是得到图片，
            if (requestCode == TO_SELECT_PHOTO) {

                // For a successful pick, data is expected to be non-null with the "photo_path"
                // extra set.
                picPath = data.getStringExtra("photo_path");
                Log.i(TAG, "最终选择的图片=" + picPath);
                // An empty or missing path starts no upload.
                if (!ConstantUtil.isEmpty(picPath)) {
                    // 上传文件
                    handler.sendEmptyMessage(TO_UPLOAD_FILE);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传服务器响应回调
     */
    @Override
    public void onUploadDone(int responseCode, String message) {

        // Any alert dialog is closed first, for both the success and the failure path.
        DialogUtil.dismissAlertDialog();
        // On failure the upload dialog closes at once and the error toast is shown; the slot's
        // hidden result text is left as it was.
        if (responseCode != UploadUtil.UPLOAD_SUCCESS_CODE) {
            progressDialog.dismiss();
            handler.sendEmptyMessage(UPLOAD_SERVER_ERROR_CODE);
            return;
        }
        Message msg = Message.obtain();
        msg.what = UPLOAD_FILE_DONE;
        msg.arg1 = responseCode;
        msg.obj = message;

        // The server's reply is stored in the slot named by pathFlag; for example, pathFlag "3"
        // puts it in uploadImageResult3, which saveData later sends as pic3.
        if(pathFlag.equals("1")){
            uploadImageResult.setText("");
            uploadImageResult.setText(message);

        }else if(pathFlag.equals("2")){
            uploadImageResult2.setText("");
            uploadImageResult2.setText(message);

        }else if(pathFlag.equals("3")){
            uploadImageResult3.setText("");
            uploadImageResult3.setText(message);
        }else if(pathFlag.equals("4")){
            uploadImageResult4.setText("");
            uploadImageResult4.setText(message);
        }
        // The done message is delivered 5000 ms after now on the uptime clock, so the upload
        // dialog stays up about five more seconds after the reply is stored.
        handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + 5000);
    }

    // 上传服务器
    private void toUploadFile() {

        // The dialog shows before the upload starts and closes on UPLOAD_FILE_DONE or in
        // onUploadDone's failure path.
        progressDialog.setMessage("正在上传,请稍等...");
        progressDialog.show();
        // UploadUtil is obtained through getInstance, and this activity is set as its listener
        // before each upload, so callbacks reach the current screen.
        UploadUtil uploadUtil = UploadUtil.getInstance();
        uploadUtil.setOnUploadProcessListener(this); // 设置监听器监听上传状态
        Map<String, String> params = new HashMap<String, String>();
        // The same fixed orderId parameter is sent with every upload.
        params.put("orderId", "11111");

        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The screen size in pixels, as floats, is passed to uploadFile along with the path.
        float width = displayMetrics.widthPixels;
        float height = displayMetrics.heightPixels;

        // The form field name ends with the slot number; for pathFlag "2" it is "nvoicepic2".
        uploadUtil.uploadFile(picPath, "nvoicepic" + pathFlag, requestURL, params, width, height);
    }

    /* 上传进度回调 */
    @Override
    public void onUploadProcess(int uploadSize) {
        // Progress is posted to the handler, whose UPLOAD_IN_PROCESS case does nothing with it.
        Message msg = Message.obtain();
        msg.what = UPLOAD_IN_PROCESS;
        msg.arg1 = uploadSize;
        handler.sendMessage(msg);
    }

    @Override
    public void initUpload(int fileSize) {
        // UPLOAD_INIT_PROCESS has no handler case, so the file size posted here is not used.
        Message msg = Message.obtain();
        msg.what = UPLOAD_INIT_PROCESS;
        msg.arg1 = fileSize;
        handler.sendMessage(msg);
    }
}
