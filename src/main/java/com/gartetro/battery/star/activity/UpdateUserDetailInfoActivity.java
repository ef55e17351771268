/*
 * Lets a signed-in user edit their payout and address details: the receiving account type (the
 * taobao card field or a bank card), the account holder name, the postal address and a
 * country-province-city area. onCreate wires the views and starts two background threads, one
 * loading the profile and one loading the area tree. Their results come back through handler on
 * the main thread, which fills the form and caches the country list. Areas are picked in
 * AreaListActivity and returned through onActivityResult, and bank names come from a lazily
 * fetched list shown in a dialog. Saving validates the form in identityUserInfo, copies the fields
 * into userInfo, posts it on a worker thread, and on success reloads the profile before finishing.
 */
package com.gartetro.battery.star.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.adapter.BankAdapter;
import com.gartetro.battery.star.adapter.CardTypeAdapter;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.AreaBean;
import com.gartetro.battery.star.bean.AreaListBean;
import com.gartetro.battery.star.bean.BankBean;
import com.gartetro.battery.star.bean.CardType;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.http.LoginOrSignUpManager;
import com.gartetro.battery.star.http.UserInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class UpdateUserDetailInfoActivity extends BaseActivity {
	/**
	 * Relative endpoint paths. onCreate prefixes the first three with BASE_URL and the bank path
	 * with the base_url string resource.
	 */
	private final static String queryPersonStr = "queryperson.do";
	private final static String getAreaStr = "getArea.do";
	private final static String modifyUserInfoStr = "registerComplete.do";
	private final static String queryBankStr = "SystemWeb/getAllSystemDict.do";
	

	private StarApplication application;
	private String queryPersonUrl;
	/**
	 * Built from the same path as queryPersonUrl. queryPersonInfo uses it for the reload after a
	 * save.
	 */
	private String queryUserUrl;
	private String queryBankNameUrl;
	private String getAreaUrl;
	private String modifyUserInfoUrl;
	private EditText userAddress;
	private EditText userReceiver;
	private EditText userBankCard;

	private LinearLayout userBankCardLayout;

	private LinearLayout userTaobaoCardLayout;
	private EditText userTaobaoCard;
	private Button editBtn;
	private Button backBtn;
	private StarUserInfo userInfo;
	/**
	 * Read from the "Star" preferences in onCreate; it is "" when no user code was stored.
	 */
	private String userCodeStr;
	private TextView countryTv;
	private TextView provinceTv;
	private TextView cityTv;

	private LinearLayout countryImg;
	private LinearLayout provinceImg;
	private LinearLayout cityImg;

	private Spinner cardTypeSpinner;

	private CardTypeAdapter cardTypeAdapter;

	/**
	 * Spinner entries, where the index is also the card type value kept in cardTypeValue: 0 for
	 * the taobao card account and 1 for a bank card.
	 */
	private List<CardType> cardTypes = new ArrayList<CardType>();
	/**
	 * Stays empty until handler case 13 arrives, and the country click checks that before opening
	 * the picker.
	 */
	private List<AreaBean> countryInfos = new ArrayList<AreaBean>();

	private List<AreaBean> provinceInfos = new ArrayList<AreaBean>();
	private List<AreaBean> cityInfos = new ArrayList<AreaBean>();
	/**
	 * Set from AreaListActivity results and reset to null when a higher level is re-chosen, so a
	 * stale child id is not saved.
	 */
	private String provinceAreaId;
	private String cityAreaId;
	/**
	 * Area id taken from the loaded profile. It is nulled once a province or city is picked, which
	 * makes the save use provinceAreaId or cityAreaId instead.
	 */
	private String areaCode;
	private TextView bankNameTextView;

	private TextView receiveNameTextView;
	/**
	 * String form of the spinner position ("0" or "1"). The validation and save code compare it
	 * against "1" to choose the bank card fields.
	 */
	private String cardTypeValue="0";
	private TextView bankNameEt;
	/**
	 * Cached bank list. Once it is filled, later taps on the bank name open the chooser without
	 * another request.
	 */
	private List<BankBean> bankBeans = new ArrayList<BankBean>();

	/**
	 * Runs on the main thread and receives results from the worker threads started below. Codes:
	 * 11 save succeeded, 12 save refused, 13 country list, 15 initial user load, 4000 user
	 * reloaded after saving, 91 bank list, 92 bank list failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			BankAdapter adapter;
			switch (msg.what) {
			case 11:// 修改成功后重新获取用户信息
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				// The profile is fetched again under code 4000, so the application's copy reflects
				// the server state before the screen closes.
				queryPersonInfo(userInfo.getUserCode(), 4000);
				break;
			case 13:
				// The list is only cached here. Opening the country picker still needs a second
				// tap when this arrives after the first tap.
				countryInfos = (List<AreaBean>) msg.obj;
				break;
			case 4000:
				DialogUtil.dismissProgressDialog();
				userInfo = (StarUserInfo) msg.obj;
				application.setUserInfo(userInfo);
				finish();
				break;
			// A refused save and a failed bank list are handled the same way: close the dialog and
			// show the message carried in msg.obj.
			case 12:
			case 92:
				DialogUtil.dismissProgressDialog();
				toast((String) msg.obj, Toast.LENGTH_SHORT);
				break;
			case 15:// 获取用户基本信息
				userInfo = (StarUserInfo) msg.obj;
				application.setUserInfo(userInfo);
				// returnUserAttrValue keeps the literal text "null" out of the fields.
				userAddress.setText(returnUserAttrValue(userInfo.getAddress()));
				userBankCard.setText(returnUserAttrValue(userInfo.getBankCard()));
				userTaobaoCard.setText(returnUserAttrValue(userInfo.getTaobaoCard()));
				bankNameEt.setText(returnUserAttrValue(userInfo.getBankName()));
				
				// The stored card type is used directly as the spinner index. A null value selects
				// 0, and non-numeric text such as "null" falls into the catch and also selects 0.
				try {
					cardTypeSpinner
							.setSelection(userInfo.getCardType() == null ? 0
									: Integer.valueOf(userInfo.getCardType()));
				} catch (NumberFormatException e) {
					cardTypeSpinner.setSelection(0);
					e.printStackTrace();
				}
				System.out.println("userInfo.getCardType() is "+userInfo.getCardType());
				// Null, "null" and "0" all count as the taobao card account. Any other value shows
				// the bank card layout and fills the receiver with the bank account holder name.
				if (userInfo.getCardType() == null||userInfo.getCardType().equals("null")||userInfo.getCardType().equals("0")) {
					userBankCardLayout.setVisibility(View.GONE);
					userTaobaoCardLayout.setVisibility(View.VISIBLE);
					userReceiver.setText(returnUserAttrValue(userInfo
							.getTaobaoUserName()));
				} else {
					receiveNameTextView.setText("开户姓名");
					bankNameTextView.setText(getResources().getString(R.string.bank_name));
					userBankCardLayout.setVisibility(View.VISIBLE);
					userTaobaoCardLayout.setVisibility(View.GONE);
					userReceiver.setText(returnUserAttrValue(userInfo
							.getBankUserName()));
				}

				// The area is stored as names joined by "-". A value such as "中国-P-C" fills
				// country, province and city in order. A value without the leading country, such
				// as "P-C", shows "中国" as the country, P as the province and C as the city.
				String areaStr = userInfo.getArea();
				System.out.println("area str is " + areaStr);
				if (areaStr != null) {
					String[] area = areaStr.split("-");

					for (int i = 0; i < area.length; i++) {
						if (area[0].equals("中国")) {
							if (i == 0)
								countryTv.setText(area[0]);
							else if (i == 1)
								provinceTv.setText(area[1]);
							else if (i == 2)
								cityTv.setText(area[2]);
						} else {
							if (i == 0) {
								countryTv.setText("中国");
								provinceTv.setText(area[0]);
							} else if (i == 1) {
								cityTv.setText(area[1]);
							}
						}

					}

				}
				// Kept so that saving without touching the area pickers sends back the same id.
				areaCode = userInfo.getAreaId();
				DialogUtil.dismissProgressDialog();
				break;
			case 91:// 银行列表获取成功
				DialogUtil.dismissProgressDialog();
				// Case 91 builds the same bank chooser as the bank name click does when the list
				// is already cached.
				bankBeans = (List<BankBean>) msg.obj;
				ListView listView = new ListView(UpdateUserDetailInfoActivity.this);
				final AlertDialog dialog = DialogUtil.getAlertDialogBuilder(
						UpdateUserDetailInfoActivity.this).setView(listView)
						.create();
				adapter = new BankAdapter(
						UpdateUserDetailInfoActivity.this, bankBeans);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						// arg2 is the clicked row position, used as an index into the adapter's
						// bank list.
						String bankName = adapter.getBankBeans().get(arg2)
								.getBankName();
						bankNameEt.setText(bankName);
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
	 * Maps both null and the literal text "null" to an empty string, and returns any other value
	 * unchanged.
	 */
	private String returnUserAttrValue(String val){
		if(val == null || val.equals("null")){
			 return "";
		}
		return val;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 110 is handled. The "area" extra says which level the returned name and
		// id belong to.
		if (resultCode == 110) {
			String areaName = data.getStringExtra("area_name");
			String areaId = data.getStringExtra("area_id");
			String area = data.getStringExtra("area");
			if (area.equals("country")) {
				// Province and city are reset only when a different country is chosen. Re-picking
				// the same country keeps them.
				if (!countryTv.getText().toString().equals(areaName)) {
					provinceTv.setText("省份");
					provinceAreaId = null;
					cityTv.setText("城市");
					cityAreaId = null;
				}
				countryTv.setText(areaName);
			} else if (area.equals("province")) {
				// A new province invalidates the city, so the city label goes back to its
				// placeholder and both cityAreaId and areaCode are cleared.
				provinceTv.setText(areaName);
				provinceAreaId = areaId;
				cityTv.setText("城市");
				cityAreaId = null;
				areaCode = null;
			} else {
				// Any "area" value other than "country" or "province" is treated as the city.
				cityTv.setText(areaName);
				cityAreaId = areaId;
				areaCode = null;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics agent is paired with onPause so that each visible period of this screen is
		// recorded.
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
		setContentView(R.layout.activity_update_user_detail_info);
		application = (StarApplication) getApplication();
		SharedPreferences sharedPreferences = getSharedPreferences("Star",
				Context.MODE_PRIVATE);
		userCodeStr = sharedPreferences.getString("usercode", "");
		getAreaUrl = BASE_URL + getAreaStr;
		queryPersonUrl = BASE_URL + queryPersonStr;
		modifyUserInfoUrl = BASE_URL + modifyUserInfoStr;
		// Unlike the other URLs, this one is built from the base_url string resource rather than
		// BASE_URL.
		queryBankNameUrl = getString(R.string.base_url) + queryBankStr;
		queryUserUrl = BASE_URL + queryPersonStr;
		
		receiveNameTextView = (TextView) findViewById(R.id.pay_name_hint);
		bankNameTextView = (TextView) findViewById(R.id.payment_type_title);
		bankNameEt = (TextView) findViewById(R.id.payment_type_content);
		bankNameEt.setOnClickListener(this);
		userAddress = (EditText) findViewById(R.id.update_user_info_et_address);

		userBankCard = (EditText) findViewById(R.id.update_user_info_et_bankcard);

		userReceiver = (EditText) findViewById(R.id.update_user_info_et_receiver);

		userTaobaoCard = (EditText) findViewById(R.id.update_user_info_et_taobaocard);
		userBankCardLayout = (LinearLayout) findViewById(R.id.update_user_info_et_bankcard_layout);
		userTaobaoCardLayout = (LinearLayout) findViewById(R.id.update_user_info_et_taobaocard_layout);
		// Hidden at first. Handler case 15 or the spinner listener decides which account layout is
		// shown.
		userTaobaoCardLayout.setVisibility(View.GONE);
		editBtn = (Button) findViewById(R.id.update_user_info_btn_update);
		backBtn = (Button) findViewById(R.id.back_btn);

		countryTv = (TextView) findViewById(R.id.country_name);
		provinceTv = (TextView) findViewById(R.id.province_name);
		cityTv = (TextView) findViewById(R.id.city_name);
		countryImg = (LinearLayout) findViewById(R.id.country_layout);
		provinceImg = (LinearLayout) findViewById(R.id.province_layout);
		cityImg = (LinearLayout) findViewById(R.id.city_layout);
		countryImg.setOnClickListener(this);
		provinceImg.setOnClickListener(this);
		cityImg.setOnClickListener(this);
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);

		SpannableString ss1 = new SpannableString("请输入6~12位的英文字母或数字");// 定义hint的值
		AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(12, true);// 设置字体大小
																// true表示单位是sp
		ss1.setSpan(ass1, 0, ss1.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss2 = new SpannableString("请输入您的真实姓名,长度为2~8个汉字");// 定义hint的值
		AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(12, true);// 设置字体大小
																// true表示单位是sp
		ss2.setSpan(ass2, 0, ss2.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString ss3 = new SpannableString("请输入您的手机号码");
		AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(12, true);// 设置字体大小
																// true表示单位是sp
		ss3.setSpan(ass3, 0, ss3.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss4 = new SpannableString("请输入您的身份证号码");
		AbsoluteSizeSpan ass4 = new AbsoluteSizeSpan(12, true);// 设置字体大小
																// true表示单位是sp
		ss4.setSpan(ass4, 0, ss4.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString ss5 = new SpannableString("请输入您的银行卡号");
		AbsoluteSizeSpan ass5 = new AbsoluteSizeSpan(12, true);// 设置字体大小
																// true表示单位是sp
		ss5.setSpan(ass5, 0, ss5.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss6 = new SpannableString("请输入您的支付宝账号");
		AbsoluteSizeSpan ass6 = new AbsoluteSizeSpan(12, true);// 设置字体大小
																// true表示单位是sp
		ss6.setSpan(ass6, 0, ss6.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		SpannableString ss7 = new SpannableString("请输入您的邮箱");
		AbsoluteSizeSpan ass7 = new AbsoluteSizeSpan(12, true);// 设置字体大小
																// true表示单位是sp
		ss7.setSpan(ass7, 0, ss7.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString ss8 = new SpannableString("请输入您的真实收货地址");
		AbsoluteSizeSpan ass8 = new AbsoluteSizeSpan(12, true);// 设置字体大小
																// true表示单位是sp
		ss8.setSpan(ass8, 0, ss8.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Each hint is wrapped in a 12-size span, so hint text draws smaller than typed text.
		userReceiver.setHint(new SpannedString(ss2));
		userTaobaoCard.setHint(new SpannedString(ss6));
		userBankCard.setHint(new SpannedString(ss5));
		userAddress.setHint(new SpannedString(ss8));
		// The insertion order matters, because position 1 is what the code treats as a bank card
		// everywhere.
		cardTypes.add(new CardType("支付宝", 0));
		cardTypes.add(new CardType("银行卡", 0));
		cardTypeSpinner = (Spinner) findViewById(R.id.card_type_spinner);

		cardTypeAdapter = new CardTypeAdapter(this, cardTypes);
		cardTypeSpinner.setAdapter(cardTypeAdapter);
		cardTypeSpinner
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// The position becomes the card type later written to userInfo on save;
						// for example, selecting the second entry gives "1".
						cardTypeValue = position + "";
						if (position == 1) {
							receiveNameTextView.setText("开户姓名");
							bankNameTextView.setText(getResources().getString(R.string.bank_name));
							userBankCardLayout.setVisibility(View.VISIBLE);
							userTaobaoCardLayout.setVisibility(View.GONE);
							// userInfo is null until handler case 15 runs. Early selections only
							// switch the layout and labels.
							if (userInfo != null) {
								userReceiver.setText(returnUserAttrValue(userInfo
										.getBankUserName()));
							}
						} else {
							receiveNameTextView.setText("账户姓名");
							bankNameTextView.setText(getResources().getString(R.string.taobao_user_name));
							userBankCardLayout.setVisibility(View.GONE);
							userTaobaoCardLayout.setVisibility(View.VISIBLE);
							if (userInfo != null) {
								userReceiver.setText(returnUserAttrValue(userInfo
										.getTaobaoUserName()));
							}
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
		// The profile and the area tree are loaded in parallel. The dialog is dismissed in case
		// 15, or at once if there is no network.
		DialogUtil.showProgressDialog(this);
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserInfoManager.queryPerson(queryPersonUrl, userCodeStr,
							handler);
				}
			}).start();
		} else {
			DialogUtil.dismissProgressDialog();
		}
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					LoginOrSignUpManager.getArea(getAreaUrl, handler);
				}
			}).start();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.update_user_info_btn_update:// 修改用户信息按钮

			// identityUserInfo shows its own message for the first failed check, so this branch
			// just stops when it returns false.
			if (identityUserInfo()) {
				// A save before the profile has loaded does nothing, since there is no object to
				// update.
				if (userInfo == null) {
					return;
				}
				userInfo.setCardType(cardTypeValue);
				// An unchanged area keeps the profile's id. After a new pick, the city id wins and
				// the province id is used when no city was chosen; for example, a picked province
				// "44" with no city saves area id "44".
				if (areaCode == null) {
					if (cityAreaId != null) {
						userInfo.setAreaId(cityAreaId);
					} else {
						userInfo.setAreaId(provinceAreaId);
					}
				}

				// Joined in the same "-" form that handler case 15 parses. If the city was never
				// picked, its placeholder text is included.
				userInfo.setArea(countryTv.getText() + "-"
						+ provinceTv.getText() + "-" + cityTv.getText());
				userInfo.setAddress(userAddress.getText().toString().trim());
				userInfo.setReceiver(userReceiver.getText().toString().trim());
				// Only the fields of the selected account type are copied, so the other type's
				// stored values are sent back unchanged.
				if(cardTypeValue.equals("1")){
					userInfo.setBankCard(userBankCard.getText().toString());
					userInfo.setBankName(bankNameEt.getText().toString().trim());
				}else{
					userInfo.setTaobaoCard(userTaobaoCard.getText().toString());
				}
				
				// The dialog is dismissed by handler case 12 or by case 4000 after the reload.
				DialogUtil.showProgressDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						UserInfoManager.modifyAccountInfo(modifyUserInfoUrl,
								userInfo, handler);
					}
				}).start();

			}

			break;
		case R.id.country_layout:
			// When the country list has not arrived yet, it is requested again in the background.
			// No dialog is shown, so the user taps again once case 13 has stored it.
			if (countryInfos.size() == 0) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						LoginOrSignUpManager.getArea(getAreaUrl, handler);
					}
				}).start();
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("area", "country");
				AreaListBean areaListBean = new AreaListBean();
				areaListBean.setAreaBeans(countryInfos);
				bundle.putSerializable("data", areaListBean);
				goToActivityForResult(this, AreaListActivity.class, false,
						"in", bundle);
			}
			break;
		case R.id.province_layout:
			// "国家" is the placeholder text meaning no country has been chosen yet.
			if (countryTv.getText().equals("国家")) {
				toast("请先选择国家", Toast.LENGTH_SHORT);
			} else {
				// The provinces are the children of the matching country, keyed by that country's
				// name. If no country matches, provinceInfos keeps its previous list.
				for (int i = 0; i < countryInfos.size(); i++) {
					AreaBean country = countryInfos.get(i);
					if (country.getText().equals(countryTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> chMap = country
								.getChildren();
						provinceInfos = chMap.get(countryTv.getText()
								.toString());
						break;
					}

				}
				// The level name "province" comes back in the result so that onActivityResult
				// knows which label to update.
				Bundle bundle = new Bundle();
				bundle.putString("area", "province");
				AreaListBean areaListBean = new AreaListBean();
				areaListBean.setAreaBeans(provinceInfos);
				bundle.putSerializable("data", areaListBean);
				goToActivityForResult(this, AreaListActivity.class, false,
						"in", bundle);
			}

			break;
		case R.id.city_layout:
			if (provinceTv.getText().equals("省份")) {
				toast("请先选择省份", Toast.LENGTH_SHORT);
			} else {

				// The province list is rebuilt first, because provinceInfos can be stale or empty
				// when no province picker was opened in this session.
				for (int i = 0; i < countryInfos.size(); i++) {
					AreaBean country = countryInfos.get(i);
					if (country.getText().equals(countryTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> chMap = country
								.getChildren();
						provinceInfos = chMap.get(countryTv.getText()
								.toString());
						break;
					}

				}
				// The cities are the children of the matching province, keyed by the province's
				// name.
				for (int i = 0; i < provinceInfos.size(); i++) {
					AreaBean provinceBean = provinceInfos.get(i);
					if (provinceBean.getText().equals(
							provinceTv.getText().toString())) {
						LinkedHashMap<String, List<AreaBean>> chMap = provinceBean
								.getChildren();
						cityInfos = chMap.get(provinceTv.getText().toString());
						break;
					}

				}
				// A province without city entries shows a notice instead of opening an empty
				// picker.
				if (cityInfos == null || cityInfos.size() == 0) {
					toast("暂无市级区域", Toast.LENGTH_SHORT);
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("area", "city");
					AreaListBean areaListBean = new AreaListBean();
					areaListBean.setAreaBeans(cityInfos);
					bundle.putSerializable("data", areaListBean);
					goToActivityForResult(this, AreaListActivity.class, false,
							"in", bundle);
				}

			}

			break;
		case R.id.payment_type_content:// 选择银行
			// With no cached banks, the list is fetched behind a progress dialog and the chooser
			// is opened by handler case 91. Without a network the tap does nothing.
			if (bankBeans.size() == 0) {
				if (isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							DeviceInfoManager.queryBankList(queryBankNameUrl,
									handler);
						}
					}).start();
				}
			} else {
				// The cached list is shown directly, and picking a row writes the bank name and
				// closes the dialog.
				ListView listView = new ListView(UpdateUserDetailInfoActivity.this);
				final AlertDialog dialog = DialogUtil
						.getAlertDialogBuilder(UpdateUserDetailInfoActivity.this)
						.setView(listView).create();
				final BankAdapter adapter = new BankAdapter(UpdateUserDetailInfoActivity.this,
						bankBeans);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						String bankName = adapter.getBankBeans().get(arg2)
								.getBankName();
						bankNameEt.setText(bankName);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			break;
		case R.id.update_user_info_text_forgotpwd: {
			Bundle bundle = new Bundle();
			bundle.putString("userCode", userCodeStr);
			goToActivity(this, ChangePwdActivity.class, false, "in", bundle);
		}
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in a fixed order, and each failure shows one message through the identityUserInfo
	 * overloads. The order is address, then the account number (and bank name for a bank card),
	 * then the receiver name and its format, then country, province and city.
	 */
	private boolean identityUserInfo() {
		if (userAddress.getText().toString() == null ||
				userAddress.getText().toString().equals("")) {
			identityUserInfo(R.string.user_address_null);
			return false;
		}
		if(cardTypeValue.equals("1")){
			if (userBankCard.getText().toString() == null ||
					userBankCard.getText().toString().equals("")) {
				identityUserInfo("银行卡号不能为空");
				return false;
			}
			if(bankNameEt.getText().toString() == null||bankNameEt.getText().toString().equals("")){
				identityUserInfo("开户银行不能为空");
				return false;
			}
		}else{
			if (userTaobaoCard.getText().toString() == null ||
					userTaobaoCard.getText().toString().equals("")) {
				identityUserInfo("收款账户不能为空");
				return false;
			}
		}
		
		if (userReceiver.getText().toString() == null || 
				userReceiver.getText().toString().equals("")) {
			identityUserInfo(R.string.user_receiver_null);
			return false;
		}
		// The message names the field by its current label, which is "开户姓名" for a bank card and
		// "账户姓名" otherwise.
		if(!ConstantUtil.ChineseNameValidate(userReceiver.getText()
				.toString())){
			identityUserInfo((cardTypeValue.equals("1")?"开户姓名":"账户姓名")+getResources().getString(R.string.user_name_text_validate));
			return false;
		}
		if (countryTv.getText().equals("国家")) {
			identityUserInfo(R.string.select_country);
			return false;
		} else if (provinceTv.getText().equals("省份")) {
			identityUserInfo(R.string.select_province);
			return false;
		} else if (cityTv.getText().equals("城市")) {
			// A missing city is an error only when the selected province has city entries. A
			// province with no children (a size of 0) lets the save go ahead.
			int cityInfoSize = 0;
			for (int i = 0; i < provinceInfos.size(); i++) {
				AreaBean provinceBean = provinceInfos.get(i);
				if (provinceBean.getText().equals(
						provinceTv.getText().toString())) {
					LinkedHashMap<String, List<AreaBean>> chMap = provinceBean
							.getChildren();
					// This counts the children stored under the province's own name, the same key
					// the city click uses.
					cityInfoSize = chMap.get(provinceBean.getText()).size();
					break;
				}

			}
			if (cityInfoSize > 0) {
				identityUserInfo(R.string.selected_city);
				return false;
			}
		}

		return true;
	}

	/**
	 * Loads the profile in the background only when a network is available. type is forwarded to
	 * queryPerson, and the save path passes 4000, which handler case 4000 stores before finishing.
	 */
	private void queryPersonInfo(final String userCode, final int type) {
		if (isNetWorkAvailable()) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					UserInfoManager.queryPerson(queryUserUrl, userCode,
							handler, type);
				}
			}).start();
		}
	}
}
