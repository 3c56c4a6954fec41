/*
 * Saves, deletes and lists merchant records in the companyItem table. Writes turn a CompanyItem
 * into ContentValues; reads pass the cursor to convertToCompany, which rebuilds one CompanyItem
 * per row. SQLite table names are case-insensitive, so companyItem here addresses the companyitem
 * table that DbHelper creates. Insert, delete and the full query each close the writable and
 * readable databases before returning.
 */
package com.evmetix.radar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evmetix.radar.entity.CompanyItem;

import java.util.ArrayList;

public class CompanyDbAccess {

	/********* 插入一个数据到商家表companyItem **************/
	public static void insertComDbAccess(Context context, CompanyItem companyItem) {
		// Fourteen columns, matching the companyitem schema. cid and com_Mid are NOT NULL there.
		ContentValues newValues = new ContentValues();
		newValues.put("cid", companyItem.getCid());
		newValues.put("com_name", companyItem.getCom_name());
		newValues.put("com_email", companyItem.getCom_email());
		newValues.put("com_msgnumber", companyItem.getCom_msgnumber());
		newValues.put("com_colnumber", companyItem.getCom_colnumber());
		newValues.put("com_phone", companyItem.getCom_phone());
		newValues.put("com_type", companyItem.getCom_type());
		newValues.put("com_tag", companyItem.getCom_tag());
		newValues.put("com_introduction", companyItem.getCom_introduction());
		newValues.put("com_longite", companyItem.getCom_longite());
		newValues.put("com_latide", companyItem.getCom_latide());
		newValues.put("com_address", companyItem.getCom_address());
		newValues.put("register_time", companyItem.getRegister_time());
		newValues.put("com_Mid", companyItem.getCom_Mid());

		GetDateBase.getWriteDb(context).insert("companyItem", null, newValues);
		close(context);
	}

	/********** 按照cid删除对应的数据**********/
	public static int deleteCompany(Context context, String cid) {
		// cid is bound as a string and compared against the integer column. Every row for that
		// merchant is removed, and the count is returned.
		String[] whereArgs = { cid };
		int k = GetDateBase.getWriteDb(context).delete("companyItem",
				"cid=?", whereArgs);
		close(context);
		return k;
	}

	/******************* 查询所有商家的数据 ***********************/
	public static ArrayList<CompanyItem> qurey_All_CompanyItem(Context context) {

		// Full, unordered query. The result is null rather than an empty list when no merchants
		// are stored.
		Cursor results = GetDateBase.getReadDb(context).query("companyItem", null,
				null, null, null, null, null); // 这种方式为按照cursor默认的多少行输出
		ArrayList<CompanyItem> list = convertToCompany(context, results);
		close(context);
		return list;
	}

	/**
	 * Reads every row into a CompanyItem. Coordinates come back through getFloat to match the
	 * FLOAT columns. The cursor is closed on both the empty and the filled path.
	 */
	public static ArrayList<CompanyItem> convertToCompany(Context context,
			Cursor cursor) {
		int resultsCounts = cursor.getCount();

		// An empty result closes the cursor and returns null; otherwise moveToFirst places the
		// cursor on row 0 for the loop.
		if (resultsCounts == 0 || !cursor.moveToFirst()) { // 进行光标的第一次指定
			cursor.close();
			return null;
		}
		ArrayList<CompanyItem> recodes = new ArrayList<CompanyItem>();

		// Iterates exactly getCount rows and advances with moveToNext at the end of each pass; 2
		// rows are read at positions 0 and 1.
		for (int i = 0; i < resultsCounts; i++) {// 进行按行查询出的数据添加进集合中
			CompanyItem companyItem = new CompanyItem();

			companyItem.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
			companyItem.setCom_name(cursor.getString(cursor
					.getColumnIndex("com_name")));
			companyItem.setCom_email(cursor.getString(cursor
					.getColumnIndex("com_email")));
			companyItem.setCom_msgnumber(cursor.getInt(cursor.getColumnIndex("com_msgnumber")));
			companyItem.setCom_colnumber(cursor.getInt(cursor.getColumnIndex("com_colnumber")));
			companyItem.setCom_phone(cursor.getString(cursor
					.getColumnIndex("com_phone")));
			companyItem.setCom_type(cursor.getInt(cursor
					.getColumnIndex("com_type")));
			companyItem.setCom_tag(cursor.getString(cursor
					.getColumnIndex("com_tag")));
			companyItem.setCom_introduction(cursor.getString(cursor
					.getColumnIndex("com_introduction")));
			companyItem.setCom_longite(cursor.getFloat(cursor
					.getColumnIndex("com_longite")));
			companyItem.setCom_latide(cursor.getFloat(cursor
					.getColumnIndex("com_latide")));
			companyItem.setCom_address(cursor.getString(cursor
					.getColumnIndex("com_address")));
			companyItem.setRegister_time(cursor.getInt(cursor
					.getColumnIndex("register_time")));
			companyItem.setCom_Mid(cursor.getInt(cursor
					.getColumnIndex("com_Mid")));

			recodes.add(companyItem);
			cursor.moveToNext();
		}
		cursor.close(); // 关闭cursor
		// Also closes the databases, so on a non-empty result qurey_All_CompanyItem's own close
		// call runs after them.
		close(context);
		return recodes;
	}

	public static void close(Context context) {
		// Both handles are closed whenever either one is non-null.
		if (GetDateBase.getWriteDb(context) != null
				|| GetDateBase.getReadDb(context) != null) {
			GetDateBase.getWriteDb(context).close();
			GetDateBase.getReadDb(context).close();
		}
	}
}
