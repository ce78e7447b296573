/*
 * Holds table and column names as string constants, one nested class per table, with each column
 * name equal to its constant's name, plus the CREATE TABLE statements built from them. Every
 * statement uses IF NOT EXISTS, so running it on an existing database leaves that table unchanged.
 */
package com.valvatro.dbmanager;

/**
 * 数据库表名、字段名及建表语句（字段名即常量名）
 */
public class MyDB {

	/**
	 * 印票定制 / 消息记录
	 */
	public static class StamplePublishDB {
		public static final String TABLENAME = "StamplePublish";
		public static final String stampId = "stampId";
		public static final String stampTime = "stampTime";
		public static final String stampValueId = "stampValueId";
		public static final String stampDes = "stampDes";
		public static final String stampShare = "stampShare";
		public static final String stampPath = "stampPath";
		public static final String stampPathId = "stampPathId";
		public static final String stampType = "stampType";
		/** 0 未读 1 已读 2 极光推送来的离线消息 */
		public static final String stampIsread = "stampIsread";
		/**
		 * New rows get stampIsread 0, unread, when an insert omits the column.
		 */
		public static final String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLENAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ stampId + " TEXT, "
				+ stampTime + " TEXT, "
				+ stampValueId + " TEXT, "
				+ stampDes + " TEXT, "
				+ stampShare + " TEXT, "
				+ stampPath + " TEXT, "
				+ stampPathId + " TEXT, "
				+ stampType + " TEXT, "
				+ stampIsread + " INTEGER DEFAULT 0)";
	}

	/**
	 * 绑定的相片宝
	 */
	public static class PhotoTreasureBeanDB {
		public static final String TABLENAME = "PhotoTreasureBean";
		public static final String id = "id";
		public static final String remarkName = "remarkName";
		public static final String setState = "setState";
		public static final String state = "state";
		public static final String uniqueNum = "uniqueNum";
		public static final String isSelect = "isSelect";
		/**
		 * uniqueNum is the primary key, so a second row with the same value fails on insert or,
		 * with replace, overwrites the first.
		 */
		public static final String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLENAME
				+ " (" + uniqueNum + " TEXT PRIMARY KEY, "
				+ id + " TEXT, "
				+ remarkName + " TEXT, "
				+ setState + " TEXT, "
				+ state + " TEXT, "
				+ isSelect + " INTEGER DEFAULT 0)";
	}

	/**
	 * 客户端设置（只有一行，replace 时覆盖）
	 */
	public static class AppSettingDB {
		public static final String TABLENAME = "AppSetting";
		public static final String messageRemind = "messageRemind";
		public static final String notificationSounds = "notificationSounds";
		/**
		 * Every row gets onlyOne = 1 and the column is UNIQUE, so the table can hold one row; a
		 * replace deletes the existing row and inserts the new one.
		 */
		public static final String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLENAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ messageRemind + " INTEGER, "
				+ notificationSounds + " INTEGER, "
				+ "onlyOne INTEGER NOT NULL DEFAULT 1 UNIQUE)";
	}

	/**
	 * 待发布信息：TABLENAME 新加入的，TABLENAME_2 正在发送的
	 */
	public static class TempSendInfoDB {
		public static final String TABLENAME = "TempSendInfo";
		public static final String TABLENAME_2 = "TempSendInfo2";
		public static final String _id = "_id";
		public static final String tempid = "tempid";
		public static final String path = "path";
		public static final String tempPath = "tempPath";
		public static final String describe = "describe";
		public static final String uniqueNam = "uniqueNam";
		public static final String uniqueNum = "uniqueNum";
		public static final String sendState = "sendState";
		public static final String type = "type";
		/**
		 * Shared column list for both tables. It ends with the closing parenthesis, so a change
		 * here alters both tables and that parenthesis must stay last.
		 */
		private static final String columns = path + " TEXT DEFAULT '', "
				+ tempPath + " TEXT DEFAULT '', "
				+ describe + " TEXT DEFAULT '', "
				+ uniqueNam + " TEXT DEFAULT '', "
				+ uniqueNum + " TEXT DEFAULT '', "
				+ sendState + " INTEGER DEFAULT 0, "
				+ type + " TEXT DEFAULT '')";
		public static final String createSQL = "CREATE TABLE IF NOT EXISTS " + TABLENAME
				+ " (" + _id + " INTEGER PRIMARY KEY AUTOINCREMENT, " + columns;
		/**
		 * tempid is an INTEGER PRIMARY KEY without AUTOINCREMENT, so SQLite uses the given value
		 * or assigns one when it is null.
		 */
		public static final String createSQL_2 = "CREATE TABLE IF NOT EXISTS " + TABLENAME_2
				+ " (" + tempid + " INTEGER PRIMARY KEY, " + columns;
	}
}
