/*
 * Keeps pairs of company id (cid) and event id in the local subscribe table. Rows are added,
 * deleted by cid, read back by cid or all together, and have their eventId updated. The read and
 * delete methods end by closing the GetDateBase handles, but insertData and upDate_eventId leave
 * them open.
 */
package com.evmetix.radar.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.evmetix.radar.entity.Subscribe;

import java.util.ArrayList;

public class SubscribeDbAccess {

	/**
	 * Stores one cid and eventId pair; nothing here stops the same cid from being inserted more
	 * than once.
	 */
	public static void insertData(Context context, Subscribe mySubscribe) {

		ContentValues newValues = new ContentValues();
		newValues.put("cid", mySubscribe.getCid());
		newValues.put("eventId", mySubscribe.getEventId());
		GetDateBase.getWriteDb(context).insert("subscribe", null, newValues);

	}

	/**
	 * Removes every row with this cid and returns how many were removed.
	 */
	public static int deleteCollect(Context context, int cid) {

		String[] whereArgs = { String.valueOf(cid) };
		int k = GetDateBase.getWriteDb(context).delete("subscribe",
				"cid=?", whereArgs);
		close(context);
		return k;
	}

	public static ArrayList<Subscribe> qurey_myCollected(Context context, int cid) {

		Cursor results = GetDateBase.getReadDb(context).query("subscribe", null,
				"cid=" + cid, null, null, null, null);
		ArrayList<Subscribe> list = convertToSubscribe(context, results);
		close(context);
		return list;
	}

	/**
	 * Returns the eventId of the first row for this cid, or 0 when no row matches.
	 */
	public static int qurey_EventId(Context context, int cid) {

		Cursor results = GetDateBase.getReadDb(context).query("subscribe", null,
				"cid=" + cid, null, null, null, null);
		int eventID = 0;
		if (results.moveToFirst()) {
			eventID = results.getInt(results.getColumnIndex("eventId"));
		}
		results.close();
		close(context);
			
		return eventID;
	}

	public static ArrayList<Subscribe> qurey_All_myCollected(Context context) {

		Cursor results = GetDateBase.getReadDb(context).query("subscribe", null,
				null, null, null, null, null);
		ArrayList<Subscribe> list = convertToSubscribe(context, results);
		close(context);
		return list;
	}
	
	/**
	 * Sets eventId on every row that has this cid; with no matching row, nothing changes.
	 */
	public static void upDate_eventId(Context context, int geteventId,int cid) {
	
	
		ContentValues newValues = new ContentValues();
		newValues.put("eventId", geteventId);

		GetDateBase.getWriteDb(context).update("subscribe", newValues,
				"cid="+cid, null);
	}
 
	/**
	 * Returns null, not an empty list, when the cursor has no rows. It closes the cursor on both
	 * paths and closes the databases on the path that returns rows.
	 */
	public static ArrayList<Subscribe> convertToSubscribe(Context context,
			Cursor cursor) {
		int resultsCounts = cursor.getCount();

		if (resultsCounts == 0 || !cursor.moveToFirst()) {
			cursor.close();
			return null;
		}

		ArrayList<Subscribe> recodes = new ArrayList<Subscribe>();
		for (int i = 0; i < resultsCounts; i++) {
			Subscribe mySubscribe = new Subscribe();

			mySubscribe.setCid(cursor.getInt(cursor.getColumnIndex("cid")));
			mySubscribe.setEventId(cursor.getInt(cursor.getColumnIndex("eventId")));
			recodes.add(mySubscribe);
			cursor.moveToNext();
		}
		cursor.close();
		close(context);
		return recodes;
	}

	public static void close(Context context) {
		if (GetDateBase.getWriteDb(context) != null
				|| GetDateBase.getReadDb(context) != null) {
			GetDateBase.getWriteDb(context).close();
			GetDateBase.getReadDb(context).close();
		}
	}

	
}
