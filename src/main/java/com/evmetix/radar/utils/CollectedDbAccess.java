/*
 * Stores and reads the user's saved items in the collected table. Writes copy a MyCollected into
 * ContentValues keyed by column name and pass them to the writable database from GetDateBase;
 * reads query the table and hand the cursor to convertToCollect, which maps each row back to a
 * MyCollected. Insert, delete and full-list methods call close afterwards, which closes both the
 * writable and the readable database.
 */
package com.evmetix.radar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evmetix.radar.entity.MyCollected;

import java.util.ArrayList;

public class CollectedDbAccess {

	/********* 插入一个数据到收藏表collected **************/
	public static void insertData(Context context, MyCollected myCollect) {
		// Keys must match the collected schema's column names. The schema has no unique
		// constraint, so inserting the same mid twice keeps two rows.
		ContentValues newValues = new ContentValues();

		newValues.put("mid", myCollect.getMid());
		newValues.put("introduction", myCollect.getIntroduction());
		newValues.put("mcontent", myCollect.getMcontent());
		newValues.put("type", myCollect.getType());
		newValues.put("tag", myCollect.getTag());
		newValues.put("create_uid", myCollect.getCreate_uid());
		newValues.put("create_cid", myCollect.getCreate_cid());
		newValues.put("create_time", myCollect.getCreate_time());
		newValues.put("start_time", myCollect.getStart_time());
		newValues.put("expire_time", myCollect.getExpire_time());
		newValues.put("address", myCollect.getAddress());
		newValues.put("cover", myCollect.getCover());
		newValues.put("cid", myCollect.getCid());
		newValues.put("com_name", myCollect.getCom_name());
		newValues.put("com_email", myCollect.getCom_email());
		newValues.put("com_phone", myCollect.getCom_phone());
		newValues.put("com_type", myCollect.getCom_type());
		newValues.put("com_tag", myCollect.getCom_tag());
		newValues.put("com_introduction", myCollect.getCom_introduction());
		newValues.put("com_address", myCollect.getCom_address());
		newValues.put("go_time", myCollect.getGo_time());
		newValues.put("eventId", myCollect.getEventId());

		// The row id or -1 returned by insert is discarded, so the caller is not told whether the
		// row was stored, for example when tag is null against its NOT NULL column.
		GetDateBase.getWriteDb(context).insert("collected", null, newValues);
		close(context);
	}

	/********** 更新collected表的数据 *************/
	public static void upDate(Context context, MyCollected myCollect, int cid) {
		// Only go_time is written; the row is chosen by the cid argument, not by myCollect's own
		// cid.
		ContentValues newValues = new ContentValues();
		newValues.put("go_time", myCollect.getGo_time());

		// The where clause is built by concatenation: cid 7 gives cid=7. Because cid is not
		// unique, every saved item of that merchant gets the new go_time.
		GetDateBase.getWriteDb(context).update("collected", newValues,
				"cid=" + cid, null);
	}

	/******************* 查询所有活动的数据 ***********************/
	public static ArrayList<MyCollected> qurey_All_ListItem(Context context) {

		// All-null arguments select every column and every row with no ORDER BY, so rows come back
		// in SQLite's storage order.
		Cursor results = GetDateBase.getReadDb(context).query("collected", null,
				null, null, null, null, null); //这种方式为按照cursor默认的多少行输出
		// Null, not an empty list, when the table has no rows, so callers must check for null.
		ArrayList<MyCollected> list = convertToCollect(context, results);
		close(context);
		return list;
	}

	/*********** 通过过期时间的查询显示 ***********/
	public static ArrayList<MyCollected> qurey_All_List(Context context) {

		// Sorted ascending by expire_time, so stored values 300, 100, 200 come back as 100, 200,
		// 300.
		Cursor results = GetDateBase.getReadDb(context).query("collected", null,
				null, null, null, null, "expire_time"); // 这种方式是按照expire_time来排序
		// convertToCollect closes the cursor and the databases when rows exist; on an empty table
		// it closes only the cursor and returns null.
		ArrayList<MyCollected> list = convertToCollect(context, results);
		return list;

	}

	/********** 按照过期时间删除对应的数据 **********/
	public static int deletetime(Context context, String expire_time) {
		// The value is bound through ?, so passing "100" removes the rows whose expire_time is
		// exactly 100.
		String[] wheretime = new String[] { expire_time };
		// Returns the number of rows removed, 0 when none match.
		int m = GetDateBase.getWriteDb(context).delete("collected",
				"expire_time =?", wheretime);
		close(context);
		return m;
	}

	/********** 按照mid删除对应的数据**********/
	public static int deleteCollect(Context context, String mid) {
		// Every row with this mid is removed, since mid is not unique; the return value counts
		// them.
		String[] whereArgs = { mid };
		int k = GetDateBase.getWriteDb(context).delete("collected",
				"mid=?", whereArgs);
		close(context);
		return k;
	}

	/********** 查询所有收藏的数据, type不参与查询 ********/
	public static ArrayList<MyCollected> qurey_All_ListItem(Context context,
			int type) {
		// Same full, unordered query as the one-argument overload; the type parameter plays no
		// part in it.
		Cursor results = GetDateBase.getReadDb(context).query("collected", null,
				null, null, null, null, null); //这种方式为按照cursor默认的多少行输出
		ArrayList<MyCollected> list = convertToCollect(context, results);
		close(context);
		return list;

	}

	/********** 更新一个字段时间go_time的数据 *************/
	public static void upDate(Context context, int getdate, int mid) {
		// Sets go_time on every row with this mid; no other column changes.
		ContentValues newValues = new ContentValues();

		newValues.put("go_time", getdate);
		// Concatenated clause: mid 42 gives mid=42. No close is called after this update.
		GetDateBase.getWriteDb(context).update("collected", newValues,
				"mid=" + mid, null);
	}

	/********** 更新一个字段eventId的数据 *************/
	public static void upDate_EventId(Context context, int geteventId, int mid) {
		ContentValues newValues = new ContentValues();

		// Writes the column the schema labels as the system calendar id, for every row with this
		// mid.
		newValues.put("eventId", geteventId);
		GetDateBase.getWriteDb(context).update("collected", newValues,
				"mid=" + mid, null);
	}

	/**
	 * Maps each cursor row to a MyCollected, looking up every column index by name and reading
	 * ints for numeric columns and strings for text ones. The cursor is closed on both the empty
	 * and the filled path.
	 */
	public static ArrayList<MyCollected> convertToCollect(Context context,
			Cursor cursor) {
		int resultsCounts = cursor.getCount();

		// The count is checked first so an empty result returns null before any read; moveToFirst
		// puts the cursor on row 0 for the loop.
		if (resultsCounts == 0 || !cursor.moveToFirst()) { // 进行光标的第一次指定
			cursor.close();
			return null;
		}
		ArrayList<MyCollected> recodes = new ArrayList<MyCollected>();

		// The loop runs exactly getCount times and advances with moveToNext at the end of each
		// pass, so 3 rows are read at positions 0, 1 and 2.
		for (int i = 0; i < resultsCounts; i++) {// 进行按行查询出的数据添加进集合中
			MyCollected myCollect = new MyCollected();

			myCollect.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
			myCollect.setIntroduction(cursor.getString(cursor
					.getColumnIndex("introduction")));
			myCollect.setMcontent(cursor.getString(cursor
					.getColumnIndex("mcontent")));
			myCollect.setType(cursor.getInt(cursor.getColumnIndex("type")));
			myCollect.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			myCollect.setCreate_uid(cursor.getInt(cursor
					.getColumnIndex("create_uid")));
			myCollect.setCreate_cid(cursor.getInt(cursor
					.getColumnIndex("create_cid")));
			myCollect.setCreate_time(cursor.getInt(cursor
					.getColumnIndex("create_time")));
			myCollect.setStart_time(cursor.getInt(cursor
					.getColumnIndex("start_time")));
			myCollect.setExpire_time(cursor.getInt(cursor
					.getColumnIndex("expire_time")));
			myCollect.setAddress(cursor.getString(cursor
					.getColumnIndex("address")));
			myCollect.setCover(cursor.getString(cursor.getColumnIndex("cover")));
			myCollect.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
			myCollect.setCom_name(cursor.getString(cursor
					.getColumnIndex("com_name")));
			myCollect.setCom_email(cursor.getString(cursor
					.getColumnIndex("com_email")));
			myCollect.setCom_phone(cursor.getString(cursor
					.getColumnIndex("com_phone")));
			myCollect.setCom_type(cursor.getInt(cursor
					.getColumnIndex("com_type")));
			myCollect.setCom_tag(cursor.getString(cursor
					.getColumnIndex("com_tag")));
			myCollect.setCom_introduction(cursor.getString(cursor
					.getColumnIndex("com_introduction")));
			myCollect.setCom_address(cursor.getString(cursor
					.getColumnIndex("com_address")));
			myCollect.setGo_time(cursor.getInt(cursor.getColumnIndex("go_time")));
			myCollect.setEventId(cursor.getInt(cursor.getColumnIndex("eventId")));
			recodes.add(myCollect);
			cursor.moveToNext();
		}
		cursor.close(); // 关闭cursor
		// Closes the databases too, so qurey_All_List, which has no close of its own, still
		// releases them when rows exist.
		close(context);
		return recodes;
	}

	public static void close(Context context) {
		// Both the writable and the readable database are closed whenever either one is non-null.
		if (GetDateBase.getWriteDb(context) != null
				|| GetDateBase.getReadDb(context) != null) {
			GetDateBase.getWriteDb(context).close();
			GetDateBase.getReadDb(context).close();
		}
	}
}
