/*
 * Drives the return-to-factory signing screen for one waybill: it loads the waybill detail,
 * collects battery barcodes and submits them for checking. Barcodes come from the scanner screen
 * (through onActivityResult) or from a manual-entry dialog. Each barcode starts a background
 * validation request and is added to the ordered barCodes map that BarCodesAdapter shows. Every
 * network call runs on a new thread and reports back through mHandler, whose message codes drive
 * all later UI changes. After a check result arrives, NoUsedBatteryAdapter rows and their dialogs
 * update per-battery check and replacement flags, which updateServiceOrNewBatterNum totals again.
 */
package com.gartetro.battery.star.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.barcodescaner.CaptureActivity;
import com.gartetro.battery.star.bean.NoUsedBean;
import com.gartetro.battery.star.bean.TransportDetailBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.DialogUtil;
import com.gartetro.battery.star.widget.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

public class SignReturnFactoryBatteryActivity extends BaseActivity {
	private MyListView listView;
	private BarCodesAdapter barCodesAdapter;
	/**
	 * Keys are barcodes in insertion order; the first key is always the header label put in
	 * onCreate, so adapter position N maps to the N-th key. Each value is the map size at
	 * insertion time, for example header "0", first scan "1", second scan "2".
	 */
	private LinkedHashMap<String, String> barCodes = new LinkedHashMap<String, String>();
	private StarApplication application;
	private String id;
	private String phone;
	/**
	 * Waybill detail from the 410 message; its id is sent with the check request, and sign-in
	 * stays disabled until it is set.
	 */
	private TransportDetailBean detailBean;
	/**
	 * Check result from the 421 message; updateServiceOrNewBatterNum adds its service and new
	 * counts to the counts chosen per row.
	 */
	private TransportDetailBean detailBean2;
	
	private TextView sendUserName;
	private TextView sendCity;
	private TextView transportName;
	private TextView transportNum;
	private TextView sendTime;
	private TextView batteryNum;

	private Button backBtn;
	private Button readBarcodeBtn;
	private Button scalBarcodeBtn;
	private Button writeBarcodeBtn;
	private Button sureSign;
	
	private String queryDetailUrl = BASE_URL+"queryWaybilldetail.do";
	private String checkBatteryUrl = BASE_URL+"checkEdu.do";
	private String sureSignBatteryUrl = BASE_URL+"WaybilSign.do";
	
	/**
	 * Created again on each 421 message; the 1000 and 1001 dialogs read and change its list by row
	 * position.
	 */
	private NoUsedBatteryAdapter adapter;	
	
	/**
	 * Barcodes reported by the 1121 message; BarCodesAdapter draws these rows in red, and deleting
	 * a row removes its barcode here too.
	 */
	private List<String> noUsedData = new ArrayList<String>();
	
	/**
	 * These three are kept as fields, not locals, so updateServiceOrNewBatterNum can rewrite them
	 * after the 421 message has filled them.
	 */
	private TextView newBatteryTv;
	private TextView serviceBatteryTv;
	private TextView orginalReturnTv;
		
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_sign_battery);
		application = (StarApplication) getApplication();
		// Stays up until mHandler gets message 0, 410, 423 or 431, each of which dismisses it.
		DialogUtil.showProgressDialog(this);
		id = getIntent().getStringExtra("id");
		phone = getIntent().getStringExtra("phone");
		
		writeBarcodeBtn = (Button) findViewById(R.id.write_barcode_battery_code_btn);
		writeBarcodeBtn.setOnClickListener(this);
		
		
		sendUserName = (TextView) findViewById(R.id.detail_send_user_name);
		sendCity = (TextView) findViewById(R.id.detail_send_city);
		transportName = (TextView) findViewById(R.id.detail_transport_name);
		transportNum = (TextView) findViewById(R.id.detail_transport_num);
		sendTime = (TextView) findViewById(R.id.detail_send_time);
		batteryNum = (TextView) findViewById(R.id.detail_battery_num);
		
		backBtn = (Button) findViewById(R.id.back_btn);
		readBarcodeBtn = (Button) findViewById(R.id.read_battery_code_btn);
		scalBarcodeBtn = (Button) findViewById(R.id.barcode_battery_code_btn);
		sureSign = (Button) findViewById(R.id.sure_sign_battery_btn);
		
		backBtn.setOnClickListener(this);
		readBarcodeBtn.setOnClickListener(this);
		scalBarcodeBtn.setOnClickListener(this);
		sureSign.setOnClickListener(this);
		listView = (MyListView) findViewById(R.id.display_listview);
		// Must be the first put so the header is key 0 and lines up with the header row that
		// BarCodesAdapter draws at position 0.
		barCodes.put("电池条码", "0");
		barCodesAdapter = new BarCodesAdapter(this);
		listView.setAdapter(barCodesAdapter);
		// Network work runs off the UI thread; the result comes back to mHandler, whose 410 case
		// fills the detail text views.
		new Thread(new Runnable() {
			@Override
			public void run() {
				DeviceInfoManager.queryWaybillDetail(queryDetailUrl, mHandler, id);
			}
		}).start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 16 carries the scanned barcode in the "barcodeStr" extra; 999 makes this
		// screen finish with result 500.
		if (resultCode == 16) {
			final String barCodeStr = data.getStringExtra("barcodeStr");
			data.getStringExtra("flg");
			System.out.println("test barCodeStr is " + barCodeStr);
			// Validation is requested even for a barcode already in the map; only the map insert
			// below is skipped for repeats.
			new Thread(new Runnable() {
				@Override
				public void run() {
					DeviceInfoManager.validateBatteryNo(BASE_URL + "validateBatteryno.do",
							barCodeStr, mHandler);
				}
			}).start();
			// Values are never empty once stored, so this adds only new barcodes; a repeated scan
			// leaves the map and its order as they were.
			if (barCodes.get(barCodeStr) == null || barCodes.get(barCodeStr).equals("")) {
				System.out.println("barCodes.size() is " + barCodes.size());
				barCodes.put(barCodeStr, "" + barCodes.size() );
			}
			barCodesAdapter.notifyDataSetChanged();
		}
		else if(resultCode == 999)
		{
			this.setResult(500);
			finish();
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
		case R.id.write_barcode_battery_code_btn:
			final EditText editText = new EditText(this);
			editText.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void beforeTextChanged(CharSequence arg0, int arg1,
						int arg2, int arg3) {
				}
				@Override
				public void afterTextChanged(Editable arg0) {
					String barcodeStr = editText.getText().toString();
					// Letters o and O are turned into zero while typing. The setText call fires
					// this watcher again, but that pass finds no o, so it does not loop;
					// setSelection puts the cursor back at the end.
					if(barcodeStr.contains("o")||barcodeStr.contains("O"))
					{
						barcodeStr = barcodeStr.replaceAll("o", "0").replaceAll("O", "0");
						editText.setText(barcodeStr);
						editText.setSelection(editText.length());
					}
				}
			});
			DialogUtil.getAlertDialogBuilder(this).setTitle("请输入电池条码").setView(editText).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
					   // Closes the soft keyboard before the dialog goes away; any failure is only
					   // printed, so the barcode is still handled.
					   InputMethodManager imm2 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					   imm2.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					  } catch (Exception e) {
					   e.printStackTrace();
					  }
					final String writeBarcode = editText.getText().toString();
					// An empty entry only shows a toast; a non-empty one goes through the same
					// validate-then-add path as a scanned barcode.
					if (!writeBarcode.equals("")) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								DeviceInfoManager.validateBatteryNo(BASE_URL + "validateBatteryno.do",
										writeBarcode, mHandler);
							}
						}).start();
						if (barCodes.get(writeBarcode) == null || barCodes.get(writeBarcode).equals("")) {
							System.out.println("barCodes.size() is " + barCodes.size());
							barCodes.put(writeBarcode, "" + barCodes.size() );
						}
						barCodesAdapter.notifyDataSetChanged();
					}
					else {
						toastShort("请输入条码");
					}
				}
			}).create().show();
			break;
		case R.id.barcode_battery_code_btn:
			// The scanned value comes back through onActivityResult.
			goToActivityForResult(this, CaptureActivity.class, false, "in");
			break;
			
		case R.id.sure_sign_battery_btn:
			// The size must be above 1 because the header entry is always in the map. When the
			// network is not available or the waybill detail has not loaded, nothing happens and
			// no message is shown.
			if (barCodes.size() > 1) {
				if (detailBean != null && isNetWorkAvailable()) {
					DialogUtil.showProgressDialog(this);
					new Thread(new Runnable() {
						@Override
						public void run() {
							// The entry set passed here includes the header entry as well as every
							// barcode entered.
							DeviceInfoManager.checkEdu(checkBatteryUrl, mHandler,
									detailBean.getId(), barCodes.entrySet());
						}
					}).start();
				}
			}
			else {
				toastShort("请至少扫描一个电池条码");
			}
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * Built with the no-argument constructor while the activity is created, so it is bound to the
	 * main thread's looper and every case below may touch views. Worker threads and row click
	 * listeners post to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				DialogUtil.dismissProgressDialog();
				break;
			// Cases 423 and 431 both stop the progress dialog and show the message text from the
			// server.
			case 423:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, 0);
				break;
			case 431:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, 0);
				break;
			// Loaded waybill detail: stored for the sign-in check and shown with the phone number
			// taken from the intent.
			case 410:
				DialogUtil.dismissProgressDialog();
				detailBean = (TransportDetailBean) msg.obj;
				sendUserName.setText(detailBean.getUserName()+"("+phone+")");
				sendCity.setText(detailBean.getFhCity());
				transportName.setText(detailBean.getTransportName());
				transportNum.setText(detailBean.getTransportNum());
				sendTime.setText(detailBean.getSendTime());
				batteryNum.setText(detailBean.getBatteryNum() + "组");
				break;
			// Check result: opens SignBatteryResultActivity with the result, the waybill id and
			// the shared barcode map, then builds the per-battery view from the result.
			case 421:
				if (barCodes.size() == 0) {
					toastShort("请至少扫入一组电池");
					break;
				}
				DialogUtil.dismissProgressDialog();
				detailBean2 = (TransportDetailBean) msg.obj;
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("detailBean", detailBean2);
				bundle.putString("orgId", detailBean.getId());
				application.setBarCodes(barCodes);
				goToActivityForResult(SignReturnFactoryBatteryActivity.this, SignBatteryResultActivity.class, false, "in", bundle);
				
				View dialogView = getLayoutInflater().inflate(R.layout.dialog_sign_battery_info, null);
				TextView sendBatteryTv = (TextView) dialogView.findViewById(R.id.send_battery_num);
				TextView receivedBatteryTv = (TextView) dialogView.findViewById(R.id.received_battery_num);
				newBatteryTv = (TextView) dialogView.findViewById(R.id.new_battery_num);
				serviceBatteryTv = (TextView)dialogView.findViewById(R.id.service_battery_num);
				final TextView hintBatteryTv = (TextView) dialogView.findViewById(R.id.battery_info_hint);
				
				orginalReturnTv = (TextView) dialogView.findViewById(R.id.orginal_return_battery_num);
				
				LinearLayout layout = (LinearLayout) dialogView.findViewById(R.id.no_used_battery_list);
				
				ListView noUsedBatteryListView = (ListView)dialogView.findViewById(R.id.no_used_battery_listview);
				
				adapter = new NoUsedBatteryAdapter(SignReturnFactoryBatteryActivity.this);
				
				// The empty bean at index 0 fills the header row that NoUsedBatteryAdapter draws
				// at position 0; its missing barcode also makes updateServiceOrNewBatterNum skip
				// it.
				final List<NoUsedBean> noUsedBeans = new ArrayList<NoUsedBean>();
				NoUsedBean noUsedBeanTmp = new NoUsedBean();
				noUsedBeans.add(noUsedBeanTmp);
				
				List<String> noUsedList = new ArrayList<String>();
				
				// A comma list such as "A,B" gives two rows after the header; a value with no
				// comma is one entry, and an empty one adds nothing because of the blank check
				// below.
				String notExistStr = detailBean2.getNotexistsmsg();
				if (notExistStr.contains(",")) {
					String[] notExistStrs = detailBean2.getNotexistsmsg().split(",");
					noUsedList = Arrays.asList(notExistStrs);
				}
				else{
					noUsedList.add(notExistStr);
				}
				
				for (String noUsedDataStr : noUsedList) {
					if (noUsedDataStr != null &&  !noUsedDataStr.equals("")) {
						NoUsedBean noUsedBean = new NoUsedBean();
						noUsedBean.setBarCode(noUsedDataStr);
						noUsedBeans.add(noUsedBean);
					}
				}
				adapter.setNoUsedList(noUsedBeans);
				noUsedBatteryListView.setAdapter(adapter);
				
				TextView noBatteryNum = (TextView) dialogView.findViewById(R.id.no_battery_num_tv);
				noBatteryNum.setText(detailBean2.getNotexists());
				
				TextView batteryNum = (TextView) dialogView.findViewById(R.id.battery_num_tv);
				// Result counts must be decimal integer strings, or parseInt throws. For example
				// allNum 10 and sjnums 7 show 3 here.
				batteryNum.setText(Integer.parseInt(detailBean2.getAllNum()) - Integer.parseInt(detailBean2.getSjnums()) +"");
				sendBatteryTv.setText(detailBean2.getAllNum());
				receivedBatteryTv.setText(detailBean2.getSjnums());
				newBatteryTv.setText(detailBean2.getNewnums());
				serviceBatteryTv.setText(detailBean2.getServicenums());
				hintBatteryTv.setText("提示："+ detailBean2.getMsgHint());
				// For example sjnums 7, newnums 2 and servicenums 1 give 7 - 2 - 1 = "4组".
				orginalReturnTv.setText(Integer.parseInt(detailBean2.getSjnums()) - 
						Integer.parseInt(detailBean2.getNewnums()) - Integer.parseInt(detailBean2.getServicenums()) + "组");
				break;

			// Stops the progress dialog, shows the server text, then finishes with result 500.
			case 422:
				DialogUtil.dismissProgressDialog();
				toast((String)msg.obj, 0);
				setResult(500);
				finish();
				setGo("out");
				break;
			// Marks a barcode for red drawing; the loop keeps noUsedData free of repeats.
			case 1121:
				String idCode = (String) msg.obj;
				boolean has = false;
				for (String noUserd : noUsedData) {
					if (noUserd.equals(idCode)) {
						has = true;
						break;
					}
				}
				if (!has) {
					noUsedData.add(idCode);
				}
				barCodesAdapter.notifyDataSetChanged();
				break;
			// Sent by a row's delete button with the barcode text shown in that row; it is removed
			// from both the map and noUsedData.
			case 100:
				String barcode = (String)msg.obj;
				barCodes.entrySet().iterator();
				System.out.println("barcode is " +barcode);
				barCodes.remove(barcode);
				barCodesAdapter.notifyDataSetChanged();
				for (String idCodeStr : noUsedData) {
					if (idCodeStr.equals(barcode)) {
						// The break right after remove is needed: carrying on with this for-each
						// after changing the list would throw ConcurrentModificationException.
						noUsedData.remove(idCodeStr);
						break;
					}
					
				}
				barCodesAdapter.notifyDataSetChanged();
				break;
				
				//点击是否更换电池对话框
			case 1000:
				// arg1 is the row position in NoUsedBatteryAdapter, and that is also the index in
				// its list, because the header bean sits at index 0.
				final int m = msg.arg1;
				AlertDialog.Builder builder1;
				// The holo light theme constructor needs API level 11; older devices use the
				// default builder.
				if (Build.VERSION.SDK_INT >= 11 ) {
					builder1 = new AlertDialog.Builder(SignReturnFactoryBatteryActivity.this, AlertDialog.THEME_HOLO_LIGHT);
				}
			else {
				builder1 = new AlertDialog.Builder(SignReturnFactoryBatteryActivity.this);
			}
					AlertDialog	alertDialog1 = builder1.setItems(new String[]{"更换全新电池", "更换服务电池"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Item 0 picks a new battery, item 1 a service battery; the totals are
							// then counted again from all rows.
							if (which == 0) {
								adapter.getNoUsedList().get(m).setServiceBattery(false);
							}
							else {
								adapter.getNoUsedList().get(m).setServiceBattery(true);
							}
							adapter.notifyDataSetChanged();
							updateServiceOrNewBatterNum(adapter.getNoUsedList());
						}
					}).create();
				alertDialog1.show();
				break;
			 //检测结果
			case 1001:
				// Same row-position rule as case 1000; item 0 marks the battery as normal and item
				// 1 as faulty.
				final int n = msg.arg1;
					AlertDialog.Builder builder2;
					if (Build.VERSION.SDK_INT >= 11 ) {
						builder2 = new AlertDialog.Builder(SignReturnFactoryBatteryActivity.this, AlertDialog.THEME_HOLO_LIGHT);
					}
				else {
					builder2 = new AlertDialog.Builder(SignReturnFactoryBatteryActivity.this);
				}
					AlertDialog	alertDialog2 = builder2.setItems(new String[]{"检测正常", "存在故障"}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								adapter.getNoUsedList().get(n).setCheckNormal(true);
							}
							else {
								adapter.getNoUsedList().get(n).setCheckNormal(false);
							}
							adapter.notifyDataSetChanged();
							updateServiceOrNewBatterNum(adapter.getNoUsedList());
						}
					}).create();
				alertDialog2.show();
				break;
			
			default:
				break;
			}
		};
	};
	
	/**
	 * Counts only rows with a barcode. A faulty row adds to the service or new count by its flag,
	 * and a normal row adds to the original-return count. For example servicenums 1, newnums 2 and
	 * rows A faulty/service, B faulty/new, C normal show 2, 3 and "1组". Needs detailBean2 and the
	 * three TextViews set by message 421.
	 */
	public void updateServiceOrNewBatterNum(List<NoUsedBean> noUsedBeans) {
		int serviceVal = 0;
		int newVal = 0;
		int noUsedVal = 0;
		for (NoUsedBean notUsedBean : noUsedBeans) {
			if (notUsedBean.getBarCode() == null || notUsedBean.getBarCode().equals("")) {
				continue;
			}
			if (!notUsedBean.isCheckNormal()) {
				if (notUsedBean.isServiceBattery()) {
					serviceVal++;
				}
				else
				{
					newVal++;
				}
			}
			else
			{
				noUsedVal++;
			}
		}
		serviceBatteryTv.setText((Integer.parseInt(detailBean2.getServicenums()) + serviceVal) + "");
		newBatteryTv.setText((Integer.parseInt(detailBean2.getNewnums()) +newVal)  + "");
		orginalReturnTv.setText(noUsedVal + "组");
	}
	
	/**
	 * Lists the barcode map; row 0 is the header and each later row N shows the N-th key.
	 */
	public class BarCodesAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		
		public BarCodesAdapter(Context mContext) {
			this.mContext = mContext;
			 mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return barCodes.size();
		}

		@Override
		public String getItem(int position) {
			// Row data is not read through getItem; getView looks up the key itself.
			return "" + position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// reduce the number of view find operations
			ViewHolder holder;
			if (rowView == null) {
				holder = new ViewHolder();
				rowView = mInflater.inflate(R.layout.barcode_list_item, null);
				
				holder.batterNumTv = (TextView) rowView.findViewById(R.id.battery_num_tv);
				holder.batteryBarcodeTv = (TextView) rowView.findViewById(R.id.battery_barcode_tv);
				holder.deleteBatteryTv = (TextView) rowView.findViewById(R.id.delete_battery_num_tv);
				
				
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			
			final ViewHolder holder1 = holder;
			// Set on every bind because rows are reused; the barcode is read from the text view
			// when clicked, so it matches whatever row the view shows now.
			holder.deleteBatteryTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 100;
					msg.obj = holder1.batteryBarcodeTv.getText().toString();
					mHandler.sendMessage(msg);
				}
			});
			// The header row hides its delete button and returns early, so it can never send a
			// delete message.
			if(position != 0)
			{
				holder.batterNumTv.setText(position + "");
				holder.deleteBatteryTv.setVisibility(View.VISIBLE);
			}
			else {
				holder.batterNumTv.setText("序号");
				holder.deleteBatteryTv.setVisibility(View.GONE);
				holder.batteryBarcodeTv.setText("电池条码");
				return rowView;
			}
			barCodes.entrySet().iterator();
			String barcode = "";
			int i = 0;
			// A LinkedHashMap has no index lookup, so the key is found by walking the keys in
			// insertion order until the count reaches the position.
			for (final String key : barCodes.keySet()) {
				if (position == i) {
					barcode = key;
					System.out.println("barcode is " +key);
					holder.batteryBarcodeTv.setText(key);
					break;
				}
				i++;
			}
			boolean has = false;
			for (String idCode : noUsedData) {
				if (idCode.equals(barcode)) {
					has = true;
				}
			}
			// The color is set in both branches so a reused row does not keep red from an earlier
			// barcode.
			if (has) {
				holder.batteryBarcodeTv.setTextColor(Color.RED);
			}
			else {
				holder.batteryBarcodeTv.setTextColor(Color.BLACK);
			}
			return rowView;
		}

		class ViewHolder {
			TextView batterNumTv,deleteBatteryTv, batteryBarcodeTv;
		}
	}
	
	/**
	 * Lists the unused-battery beans from the check result; row 0 is a bold header and each later
	 * row shows one barcode with its check result and replacement choice.
	 */
	public class NoUsedBatteryAdapter extends BaseAdapter {
		private Context mContext;
		private LayoutInflater mInflater;
		private List<NoUsedBean> noUsedList = new ArrayList<NoUsedBean>();
		
		public NoUsedBatteryAdapter(Context context) {
			this.mContext = context;
			 mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public List<NoUsedBean> getNoUsedList() {
			return noUsedList;
		}

		/**
		 * Keeps the given list itself, so changes made through getNoUsedList by the 1000 and 1001
		 * dialogs show up on the next redraw.
		 */
		public void setNoUsedList(List<NoUsedBean> noUsedList) {
			this.noUsedList = noUsedList;
		}

		@Override
		public int getCount() {
			return noUsedList.size();
		}

		@Override
		public String getItem(int position) {
			return "" + position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// reduce the number of view find operations
			ViewHolder holder;
			NoUsedBean noUsedBean = noUsedList.get(position);
			if (rowView == null) {
				holder = new ViewHolder();
				rowView = mInflater.inflate(R.layout.barcode_list_item_2, null);
				holder.batteryBarcodeTv = (TextView) rowView.findViewById(R.id.battery_barcode_tv);
				holder.batterNumTv = (TextView) rowView.findViewById(R.id.check_battery_num_tv);
				holder.deleteBatteryTv = (TextView) rowView.findViewById(R.id.change_battery_tv);
				holder.checkBatteryResultLayout = (LinearLayout) rowView.findViewById(R.id.check_battery_result_layout);
				holder.checkBatteryResultTv = (TextView) rowView.findViewById(R.id.check_battery_result_tv);
				holder.changeBatteryLayout = (LinearLayout) rowView.findViewById(R.id.change_battery_layout);
				holder.serviceBatteryTv = (TextView) rowView.findViewById(R.id.service_battery_tv);
				rowView.setTag(holder);
			} else {
				holder = (ViewHolder) rowView.getTag();
			}
			
			// Listeners are set again on every bind so the posted position is this row's current
			// one and not that of a reused view's earlier row.
			holder.changeBatteryLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1000;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			});
			
			holder.checkBatteryResultLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = 1001;
					msg.arg1 = position;
					mHandler.sendMessage(msg);
				}
			});
		
			// The header row hides both clickable layouts, so the 1000 and 1001 messages only come
			// from data rows.
			if(position == 0)
			{
				holder.batteryBarcodeTv.setText("电池条码");
				holder.batterNumTv.setText("复检结果");
				holder.deleteBatteryTv.setText("更换电池");
				
				holder.batteryBarcodeTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.batterNumTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.deleteBatteryTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
				holder.batterNumTv.setVisibility(View.VISIBLE);
				holder.checkBatteryResultLayout.setVisibility(View.GONE);
				holder.changeBatteryLayout.setVisibility(View.GONE);
				holder.deleteBatteryTv.setVisibility(View.VISIBLE);
			}	
			else {
				holder.batteryBarcodeTv.setText(noUsedBean.getBarCode());
				holder.checkBatteryResultLayout.setVisibility(View.VISIBLE);
				holder.batterNumTv.setVisibility(View.GONE);
				// Data rows reset the typeface to normal because a reused view may have been the
				// bold header.
				holder.batteryBarcodeTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				holder.batterNumTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				holder.deleteBatteryTv.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
				
				// A normal battery hides the replacement choice; a faulty one shows it, labelled
				// from the service-battery flag.
				if (noUsedBean.isCheckNormal()) {
					holder.checkBatteryResultTv.setText("检测正常");
					holder.changeBatteryLayout.setVisibility(View.GONE);
					holder.deleteBatteryTv.setVisibility(View.VISIBLE);
				}
				else {
					holder.changeBatteryLayout.setVisibility(View.VISIBLE);
					holder.deleteBatteryTv.setVisibility(View.GONE);
					holder.checkBatteryResultTv.setText("存在故障");
					if (noUsedBean.isServiceBattery()) {
						holder.serviceBatteryTv.setText("更换服务电池");
					}
					else { 
						holder.serviceBatteryTv.setText("更换全新电池");
					}
				}
			}
			return rowView;
		}

		class ViewHolder {
			TextView batterNumTv,deleteBatteryTv, batteryBarcodeTv;
			LinearLayout checkBatteryResultLayout;
			TextView checkBatteryResultTv;	
			LinearLayout changeBatteryLayout;
			TextView serviceBatteryTv;
		}
	}
	
}
