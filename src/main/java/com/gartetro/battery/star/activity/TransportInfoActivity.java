/*
 * Displays the waybill number passed in the "flg" extra and reads nothing else. The back button
 * finishes the screen and then calls setGo("out").
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.gartetro.battery.star.R;

/**
 * 运单信息：显示调用方通过 "flg" 传入的运单号。
 */
public class TransportInfoActivity extends BaseActivity {
	private Button backBtn;
	private TextView waybillTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_transport_info);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		waybillTv = (TextView) findViewById(R.id.transport_info_waybill_tv);
		// A missing "flg" gives null, which TextView shows as empty text.
		waybillTv.setText(getIntent().getStringExtra("flg"));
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
