/*
 * Defines the SQLite schema for the app's four local tables (activity list, merchants, saved items
 * and followed merchants) and builds them through SQLiteOpenHelper. onCreate runs the four CREATE
 * statements when the database file is first made. onUpgrade runs when the version given to the
 * constructor is higher than the stored one; it drops each table and creates it again.
 */
package com.evmetix.radar.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The four CREATE TABLE IF NOT EXISTS statements are public constants. None declares a primary key
 * or unique constraint, so duplicate rows for the same mid or cid are accepted. NOT NULL columns
 * are: mid, tag and mcid in listitem; cid and com_Mid in companyitem; mid, tag and cid in
 * collected; and cid in subscribe. Inserts that lack any of these fail.
 */
public class DbHelper extends SQLiteOpenHelper {
	/**************************** 活动列表 ********************************************/
	public static final String SQL_CREATE_TABLE_listitem = "CREATE TABLE IF NOT EXISTS listitem ("
			+ "mid INTEGER  NOT NULL,"
			+ "introduction TEXT NULL,"// 活动描述
			+ "mcontent TEXT NULL," // 活动详情
			+ "type INTEGER NULL," // 活动类型
			+ "tag TEXT NOT NULL," // 活动标签
			+ "create_uid INTEGER NULL," // 创建活动的uid
			+ "create_cid INTEGER NULL," // 创建活动的cid
			+ "create_time  INTEGER NULL," // 活动创建的时间；
			+ "start_time INTEGER NULL," // 活动开始时间
			+ "expire_time INTEGER NULL," // 活动结束时间
			+ "longite FLOAT INTEGER NULL," // 活动的经度
			+ "latite FLOAT INTEGER NULL," // 活动的纬度
			+ "address TEXT NULL," // 活动的地址描述
			+ "mcid INTEGER NOT NULL," // 发布活动的商家id
			+ "mcom_name TEXT NULL," // 商家名称
			+ "cover TEXT NULL," // 封面图片
			+ "view_times INTEGER NULL," // 活动查看数
			+ "distance INTEGER NULL" // 活动距离用户的距离
			+ ")";

	/**************************** 商家列表 ********************************************/
	public static final String SQL_CREATE_TABLE_companyitem = "CREATE TABLE IF NOT EXISTS companyitem ("
			+ "cid INTEGER NOT NULL,"
			+ "com_name TEXT NULL,"
			+ "com_email TEXT NULL,"
			+ "com_msgnumber INTEGER NULL,"
			+ "com_colnumber INTEGER NULL,"
			+ "com_phone TEXT NULL,"
			+ "com_type INTEGER NULL,"
			+ "com_tag TEXT NULL,"
			+ "com_introduction TEXT NULL,"
			+ "com_longite FLOAT NULL,"
			+ "com_latide FLOAT NULL,"
			+ "com_address TEXT NULL,"
			+ "register_time INTEGER NULL,"
			+ "com_Mid INTEGER NOT NULL" + ")";

	/**************************** 收藏列表 ********************************************/
	public static final String SQL_CREATE_TABLE_collected = "CREATE TABLE IF NOT EXISTS collected ("
			+ "mid INTEGER NOT NULL,"
			+ "introduction TEXT NULL,"// 活动描述
			+ "mcontent TEXT NULL," // 活动详情
			+ "type INTEGER NULL," // 活动类型
			+ "tag TEXT NOT NULL," // 活动标签
			+ "create_uid INTEGER NULL," // 创建活动的uid
			+ "create_cid INTEGER NULL," // 创建活动的cid
			+ "create_time  INTEGER NULL," // 活动创建的时间；
			+ "start_time INTEGER NULL," // 活动开始时间
			+ "expire_time INTEGER NULL," // 活动结束时间
			+ "address TEXT NULL," // 活动的地址描述
			+ "cover TEXT NULL," // 封面图片
			+ "cid INTEGER NOT NULL," // 商家id
			+ "com_name TEXT NULL," // 商家名称
			+ "com_email TEXT NULL," // 商家email
			+ "com_phone TEXT NULL," // 商家电话
			+ "com_type INTEGER NULL," // 商家类型
			+ "com_tag TEXT NULL," // 商家标签
			+ "com_introduction TEXT NULL," // 商家介绍
			+ "com_latide DOUBLE NULL," // 商家纬度
			+ "com_address TEXT NULL," // 商家地址信息
			+ "go_time INTEGER NULL," // 用户查看的时间
			+ "eventId INTEGER NULL" // 系统日历id
			+ ")";

	/**************************** 用户关注的商家 ********************************************/
	public static final String SQL_CREATE_TABLE_subscribe = "CREATE TABLE IF NOT EXISTS subscribe("
			+ "cid INTEGER NOT NULL," + "eventId INTEGER NULL" // 系统日历id
			+ ")";

	/**
	 * name is the database file name. A null factory uses the default cursor. Raising version
	 * makes the framework call onUpgrade on the next open.
	 */
	public DbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Called only when the database file does not exist yet. IF NOT EXISTS makes each statement a
	 * no-op if its table is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 活动
		db.execSQL(SQL_CREATE_TABLE_listitem);
		// 商家
		db.execSQL(SQL_CREATE_TABLE_companyitem);
		// 收藏
		db.execSQL(SQL_CREATE_TABLE_collected);
		// 关注商家
		db.execSQL(SQL_CREATE_TABLE_subscribe);
	}

	/**
	 * Any upgrade discards every stored row, because each table is dropped and rebuilt from the
	 * current constant whatever oldVersion and newVersion are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each drop comes directly before its create so the current definition replaces the old
		// one. IF EXISTS keeps a missing table from failing the upgrade.
		db.execSQL("DROP TABLE IF EXISTS listitem");
		db.execSQL(SQL_CREATE_TABLE_listitem);
		db.execSQL("DROP TABLE IF EXISTS companyitem");
		db.execSQL(SQL_CREATE_TABLE_companyitem);
		db.execSQL("DROP TABLE IF EXISTS collected");
		db.execSQL(SQL_CREATE_TABLE_collected);
		db.execSQL("DROP TABLE IF EXISTS subscribe");
		db.execSQL(SQL_CREATE_TABLE_subscribe);
	}

}
