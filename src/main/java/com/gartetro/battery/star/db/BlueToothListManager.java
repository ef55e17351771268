/*
 * Stores a single remembered Bluetooth device, a name and address pair, in the blue_tooth_list
 * table through the helper built by the Context constructor. insertBlueTooth clears the table
 * before adding its row, the two query methods copy a row into a new bean, and deleteBlueTooth
 * empties the table. Every method is synchronized, opens the writable database, runs inside a
 * transaction marked successful and closes the database before returning.
 */
package com.gartetro.battery.star.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartetro.battery.star.bean.BlueToothBean;

public class BlueToothListManager {

	/**
	 * Set only by the Context constructor; an instance made with the no-argument constructor has
	 * no helper, so each method would throw NullPointerException at getWritableDatabase.
	 */
	private StarDatabaseHelper dbHelper;

	public BlueToothListManager() {
		super();
	}

	public BlueToothListManager(Context context) {
		dbHelper = new StarDatabaseHelper(context);// 创建数据库对象
	}

	public synchronized void deleteBlueTooth() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 手动设置开始事务
		db.execSQL("delete from blue_tooth_list", new Object[] {});
		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction(); // 处理完成
		if (db != null) {
			db.close(); // 关闭和释放和数据库连接
		}
	}

	/**
	 * Takes the first row in whatever order SQLite returns; an empty table yields a fresh bean
	 * whose name and address were never set, not null.
	 */
	public synchronized BlueToothBean queryBlueToothSelected() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String sql = "select * from blue_tooth_list";
		db.beginTransaction(); // 手动设置开始事务
		Cursor cursor = db.rawQuery(sql, new String[] {});
		BlueToothBean bean = new BlueToothBean();

		if (cursor.moveToNext()) {
			String blueToothAddress = cursor.getString(cursor         // 获得address
					.getColumnIndex("blue_tooth_address"));
			String blueToothName = cursor.getString(cursor            // 获得名字
					.getColumnIndex("blue_tooth_name"));
			bean.setBlueToothAddress(blueToothAddress);
			bean.setBlueToothName(blueToothName);
		}

		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction(); // 处理完成
		if (db != null) {
			db.close();
		}
		return bean;
	}

	/**
	 * The delete runs in the same transaction as the insert, so after a successful call the table
	 * holds exactly this one pair.
	 */
	public synchronized void insertBlueTooth(String blueToothName, String blueToothAddress) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();// 创建数据库对象
		db.beginTransaction(); // 手动设置开始事务
		db.execSQL("delete from blue_tooth_list", new Object[] {});
		String sql = "insert into blue_tooth_list(blue_tooth_name,blue_tooth_address) values(?,?)";
		db.execSQL(sql, new Object[] { blueToothName, blueToothAddress });
		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction(); // 处理完成
		if (db != null) {
			db.close();
		}
	}

	public synchronized BlueToothBean queryBlueTooth() {
		BlueToothBean bean = new BlueToothBean();
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction(); // 手动设置开始事务
		// Descending _id with limit 0,1 selects the newest inserted row, so the loop runs at most
		// once.
		String sql = "select * from blue_tooth_list order by _id desc limit 0,1";
		Cursor cursor = db.rawQuery(sql, new String[] {});
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String bluetoothName = cursor
						.getString(cursor    //获得名字
								.getColumnIndex("blue_tooth_name"));
				int blue_tooth_address = cursor        //获得address
						.getColumnIndex("blue_tooth_address");
				String bluetoothAddress = cursor.getString(blue_tooth_address);
				bean.setBlueToothName(bluetoothName);
				bean.setBlueToothAddress(bluetoothAddress);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
		db.endTransaction(); // 处理完成
		if (db != null) {
			db.close();
		}
		return bean;
	}
}
