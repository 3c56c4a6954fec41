/*
 * Lets the user turn a selected message into an event in the system calendar. `onCreate` picks a
 * source list by `Tools.ISCAL` and fills the read-only fields from the entry whose mid matches
 * `Tools.mid` (and, for message lists, whose cid matches `Tools.cid`). It then seeds the date and
 * time buttons with the current moment. The date and time pickers and the reminder dialog rewrite
 * the button text and `Tools.dialog_time`. Save parses that text back, inserts an event plus a
 * reminder through the calendar provider, and records the event id and chosen day in the app's
 * local tables according to `Tools.ISCAL`. Much of the state passes through static fields of
 * `Tools` and of other activities.
 */
package com.evmetix.radar.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evmetix.radar.MainInfoActivity;
import com.evmetix.radar.R;
import com.evmetix.radar.entity.CompanyItem;
import com.evmetix.radar.entity.ListItem;
import com.evmetix.radar.entity.MyCollected;
import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.subscribes.SubscribeActivity;
import com.evmetix.radar.utils.CollectedDbAccess;
import com.evmetix.radar.utils.CompanyDbAccess;
import com.evmetix.radar.utils.SubscribeDbAccess;
import com.evmetix.radar.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Single screen; all input comes from static fields set before it starts, and it ends itself after
 * save or back.
 */
public class CalendarView extends Activity {
	private EditText titletxt;
	private TextView contenttxt;
	private TextView datetxt;
	private TextView informationtxt;
	private TextView addresstxt;
	private TextView phonetxt;
	private Button startdataBtn, starttimeBtn;
	private TextView alerttxt;
	private Button savebtn;
	private TextView backtxt;
	private Calendar myCalendar;
	private List<ListItem> sub_dataList;
	/**
	 * Starts as an empty list, so the lookups still run safely when no database query replaces it.
	 */
	private List<MyCollected> collectList = new ArrayList<MyCollected>();
	/**
	 * Only filled when ISCAL is 5; otherwise it stays empty and the ISDETAIL 4 lookups find no
	 * company.
	 */
	private List<CompanyItem> detail_LocalList = new ArrayList<CompanyItem>();

	/**
	 * Message codes for `dialogHandler`, mapped to the managed dialog ids below.
	 */
	private static final int SHOW_DATAPICK = 0;
	private static final int DATE_DIALOG_ID = 1;
	private static final int SHOW_TIMEPICK = 2;
	private static final int TIME_DIALOG_ID = 3;
	/**
	 * 提前时间
	 * */

	private String[] Dialog_time;
	/**
	 * Set by `deleteCalendar` from the caller's context.
	 */
	public static ContentResolver contentResolver;
	/**
	 * Filled by the static block below with the provider URIs for the running API level.
	 */
	public static String calanderURL = "";
	public static String calanderEventURL = "";
	public static String calanderRemiderURL = "";
	/**
	 * Scratch array overwritten by each `cutTime` or `cutDate` call.
	 */
	private String[] timeStr;
	/**
	 * Picker state: `mMonth` is 0-based as in `Calendar`, and the hour is in 24-hour form.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;
	private int mhourOfDay;
	private int mminute;
	private int dialog_time_int;
	/**
	 * Row id of the event created by the last `insertDate`, narrowed to int for the local tables.
	 */
	private int getEventId;
	StringBuilder timeBuilder;

	/**
	 * Static, so each `sub_getData` iteration overwrites it, and an item without a matching
	 * company keeps the previous item's cid.
	 */
	public static int getCid;
	/**
	 * Written only by the save handler while ISCAL is 1, to tell whether `Tools.mid` is already in
	 * the collected table.
	 */
	public static boolean isNeedCollect;
	String[] projection = new String[] { "_id", "name" };
	static {
		// Build.VERSION.SDK is the API level as a string. From FROYO (level 8) the calendar
		// provider uses the "com.android.calendar" authority, and older levels use "calendar".
		// The URIs are set once, when the class loads.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.FROYO) {
			calanderURL = "content://com.android.calendar/calendars";
			calanderEventURL = "content://com.android.calendar/events";
			calanderRemiderURL = "content://com.android.calendar/reminders";
		} else {
			calanderURL = "content://calendar/calendars";
			calanderEventURL = "content://calendar/events";
			calanderRemiderURL = "content://calendar/reminders";
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before `setContentView`, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendarview);
		// `init` must run first because `clickEventbtn` attaches listeners to the views it looks
		// up.
		init();
		clickEventbtn();
	}

	public void init() {
		titletxt = (EditText) findViewById(R.id.title_txt);
		contenttxt = (TextView) findViewById(R.id.content_txt);
		datetxt = (TextView) findViewById(R.id.date_txt);
		informationtxt = (TextView) findViewById(R.id.information_txt);
		addresstxt = (TextView) findViewById(R.id.address_txt);
		phonetxt = (TextView) findViewById(R.id.phone_txt);
		startdataBtn = (Button) findViewById(R.id.starttime_btn);
		starttimeBtn = (Button) findViewById(R.id.starttime_edt);
		savebtn = (Button) findViewById(R.id.save_btn);
		alerttxt = (TextView) findViewById(R.id.alert_txt);
		backtxt = (TextView) findViewById(R.id.back);
		alerttxt.setText("提醒：");
		myCalendar = Calendar.getInstance();

		// ISCAL 2 reads the collected table; 5 uses `MainInfoActivity.copyList` plus the stored
		// companies; 3 uses `SubscribeActivity.copysubList`; any other value uses
		// `MainInfoActivity.copyList` alone.
		if (Tools.ISCAL == 2) {
			collectList = CollectedDbAccess.qurey_All_ListItem(this);
			col_getData();

		} else if (Tools.ISCAL == 5) {
			sub_dataList = MainInfoActivity.copyList;
			detail_LocalList = CompanyDbAccess.qurey_All_CompanyItem(this);
			sub_getData();

		} else if (Tools.ISCAL == 3) {
			sub_dataList = SubscribeActivity.copysubList;
			sub_getData();
		} else {

			sub_dataList = MainInfoActivity.copyList;
			sub_getData();
		}

		// Runs after the fields are filled, so the buttons always open on the current date and
		// time, not on the entry's expiry.
		setDateTime();
	}

	/**
	 * Returns early when the list is null, empty or starts with null; otherwise each matching
	 * entry writes the views, so a later match overwrites an earlier one.
	 */
	private void sub_getData() {
		if (sub_dataList == null || sub_dataList.size() == 0
				|| sub_dataList.get(0) == null) {
			return;
		}
		for (int i = 0; i < sub_dataList.size(); i++) {

			// With ISDETAIL 4 the cid comes from the stored company whose `Com_Mid` equals the
			// item's mid, and the last such company wins; otherwise it comes from the item's own
			// `CompanyItem`.
			if (Tools.ISDETAIL == 4) {
				for (int k = 0; k < detail_LocalList.size(); k++) {
					if (sub_dataList.get(i).getMid() == detail_LocalList.get(k)
							.getCom_Mid()) {
						getCid = detail_LocalList.get(k).getCid();
					}
				}
			} else {
				getCid = sub_dataList.get(i).getCompanyItem().getCid();
			}
			if (Tools.mid == sub_dataList.get(i).getMid()
					&& Tools.cid == getCid) {
				if (sub_dataList.get(i).getMcontent() != null) {
					contenttxt.setText("" + sub_dataList.get(i).getMcontent());
				}
				if (sub_dataList.get(i).getExpire_time() != 0) {

					// Expiry is in seconds; the long literal makes the product a long, so the
					// milliseconds cannot overflow the int range.
					long inputtime = sub_dataList.get(i).getExpire_time() * 1000L;
					String data = new SimpleDateFormat("MM/dd/HH:mm")
							.format(new Date(inputtime));
					datetxt.setText("" + data);
				}
				if (sub_dataList.get(i).getIntroduction() != null) {
					informationtxt.setText(""
							+ sub_dataList.get(i).getIntroduction());

				}
				// Address, phone and title come from the same source that supplied the cid above.
				if (Tools.ISDETAIL == 4) {
					for (int k = 0; k < detail_LocalList.size(); k++) {

						if (sub_dataList.get(i).getMid() == detail_LocalList
								.get(k).getCom_Mid()) {
							if (detail_LocalList.get(k).getCom_address() != null) {
								addresstxt.setText(""
										+ detail_LocalList.get(k)
												.getCom_address());

							}
							if (detail_LocalList.get(k).getCom_phone() != null) {

								phonetxt.setText(detail_LocalList.get(k)
										.getCom_phone());

							}
							if (detail_LocalList.get(k).getCom_name() != null) {
								titletxt.setText(""
										+ detail_LocalList.get(k).getCom_name());
							}
						}
					}
				} else {
					if (sub_dataList.get(i).getCompanyItem().getCom_address() != null) {
						addresstxt.setText(""
								+ sub_dataList.get(i).getCompanyItem()
										.getCom_address());
					}
					if (sub_dataList.get(i).getCompanyItem().getCom_phone() != null) {
						phonetxt.setText(sub_dataList.get(i).getCompanyItem()
								.getCom_phone());
					}
					if (sub_dataList.get(i).getCompanyItem().getCom_name() != null) {
						titletxt.setText(""
								+ sub_dataList.get(i).getCompanyItem()
										.getCom_name());
					}
				}

			}
		}
	}

	/**
	 * Matches on mid alone, since collected rows carry their company fields inline; the last
	 * matching row wins.
	 */
	public void col_getData() {
		if (collectList == null || collectList.size() == 0
				|| collectList.get(0) == null) {
			return;
		}
		for (int i = 0; i < collectList.size(); i++) {
			if (Tools.mid == collectList.get(i).getMid()) {
				if (collectList.get(i).getCom_name() != null) {
					titletxt.setText(""
							+ collectList
									.get(i)
									.getCom_name());
				}
				if (collectList.get(i).getMcontent() != null) {
					contenttxt.setText("" + collectList.get(i).getMcontent());

				}
				if (collectList.get(i).getExpire_time() != 0) {

					long inputtime = collectList.get(i).getExpire_time() * 1000L;
					String data = new SimpleDateFormat("MM/dd/HH:mm")
							.format(new Date(inputtime));
					datetxt.setText("" + data);
				}
				if (collectList.get(i).getIntroduction() != null) {
					informationtxt.setText(""
							+ collectList.get(i).getIntroduction());
				}
				if (collectList.get(i).getCom_address() != null) {
					addresstxt.setText(""
							+ collectList.get(i)
									.getCom_address());
				}
				if (collectList.get(i).getCom_phone() != null) {
					phonetxt.setText(collectList.get(i)
							.getCom_phone());
				}
			}
		}
	}

	/**
	 * One listener class serves all five views and branches on the clicked view's id.
	 */
	public void clickEventbtn() {
		startdataBtn.setOnClickListener(new clickEvent());
		starttimeBtn.setOnClickListener(new clickEvent());
		savebtn.setOnClickListener(new clickEvent());
		alerttxt.setOnClickListener(new clickEvent());
		backtxt.setOnClickListener(new clickEvent());
	}

	// 更新日期显示
	// 设置日期 利用StringBuilder显示
	private void setDateTime() {
		// Date goes to the date button first, then hour and minute to the time button, both from
		// one `Calendar` snapshot.
		final Calendar c = Calendar.getInstance();
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		startdataBtn.setText(updateDisplay());
		mhourOfDay = c.get(Calendar.HOUR_OF_DAY);
		mminute = c.get(Calendar.MINUTE);
		starttimeBtn.setText(uptimeDisplay());
	}

	// 切割时间字符串（如12:10）
	private int cutTime(int i) {
		// Reads back the text written by `uptimeDisplay`: index 0 is the hour, 1 is the minute,
		// e.g. "9:05" gives 9 and 5.
		timeStr = starttimeBtn.getText().toString().split(":");
		int time = Integer.parseInt(timeStr[i]);
		return time;
	}

	// 切割日期字符串（如2012-05-10）
	private int cutDate(int i) {
		// Reads back the "yyyy-MM-dd" text from `updateDisplay`: index 0 is the year, 1 the
		// 1-based month, 2 the day.
		timeStr = startdataBtn.getText().toString().split("-");
		int time = Integer.parseInt(timeStr[i]);
		return time;
	}

	// 更新日期显示
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Stores the picked values and reprints the date button so `cutDate` sees them.
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			startdataBtn.setText(updateDisplay());

		}
	};

	// 更新时间显示
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// Stores the picked values and reprints the time button so `cutTime` sees them.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			mhourOfDay = hourOfDay;
			mminute = minute;
			starttimeBtn.setText(uptimeDisplay());

		}
	};

	// 更新日期显示
	private StringBuilder updateDisplay() {
		// Adds 1 to the 0-based month and pads month and day to two digits, e.g. month index 4 and
		// day 7 end in "-05-07".
		return new StringBuilder()
				// Month is 0 based so add 1
				.append(mYear + "-")
				.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) + "-" : (mMonth + 1) + "-")
				.append((mDay < 10) ? "0" + mDay : String.valueOf(mDay));
	}

	// 更新时间显示
	private StringBuilder uptimeDisplay() {

		// The quotient is above 0 only for minutes 10 and up; smaller minutes get a leading zero,
		// e.g. 9 and 5 give "9:05". The hour is never padded.
		if (mminute / 10 > 0) {

			timeBuilder = new StringBuilder().append(mhourOfDay + ":").append(mminute);
		} else {

			timeBuilder = new StringBuilder().append(mhourOfDay + ":").append("0" + mminute);
		}
		return timeBuilder;
	}

	// 创建日期和时间选择对话框

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called by the Activity's managed-dialog system on the first `showDialog` for each id;
		// the time picker uses the 24-hour clock.
		Dialog dialog = null;
		switch (id) {
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay);

			break;
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, mhourOfDay,
					mminute, true);

			break;

		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case DATE_DIALOG_ID:
			((DatePickerDialog) dialog).updateDate(mYear, mMonth, mDay);
			break;
		case TIME_DIALOG_ID:
			((TimePickerDialog) dialog).updateTime(mhourOfDay, mminute);
			break;
		}
	}

	// 通过调用系统日历接口，把事件提醒加到系统日历
	public void insertDate() {
		// The whole insertion runs only when the calendars query returns a cursor.
		Cursor userCursor = this.getContentResolver().query(
				Uri.parse(calanderURL), null, null, null, null);
		if (userCursor != null) {
			if (userCursor.getCount() > 0) {
				userCursor.moveToFirst();
				String userName = userCursor.getString(userCursor
						.getColumnIndex("name"));
			}
			userCursor.close();

			Cursor eventCursor = this.getContentResolver().query(
					Uri.parse(calanderEventURL), null, null, null, null);
			if (eventCursor.getCount() > 0) {
				eventCursor.moveToLast();
				String eventCursorTTMy = eventCursor.getString(eventCursor
						.getColumnIndex("title"));

			}
			eventCursor.close();
			// This initial value is kept only when the provider lists no calendars; otherwise the
			// first calendar's `_id` replaces it.
			String calId = "calendar.owner@mail.example";
			Cursor userCursor1 = this.getContentResolver().query(
					Uri.parse(calanderURL), null, null, null, null);
			if (userCursor1.getCount() > 0) {
				userCursor1.moveToFirst(); // 转到第一条记录
				calId = userCursor1.getString(userCursor1.getColumnIndex("_id"));
			}
			userCursor1.close();

			ContentValues event = new ContentValues();
			event.put("calendar_id", calId); // 插入账户的id

			event.put("title", titletxt.getText() + "");
			event.put("description", contenttxt.getText() + "");
			event.put("eventLocation", Tools.calenderLocation);

			Calendar myCalendar_d = Calendar.getInstance();// 获取日历

			// The start is rebuilt from the button text; the month goes back to 0-based. Seconds
			// and milliseconds keep the values from `getInstance`.
			myCalendar_d.set(Calendar.YEAR, cutDate(0));
			myCalendar_d.set(Calendar.MONTH, cutDate(1) - 1);// 月份从0开始算
			myCalendar_d.set(Calendar.DAY_OF_MONTH, cutDate(2));// 日
			myCalendar_d.set(Calendar.HOUR_OF_DAY, cutTime(0));// 小时
			myCalendar_d.set(Calendar.MINUTE, cutTime(1));
			long start = myCalendar_d.getTime().getTime();

			// The end is one hour later. At hour 23 this sets 24, which a lenient `Calendar` rolls
			// into 0 on the next day.
			myCalendar_d.set(Calendar.HOUR_OF_DAY, cutTime(0) + 1);// 小时
			long end = myCalendar_d.getTime().getTime();

			event.put("dtstart", start);
			event.put("dtend", end);

			// HAS_ALARM marks the event as having the reminder inserted below.
			event.put(Events.STATUS, Events.STATUS_CONFIRMED);
			// Marks the event as having the reminder inserted below.
			event.put(Events.HAS_ALARM, 1);
			Uri newEvent = this.getContentResolver().insert(
					Uri.parse(calanderEventURL), event); // 添加事件
			// With no calendar to hold it the event is refused, and there is nothing to remind of.
			if (newEvent == null)
				return;
			// The provider returns the new row's URI, and its last segment is the event id that
			// the reminder must point to.
			long id = Long.parseLong(newEvent.getLastPathSegment());
			ContentValues values = new ContentValues();
			values.put("event_id", id);

			// Tools.dialog_time holds a list entry such as "15分钟"; after trimming, the last two
			// characters are dropped, leaving "15" and a 15-minute reminder. Trimming also strips
			// the trailing space of "30分钟 ".
			if (Tools.dialog_time != null && !Tools.dialog_time.equals("")
					&& !Tools.dialog_time.equals(null)) {

				// 去掉"分钟"后缀得到提醒分钟数
				String dialogTime = Tools.dialog_time.trim();
				dialog_time_int = Integer.parseInt(dialogTime
						.subSequence(0, dialogTime.length() - 2)
						.toString());
				values.put(Reminders.MINUTES, dialog_time_int);

			} else {

				// If no choice was ever tapped, the reminder defaults to 1 minute.
				values.put(Reminders.MINUTES, 1);
			}

			// 提醒方式
			values.put(Reminders.METHOD, Reminders.METHOD_ALERT);
			Uri uri = this.getContentResolver().insert(
					Uri.parse(calanderRemiderURL), values);

			// The id passes through a String to become an int for the local update calls.
			getEventId = Integer.parseInt(String.valueOf(id));

			// ISCAL 2 stores the id on the collected row keyed by `Tools.mid`; ISCAL 1 stores it
			// on the subscribe row keyed by `Tools.cid`; other values do not record it.
			if (Tools.ISCAL == 2) {

				CollectedDbAccess.upDate_EventId(this, getEventId, Tools.mid);

			} else if (Tools.ISCAL == 1) {
				SubscribeDbAccess.upDate_eventId(this, getEventId, Tools.cid);
			}
		}

	}

	public static void deleteCalendar(Context c, int geteventId) {

		// Deletes the event whose id is appended to the events URI; the id is the value stored
		// after `insertDate`.
		contentResolver = c.getContentResolver();
		Uri uri = Uri.parse(calanderEventURL);
		Uri deleteIdUri = ContentUris.withAppendedId(uri, geteventId);
		

		contentResolver.delete(deleteIdUri, null, null);

		Cursor cur = contentResolver.query(uri, null, null, null, null);
		while (cur.moveToNext()) {
			String title = cur.getString(cur.getColumnIndex("_id"));
			String title1 = cur.getString(cur.getColumnIndex("title"));
			
		}
		cur.close();

	}

	// 将所选日期转换为yyyyMMdd形式的整数
	private int getStartTime(Button edittext) {
		// Builds a yyyyMMdd integer from the date button, padding month and day, e.g. month 5 and
		// day 7 end in "0507". The argument is not read.
		int getStartTime = 0;
		String mon, day;
		if (cutDate(1) < 10) {
			mon = "0" + cutDate(1);
		} else {
			mon = String.valueOf(cutDate(1));
		}
		if (cutDate(2) < 10) {
			day = "0" + cutDate(2);
		} else {
			day = String.valueOf(cutDate(2));
		}
		getStartTime = Integer.parseInt(cutDate(0) + mon + day);
		return getStartTime;
	}

	class clickEvent implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Date and time clicks are sent to `dialogHandler`, which opens the matching managed
			// picker.
			Message msg = new Message();
			switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.starttime_btn:
				msg.what = SHOW_DATAPICK;
				dialogHandler.sendMessage(msg);
				break;
			case R.id.starttime_edt:
				msg.what = SHOW_TIMEPICK;
				dialogHandler.sendMessage(msg);
				break;
			case R.id.alert_txt:
				dialog();
				break;
			case R.id.save_btn:

				// With ISCAL 1 the collected table is reloaded to see whether `Tools.mid` is
				// already collected: if so only its go-time is updated, otherwise the entry is
				// copied and inserted.
				if (Tools.ISCAL == 1) {
					collectList = CollectedDbAccess
							.qurey_All_ListItem(CalendarView.this);

					isNeedCollect = false;
					if (collectList != null && collectList.size() != 0) {

						for (int j = 0; j < collectList.size(); j++) {
							if (collectList.get(j).getMid() == Tools.mid) {
								isNeedCollect = true;
								break;
							}
						}
					} else {
						isNeedCollect = false;
					}
					if (isNeedCollect) {
						CollectedDbAccess.upDate(CalendarView.this,
								getStartTime(startdataBtn), Tools.mid);
					} else {
						// Copies the item at `Tools.collectId` of `sub_dataList` into the `Tools`
						// fields that `insertDateCollect` reads; this also resets `Tools.mid` and
						// `Tools.cid`.
						Tools.mid = sub_dataList.get(Tools.collectId).getMid();
						Tools.introduction = sub_dataList.get(Tools.collectId)
								.getIntroduction();
						Tools.mcontent = sub_dataList.get(Tools.collectId)
								.getMcontent();
						Tools.type1 = sub_dataList.get(Tools.collectId).getType();
						Tools.tag = sub_dataList.get(Tools.collectId).getTag();
						Tools.create_uid = sub_dataList.get(Tools.collectId)
								.getCreate_uid();
						Tools.create_cid = sub_dataList.get(Tools.collectId)
								.getCreate_cid();
						Tools.create_time = sub_dataList.get(Tools.collectId)
								.getCreate_time();
						Tools.start_time = sub_dataList.get(Tools.collectId)
								.getStart_time();
						Tools.expire_time = sub_dataList.get(Tools.collectId)
								.getExpire_time();
						Tools.cid = sub_dataList.get(Tools.collectId).getCompanyItem()
								.getCid();
						Tools.com_name = sub_dataList.get(Tools.collectId)
								.getCompanyItem().getCom_name();
						Tools.com_email = sub_dataList.get(Tools.collectId)
								.getCompanyItem().getCom_email();
						Tools.com_phone = sub_dataList.get(Tools.collectId)
								.getCompanyItem().getCom_phone();
						Tools.com_type = sub_dataList.get(Tools.collectId)
								.getCompanyItem().getCom_type();
						Tools.com_tag = sub_dataList.get(Tools.collectId)
								.getCompanyItem().getCom_tag();
						Tools.com_introduction = sub_dataList.get(
								Tools.collectId).getCompanyItem()
								.getCom_introduction();
						Tools.com_address = sub_dataList.get(Tools.collectId)
								.getCompanyItem().getCom_address();

						insertDateCollect();
					}
					// Runs after any `Tools.cid` change above, so `insertDate` records the event
					// id against that cid.
					insertDate();
				} else if (Tools.ISCAL == 2) {
					// With ISCAL 2 nothing is saved unless the collected list loaded in `init` has
					// a first entry.
					if (collectList != null && collectList.size() != 0
							&& collectList.get(0) != null) {
						CollectedDbAccess.upDate(CalendarView.this,
								getStartTime(startdataBtn), Tools.mid);
						insertDate();
					}
				} else {
					// Opened from a subscribed message or offline: only the event is added.
					insertDate();
				}

				// Closes the screen after every save, whether or not an event was added.
				finish();

				break;

			default:
				break;
			}
		}

		/**
		 * Fills the shared `DetailesInfoActivity.collectsList` object from the `Tools` fields and
		 * inserts it as a collected row.
		 */
		private void insertDateCollect() {
			DetailesInfoActivity.collectsList.setMid(Tools.mid);
			DetailesInfoActivity.collectsList.setIntroduction(Tools.introduction);
			DetailesInfoActivity.collectsList.setMcontent(Tools.mcontent);
			DetailesInfoActivity.collectsList.setType(Tools.type1);
			DetailesInfoActivity.collectsList.setTag(Tools.tag);
			DetailesInfoActivity.collectsList.setCreate_uid(Tools.create_uid);
			DetailesInfoActivity.collectsList.setCreate_cid(Tools.create_cid);
			DetailesInfoActivity.collectsList.setCreate_time(Tools.create_time);
			DetailesInfoActivity.collectsList.setStart_time(Tools.start_time);
			DetailesInfoActivity.collectsList.setExpire_time(Tools.expire_time);
			DetailesInfoActivity.collectsList.setAddress(Tools.address);
			// A non-empty `Tools.cover` is replaced by the name "c_<mid>.jpg"; an empty one stays
			// empty.
			if (!Tools.cover.equals("")) {
				DetailesInfoActivity.collectsList.setCover("c_" + Tools.mid
						+ ".jpg");
			} else {
				DetailesInfoActivity.collectsList.setCover("");
			}
			DetailesInfoActivity.collectsList.setCid(Tools.cid);
			DetailesInfoActivity.collectsList.setCom_name(Tools.com_name);
			DetailesInfoActivity.collectsList.setCom_email(Tools.com_email);
			DetailesInfoActivity.collectsList.setCom_phone(Tools.com_phone);
			DetailesInfoActivity.collectsList.setCom_type(Tools.com_type);
			DetailesInfoActivity.collectsList.setCom_tag(Tools.com_tag);
			DetailesInfoActivity.collectsList
					.setCom_introduction(Tools.com_introduction);
			DetailesInfoActivity.collectsList
					.setCom_address(Tools.com_address);
			// The go time is the yyyyMMdd integer of the chosen date.
			DetailesInfoActivity.collectsList.setGo_time(getStartTime(startdataBtn));
			CollectedDbAccess.insertData(CalendarView.this,
					DetailesInfoActivity.collectsList);
		}

	}

	/**
	 * Turns the message codes from `clickEvent` into `showDialog` calls on the activity.
	 */
	Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_DATAPICK:
				showDialog(DATE_DIALOG_ID);
				break;
			case SHOW_TIMEPICK:
				showDialog(TIME_DIALOG_ID);
				break;
			}
		}
	};

	protected void dialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(CalendarView.this);
		// Each entry is a minute count followed by a two-character suffix, which `insertDate`
		// strips off.
		Dialog_time = new String[] { "1分钟", "5分钟", "10分钟", "15分钟", "20分钟",
				"25分钟", "30分钟 ", "45分钟", "60分钟", "120分钟" };
		builder.setTitle("提醒");
		// A tap writes `Tools.dialog_time` at once, so Cancel closes the dialog but keeps the
		// tapped value. Row 0 is only shown as checked and is not stored until tapped.
		builder.setSingleChoiceItems(Dialog_time, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Tools.dialog_time = Dialog_time[which];
					}
				});
		// Confirming only shows the current `Tools.dialog_time` on the label; the reminder itself
		// is read at save time.
		builder.setPositiveButton("是的",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						alerttxt.setText("提醒：              " + Tools.dialog_time);
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
}
