/*
 * Lets the user pick a voltage and a current from two radio groups, then opens a service page for
 * that pair. Each group's listener copies the checked button's text into volStr or elecStr. The
 * next button checks that both are non-empty, strips "V" from the voltage and passes the number
 * and the current in a Bundle. The target activity depends on the voltage. onCreate also hands a
 * fixed two-entry function code map to the application object.
 */
package com.gartetro.battery.star.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.aplication.StarApplication;
import com.gartetro.battery.star.util.ConstantUtil;
import com.gartetro.battery.star.widget.FlowRadioGroup;

import java.util.HashMap;

/**
 * 电池类型
 */
public class BatteryTypeActivity extends BaseActivity {
	private Button backBtn;
	private Button nextBtn;
	private String volStr;
	private String elecStr;
	private RadioButton fifteenButton,twelveButton,tenButton,elevenButton,sixtyButton;
	private FlowRadioGroup volGroup;
	private FlowRadioGroup elecGroup;
	private StarApplication application;
	private Bundle bundle;
	private RadioButton stButton,tsButton,tfButton,feButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_batterytypes);
		backBtn = (Button) findViewById(R.id.backbatterytype);
		backBtn.setOnClickListener(this);
		nextBtn = (Button)findViewById(R.id.go_next);
		nextBtn.setOnClickListener(this);
		// Both start empty, so the next button only shows a prompt until one button in each group
		// is checked.
		volStr = "";
		elecStr = "";
		application = (StarApplication) getApplication();
		// Two codes, each mapped to the same text, are passed to the application through
		// setFunctionCode.
		HashMap<String, String> functionCode = new HashMap<String, String>();
		functionCode.put("2003", "测试");
		functionCode.put("2008", "测试");
		application.setFunctionCode(functionCode);
		volGroup = (FlowRadioGroup) findViewById(R.id.vol_group);
		elecGroup = (FlowRadioGroup) findViewById(R.id.elec_group);
		volGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The id is read back from the group rather than from checkedId, and the stored
				// value is the button's exact label, such as "48V".
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
		        //根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton)BatteryTypeActivity.this.findViewById(radioButtonId);
				volStr = rb.getText().toString();
			}
		});
		
		elecGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
		        //根据ID获取RadioButton的实例
				RadioButton rb = (RadioButton)BatteryTypeActivity.this.findViewById(radioButtonId);
				elecStr = rb.getText().toString();
			}
		});
    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backbatterytype:
			finish();
			break;
		case R.id.go_next:
			if(!ConstantUtil.isEmpty(volStr)&&!ConstantUtil.isEmpty(elecStr)){
				// For example, "72V" becomes 72, which is 60 or more, so ServiceAllManagerActivity
				// opens. A label that is not digits once "V" is removed throws
				// NumberFormatException.
				int i = Integer.valueOf(volStr.replace("V", ""));
				// Below 60 V opens ServiceManagerActivity, and 60 V or more opens
				// ServiceAllManagerActivity. Both receive volt as the number alone ("48"), as the
				// main page passes it, and elec.
				if(i<60){
					bundle = new Bundle();
					bundle.putString("volt", String.valueOf(i));
					bundle.putString("elec", elecStr);
					goToActivity(this, ServiceManagerActivity.class, false, "in",bundle);	
				}else{
					bundle = new Bundle();
					bundle.putString("volt", String.valueOf(i));
					bundle.putString("elec", elecStr);
					goToActivity(this, ServiceAllManagerActivity.class, false, "in",bundle);					
				}				
				
			}else{
				toast("请先选择电压和电流", 0);
			}
			break;
		default:
			break;
		}
	}
}
