/*
 * Runs the about screen: it shows the installed version, places a call to the phone number shown,
 * and checks for updates from one button. The check queries the server on a background thread,
 * passing mHandler, and the result is handled in mHandler as message 6003. The handler compares
 * the server and installed version numbers, stores a newer one on the shared StarApplication, and
 * offers a dialog that opens the APK URL. The progress dialog shown before the thread starts is
 * dismissed when message 6003 arrives.
 */
package com.gartetro.battery.star.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.bean.VersionBean;
import com.gartetro.battery.star.http.DeviceInfoManager;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity {
	private TextView tv_tel;
	private Button backBtn;
	private Button downloadBtn;
	
	private LinearLayout newVersionCheckLayout;
	private TextView newVersionHintTv;
	private TextView versionTv;
	
	/**
	 * Shared app state: onCreate reads its new-version flag, and the handler sets it once a newer
	 * version is found.
	 */
	private StarApplication application;
	/**
	 * Kept as a field so the dialog's update button can read the APK URL after the handler has
	 * returned.
	 */
	private VersionBean versionBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about);
		application=(StarApplication) getApplication();
		String versionCode = ConstantUtil.getCurrVersion(this);
		versionTv=(TextView) findViewById(R.id.version_id_tv);
		versionTv.setText("版本号："+versionCode);
		
		tv_tel=(TextView) findViewById(R.id.tv_tel);
		tv_tel.setOnClickListener(this);
		downloadBtn=(Button) findViewById(R.id.download_btn);
		downloadBtn.setOnClickListener(this);
		backBtn=(Button) findViewById(R.id.back_btn);
		newVersionCheckLayout=(LinearLayout) findViewById(R.id.new_version_check_layout);
		newVersionHintTv=(TextView) findViewById(R.id.new_version_hint_txt);
		backBtn.setOnClickListener(this);
		
		// The update check starts from this button, so it shows either way: as download when a
		// new version is already known, else as the check itself.
		if (application.isHasNewVersion()) {
			newVersionHintTv.setText("有新版本~~~");
			newVersionHintTv.setTextColor(Color.RED);
			downloadBtn.setVisibility(View.VISIBLE);
		}else {
			downloadBtn.setVisibility(View.VISIBLE);
			downloadBtn.setText("检查更新");
		}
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
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.tv_tel:
			// A blank number is skipped so no call is started with a bare "tel:" URI.
			if (!(tv_tel.getText().toString().trim().equals(""))) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + tv_tel.getText().toString().trim()));
				startActivity(intent);
			}

			break;
		case R.id.download_btn:
			// The progress dialog and query start only when isNetWorkAvailable returns true.
			if (isNetWorkAvailable()) {
				 DialogUtil.showProgressDialog(this);
				 // The query runs off the main thread because Android does not allow network calls
				 // on it; results come back through mHandler.
				 new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The endpoint is formed by appending the action name to the base URL
						// string resource.
						DeviceInfoManager.queryLatestVersion(getResources().getString(R.string.url)
								+ "queryLatestVersion.do", mHandler);
					}
				}).start();
			}
			break;
		default:
			break;
		}
	}

	/**
	 *  异步任务回执
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 6003:
				DialogUtil.dismissProgressDialog();
				versionBean = (VersionBean) msg.obj;
				// Stays false unless the server version is strictly newer.
				boolean flag=false;
				String newVersion=versionBean.getVersionCode();
				String currentVersion=ConstantUtil.getCurrVersion(AboutActivity.this);
				try {
					// compare major, then minor version numbers
					String[] newVersions=newVersion.split("\\.");
					String[] currentVersions =currentVersion.split("\\.");
					
					   String first = newVersions[0]; 
					   String firstCurrent = currentVersions[0]; 
					
					   String second = newVersions[1]; 
					   String secondCurrent = currentVersions[1]; 
					
					// Parts are compared as integers, not strings: server "3.10" against installed
					// "3.6" has equal majors and 10 > 6, so it counts as newer. Parts after the
					// second are ignored, so "3.6.1" against "3.6" does not.
					if (Integer.parseInt(first)>Integer.parseInt(firstCurrent)) {
						flag=true;
					}else if (Integer.parseInt(first)==Integer.parseInt(firstCurrent)) {
						if (Integer.parseInt(second)>Integer.parseInt(secondCurrent)) {
							flag=true;
						}
					}
					if (flag) {
						// Recorded on the application so the about screen shows the new-version
						// hint when it is next created.
						application.setHasNewVersion(true);
						DialogUtil.getAlertDialogBuilder(AboutActivity.this)
								.setTitle("有新版本更新").setMessage(versionBean.getVersionDesc())
								.setPositiveButton("更新", new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent=new Intent();
										// The APK URL is passed to whichever app handles it, so
										// the download happens outside this app.
										intent.setAction("android.intent.action.VIEW");
										Uri contentUrl = Uri.parse(versionBean.getApkUrl());
										intent.setData(contentUrl);
										startActivity(intent);
										dialog.dismiss();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				break;
			 default:
				break;
			}
		}
	};
}
