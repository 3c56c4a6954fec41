/*
 * Copies message records between ListItem objects and the local listItem table. insertData writes
 * one row per item, qurey_All_ListItem reads every row back through convertToListItem, and
 * deleteMessage removes rows by mid. Each public operation gets its database from GetDateBase and
 * ends by calling close, so no handle stays open between calls. Column names match the ListItem
 * property names one to one, so adding a field means changing both insertData and
 * convertToListItem.
 */
package com.evmetix.radar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evmetix.radar.entity.ListItem;

import java.util.ArrayList;

public class MessageDbAccess {
	/**
	 * Maps each ListItem getter to the column of the same name and inserts the result as one new
	 * row.
	 */
	public static void insertData(Context context, ListItem listItem) {

		ContentValues newValues = new ContentValues();

		newValues.put("mid", listItem.getMid());
		newValues.put("introduction", listItem.getIntroduction());
		newValues.put("mcontent", listItem.getMcontent());
		newValues.put("type", listItem.getType());
		newValues.put("tag", listItem.getTag());
		newValues.put("create_uid", listItem.getCreate_uid());
		newValues.put("create_cid", listItem.getCreate_cid());
		newValues.put("create_time", listItem.getCreate_time());
		newValues.put("start_time", listItem.getStart_time());
		newValues.put("expire_time", listItem.getExpire_time());
		newValues.put("longite", listItem.getLongite());
		newValues.put("latite", listItem.getLatite());
		newValues.put("address", listItem.getAddress());
		newValues.put("mcid", listItem.getMcid());
		newValues.put("mcom_name", listItem.getMcom_name());
		newValues.put("cover", listItem.getCover());
		newValues.put("view_times", listItem.getView_times());
		newValues.put("distance", listItem.getDistance());
		GetDateBase.getWriteDb(context).insert("listItem", null, newValues);
		// Closes both handles straight after the insert, so the next access has to go back through
		// GetDateBase for its database.
		close(context);
	}

	/**
	 * Returns every stored message in cursor order, or null rather than an empty list when the
	 * table has no rows.
	 */
	public static ArrayList<ListItem> qurey_All_ListItem(Context context) {

		// SQLite matches table names without regard to case, so listitem here names the same table
		// as listItem in the other methods.
		Cursor results = GetDateBase.getReadDb(context).query("listitem", null,
				null, null, null, null, null);
		ArrayList<ListItem> list = convertToListItem(context, results);
		close(context);
		return list;
	}

	/**
	 * Binds mid as an argument, so the value is never parsed as SQL; returns the number of rows
	 * deleted, which is 0 when no row matches.
	 */
	public static int deleteMessage(Context context, String mid) {

		String[] whereArgs = { mid };
		int k = GetDateBase.getWriteDb(context).delete("listItem",
				"mid=?", whereArgs);
		close(context);
		return k;
	}

	/**
	 * Builds one ListItem per row. An empty result or a failed move to the first row closes the
	 * cursor and returns null, so callers must check for null before using the list.
	 */
	private static ArrayList<ListItem> convertToListItem(Context context,
			Cursor cursor) {
		int resultCounts = cursor.getCount();

		if (resultCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		ArrayList<ListItem> recodes = new ArrayList<ListItem>();
		// Runs exactly getCount times, reading the current row and then advancing with moveToNext
		// at the end of each pass.
		for (int i = 0; i < resultCounts; i++) {
			ListItem listItem = new ListItem();

			// Columns are looked up by name, so the order of columns in the table does not matter.
			listItem.setMid(cursor.getInt(cursor.getColumnIndex("mid")));
			listItem.setIntroduction(cursor.getString(cursor.getColumnIndex("introduction")));
			listItem.setMcontent(cursor.getString(cursor.getColumnIndex("mcontent")));
			listItem.setType(cursor.getInt(cursor.getColumnIndex("type")));
			listItem.setTag(cursor.getString(cursor.getColumnIndex("tag")));
			listItem.setCreate_uid(cursor.getInt(cursor.getColumnIndex("create_uid")));
			listItem.setCreate_cid(cursor.getInt(cursor.getColumnIndex("create_cid")));
			listItem.setCreate_time(cursor.getInt(cursor.getColumnIndex("create_time")));
			listItem.setStart_time(cursor.getInt(cursor.getColumnIndex("start_time")));
			listItem.setExpire_time(cursor.getInt(cursor.getColumnIndex("expire_time")));
			// Longitude and latitude are read back as float values.
			listItem.setLongite(cursor.getFloat(cursor.getColumnIndex("longite")));
			listItem.setLatite(cursor.getFloat(cursor.getColumnIndex("latite")));
			listItem.setAddress(cursor.getString(cursor.getColumnIndex("address")));
			listItem.setMcid(cursor.getInt(cursor.getColumnIndex("mcid")));
			listItem.setMcom_name(cursor.getString(cursor.getColumnIndex("mcom_name")));
			listItem.setCover(cursor.getString(cursor.getColumnIndex("cover")));
			listItem.setView_times(cursor.getInt(cursor.getColumnIndex("view_times")));
			listItem.setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
			recodes.add(listItem);

			cursor.moveToNext();
		}
		cursor.close();
		// Closes the databases here as well as in the caller, so qurey_All_ListItem ends with
		// close called twice.
		close(context);
		return recodes;
	}

	/**
	 * Closes both the write and the read database obtained from GetDateBase; every method in this
	 * class shares it.
	 */
	public static void close(Context context) {
		if (GetDateBase.getWriteDb(context) != null
				|| GetDateBase.getReadDb(context) != null) {
			GetDateBase.getWriteDb(context).close();
			GetDateBase.getReadDb(context).close();

		}
	}

}
