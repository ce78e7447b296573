/*
 * Opens the youyou.db SQLite database at version 1 and creates all six tables on first open: five
 * from MyDB and the shipping table declared here.
 */
package com.valvatro.dbmanager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyQQDBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "youyou.db";
	private static final int VERSION = 1;
	/**
	 * 收货信息表（DBManager 里直接用表名）
	 */
	private static final String createShippingSQL = "CREATE TABLE IF NOT EXISTS SHIPPINGINFO"
			+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, phone TEXT,"
			+ " area TEXT, address TEXT, isdefault INTEGER, zipcode TEXT)";

	public MyQQDBHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MyDB.StamplePublishDB.createSQL);
		db.execSQL(MyDB.PhotoTreasureBeanDB.createSQL);
		db.execSQL(MyDB.AppSettingDB.createSQL);
		db.execSQL(MyDB.TempSendInfoDB.createSQL);
		db.execSQL(MyDB.TempSendInfoDB.createSQL_2);
		db.execSQL(createShippingSQL);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Because every statement uses IF NOT EXISTS, an upgrade only adds missing tables and
		// leaves existing tables and their columns as they are.
		onCreate(db);
	}
}
