/*
 * Creates and opens the local SQLite file star.db, each table keyed by an autoincrement _id;
 * onCreate builds the tables on first open and onUpgrade rebuilds them from scratch.
 */
package com.gartetro.battery.star.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库：账号表 user_account、推送消息表 message_list、蓝牙设备表 blue_tooth_list。
 * 各列都按文本读写（见 UserAccountManager、BlueToothListManager）。
 */
public class StarDatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "star.db";
	/**
	 * Raising this number makes the framework call onUpgrade on existing installs, which drops all
	 * three tables, so every stored account, message and device entry is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	public StarDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists user_account("
				+ "_id integer primary key autoincrement,"
				+ "user_name text,"
				+ "user_pwd text,"
				+ "remember_pwd text,"
				+ "auto_login text,"
				+ "login_time text,"
				+ "qqopenid text,"
				+ "wxopenid text)");
		// Every column, including message_push_time, is text, so sorting by it compares strings,
		// not times.
		db.execSQL("create table if not exists message_list("
				+ "_id integer primary key autoincrement,"
				+ "message_title text,"
				+ "message_content text,"
				+ "message_type text,"
				+ "message_read_status text,"
				+ "message_id text,"
				+ "message_push_time text,"
				+ "message_account_id text)");
		db.execSQL("create table if not exists blue_tooth_list("
				+ "_id integer primary key autoincrement,"
				+ "blue_tooth_name text,"
				+ "blue_tooth_address text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists user_account");
		db.execSQL("drop table if exists message_list");
		db.execSQL("drop table if exists blue_tooth_list");
		onCreate(db);
	}
}
