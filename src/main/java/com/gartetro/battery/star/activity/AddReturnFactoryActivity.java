/*
 * Shows a form for sending batteries from the organisation passed in the "org" extra back to the
 * factory, filled with that organisation's address details. onCreate and two click cases fetch the
 * carrier list on a worker thread, and DeviceInfoManager reports back through mHandler. Handler
 * case 61 fills the spinner and keeps the chosen carrier's value in transportNum. The submit
 * button runs validateInfo, checks the battery count and posts insertReturnfactory on another
 * worker thread. Case 40 then returns result 400 and closes the screen. A scan started from the
 * barcode button fills the waybill field in onActivityResult.
 */
package com.gartetro.battery.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;
import com.gartetro.battery.star.bean.OrgInfo;
import com.gartetro.battery.star.bean.StarUserInfo;
import com.gartetro.battery.star.bean.TransportBean;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AddReturnFactoryActivity extends BaseActivity {
	private StarApplication application;
	private StarUserInfo userInfo;
	private TextView nameTv;
	private TextView addressTxt;
	private TextView phoneTxt;
	private TextView postCodeTxt;
	private TextView userNameTxt;
	private Spinner transportNameTxt;
	private LinearLayout transportNameLayout;
	private EditText transportCodeTxt;
	private EditText batteryNumEditText;
	/**
	 * Built when the instance is constructed, before this activity's onCreate runs, so it takes
	 * the static BASE_URL value set by an earlier BaseActivity.onCreate.
	 */
	private String returnFactoryUrl = BASE_URL + "insertReturnfactory.do";
	private OrgInfo orgInfo;
	private Button backBtn;
	private Button barCodeBtn;
	private Button sureReturnBtn;
	/**
	 * Value of the selected carrier entry; it stays null until handler case 61 runs, and
	 * validateInfo blocks submission while it is null or empty.
	 */
	private String transportNum;
	private TransportDetailBean detailBean;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_return_factory);
		application = (StarApplication)getApplication();
		userInfo = application.getUserInfo();
		orgInfo = (OrgInfo)this.getIntent().getSerializableExtra("org");
		nameTv = (TextView) findViewById(R.id.add_name_txt);
		backBtn = (Button)findViewById(R.id.back_btn);
		barCodeBtn = (Button)findViewById(R.id.barcode_btn);
		sureReturnBtn = (Button)findViewById(R.id.sure_return_factory_btn);
		backBtn.setOnClickListener(this);
		barCodeBtn.setOnClickListener(this);
		sureReturnBtn.setOnClickListener(this);
		addressTxt = (TextView)findViewById(R.id.add_address_txt);
		phoneTxt = (TextView)findViewById(R.id.add_phone_txt);
		postCodeTxt = (TextView)findViewById(R.id.add_postcode_txt);
		userNameTxt = (TextView)findViewById(R.id.add_username_txt);
		transportNameTxt = (Spinner)findViewById(R.id.add_transport_name_txt);
		transportCodeTxt = (EditText)findViewById(R.id.add_transport_num_txt);
		batteryNumEditText = (EditText)findViewById(R.id.add_battery_num);
		transportNameLayout = (LinearLayout)findViewById(R.id.add_transport_name_layout);
		addressTxt.setText(orgInfo.getAddress());
		phoneTxt.setText(orgInfo.getPhone());
		postCodeTxt.setText(orgInfo.getPostalcode());
		userNameTxt.setText(orgInfo.getUsername());
		nameTv.setText(orgInfo.getOrgname());
		// Dismissed in mHandler once the carrier query answers with case 61 or 62.
		DialogUtil.showProgressDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs off the main thread and uses R.string.base_url rather than BASE_URL; the
				// result arrives as a Message on mHandler.
				DeviceInfoManager.queryTransportIds(getString(R.string.base_url)+"SystemWeb/getAllSystemDict.do",mHandler);
			}
		}).start();
	}
	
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
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 16 counts as a scan result; its "barcodeStr" extra replaces the waybill
		// number text.
		if(resultCode == 16)
		{
			String barCodeStr = data.getStringExtra("barcodeStr");			
			String flg = data.getStringExtra("flg");			
			transportCodeTxt.setText(barCodeStr);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			// Called after finish so the "out" exit animation applies to this transition.
			setGo("out");
			break;
		// Re-requests the carrier list exactly as onCreate does, which rebuilds the spinner
		// adapter when case 61 arrives.
		case R.id.add_transport_name_layout:
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryTransportIds(getString(R.string.base_url)+"SystemWeb/getAllSystemDict.do",mHandler);
				}
			}).start();
			break;
		case R.id.add_transport_name_txt:
			DialogUtil.showProgressDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.queryTransportIds(getString(R.string.base_url)+"SystemWeb/getAllSystemDict.do",mHandler);
				}
			}).start();
			break;
		case R.id.barcode_btn:
			// Opens the scanner with request code 200 through BaseActivity; the answer comes back
			// in onActivityResult.
			goToActivityForResult(this, CaptureActivity.class, false, "in");
			break;
		case R.id.sure_return_factory_btn:
			if(validateInfo())
			{
				// Non-numeric text and values too large for int both throw, leaving val at 0, so
				// "abc", "0" and "99999999999" all stop at the toast below.
				int val = 0;
				try {
					val = Integer.parseInt(batteryNumEditText.getText().toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if(val==0)
				{
					toastShort("电池数量要大于0");
					return;
				}
				// A dialog that cannot be cancelled keeps the form covered until the handler
				// answers with case 40 or 41.
				DialogUtil.showProgressNoCanceledDialog(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The battery field's text is sent as typed, not the parsed val; the other
						// arguments are the user code, the waybill text, the org id and the
						// carrier value.
						DeviceInfoManager.insertReturnfactory(returnFactoryUrl, mHandler,
								userInfo.getUserCode(),
								batteryNumEditText.getText().toString(),
								transportCodeTxt.getText().toString(), orgInfo.getOrgidStr(),transportNum);
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread and may touch views. Codes 40 and 41 answer the insert, and 61 and 62 answer the
	 * carrier query.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 41:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj,0);
				break;
			// Success path: the parent activity receives result code 400 before this screen
			// closes.
			case 40:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj,0);
				setResult(400);
				finish();
				break;
			case 62:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj,0);
				break;
			// The list must be non-empty, because get(0) picks the first carrier as the default
			// before the user touches the spinner.
			case 61:
				DialogUtil.dismissProgressDialog();
				List<TransportBean> transportBeans = (List<TransportBean>)msg.obj;
				transportNum = transportBeans.get(0).getValue();
				TransportAdapter adapter = new TransportAdapter(AddReturnFactoryActivity.this,transportBeans);
				transportNameTxt.setAdapter(adapter);
				transportNameTxt.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Reads from the adapter's own list, so the position always indexes the
						// list now shown in the spinner.
						transportNum = adapter.getTransportBeans().get(position).getValue();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						
					}
				});
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Checks the carrier, then the waybill number, then the battery count, in that order; only the
	 * first missing item is shown as a toast, and true is returned only when all three are
	 * present.
	 */
	private boolean validateInfo()
	{
		boolean isValidate = false;
		if(null==transportNum||transportNum.toString().equals(""))
		{
			toast("物流公司为空", 0);
		}else if(null==transportCodeTxt.getText().toString()||transportCodeTxt.getText().toString().equals(""))
		{
			toast("运单号码", 0);
		}else if(null==batteryNumEditText.getText().toString()||batteryNumEditText.getText().toString().equals(""))
		{
			toast("电池数量不能为空", 0);
		}else
		{
			isValidate = true;
		}
		return isValidate;
	}
	
	/**
	 * Shows each TransportBean's text in the carrier spinner; the matching getValue is what gets
	 * submitted.
	 */
	class TransportAdapter extends BaseAdapter{

		private List<TransportBean> transportBeans = new ArrayList<TransportBean>();
		private Context mContext;
		private LayoutInflater mInflater;
		
		public TransportAdapter(Context context, List<TransportBean> transportBeans){
			this.transportBeans = transportBeans;
			this.mContext = context;
			this.mInflater = (LayoutInflater)mContext.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE );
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
			// Every item reports id 0, so the selection listener relies on position, not id.
			return 0;
		}

		/**
		 * Reuses convertView when one is given and keeps its TextView in the tag holder, so
		 * findViewById runs only when a row is first inflated.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AccountChoseListTag holder;
			View v = convertView;
			if(v==null){
				holder = new AccountChoseListTag();
				v = mInflater.inflate(R.layout.more_account_list_item, null);
				holder.userTypeName = (TextView)v.findViewById(R.id.more_account_item_tv);
				v.setTag(holder);
			}else{
				holder = (AccountChoseListTag)v.getTag();
			}
			holder.userTypeName.setText(transportBeans.get(position).getText());
			return v;
		}
		
		
		
		class AccountChoseListTag{
			TextView userTypeName;

		}
	}
}
