/*
 * Shows the details of one selected message and lets the user call its company, share it, save it
 * locally, add it to a schedule, and subscribe to or unsubscribe from the company. onCreate reads
 * the screen size and picks the data source from Tools.ISDETAIL: 3 uses saved items, 4 uses the
 * offline copy plus the local company table, 2 uses the subscription screen's list, and any other
 * value uses the main screen's list. It then attaches the adapter. The adapter binds every row but
 * keeps visible only the row whose mid equals Tools.mid. While binding, it stores the company
 * phone, name and introduction in fields and Tools statics that the click handlers read later.
 * Subscribing and cancelling send HTTP posts on an AsyncTask, then update the local subscription
 * table and the button label when the answer parses as success.
 */
package com.evmetix.radar.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetix.radar.MainInfoActivity;
import com.evmetix.radar.R;
import com.evmetix.radar.entity.Collect;
import com.evmetix.radar.entity.CompanyItem;
import com.evmetix.radar.entity.ListItem;
import com.evmetix.radar.entity.MyCollected;
import com.evmetix.radar.entity.Subscribe;
import com.evmetix.radar.schedule.CalendarView;
import com.evmetix.radar.subscribes.SubscribeActivity;
import com.evmetix.radar.utils.CollectedDbAccess;
import com.evmetix.radar.utils.CompanyDbAccess;
import com.evmetix.radar.utils.JsonParse;
import com.evmetix.radar.utils.MyHttpPost;
import com.evmetix.radar.utils.SubscribeDbAccess;
import com.evmetix.radar.utils.Tools;
import com.umeng.api.sns.UMSnsService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class DetailesInfoActivity extends Activity {
	private ListViewAdapter Detail_adapter;
	private TextView Detail_fanhuitv; // 返回
	private ListView Detail_InfoList;
	private Button Detail_shareBtn; // 分享
	private Button Detail_collectBtn;// 收藏
	private Button Detail_scheduleBtn; // 日程
	private Button Detail_subscribeBtn; // 订阅
	private Calendar myCalendar;
	/**
	 * Set by setSubDate to the sum of the current year, one-based month and day, then written as
	 * the collect time of matching company entries.
	 */
	private int Cur_Date;
	private String string;
	/**
	 * Phone number of the last bound row that had a company phone; the phone area's click copies
	 * it into Tools.PhoneNUM.
	 */
	String telphone;
	/**
	 * Saved messages read from the collected table; the adapter uses it in mode 3, and the collect
	 * button reloads it for its duplicate check.
	 */
	ArrayList<MyCollected> sizeList;
	/**
	 * Static and rewritten by every onCreate; a width of 240 or 320 pixels selects the shorter
	 * subscribe label resources.
	 */
	public static int screenW, screenH;

	/**
	 * One Subscribe object reused for every insert into the subscription table; only its cid is
	 * set in this class.
	 */
	private Subscribe subscribeList = new Subscribe();

	public static Handler myHandler;
	private int eventId;

	private ConnectivityManager cwjManager;
	private NetworkInfo info;

	public static ListItem inserttsList = new ListItem();
	/**
	 * Static and shared across screens; the collect handler overwrites its fields before each
	 * insert, so values from an earlier save don't carry over.
	 */
	public static MyCollected collectsList = new MyCollected();

	/**
	 * Company entries parsed from the second answer of visitSubscribe; setSubDate stamps the
	 * entries whose cid matches Tools.cid.
	 */
	private List<Collect> sub_collectList = new ArrayList<Collect>();
	/**
	 * Local company table used in offline mode to find a message's company by matching getCom_Mid
	 * with the message mid.
	 */
	private List<CompanyItem> detail_LocalList = new ArrayList<CompanyItem>();
	/**
	 * The message list the adapter reads in every mode except 3; it is the same list object the
	 * source screen holds, not a copy made here.
	 */
	List<ListItem> sub_dataList;
	int detail_msgSize;
	/**
	 * Bitmap cache that is checked before an image load task is started for a row.
	 */
	private HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
	/**
	 * Result of the subscription lookup for Tools.cid; a non-null result is treated as already
	 * subscribed.
	 */
	private List<Subscribe> isSubs_list = new ArrayList<Subscribe>();

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The title bar has to be removed before setContentView, because requestWindowFeature
		// throws once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.detail);

		// The screen width must be known before the subscribe label is chosen at the end of this
		// method.
		initScreenData();
		// Views are looked up first because the adapter and listeners below are attached to them.
		init();
		myCalendar = Calendar.getInstance();

		if (Tools.ISDETAIL == 3) {
			// 我的收藏的UI
			sizeList = CollectedDbAccess.qurey_All_ListItem(this);

		} else if (Tools.ISDETAIL == 4) {// 未联网模式
			// Offline mode takes the main screen's messages and derives Tools.cid by matching each
			// local company's message id against Tools.mid; if several companies match, the last
			// one wins.
			sub_dataList = MainInfoActivity.copyList;
			detail_LocalList = CompanyDbAccess.qurey_All_CompanyItem(this);
			if (detail_LocalList != null && detail_LocalList.size() != 0
					&& detail_LocalList.get(0) != null) {
				for (int i = 0; i < detail_LocalList.size(); i++) {
					if (Tools.mid == detail_LocalList.get(i).getCom_Mid()) {
						Tools.cid = detail_LocalList.get(i).getCid();
					}
				}
			}
		} else if (Tools.ISDETAIL == 2) {
			sub_dataList = SubscribeActivity.copysubList;
		} else {
			sub_dataList = MainInfoActivity.copyList;
		}

		// The source list has to be chosen above, since getCount and getView read sizeList or
		// sub_dataList according to the same mode flag.
		Detail_adapter = new ListViewAdapter(this);
		Detail_InfoList.setAdapter(Detail_adapter);
		Detail_InfoList.setDividerHeight(0);

		Detail_collectBtn.setText(R.string.detail_collect);
		Detail_scheduleBtn.setText(R.string.collect_scheudle);

		// Each view gets its own clickEvent instance, and every instance dispatches on the clicked
		// view's id.
		Detail_shareBtn.setOnClickListener(new clickEvent());
		Detail_fanhuitv.setOnClickListener(new clickEvent());
		Detail_collectBtn.setOnClickListener(new clickEvent());
		Detail_scheduleBtn.setOnClickListener(new clickEvent());
		Detail_subscribeBtn.setOnClickListener(new clickEvent());
		// Set for as long as this screen exists and cleared again in onDestroy.
		MainInfoActivity.flag = true;

		// A cid of 0 means no company is known, so the plain subscribe label is shown without a
		// lookup. Otherwise a non-null subscription result shows the cancel label. On 240 or 320
		// pixel wide screens the shorter string variants are used.
		if (Tools.cid != 0) {
			isSubs_list = SubscribeDbAccess.qurey_myCollected(this, Tools.cid);
			if (isSubs_list != null) {
				if (screenW != 240 && screenW != 320) {
					Detail_subscribeBtn.setText(R.string.detail_canceldingyue1);
				} else {
					Detail_subscribeBtn.setText(R.string.detail_cancldingyue);
				}
			} else {
				if (screenW != 240 && screenW != 320) {
					Detail_subscribeBtn.setText(R.string.detail_dingyue1);
				} else {
					Detail_subscribeBtn.setText(R.string.detail_dingyue);
				}
			}

		} else {
			if (screenW != 240 && screenW != 320) {
				Detail_subscribeBtn.setText(R.string.detail_dingyue1);
			} else {
				Detail_subscribeBtn.setText(R.string.detail_dingyue);
			}
		}
	}

	/**
	 * 获得屏幕的高宽
	 */
	public void initScreenData() {
		// Reads the display's pixel size into the static fields, so the most recently created
		// instance determines them for everyone.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenW = dm.widthPixels;
		screenH = dm.heightPixels;
	}

	/**
	 * clickEvent switches on these same ids, so an id changed here must also change there.
	 */
	private void init() {
		Detail_fanhuitv = (TextView) findViewById(R.id.back);
		Detail_shareBtn = (Button) findViewById(R.id.detail_shareBtn);
		Detail_InfoList = (ListView) findViewById(R.id.main_infoListview);
		Detail_collectBtn = (Button) findViewById(R.id.detail_collectBtn);
		Detail_scheduleBtn = (Button) findViewById(R.id.detail_scheduleBtn);
		Detail_subscribeBtn = (Button) findViewById(R.id.detail_subscrieBtn);

	}

	/**
	 * 拨打电话
	 */
	protected void dialog() {
		// Asks for confirmation before dialling Tools.PhoneNUM, which the phone area's click sets
		// just before this dialog opens.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("拨打电话！");
		builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// An empty PhoneNUM means no number was found, so a toast is shown instead of a
				// call.
				if (Tools.PhoneNUM != null && !Tools.PhoneNUM.equals("")) {
					Uri uri = Uri.parse("tel:" + Tools.PhoneNUM);
					if (uri != null) {
						// ACTION_CALL places the call directly instead of opening the dialer with
						// the number filled in.
						Intent it = new Intent(Intent.ACTION_CALL, uri);
						startActivity(it);
					}
				} else {
					Toast.makeText(DetailesInfoActivity.this, "目前没有获取到电话号码！", Toast.LENGTH_SHORT)
							.show();
				}

				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	/**
	 * 分享
	 * 
	 * @param activity
	 */
	private void dialog1(final Activity activity) {
		// The tapped item's index drives the switch, so the order of the three labels must match
		// the case numbers 0, 1 and 2.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("分享");
		String[] strings = { "新浪微博", "人人网", "发送短信" };
		builder.setItems(strings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// Tools.shareContent is built by the share button's click right before this
					// dialog is shown.
					UMSnsService.shareToSina(activity, Tools.shareContent,
							null);
					dialog.dismiss();
					break;
				case 1:
					UMSnsService.shareToRenr(activity, Tools.shareContent,
							null);
					dialog.dismiss();
					break;
				case 2:
					// For a text message the messaging app is opened with the body prefilled
					// through the sms_body extra and the mms-sms type.
					Intent it = new Intent(Intent.ACTION_VIEW);
					it.putExtra("sms_body", Tools.shareContent);
					it.setType("vnd.android-dir/mms-sms");
					startActivity(it);
					dialog.dismiss();
					break;
				default:
					break;
				}
			}
		});

		builder.create().show();
	}

	protected void onDestroy() {
		super.onDestroy();

		// The views are cleared here so that pending async answers, which test Detail_subscribeBtn
		// for null, skip their button updates.
		map = null;
		sub_dataList = null;
		Detail_adapter = null;
		Detail_fanhuitv = null;
		Detail_InfoList = null;
		Detail_collectBtn = null;
		Detail_scheduleBtn = null;
		Detail_subscribeBtn = null;
		MainInfoActivity.flag = false;
	}

	/**
	 * Holds the views of one row so a recycled row doesn't repeat its findViewById lookups.
	 */
	static class Detail_Holder {
		private TextView Detail_title;
		private ImageView Detail_img;
		private TextView Detail_content;
		private TextView Detail_datetv;
		private TextView Detail_addresstv;
		private TextView Detail_phonetv;
		private TextView Detail_synopsistv;
		private LinearLayout detail_P_Linear;
		private LinearLayout Detail_Layout1;
		private LinearLayout Detail_Layout2;
		private ImageView Detail_Lineimg;
		private TextView Detail_com_introductiontv;
	}

	/**
	 * 详情列表的适配器
	 */
	public class ListViewAdapter extends BaseAdapter {
		/**
		 * detail_Holder holds the holder of the row currently being bound and is replaced on every
		 * getView call.
		 */
		Activity activity;
		int index;
		Detail_Holder detail_Holder;

		public ListViewAdapter(Activity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			// A null list, an empty list or a null first element all give 0, which leaves the list
			// with no rows.
			int count = 0;
			if (Tools.ISDETAIL == 3) {// 从我的收藏界面跳转过来
				if (sizeList != null && sizeList.size() != 0
						&& sizeList.get(0) != null) {
					count = sizeList.size();
				}
			} else {
				if (sub_dataList != null && sub_dataList.size() != 0
						&& sub_dataList.get(0) != null) {
					count = sub_dataList.size();
				}
			}
			return count;

		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId both return the position; rows are bound from the lists by
			// position, not through these methods.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {

			// A new row inflates the item layout and keeps its holder as the view tag; a recycled
			// row takes the holder back from that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext())
						.inflate(R.layout.detailes_item, null);

				detail_Holder = new Detail_Holder();
				detail_Holder.Detail_Layout1 = (LinearLayout) convertView
						.findViewById(R.id.detail_layout1);
				detail_Holder.Detail_title = (TextView) convertView
						.findViewById(R.id.detail_titletxt);
				detail_Holder.Detail_img = (ImageView) convertView
						.findViewById(R.id.detail_img);
				detail_Holder.detail_P_Linear = (LinearLayout) convertView
						.findViewById(R.id.d_P_linear);
				detail_Holder.Detail_content = (TextView) convertView
						.findViewById(R.id.detail_detailtxt);
				detail_Holder.Detail_Layout2 = (LinearLayout) convertView
						.findViewById(R.id.detail_layout2);
				detail_Holder.Detail_datetv = (TextView) convertView
						.findViewById(R.id.detail_datetxt);
				detail_Holder.Detail_addresstv = (TextView) convertView
						.findViewById(R.id.detail_addresstxt);
				detail_Holder.Detail_phonetv = (TextView) convertView
						.findViewById(R.id.detail_phonetxt);
				detail_Holder.Detail_synopsistv = (TextView) convertView
						.findViewById(R.id.detail_synopsistxt);
				detail_Holder.Detail_Lineimg = (ImageView) convertView
						.findViewById(R.id.line_img);
				detail_Holder.Detail_com_introductiontv = (TextView) convertView
						.findViewById(R.id.detail_com_introductiontxt);

				convertView.setTag(detail_Holder);
			} else {
				detail_Holder = (Detail_Holder) convertView.getTag();
			}

			// A recycled row may have been hidden, so it is shown again before it is filled.
			detail_Holder.Detail_Layout1.setVisibility(View.VISIBLE);
			detail_Holder.Detail_Layout2.setVisibility(View.VISIBLE);
			detail_Holder.Detail_Lineimg.setVisibility(View.VISIBLE);
			// Each bind method collapses the row unless its mid equals Tools.mid, so only the
			// selected message stays visible. Both values of Tools.mid lead to the same choice by
			// mode.
			if (Tools.mid != 0) {
				if (Tools.ISDETAIL == 3) {
					sizeListDate(position, detail_Holder);
				} else if (Tools.ISDETAIL == 4) {
					loc_dataListDate(position, detail_Holder);
				} else {
					sub_dataListDate(position, detail_Holder);
				}

			} else if (Tools.mid == 0) {
				if (Tools.ISDETAIL == 3) {
					sizeListDate(position, detail_Holder);
				} else if (Tools.ISDETAIL == 4) {
					loc_dataListDate(position, detail_Holder);
				} else {
					sub_dataListDate(position, detail_Holder);
				}
			}

			// The listener is attached on every bind; it reads telphone at tap time, so it uses
			// whichever matching row set it last.
			detail_Holder.detail_P_Linear.setTag(position);
			detail_Holder.detail_P_Linear
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Tools.PhoneNUM = telphone;
							dialog();
						}
					});

			return convertView;
		}

		/**
		 * 从我的收藏跳转过来的
		 * 
		 * @param position
		 * @param detail_Holder
		 */
		private void sizeListDate(final int position,
				final Detail_Holder detail_Holder) {
			// The matching saved row gets title, image, text, expiry, address, phone and
			// introduction; any other row is collapsed in the else branch. Binding also writes
			// Tools.name and Tools.infrom, which the share button joins later.
			if (Tools.mid == sizeList.get(position).getMid()) {
				if (sizeList.get(position).getCom_name() != null) {
					detail_Holder.Detail_title.setText(""
							+ sizeList.get(position).getCom_name());
					// The trailing plus sign ends up between the name and the introduction in the
					// share text.
					Tools.name = sizeList.get(position).getCom_name() + "+";
				}

				// In this mode the mid is used both as the view's tag and as the cache key.
				int path = sizeList.get(position).getMid();
				if (map.containsKey(path)) {
					detail_Holder.Detail_img.setImageBitmap(map.get(path));
				} else {
					detail_Holder.Detail_img.setTag(path);
					new Tools.ImageLoadTask_C()
							.execute(detail_Holder.Detail_img);
				}

				// Fixes the image view at 100 by 100 pixels, since LayoutParams sizes are in
				// pixels.
				ViewGroup.LayoutParams para = detail_Holder.Detail_img
						.getLayoutParams();
				for (int i = 0; i < sizeList.size(); i++) {
					para.height = 100;
					para.width = 100;
					detail_Holder.Detail_img.setLayoutParams(para);
				}

				detail_Holder.Detail_img.setDrawingCacheEnabled(true);

				if (sizeList.get(position).getMcontent() != null) {
					detail_Holder.Detail_content.setText(""
							+ sizeList.get(position).getMcontent());
				}

				if (sizeList.get(position).getExpire_time() != 0) {
					// expire_time is in seconds and is multiplied by a long. For example,
					// 3,000,000 seconds gives 3,000,000,000 ms, which is past the int limit. A
					// value of 0 leaves the date label untouched.
					long inputtime = sizeList.get(position).getExpire_time() * 1000L;
					String data = new SimpleDateFormat("MM/dd/HH:mm")
							.format(new Date(inputtime));
					detail_Holder.Detail_datetv.setText("有效期至： " + data);
				}
				if (sizeList.get(position).getCom_address() != null) {
					detail_Holder.Detail_addresstv.setText("地址： "
							+ sizeList.get(position).getCom_address());
				}

				if (sizeList.get(position).getCom_phone() != null) {
					detail_Holder.Detail_phonetv.setText("电话： "
							+ sizeList.get(position).getCom_phone());
					// The phone is dialled as it is written, leading zero, dashes and spaces
					// included. telphone is a single field, so it keeps the number from whichever
					// matching row was bound last.
					telphone = sizeList.get(position).getCom_phone();
				}

				if (sizeList.get(position).getIntroduction() != null) {
					detail_Holder.Detail_synopsistv.setText(""
							+ sizeList.get(position).getIntroduction());
					Tools.infrom = sizeList.get(position).getIntroduction() + "";
				}
				
				// A null or empty company introduction leaves that field as it was, which on a
				// recycled row means the previous row's text.
				if(sizeList.get(position).getCom_introduction() != null && !sizeList.get(position).getCom_introduction().equals("")){
					detail_Holder.Detail_com_introductiontv.setText("商家介绍 \n" + sizeList.get(position).getCom_introduction());
				}

			} else {
				detail_Holder.Detail_Layout1.setVisibility(View.GONE);
				detail_Holder.Detail_Layout2.setVisibility(View.GONE);
				detail_Holder.Detail_Lineimg.setVisibility(View.GONE);
			}

		}

		/**
		 * 未联网模式下
		 * 
		 * @param position
		 * @param detail_Holder
		 */
		private void loc_dataListDate(final int position,
				final Detail_Holder detail_Holder) {
			// In offline binding the message text comes from the copied list, and the company
			// details come from the local company table.
			if (Tools.mid == sub_dataList.get(position).getMid()) {
				if (sub_dataList.get(position).getIntroduction() != null
						&& !sub_dataList.get(position).getIntroduction()
								.equals("")) {
					detail_Holder.Detail_synopsistv.setText(""
							+ sub_dataList.get(position).getIntroduction());
					Tools.infrom = sub_dataList.get(position).getIntroduction()
							+ "";
				}

				// An image is requested only when the message has a cover; the mid becomes the
				// tag, and the view is fixed at 100 by 100 pixels.
				if (sub_dataList.get(position).getCover() != null
						&& !sub_dataList.get(position).getCover().equals("")) {
					int path = sub_dataList.get(position).getMid();
					if (map.containsKey(path)) {
						detail_Holder.Detail_img
								.setImageBitmap(map.get(path));
					} else {
						detail_Holder.Detail_img.setTag(path);
						new Tools.ImageLoadTask_E()
								.execute(detail_Holder.Detail_img);
					}

					ViewGroup.LayoutParams para = detail_Holder.Detail_img
							.getLayoutParams();
					for (int i = 0; i < sub_dataList.size(); i++) {
						para.height = 100;
						para.width = 100;
						detail_Holder.Detail_img.setLayoutParams(para);
					}
				}

				detail_Holder.Detail_img.setDrawingCacheEnabled(true);

				if (sub_dataList.get(position).getMcontent() != null) {
					detail_Holder.Detail_content.setText(""
							+ sub_dataList.get(position).getMcontent());
				}

				if (sub_dataList.get(position).getExpire_time() != 0) {
					long inputtime = sub_dataList.get(position).getExpire_time() * 1000L;
					String data = new SimpleDateFormat("MM/dd/HH:mm")
							.format(new Date(inputtime));
					detail_Holder.Detail_datetv.setText("有效期至： " + data);
				}

				// A mid of 0, or an empty local table, skips the company lookup and leaves title,
				// address, phone and company introduction unset.
				int mid_NotNet = sub_dataList.get(position).getMid();

				if (mid_NotNet != 0 && detail_LocalList != null
						&& detail_LocalList.size() != 0
						&& detail_LocalList.get(0) != null) {
					// The local company is the one stored with the message's mid, wherever it
					// stands in the company table.
					for (int k = 0; k < detail_LocalList.size(); k++) {
						if (mid_NotNet == detail_LocalList.get(k)
								.getCom_Mid()) {
							if (detail_LocalList.get(k).getCom_name() != null) {
								detail_Holder.Detail_title.setText(""
										+ detail_LocalList.get(k)
												.getCom_name());
								Tools.name = detail_LocalList.get(k)
										.getCom_name() + "+";
							}
							if (detail_LocalList.get(k).getCom_address() != null) {
								detail_Holder.Detail_addresstv.setText("地址： "
										+ detail_LocalList.get(k)
												.getCom_address());
							}
							if (detail_LocalList.get(k).getCom_phone() != null) {
								detail_Holder.Detail_phonetv.setText("电话： "
										+ detail_LocalList.get(k)
												.getCom_phone());
								telphone = detail_LocalList.get(k).getCom_phone();
							}
							if (detail_LocalList.get(k).getCom_introduction() != null) {
								detail_Holder.Detail_com_introductiontv.setText("商家介绍 \n" + detail_LocalList.get(k).getCom_introduction());
								Log.i("ping", "SJJS--------"+detail_LocalList.get(k).getCom_introduction());
							}
						}
					}
				}
			} else {
				detail_Holder.Detail_Layout1.setVisibility(View.GONE);
				detail_Holder.Detail_Layout2.setVisibility(View.GONE);
				detail_Holder.Detail_Lineimg.setVisibility(View.GONE);
			}
		}

		/**
		 * 在线模式状态下
		 * 
		 * @param position
		 * @param detail_Holder
		 */
		private void sub_dataListDate(final int position,
				final Detail_Holder detail_Holder) {

			// In online binding every company detail comes from the CompanyItem inside the
			// message, so the selected message must carry a non-null CompanyItem.
			if (Tools.mid == sub_dataList.get(position).getMid()) {
				if (sub_dataList.get(position).getIntroduction() != null) {
					detail_Holder.Detail_synopsistv.setText(""
							+ sub_dataList.get(position).getIntroduction());
					Tools.infrom = sub_dataList.get(position).getIntroduction()
							+ "";
				}

				// Here the cover string, not the mid, serves as both the tag and the cache key.
				String path = sub_dataList.get(position).getCover();
				if (map.containsKey(path)) {
					detail_Holder.Detail_img.setImageBitmap(map.get(path));
				} else {
					detail_Holder.Detail_img.setTag(path);
					new Tools.ImageLoadTask().execute(detail_Holder.Detail_img);
				}

				detail_Holder.Detail_img.setDrawingCacheEnabled(true);

				if (sub_dataList.get(position).getMcontent() != null) {
					detail_Holder.Detail_content.setText(""
							+ sub_dataList.get(position).getMcontent());
				}

				if (sub_dataList.get(position).getExpire_time() != 0) {
					long inputtime = sub_dataList.get(position).getExpire_time() * 1000L;
					String data = new SimpleDateFormat("MM/dd/HH:mm")
							.format(new Date(inputtime));
					detail_Holder.Detail_datetv.setText("有效期至： " + data);
				}

				// The title and the name used for sharing come from the message's own company
				// record.
				if (sub_dataList.get(position).getCompanyItem().getCom_name() != null) {
					detail_Holder.Detail_title.setText(""
							+ sub_dataList.get(position).getCompanyItem()
									.getCom_name());
					Tools.name = sub_dataList.get(position).getCompanyItem()
							.getCom_name() + "+";
				}
				
				
				if(sub_dataList.get(position).getCompanyItem().getCom_introduction() != null && !sub_dataList.get(position).getCompanyItem().getCom_introduction().equals("")){
					detail_Holder.Detail_com_introductiontv.setText("商家介绍\n" + sub_dataList.get(position).getCompanyItem().getCom_introduction());
					Log.i("ping", "SJJS------"+sub_dataList.get(position).getCompanyItem().getCom_introduction());
				}
				
				
				if (sub_dataList.get(position).getCompanyItem().getCom_address() != null) {
					detail_Holder.Detail_addresstv.setText("地址： "
							+ sub_dataList.get(position).getCompanyItem()
									.getCom_address());
				}
				if (sub_dataList.get(position).getCompanyItem().getCom_phone() != null) {
					detail_Holder.Detail_phonetv.setText("电话： "
							+ sub_dataList.get(position).getCompanyItem()
									.getCom_phone());
					telphone = sub_dataList.get(position).getCompanyItem().getCom_phone();
				}

			} else {
				detail_Holder.Detail_Layout1.setVisibility(View.GONE);
				detail_Holder.Detail_Layout2.setVisibility(View.GONE);
				detail_Holder.Detail_Lineimg.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Handles every button on the screen by view id; a tap on an unknown id falls through to
	 * default and does nothing.
	 */
	class clickEvent implements OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.back:
				finish();
				break;

			case R.id.detail_shareBtn:
				// The share text joins the name and introduction that the adapter last stored in
				// Tools while binding the selected row.
				Tools.shareContent = "通过#校园情报员#分享了："+ Tools.name + Tools.infrom + "http://www.campus-scout.example";
				dialog1(DetailesInfoActivity.this);
				break;

			case R.id.detail_collectBtn:
				// Saving is refused in offline mode; every other mode builds and stores a saved
				// record.
				if (Tools.ISDETAIL == 4) {
					Toast.makeText(DetailesInfoActivity.this, "未联网，您不能收藏！", Toast.LENGTH_SHORT)
							.show();
				} else {
					// The record is filled from the Tools fields of the selected message, not from
					// the adapter's list rows.
					Tools.readPic(DetailesInfoActivity.this, Tools.cover, 2, Tools.mid);
					// 封装收藏对象

					collectsList.setMid(Tools.mid);
					collectsList.setIntroduction(Tools.introduction);
					collectsList.setMcontent(Tools.mcontent);
					collectsList.setType(Tools.type1);
					collectsList.setTag(Tools.tag);

					collectsList.setCreate_uid(Tools.create_uid);
					collectsList.setCreate_cid(Tools.create_cid);
					collectsList.setCreate_time(Tools.create_time);

					collectsList.setStart_time(Tools.start_time);
					collectsList.setExpire_time(Tools.expire_time);
					collectsList.setAddress(Tools.address);

					// A message with a cover stores a file name built from its mid, so mid 57
					// gives c_57.jpg; without a cover the field stays empty.
					if (!Tools.cover.equals("")) {
						collectsList.setCover("c_" + Tools.mid + ".jpg");
					} else {
						collectsList.setCover("");
					}
					collectsList.setCid(Tools.cid);
					collectsList.setCom_name(Tools.com_name);
					collectsList.setCom_email(Tools.com_email);
					collectsList.setCom_phone(Tools.com_phone);
					collectsList.setCom_type(Tools.com_type);
					collectsList.setCom_tag(Tools.com_tag);
					collectsList.setCom_introduction(Tools.com_introduction);
					collectsList.setCom_address(Tools.com_address);
					collectsList.setGo_time(0);
					// 插入数据
					sizeList = CollectedDbAccess.qurey_All_ListItem(DetailesInfoActivity.this);

					// The saved list is reread so the check sees rows saved since onCreate. Any
					// row with the same mid sets Flag to 1, and the message is then not inserted a
					// second time.
					if (sizeList != null && sizeList.size() != 0) {
						int Flag = 0;
						int size = sizeList.size();
						for (int i = 0; i < size; i++) {
							if (sizeList.get(i).getMid() == Tools.mid) {
								Flag = 1;
							}
						}
						switch (Flag) {
						case 0:
							CollectedDbAccess.insertData(DetailesInfoActivity.this, collectsList);
							Toast.makeText(DetailesInfoActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
							Detail_collectBtn.setText(R.string.collected);
							break;
						case 1:
							Toast.makeText(DetailesInfoActivity.this, "该消息已收藏！", Toast.LENGTH_SHORT).show();
							break;
						}
					} else {
						// With no saved rows there is nothing to compare against, so the record is
						// inserted directly.
						CollectedDbAccess.insertData(DetailesInfoActivity.this, collectsList);
						Detail_collectBtn.setText(R.string.collected);
						Toast.makeText(DetailesInfoActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
					}
				}

				break;

			case R.id.detail_scheduleBtn:
				Intent date_intent = new Intent();

				// 加入程序中是点击哪个listItem 跳转的。
				if (Tools.ISDETAIL == 3) {
					// The address of the row whose mid equals Tools.mid becomes the calendar
					// location; if several rows match, the last one wins. Outside mode 3 that
					// row's index is also kept in Tools.collectId.
					if (sizeList != null && sizeList.size() != 0
							&& sizeList.get(0) != null) {
						for (int i = 0; i < sizeList.size(); i++) {
							if (Tools.mid == sizeList.get(i).getMid()) {
								Tools.calenderLocation = sizeList.get(i).getAddress();
							}
						}
					}
				} else {
					if (sub_dataList != null && sub_dataList.size() != 0) {
						for (int i = 0; i < sub_dataList.size(); i++) {
							if (Tools.mid == sub_dataList.get(i).getMid()) {
								Tools.collectId = i;
								Tools.calenderLocation = sub_dataList.get(i).getAddress();
							}
						}
					}
				}

				// The calendar mode follows the source screen: mode 2 gives 3, mode 3 gives 2,
				// mode 4 gives 5, and any other mode gives 1.
				if (Tools.ISDETAIL == 2) {// 按来源界面设置日程模式
					Tools.ISCAL = 3;
				} else if (Tools.ISDETAIL == 3) {
					Tools.ISCAL = 2;
				} else if (Tools.ISDETAIL == 4) {
					Tools.ISCAL = 5;
				} else {
					Tools.ISCAL = 1;
				}

				date_intent.setClass(DetailesInfoActivity.this, CalendarView.class);
				startActivity(date_intent);

				break;

			case R.id.detail_subscrieBtn:
				// Without an available network a tap on subscribe does nothing and shows no
				// message.
				cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				info = cwjManager.getActiveNetworkInfo();
				if (info != null && info.isAvailable()) {
					//有收藏
					if (Tools.ISDETAIL == 3) {
						// For saved messages, the first saved row with the current cid decides. If
						// a subscription exists, its calendar event is removed when its id isn't 0
						// and a cancel is sent; otherwise a subscribe is sent. With no matching
						// row, nothing is sent.
						if (sizeList != null && sizeList.size() != 0
								&& sizeList.get(0) != null) {
							for (int i = 0; i < sizeList.size(); i++) {
								if (sizeList.get(i).getCid() == Tools.cid) {
									if (SubscribeDbAccess.qurey_myCollected(DetailesInfoActivity.this, Tools.cid) != null) {
										eventId = SubscribeDbAccess.qurey_EventId(DetailesInfoActivity.this, Tools.cid);
										if (eventId != 0) {
											CalendarView.deleteCalendar(DetailesInfoActivity.this, eventId);
										}
										visitCancel();
									} else {
										subscribeList.setCid(Tools.cid);
										visitSubscribe();
									}
									break;
								}
							}
						}
					} else {
						// Other modes compare the cid of each message's company; here no calendar
						// event is removed before cancelling.
						if (sub_dataList != null && sub_dataList.size() != 0 && sub_dataList.get(0) != null) {
							for (int i = 0; i < sub_dataList.size(); i++) {
								if (sub_dataList.get(i).getCompanyItem().getCid() == Tools.cid) {
									if (SubscribeDbAccess.qurey_myCollected(DetailesInfoActivity.this, Tools.cid) != null) {
										visitCancel();
									} else {
										visitSubscribe();
									}
									break;
								}
							}
						}

					}
				}

				break;

			case R.id.main_updateinfotxt:
				startActivity(new Intent(DetailesInfoActivity.this, SubscribeActivity.class));
				MainInfoActivity.newListSize = 0;
				break;

			default:
				break;

			}

		}

		/**
		 * Restores the subscribe label, using the short form on 240 or 320 pixel wide screens.
		 */
		private void setCancel() {
			if (screenW != 240 && screenW != 320) {
				Detail_subscribeBtn.setText(R.string.detail_dingyue1);
			} else {
				Detail_subscribeBtn.setText(R.string.detail_dingyue);
			}
		}

		private void setSubDate() {
			// The year, one-based month and day are added as plain integers into one number. That
			// number becomes the collect time of every entry whose company cid is Tools.cid, and
			// the button then switches to the cancel label.
			Cur_Date = myCalendar.get(Calendar.YEAR)
					+ (myCalendar.get(Calendar.MONTH) + 1)
					+ myCalendar.get(Calendar.DAY_OF_MONTH);
			if (sub_collectList != null && sub_collectList.size() != 0
					&& sub_collectList.get(0) != null) {
				for (int j = 0; j < sub_collectList.size(); j++) {
					if (sub_collectList.get(j).getCompanyItem().getCid() == Tools.cid) {
						sub_collectList.get(j).setCollect_time(Cur_Date);
					}
				}
			}

			if (screenW != 240 && screenW != 320) {
				Detail_subscribeBtn.setText(R.string.detail_canceldingyue1);
			} else {
				Detail_subscribeBtn.setText(R.string.detail_cancldingyue);
			}
		}

		private void visitSubscribe() {

			// Nothing is sent unless an active network is available when the request starts.
			cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cwjManager.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				// Both requests go out in the background; their answers are handled back on the UI
				// thread, in the same order.
				new AsyncTask<Void, Void, String[]>() {
					@Override
					protected String[] doInBackground(Void... params) {
						String[] answers = new String[2];
						try {
							// The answer to Tools.type[3] is the one parsed for success, and the
							// answer to Tools.type[6] is parsed into company entries. A
							// JSONException leaves that answer null, and a null answer is skipped.
							answers[0] = MyHttpPost._httpPost(Tools.type[3], 1);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						try {
							answers[1] = MyHttpPost._httpPost(Tools.type[6], 1);
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						return answers;
					}

					@Override
					protected void onPostExecute(String[] answers) {
						string = answers[0];
						if (string != null) {
							// A parse result of 0 counts as success; only then is the subscription
							// row stored and the label changed.
							if (JsonParse.parseCollect(string) == 0) {
								Toast.makeText(DetailesInfoActivity.this,"订阅成功", Toast.LENGTH_SHORT).show();
								subscribeList.setCid(Tools.cid);
								SubscribeDbAccess.insertData(DetailesInfoActivity.this,subscribeList);

								if (Detail_subscribeBtn != null)// null once the screen is destroyed
									setSubDate();
							}
						}

						string = answers[1];
						if (string != null) {

							sub_collectList = JsonParse.parseCompany(string);
						}
					}
				}.execute();

			}
		}

		private void visitCancel() {
			cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cwjManager.getActiveNetworkInfo();

			if (info != null && info.isAvailable()) {
				// The request goes out in the background and its answer is handled on the UI thread.
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						try {
							// The answer to Tools.type[4] decides success; a JSONException returns
							// null, which onPostExecute treats as no success.
							return MyHttpPost._httpPost(Tools.type[4], 1);
						} catch (JSONException e) {
							e.printStackTrace();
							return null;
						}
					}

					@Override
					protected void onPostExecute(String answer) {
						string = answer;
						// On success the local subscription row for Tools.cid is removed and the
						// button goes back to "subscribe". No answer at all is no success.
						if (string != null && JsonParse.parseCollect(string) == 0) {
							Toast.makeText(DetailesInfoActivity.this,"操作成功", Toast.LENGTH_SHORT).show();
							SubscribeDbAccess.deleteCollect(DetailesInfoActivity.this,Tools.cid);
							if (Detail_subscribeBtn != null)// null once the screen is destroyed
								setCancel();
						}
					}
				}.execute();
			}

		}

	}

}
