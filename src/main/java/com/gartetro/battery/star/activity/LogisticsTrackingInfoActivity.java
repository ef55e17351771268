/*
 * Displays the carrier and the waybill number passed in the "type" and "postid" extras as plain
 * text, with no lookup of its own. The back button finishes the screen and then calls
 * setGo("out").
 */
package com.gartetro.battery.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartetro.battery.star.R;

/**
 * 物流跟踪信息：显示调用方传入的物流公司（"type"）和运单号（"postid"）。
 */
public class LogisticsTrackingInfoActivity extends BaseActivity {
	private Button backBtn;
	private TextView companyTv;
	private TextView waybillTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_tracking_info);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		companyTv = (TextView) findViewById(R.id.logistics_company_tv);
		waybillTv = (TextView) findViewById(R.id.logistics_waybill_tv);
		Intent intent = getIntent();
		// A missing extra gives null, which TextView shows as empty text.
		companyTv.setText(intent.getStringExtra("type"));
		waybillTv.setText(intent.getStringExtra("postid"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		default:
			break;
		}
	}
}
