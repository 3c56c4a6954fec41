package com.evmetix.radar.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * One DbHelper over one database file for the whole app. Every handed-out database carries a
 * reference of its own, so the close that the access classes make after each call gives back only
 * that reference and never closes a database that another caller or thread still reads.
 */
public class GetDateBase {
	private static DbHelper dbHelper;
	private static Context appContext;

	private static synchronized DbHelper getHelper(Context context) {
		Context app = context.getApplicationContext();
		if (dbHelper == null || appContext != app) {
			dbHelper = new DbHelper(app, "radar.db", null, 1);
			appContext = app;
		}
		return dbHelper;
	}

	public static SQLiteDatabase getWriteDb(Context context) {
		SQLiteDatabase db = getHelper(context).getWritableDatabase();
		db.acquireReference();
		return db;
	}

	public static SQLiteDatabase getReadDb(Context context) {
		SQLiteDatabase db = getHelper(context).getReadableDatabase();
		db.acquireReference();
		return db;
	}
}
