/*
 * Shows and edits the signed-in user's profile. On creation it reads the stored user code and
 * starts background requests for the profile and the area tree, and the form is filled when their
 * results reach the main-thread handler. Clicks open pickers for country, province, city, brands
 * and bank. Each picker either uses data already cached in the fields or fetches it first, and the
 * picker screens report back through onActivityResult with result codes 110 and 111. Saving checks
 * the form with identityUserInfo, copies the fields into the loaded StarUserInfo and posts it from
 * a worker thread; the handler closes the screen when it gets the success message.
 */
package com.gartetro.battery.star.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BankAdapter;
import com.gartetro.battery.star.adapter.CardTypeAdapter;
import com.gartetro.battery.star.adapter.UserTypeAdapter;
import com.gartetro.battery.star.bean.AreaBean;
import com.gartetro.battery.star.bean.AreaListBean;
import com.gartetro.battery.star.bean.BankBean;
import com.gartetro.battery.star.bean.CarInfo;
import com.gartetro.battery.star.bean.CarList;
import com.gartetro.battery.star.bean.CardType;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.UserType;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.http.UserInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Relies on inherited helpers (BASE_URL, toast, isNetWorkAvailable, goToActivity,
 * goToActivityForResult, setGo) and passes itself as the click listener of every clickable view,
 * so all clicks arrive in onClick.
 */
public class UserInfoActivity extends BaseActivity{
	private EditText userEmail;
	private EditText userTaobaoCard;
	private EditText userBankCard;
	private EditText userIdCard;
	private EditText userCode;
	private EditText userName;
	private EditText userPhone;
	private EditText userAddress;
	/**
	 * Shows the chosen brand names joined by commas. carslistidlayout stays hidden and holds the
	 * matching values in the same order; on save, that hidden text is the one sent as actingbrand.
	 */
	private TextView carsListLayout;
	private TextView carslistidlayout;
	private LinearLayout countryImg;//选择国家
	private LinearLayout provinceImg;//选择省
	private LinearLayout cityImg;//选择市
	private EditText userReceiver;//收货人
	private TextView accountInfoTextView;
	private TextView receiveNameTextView;
	private TextView bankNameTextView;
	private TextView bankNameEt;
	private TextView forgotPwd;
	private Button editBtn;
	private TextView countryTv;
	private TextView provinceTv;
	private TextView cityTv;
	/**
	 * The current brand selection. It is replaced when the brand picker returns result 111 and is
	 * written into userInfo on save.
	 */
	private List<CarInfo> carInfos=new ArrayList<CarInfo>();
	private List<UserType> userTypes=new ArrayList<UserType>();
	private List<CardType> cardTypes=new ArrayList<CardType>();
	/**
	 * Top level of the area tree, filled by handler message 13. The province and city lists are
	 * taken from the children maps of the matching parent, looked up by the name shown in the
	 * parent TextView.
	 */
	private List<AreaBean> countryInfos=new ArrayList<AreaBean>();
	private List<AreaBean> provinceInfos=new ArrayList<AreaBean>();
	private List<AreaBean> cityInfos=new ArrayList<AreaBean>();
	/**
	 * Spinner positions kept as strings. They start at "0" and are updated by the spinner
	 * listeners. On save they are copied into userInfo as the user type and card type.
	 */
	private String userTypeValue="0";
	private String cardTypeValue="0";
	private LinearLayout userBankCardLayout;
	private LinearLayout userTaobaoCardLayout;
	private Spinner userTypeSpinner;
	private Spinner cardTypeSpinner;

	private Button backBtn;

	private StarUserInfo userInfo;
	private String userCodeStr;
	private String modifyUserInfoUrl;
	private String getAreaUrl;
	private String queryBankNameUrl;
	private String queryPersonUrl;
	/**
	 * Holds the area id from the loaded profile. It is set to null as soon as a province or city
	 * is picked, which makes save use provinceAreaId or cityAreaId instead.
	 */
	private String areaCode;
	private String provinceAreaId;
	private String cityAreaId;
	
	/**
	 * Endpoint paths. onCreate appends the first three to BASE_URL and the bank path to the
	 * base_url string resource.
	 */
	private static final String getAreaStr="getArea.do";
	private static final String queryAccountStr="queryperson.do";
	private static final String modifyUserInfoStr="registerComplete.do";
	private static final String queryBankStr="SystemWeb/getAllSystemDict.do";

	private UserTypeAdapter userTypeAdapter;
	private CardTypeAdapter cardTypeAdapter;
	/**
	 * Cache of bank names. An empty list means they have not been fetched yet, so the next tap on
	 * the bank field loads them first.
	 */
	private List<BankBean> bankBeans=new ArrayList<BankBean>();
	/**
	 * The server may send the literal text "null". Both that text and a real null become "", so no
	 * EditText ever shows the word null.
	 */
	private String returnUserAttrValue(String val){
		if(val==null||val.equals("null")){
			return "";
		}
		return val;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result 110 comes from AreaListActivity. The extra "area" names the level that was
		// picked, and this code reads it without a null check.
		if(resultCode==110){
			String areaName=data.getStringExtra("area_name");
			String areaId=data.getStringExtra("area_id");
			String area=data.getStringExtra("area");
			// Choosing a different country puts the province and city back to their placeholder
			// texts and clears their ids. Picking the same country again keeps them.
			if(area.equals("country")){
				if(!countryTv.getText().toString().equals(areaName)){
					provinceTv.setText("省份");
					provinceAreaId=null;
					cityTv.setText("城市");
					cityAreaId=null;
				}
				countryTv.setText(areaName);
			}else if(area.equals("province")){
				provinceTv.setText(areaName);
				provinceAreaId=areaId;
				cityTv.setText("城市");
				cityAreaId=null;
				areaCode=null;
			}else{
				cityTv.setText(areaName);
				cityAreaId=areaId;
				areaCode=null;
			}
		}else if(resultCode==111){
			CarList carList= (CarList) data.getSerializableExtra("data");
			String textVal = "";
			String dataVal = "";
			carInfos=carList.getCarInfos();
			if (carInfos!=null)
			{
				for (CarInfo carInfo : carInfos)
				{
					textVal += carInfo.getText() + ",";
					dataVal = dataVal + carInfo.getValue() + ",";
				}
				// Removes the trailing comma. For example, texts A and B with values 1 and 2 build
				// "A,B," and "1,2,", which become "A,B" and "1,2". An empty list leaves both as
				// "".
				if (carInfos.size() > 0)
				{
					textVal = textVal.substring(0, textVal.length() - 1);
					dataVal = dataVal.substring(0, dataVal.length() - 1);
				}
			}
			// Keeps userInfo in step with the selection, so the next brand picker opens with these
			// brands pre-checked (see message 123).
			if(userInfo!=null)
				userInfo.setCarInfos(carInfos);
			carsListLayout.setText(textVal);
			carslistidlayout.setText(dataVal);
		}
	}

	/**
	 * A Handler created while the activity is being constructed belongs to the main thread.
	 * Worker-thread results therefore run here and can safely touch views. msg.what chooses the
	 * branch and msg.obj carries the payload.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what){
			// Save succeeded: show a toast and close the screen. The progress dialog is not
			// dismissed here because saving never shows one.
			case 11:
				toast("保存成功",0);
				UserInfoActivity.this.finish();
				break;
			// Case 12 only shows the message. Case 92 also dismisses the progress dialog that a
			// fetch opened.
			case 12:
				toast((String)msg.obj,0);
				break;
			case 92:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj,0);
				break;
			// Brand list from getStarCars, which was passed 123 as its message code. Brands whose
			// value matches one already held by userInfo are marked checked, and then the picker
			// is opened for result 111.
			case 123:
				List<CarInfo> carInfos= (List<CarInfo>) msg.obj;
				for(CarInfo carInfo:carInfos){
					// If the profile or its brand list is missing, this break leaves the outer
					// loop, so nothing is checked.
					if(userInfo==null||userInfo.getCarInfos()==null)
						break;
					for(CarInfo carInfo1:userInfo.getCarInfos()){
						if(carInfo.getValue().equals(carInfo1.getValue())){
							carInfo.setChecked(true);
						}
					}
				}
				CarList carList=new CarList();
				carList.setCarInfos(carInfos);
				Bundle b=new Bundle();
				b.putSerializable("data",carList);
				UserInfoActivity.this.goToActivityForResult(UserInfoActivity.this, CarListActivity.class, false,"in",b);
				DialogUtil.dismissProgressDialog();
				break;
			case 13:

				// Message 13 fills the country list. This only caches it; to open the picker, the
				// user must tap the country row again.
				countryInfos= (List<AreaBean>) msg.obj;
				break;
			case 15:
				// Message 15 carries the loaded profile. It becomes userInfo, the object that save
				// later edits and posts, and its fields are copied into the form.
				userInfo= (StarUserInfo) msg.obj;
				accountInfoTextView.setText(userInfo.getUserName()+"("+userInfo.getUserCode()+")");
				userAddress.setText(returnUserAttrValue(userInfo.getAddress()));
				userBankCard.setText(returnUserAttrValue(userInfo.getBankCard()));
				userCode.setText(returnUserAttrValue(userInfo.getUserCode()));
				userEmail.setText(returnUserAttrValue(userInfo.getEmail()));
				userIdCard.setText(returnUserAttrValue(userInfo.getUserIdentityCard()));
				userName.setText(returnUserAttrValue(userInfo.getUserName()));
				userPhone.setText(returnUserAttrValue(userInfo.getUserPhone()));
				userTaobaoCard.setText(returnUserAttrValue(userInfo.getTaobaoCard()));
				bankNameEt.setText(returnUserAttrValue(userInfo.getBankName()));
				String textVal = "";
				String dataVal = "";
				List<CarInfo> temp = userInfo.getCarInfos();
				if (temp != null)
				{
					for (CarInfo carInfo : temp)
					{
						
						textVal += carInfo.getText() + ",";
						dataVal = dataVal + carInfo.getValue() + ",";
					}
				}
				if(temp != null && temp.size() > 0){
					textVal = textVal.substring(0, textVal.length() - 1);
					dataVal = dataVal.substring(0, dataVal.length() - 1);
				}
				carsListLayout.setText(textVal);
				carslistidlayout.setText(dataVal);
             	try {
					// The stored user type is used directly as the spinner position. For example,
					// "2" selects the third entry. A null, "null" or non-numeric value such as "x"
					// falls back to position 0.
					userTypeSpinner.setSelection("null".equals(userInfo.getUserType())||userInfo.getUserType()==null?0:Integer.valueOf(userInfo.getUserType()));
				}catch (NumberFormatException e){
					e.printStackTrace();
					userTypeSpinner.setSelection(0);
				}
		    	try{
		    		cardTypeSpinner.setSelection("null".equals(userInfo.getCardType())||userInfo.getCardType()==null?0:Integer.valueOf(userInfo.getCardType()));
				}catch (NumberFormatException e){
					cardTypeSpinner.setSelection(0);
					e.printStackTrace();
				}
                 
			
				// Any card type other than null, "null" or "0" shows the bank layout and the bank
				// account holder's name. Otherwise the taobao layout and name are shown.
				if(userInfo.getCardType()!=null&&!userInfo.getCardType().equals("null")&&!userInfo.getCardType().equals("0")){
					receiveNameTextView.setText("开户姓名");
					bankNameTextView.setText(UserInfoActivity.this.getResources().getString(R.string.bank_name));
					userBankCardLayout.setVisibility(View.VISIBLE);
					userTaobaoCardLayout.setVisibility(View.GONE);
					userReceiver.setText(returnUserAttrValue(userInfo.getBankUserName()));
				}else{
					userBankCardLayout.setVisibility(View.GONE);
					userTaobaoCardLayout.setVisibility(View.VISIBLE);
					userReceiver.setText(returnUserAttrValue(userInfo.getTaobaoUserName()));
				}
				
			   String areaStr=userInfo.getArea();
				System.out.println("area str is "+areaStr);
				if(areaStr!=null){
					// The area is split on hyphens. "中国-X-Y" fills country, province and city. A
					// string that does not start with 中国, such as "X-Y", gets country 中国, province
					// X and city Y.
					String[] areas=areaStr.split("-");
					for(int i=0;i<areas.length;i++){
						if(areas[0].equals("中国")){
							if(i==0){
								countryTv.setText(areas[0]);
							}else if(i==1){
								provinceTv.setText(areas[1]);
							}else if(i==2){
								cityTv.setText(areas[2]);
							}
						}else{
							if(i==0){
								countryTv.setText("中国");
								provinceTv.setText(areas[0]);
							}else if(i==1){
								cityTv.setText(areas[1]);
							}
						}
					}
				}
				// Keeps the server's area id, so a save without a new area pick sends the same id
				// back.
				areaCode=userInfo.getAreaId();
				DialogUtil.dismissProgressDialog();

				break;
				// Bank list fetched by the bank field's first tap. It is cached in bankBeans and
				// shown right away in a list dialog.
				case 91:
					DialogUtil.dismissProgressDialog();
					bankBeans=(List<BankBean>)msg.obj;
					final ListView listView = new ListView(UserInfoActivity.this);
					AlertDialog.Builder builder = DialogUtil.getAlertDialogBuilder(UserInfoActivity.this).setView(listView);
					final AlertDialog dialog = builder.create();
					final BankAdapter adapter = new BankAdapter(UserInfoActivity.this, bankBeans);
					listView.setAdapter(adapter);
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
					{

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
												int arg2, long arg3)
						{
							// The clicked position indexes the adapter's list, and the chosen bank
							// name goes into the bank field.
							String item = adapter.getBankBeans().get(arg2).getBankName();
							bankNameEt.setText(item);
							dialog.dismiss();
						}

					});
					dialog.show();
					break;

				default:
					break;
			}
		}
	};
	/**
	 * Set from the launching intent. When true, the back button returns result 400 to the caller.
	 */
	boolean fromHome=false;
	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking is paired between onResume and onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);
		SharedPreferences sharedPreferences=getSharedPreferences("Star",MODE_PRIVATE);
		// The user code saved at login. It is "" when missing and is sent to queryperson.do to
		// load the profile.
		userCodeStr=sharedPreferences.getString("usercode", "");
		fromHome=getIntent().getBooleanExtra("fromHome", false);
		getAreaUrl=BASE_URL+getAreaStr;
		queryPersonUrl=BASE_URL+queryAccountStr;
		modifyUserInfoUrl=BASE_URL+modifyUserInfoStr;
		// Unlike the other three URLs, the bank URL is built from the base_url string resource and
		// not from BASE_URL.
		queryBankNameUrl= getString(R.string.base_url)+queryBankStr;
		carsListLayout= (TextView) this.findViewById(R.id.cars_list_layout);
		carsListLayout.setOnClickListener(this);
		carslistidlayout= (TextView) this.findViewById(R.id.cars_listid_layout);
		carslistidlayout.setVisibility(View.GONE);
		accountInfoTextView= (TextView) this.findViewById(R.id.accout_txt);
		receiveNameTextView= (TextView) this.findViewById(R.id.pay_name_hint);
		bankNameTextView= (TextView) this.findViewById(R.id.payment_type_title);
		bankNameEt = (TextView) findViewById(R.id.payment_type_content);
		bankNameEt.setOnClickListener(this);
		forgotPwd= (TextView) this.findViewById(R.id.update_user_info_text_forgotpwd);
		// setFlags replaces the paint flags with the underline flag alone, so the link-style text
		// is drawn underlined.
		forgotPwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
		forgotPwd.setOnClickListener(this);
		userName= (EditText) this.findViewById(R.id.update_user_info_et_name);
		userCode= (EditText) this.findViewById(R.id.update_user_info_et_user);
		userAddress= (EditText) this.findViewById(R.id.update_user_info_et_address);
		userBankCard= (EditText) this.findViewById(R.id.update_user_info_et_bankcard);
		userIdCard= (EditText) this.findViewById(R.id.update_user_info_et_idcard);
		userPhone= (EditText) this.findViewById(R.id.update_user_info_et_phone);
		userReceiver= (EditText) this.findViewById(R.id.update_user_info_et_receiver);
		userTaobaoCard= (EditText) this.findViewById(R.id.update_user_info_et_taobaocard);
		userEmail= (EditText) this.findViewById(R.id.update_user_info_et_email);
		userBankCardLayout= (LinearLayout) this.findViewById(R.id.update_user_info_et_bankcard_layout);
		userTaobaoCardLayout= (LinearLayout) this.findViewById(R.id.update_user_info_et_taobaocard_layout);
		userTaobaoCardLayout.setVisibility(View.GONE);
		editBtn= (Button) this.findViewById(R.id.update_user_info_btn_update);
		backBtn= (Button) this.findViewById(R.id.back_btn);
		backBtn.setVisibility(View.GONE);
		countryTv= (TextView) this.findViewById(R.id.country_name);
		provinceTv= (TextView) this.findViewById(R.id.province_name);
		cityTv= (TextView) this.findViewById(R.id.city_name);
		countryImg= (LinearLayout) this.findViewById(R.id.country_layout);
		provinceImg= (LinearLayout) this.findViewById(R.id.province_layout);
		cityImg= (LinearLayout) this.findViewById(R.id.city_layout);
		countryImg.setOnClickListener(this);
		provinceImg.setOnClickListener(this);
		cityImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		// Each hint is wrapped in a 12dp AbsoluteSizeSpan, so the hints appear smaller than the
		// text the user types.
		SpannableString ss1=new SpannableString("请输入6~12位的英文字母或数字");
		AbsoluteSizeSpan ass1=new AbsoluteSizeSpan(12,true);
		ss1.setSpan(ass1,0,ss1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss2=new SpannableString("请输入您的真实姓名,长度为2~8个汉字");
		AbsoluteSizeSpan ass2=new AbsoluteSizeSpan(12,true);
		ss2.setSpan(ass2, 0,ss2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss3=new SpannableString("请输入您的手机号码");
		AbsoluteSizeSpan ass3=new AbsoluteSizeSpan(12,true);
		ss3.setSpan(ass3, 0,ss3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		SpannableString ss4=new SpannableString("请输入您的身份证号码");
		AbsoluteSizeSpan ass4=new AbsoluteSizeSpan(12,true);
		ss4.setSpan(ass4, 0,ss4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss5=new SpannableString("请输入您的银行卡号");
		AbsoluteSizeSpan ass5=new AbsoluteSizeSpan(12,true);
		ss5.setSpan(ass5, 0,ss5.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss6=new SpannableString("请输入您的支付宝账号");
		AbsoluteSizeSpan ass6=new AbsoluteSizeSpan(12,true);
		ss6.setSpan(ass6, 0,ss6.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss7=new SpannableString("请输入您的邮箱");
		AbsoluteSizeSpan ass7=new AbsoluteSizeSpan(12,true);
		ss7.setSpan(ass7, 0,ss7.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss8=new SpannableString("请输入您的真实收货地址");
		AbsoluteSizeSpan ass8=new AbsoluteSizeSpan(12,true);
		ss8.setSpan(ass8, 0,ss8.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss9=new SpannableString("请点击选择您代理的品牌");
		AbsoluteSizeSpan ass9=new AbsoluteSizeSpan(12,true);
		ss9.setSpan(ass9, 0,ss9.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss10=new SpannableString("请点击选择开户银行名称");
		AbsoluteSizeSpan ass10=new AbsoluteSizeSpan(12,true);
		ss10.setSpan(ass10, 0,ss10.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		bankNameEt.setHint(new SpannedString(ss10));
		userCode.setHint(new SpannedString(ss1));
		userReceiver.setHint(new SpannedString(ss2));
		userPhone.setHint(new SpannedString(ss3));
		userIdCard.setHint(new SpannedString(ss4));
		userTaobaoCard.setHint(new SpannedString(ss6));
		userBankCard.setHint(new SpannedString(ss5));
		userEmail.setHint(new SpannedString(ss7));
		userAddress.setHint(new SpannedString(ss8));
		carsListLayout.setHint(new SpannedString(ss9));
		 // Spinner positions match the type ids 0 to 4. This is what allows the position string to
		 // be saved as the user type and a loaded type to be used as the position, so keep the
		 // order.
		 userTypes.add(new UserType("普通注册用户", 0));
         userTypes.add(new UserType("管理员", 1));
		 userTypes.add(new UserType("经销商", 2));
		 userTypes.add(new UserType("厂家", 3));
		 userTypes.add(new UserType("维修店", 4));
		 // Only the position matters here: position 1 is the bank card and any other position is
		 // the taobao account. The numbers given to CardType are not read by this class.
		 cardTypes.add(new CardType("支付宝", 0));
		 cardTypes.add(new CardType("银行卡", 0));
		 userTypeSpinner= (Spinner) this.findViewById(R.id.user_type_spinner);
		 cardTypeSpinner= (Spinner) this.findViewById(R.id.card_type_spinner);
		 userTypeAdapter=new UserTypeAdapter(this,userTypes);
		 userTypeSpinner.setAdapter(userTypeAdapter);
		 userTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			  // For example, picking the third entry stores "2".
			  userTypeValue=position+"";
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				
			}
		});
		 cardTypeAdapter=new CardTypeAdapter(this,cardTypes);
		 cardTypeSpinner.setAdapter(cardTypeAdapter);
		 cardTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
				cardTypeValue=position+"";
				// Switching the card type changes the labels, shows one card layout and hides the
				// other, and refills the receiver name from the loaded profile when one exists.
				if(position==1){
					receiveNameTextView.setText("开户姓名");
					bankNameTextView.setText(UserInfoActivity.this.getResources().getString(R.string.bank_name));
					userBankCardLayout.setVisibility(View.VISIBLE);
					userTaobaoCardLayout.setVisibility(View.GONE);
					if(userInfo!=null){
						userReceiver.setText(returnUserAttrValue(userInfo.getBankUserName()));
					}
				}else{
					receiveNameTextView.setText("账户姓名");
					bankNameTextView.setText(UserInfoActivity.this.getResources().getString(R.string.taobao_user_name));
					userBankCardLayout.setVisibility(View.GONE);
					userTaobaoCardLayout.setVisibility(View.VISIBLE);
					if(userInfo!=null){
						userReceiver.setText(returnUserAttrValue(userInfo.getTaobaoUserName()));
					}
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				 
			}
		});
		 // Loads the profile while a progress dialog is showing. Message 15 fills the form and
		 // closes the dialog. With no network, nothing is requested and the form stays empty.
		 if(isNetWorkAvailable()==true){
				DialogUtil.showProgressDialog(this);
				new Thread(new Runnable(){
					public void run(){
						UserInfoManager.queryPerson(queryPersonUrl, userCodeStr, handler);
					}
				}).start();
			}
		 // Loads the area tree without a dialog. Message 13 stores it in countryInfos.
		 if(isNetWorkAvailable()==true){
				new Thread(new Runnable(){
					public void run(){
						LoginOrSignUpManager.getArea(getAreaUrl, handler);
					}
				}).start();
			}
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()){
		case R.id.back_btn :
			// Result 400 is set only when the screen was opened from home. The screen finishes in
			// either case.
			if(fromHome){
				setResult(400);
			}
			finish();
			setGo("out");
			break;
			case R.id.country_layout:
				// No countries cached means the area tree is fetched again. This happens without a
				// network check or dialog, and the user must tap once more after message 13
				// arrives.
				if(countryInfos.size()==0){
					new Thread(new Runnable(){
						public void run(){
							LoginOrSignUpManager.getArea(getAreaUrl, handler);
						}
					}).start();
				}else{
					Bundle countryBundle=new Bundle();
					countryBundle.putString("area","country");
					AreaListBean countryListBean=new AreaListBean();
					countryListBean.setAreaBeans(countryInfos);
					countryBundle.putSerializable("data",countryListBean);
					UserInfoActivity.this.goToActivityForResult(UserInfoActivity.this, AreaListActivity.class, false,"in",countryBundle);
				}
				break;
			case R.id.province_layout:

				// The province list comes from the children map of the country whose text matches
				// the country row, read with the country's name as the key.
				if(countryTv.getText().equals("国家")){
					toast("请先选择国家",0);
				}else{
					for(int i=0;i<countryInfos.size();i++){
						AreaBean areaBean=countryInfos.get(i);
						if(areaBean.getText().equals(countryTv.getText().toString())){
							LinkedHashMap<String,List<AreaBean>> map=areaBean.getChildren();
							provinceInfos=map.get(countryTv.getText().toString());
							break;
						}
					}
					Bundle provinceBundle=new Bundle();
					provinceBundle.putString("area","province");
					AreaListBean provinceListBean=new AreaListBean();
					provinceListBean.setAreaBeans(provinceInfos);
					provinceBundle.putSerializable("data",provinceListBean);
					UserInfoActivity.this.goToActivityForResult(UserInfoActivity.this, AreaListActivity.class, false,"in",provinceBundle);
				}
				break;
			case R.id.city_layout:
				// First the province list is rebuilt from the selected country. Then the cities
				// are read from the matching province's children, keyed by the province name.
				if(provinceTv.getText().equals("省份")){
					toast("请先选择省份",0);
				}else{
					for(int i=0;i<countryInfos.size();i++){
						AreaBean areaBean=countryInfos.get(i);
						if(areaBean.getText().equals(countryTv.getText().toString())){
							LinkedHashMap<String,List<AreaBean>> map=areaBean.getChildren();
							provinceInfos=map.get(countryTv.getText().toString());
							break;
						}
					}
					for(int i=0;i<provinceInfos.size();i++){
						AreaBean areaBean=provinceInfos.get(i);
						if(areaBean.getText().equals(provinceTv.getText().toString())){
							LinkedHashMap<String,List<AreaBean>> map=areaBean.getChildren();
							cityInfos=map.get(provinceTv.getText().toString());
							break;
						}
					}
					// A province without cities does not open the picker; a toast says no city
					// areas are available.
					if(cityInfos!=null&&cityInfos.size()!=0){
						Bundle cityBundle=new Bundle();
						cityBundle.putString("area","city");
						AreaListBean cityListBean=new AreaListBean();
						cityListBean.setAreaBeans(cityInfos);
						cityBundle.putSerializable("data",cityListBean);
						UserInfoActivity.this.goToActivityForResult(UserInfoActivity.this, AreaListActivity.class, false,"in",cityBundle);
					}else{
						toast("暂无市级区域",0);
					}
				}
				break;

				case R.id.payment_type_content:
					// The first tap fetches the bank list, and message 91 shows the dialog. Later
					// taps reuse the cached list.
					if(bankBeans.size()==0){
						if(isNetWorkAvailable()==true){
							DialogUtil.showProgressDialog(this);
							new Thread(new Runnable(){
								public void run(){
									DeviceInfoManager.queryBankList(queryBankNameUrl, handler);
								}
							}).start();
						}
					}else{
						final ListView listView = new ListView(UserInfoActivity.this);
						AlertDialog.Builder builder = DialogUtil.getAlertDialogBuilder(UserInfoActivity.this).setView(listView);
						final AlertDialog dialog = builder.create();
						final BankAdapter adapter = new BankAdapter(UserInfoActivity.this, bankBeans);
						listView.setAdapter(adapter);
						listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
						{

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1,
													int arg2, long arg3)
							{
								String item = adapter.getBankBeans().get(arg2).getBankName();
								bankNameEt.setText(item);
								dialog.dismiss();
							}

						});
						dialog.show();
					}

					break;

			case R.id.update_user_info_btn_update:

				// Saving needs both a valid form and a loaded profile. Before message 15 arrives,
				// userInfo is null and the tap does nothing.
				if(identityUserInfo()==true&&userInfo!=null){
				    userInfo.setUserType(userTypeValue);
					userInfo.setCardType(cardTypeValue);
					userInfo.setUserPhone(userPhone.getText().toString().trim());
					userInfo.setUserIdentityCard(userIdCard.getText().toString().trim());
					userInfo.setUserName(userName.getText().toString().trim());
					// areaCode is null only after a province or city pick. In that case a picked
					// city wins, and otherwise the picked province id is used. Without a new pick,
					// the loaded area id is kept.
					if(areaCode==null){
						if(cityAreaId!=null){
							userInfo.setAreaId(cityAreaId);
						}else{
							userInfo.setAreaId(provinceAreaId);
						}
					}
					// Builds the area in the same hyphen format that message 15 splits, for
					// example "中国-X-Y".
					userInfo.setArea(countryTv.getText()+"-"+provinceTv.getText()+"-"+cityTv.getText());
					userInfo.setAddress(userAddress.getText().toString().trim());
					userInfo.setReceiver(userReceiver.getText().toString().trim());
					userInfo.setEmail(userEmail.getText().toString().trim());
					// Only the card matching the chosen type is copied, and the bank name only for
					// a bank card. The field of the other type keeps its loaded value.
					if(cardTypeValue.equals("1")){
						userInfo.setBankCard(userBankCard.getText().toString());
						userInfo.setBankName(bankNameEt.getText().toString().trim());
					}else{
						userInfo.setTaobaoCard(userTaobaoCard.getText().toString());
					}
					
					// Sends the hidden comma-joined brand values, not the names that are shown.
					userInfo.setActingbrand(carslistidlayout.getText().toString());
					userInfo.setCarInfos(carInfos);
					new Thread(new Runnable(){
						public void run(){
							UserInfoManager.modifyAccountInfo(modifyUserInfoUrl, userInfo, handler);
						}
					}).start();
				}
				break;
			case R.id.update_user_info_text_forgotpwd:
				Bundle bundle=new Bundle();
				bundle.putString("userCode",userCodeStr);
				UserInfoActivity.this.goToActivity(UserInfoActivity.this, ChangePwdActivity.class, false,"in",bundle);
				break;
			case R.id.cars_list_layout:
				// Message code 123 is passed to getStarCars so the brand list arrives in case 123
				// of the handler.
				DialogUtil.showProgressDialog(this);
				new Thread(new Runnable(){
					public void run(){
						UserInfoManager.getStarCars(BASE_URL+"getStarCars.do",handler,123);
					}
				}).start();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Runs the checks in order and reports only the first one that fails, through the one-argument
	 * identityUserInfo overloads. It returns true only when every check passes.
	 */
	private boolean identityUserInfo(){
	    boolean b=false;
		if(userCode.getText().toString()==null||userCode.getText().toString().equals("")){
			identityUserInfo(R.string.user_code_null);
		}else if(userName.getText().toString()==null||userName.getText().toString().equals("")){
			identityUserInfo(R.string.user_name_null);
		}
		else if(userPhone.getText().toString()==null||userPhone.getText().toString().equals("")){
			identityUserInfo(R.string.user_phone_null);
		}else if (!ConstantUtil.isMobileNO(userPhone.getText().toString())) {
			identityUserInfo(this.getResources().getString(R.string.hint_user_phone)+ this.getResources().getString(R.string.pwd_validate));
		}else if(userEmail.getText().toString()!=null&&!userEmail.getText().toString().equals("")&&!ConstantUtil.isEmail(userEmail.getText().toString())){
			identityUserInfo("邮箱"+ this.getResources().getString(R.string.pwd_validate));
		}else if(userAddress.getText().toString()==null||userAddress.getText().toString().equals("")){
			identityUserInfo(R.string.user_address_null);
		}else if(carsListLayout.getText().toString()==null||
				carsListLayout.getText().toString().equals("")){
			identityUserInfo(R.string.user_cars_null);
		}else if(countryTv.getText().equals("国家")){
			identityUserInfo(R.string.select_country);
		}else if(provinceTv.getText().equals("省份")){
			identityUserInfo(R.string.select_province);
		}else if(cityTv.getText().equals("城市")){
			// The city may stay unset when the selected province has no children. If the province
			// is not found in provinceInfos, citySize stays 0 and the form also passes.
			int citySize=0;
			for(int i=0;i<provinceInfos.size();i++){
				AreaBean areaBean=provinceInfos.get(i);
				if(areaBean.getText().equals(provinceTv.getText().toString())){
					citySize=areaBean.getChildren().size();
					break;
				}
			}
			if(citySize>0){
				identityUserInfo(R.string.selected_city);
			}else{
				b=true;
			}

		}else {
		    b=true;
		}
		return b;
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// A back key release starts HomeActivity with the forward2Maintan extra. The event is then
		// still passed to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			Intent myIntent = new Intent(UserInfoActivity.this, HomeActivity.class);
			myIntent.putExtra("forward2Maintan", "true");
			UserInfoActivity.this.startActivity(myIntent);
		}
		return super.dispatchKeyEvent(event);
	}

}
