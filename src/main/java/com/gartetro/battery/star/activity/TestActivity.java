/*
 * Shows one push message: the JPush notification title, its alert text and a "time" string, all
 * read from the launching intent's extras. Nothing is fetched. If the intent has no extras, the
 * three views keep whatever the layout gives them. The back button finishes the screen and then
 * calls setGo("out").
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.gartetro.battery.star.R;

/**
 * 消息详情：显示标题（JPushInterface.EXTRA_NOTIFICATION_TITLE）、
 * 内容（JPushInterface.EXTRA_ALERT）和时间（"time"）。
 */
public class TestActivity extends BaseActivity {
	private Button backBtn;
	private TextView titleTv;
	private TextView timeTv;
	private TextView contentTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.message_detail_title_tv);
		timeTv = (TextView) findViewById(R.id.message_detail_time_tv);
		contentTv = (TextView) findViewById(R.id.message_detail_content_tv);

		// getExtras returns null when the intent carries no extras, hence the check; a single
		// missing key just gives null, which shows as empty text.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			titleTv.setText(bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE));
			contentTv.setText(bundle.getString(JPushInterface.EXTRA_ALERT));
			timeTv.setText(bundle.getString("time"));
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
		default:
			break;
		}
	}
}
