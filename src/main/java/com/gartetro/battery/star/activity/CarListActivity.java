/*
 * Multi-select list of car brands. onCreate takes the CarList from the "data" extra, and each row
 * tap flips that CarInfo's checked flag in place and redraws the rows, so a row's checkbox is set
 * from the flag every time it is drawn. The confirm button gathers the checked items, in list
 * order, into a new CarList returned under "data" with result code 111. The back button closes
 * without a result.
 */
package com.gartetro.battery.star.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartetro.battery.star.R;
import com.gartetro.battery.star.bean.CarInfo;
import com.gartetro.battery.star.bean.CarList;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理品牌多选界面：extra "data"(CarList，已选的 isChecked 为 true)，
 * 点击确定返回 111，"data" 为只含已选品牌的 CarList。
 */
public class CarListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private Button backBtn;
	private Button sureBtn;
	private ListView listView;
	private TextView emptyTv;
	/**
	 * Starts empty, so getCount returns 0 and the empty view shows when no list is passed.
	 */
	private List<CarInfo> carInfos = new ArrayList<CarInfo>();
	private CarListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_list);
		backBtn = (Button) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);
		sureBtn = (Button) findViewById(R.id.car_list_sure_btn);
		sureBtn.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.car_listview);
		emptyTv = (TextView) findViewById(R.id.car_list_empty_tv);
		listView.setEmptyView(emptyTv);

		CarList carList = (CarList) getIntent().getSerializableExtra("data");
		if (carList != null && carList.getCarInfos() != null) {
			carInfos = carList.getCarInfos();
		}
		adapter = new CarListAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CarInfo carInfo = carInfos.get(position);
		// The flag is toggled rather than set, so a second tap unchecks. The change is kept on the
		// CarInfo object itself, which the confirm button reads later.
		carInfo.setChecked(!carInfo.isChecked());
		// Makes getView re-read the flags; without it the visible checkboxes would not change
		// until the rows were redrawn.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			setGo("out");
			break;
		case R.id.car_list_sure_btn:
			// 调用方把返回列表里的每一项都当作已选品牌
			List<CarInfo> checkedCarInfos = new ArrayList<CarInfo>();
			for (CarInfo carInfo : carInfos) {
				if (carInfo.isChecked()) {
					checkedCarInfos.add(carInfo);
				}
			}
			// A fresh CarList holds only the checked items. With none checked, the caller still
			// gets 111 with an empty list.
			CarList result = new CarList();
			result.setCarInfos(checkedCarInfos);
			Intent data = new Intent();
			data.putExtra("data", result);
			setResult(111, data);
			finish();
			setGo("out");
			break;
		default:
			break;
		}
	}

	/**
	 * Adapter over the outer carInfos list; row index equals list index, which onItemClick relies
	 * on.
	 */
	private class CarListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public CarListAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return carInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return carInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when the ListView offers no recycled one, and its views are
			// cached in a ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.car_list_item, parent, false);
				holder = new ViewHolder();
				holder.nameTv = (TextView) convertView.findViewById(R.id.car_list_item_tv);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.car_list_item_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CarInfo carInfo = carInfos.get(position);
			holder.nameTv.setText(carInfo.getText());
			// Set on every bind because a recycled row still carries the previous item's check
			// state.
			holder.checkBox.setChecked(carInfo.isChecked());
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView nameTv;
		CheckBox checkBox;
	}
}
