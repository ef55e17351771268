/*
 * Shows one list for picking either an area (country, province or city) or a car type, chosen by
 * the boolean "carinfo" extra read in onCreate. onCreate fills the matching bean list from the
 * "data" extra and builds a parallel list of display names in the same order, so a tapped row's
 * position indexes the bean list directly. onItemClick returns the picked bean's fields with
 * result code 110 and closes the screen, while the back button closes it without setting a result.
 */
package com.gartetro.battery.star.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.AreaBean;
import com.gartetro.battery.star.bean.AreaListBean;
import com.gartetro.battery.star.bean.CarInfo;
import com.gartetro.battery.star.bean.CarList;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表选择界面，两种用法：
 * 区域选择：extras "area"(country|province|city) 和 "data"(AreaListBean)，点击后返回 110，
 * 带 "area_name"、"area_id"、"area"；
 * 车型选择：extras "carinfo"=true 和 "data"(CarList)，点击后返回 110，带 "car_name"、"car_type"。
 */
public class AreaListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Button backBtn;
	private TextView titleTv;
	private ListView listView;
	private TextView emptyTv;
	/** country、province 或 city */
	private String area;
	/**
	 * Set once in onCreate, and onItemClick uses it again to decide which bean list the tapped
	 * position refers to.
	 */
	private boolean isCarInfo;
	private List<AreaBean> areaBeans = new ArrayList<AreaBean>();
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_area_list);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		titleTv = (TextView) findViewById(R.id.area_list_title_tv);
		listView = (ListView) findViewById(R.id.area_listview);
		emptyTv = (TextView) findViewById(R.id.area_list_empty_tv);
		listView.setEmptyView(emptyTv);

		Intent intent = getIntent();
		isCarInfo = intent.getBooleanExtra("carinfo", false);
		// Filled in the same order as carInfos or areaBeans, which keeps adapter positions and
		// bean indexes equal.
		List<String> names = new ArrayList<String>();
		if (isCarInfo) {
			titleTv.setText("选择车型");
			CarList carList = (CarList) intent.getSerializableExtra("data");
			if (carList != null && carList.getCarInfos() != null) {
				// If the extra or its list is null, the empty list from the field initializer
				// stays, so no names are added and the empty view shows.
				carInfos = carList.getCarInfos();
			}
			for (CarInfo carInfo : carInfos) {
				names.add(carInfo.getText());
			}
		} else {
			area = intent.getStringExtra("area");
			if ("country".equals(area)) {
				titleTv.setText("选择国家");
			} else if ("province".equals(area)) {
				titleTv.setText("选择省份");
			} else {
				titleTv.setText("选择城市");
			}
			AreaListBean areaListBean = (AreaListBean) intent.getSerializableExtra("data");
			if (areaListBean != null && areaListBean.getAreaBeans() != null) {
				// Same fallback as the car branch: a null extra or list leaves areaBeans empty.
				areaBeans = areaListBean.getAreaBeans();
			}
			for (AreaBean areaBean : areaBeans) {
				names.add(areaBean.getText());
			}
		}
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.area_list_item,
				R.id.area_list_item_tv, names));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent data = new Intent();
		if (isCarInfo) {
			// The position maps straight to the bean because names was built from this list in
			// order.
			CarInfo carInfo = carInfos.get(position);
			data.putExtra("car_name", carInfo.getText());
			data.putExtra("car_type", carInfo.getValue());
		} else {
			AreaBean areaBean = areaBeans.get(position);
			data.putExtra("area_name", areaBean.getText());
			data.putExtra("area_id", areaBean.getId());
			// The "area" extra is passed back unchanged so the caller knows which level was
			// picked.
			data.putExtra("area", area);
		}
		setResult(110, data);
		finish();
		setGo("out");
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
