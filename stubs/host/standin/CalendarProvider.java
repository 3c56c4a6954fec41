/*
 * Stand-in for the phone's calendar provider (authority com.android.calendar), which belongs to
 * the host. Register it with Robolectric.setupContentProvider(CalendarProvider.class,
 * "com.android.calendar"). It holds one calendar and keeps the events and reminders it is given,
 * each under a new _id; query lists a table, insert returns the row's URI (or null for an event
 * whose calendar_id names no calendar it holds), delete removes the row whose id ends the URI.
 */
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CalendarProvider extends ContentProvider {
	/** Table name (calendars, events, reminders) to its rows, each row under its _id. */
	public final Map<String, Map<Long, ContentValues>> tables = new HashMap<>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		ContentValues calendar = new ContentValues();
		calendar.put("name", "Phone");
		insert(Uri.parse("content://com.android.calendar/calendars"), calendar);
		return true;
	}

	private Map<Long, ContentValues> table(Uri uri) {
		return tables.computeIfAbsent(uri.getPathSegments().get(0), k -> new LinkedHashMap<>());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Set<String> columns = new LinkedHashSet<>();
		columns.add("_id");
		for (ContentValues row : table(uri).values()) {
			columns.addAll(row.keySet());
		}
		MatrixCursor cursor = new MatrixCursor(columns.toArray(new String[0]));
		for (ContentValues row : table(uri).values()) {
			List<Object> values = new ArrayList<>();
			for (String column : columns) {
				values.add(row.get(column));
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		if (uri.getPathSegments().get(0).equals("events") && !tables.get("calendars").containsKey(values.getAsLong("calendar_id"))) {
			return null;
		}
		long id = nextId++;
		ContentValues row = new ContentValues(values);
		row.put("_id", id);
		table(uri).put(id, row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		return table(uri).remove(ContentUris.parseId(uri)) == null ? 0 : 1;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
