/*
 * Lists the messages of subscribed companies, one server page at a time. onCreate resets the page
 * to 1 and calls load, which checks the network, shows pg and starts HttpTask. HttpTask posts the
 * request, parses the answer and appends it to subList. pg doubles as a flag: a null pg tells
 * onPostExecute that the screen is gone, and tests wait on it to know a load has finished.
 */
package com.evmetix.radar.subscribes;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetix.radar.R;
import com.evmetix.radar.entity.CompanyItem;
import com.evmetix.radar.entity.ListItem;
import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.utils.JsonParse;
import com.evmetix.radar.utils.MyHttpPost;
import com.evmetix.radar.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Messages of the subscribed companies (Tools.type[5]), paged by Tools.pageid5. The last row's
 * "more" loads the next page; a row opens the detail screen with Tools.ISDETAIL 2, which reads
 * copysubList.
 */
public class SubscribeActivity extends Activity {

	/**
	 * After the first non-empty page this refers to the same object as subList, not a copy, so
	 * pages appended later appear in it as well.
	 */
	public static List<ListItem> copysubList = new ArrayList<ListItem>();
	private List<ListItem> subList = new ArrayList<ListItem>();
	private ListView sub_InfoList;
	private ListViewAdapter adapter;
	/**
	 * Set only while a request runs. Both onPostExecute and onDestroy set it back to null.
	 */
	public ProgressDialog pg;
	// true when the last page asked for came back with items, so "more" asks for the next one.
	private boolean isAdd;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sub_index);
		sub_InfoList = (ListView) findViewById(R.id.main_infoListview);
		sub_InfoList.setDividerHeight(0);
		adapter = new ListViewAdapter();
		sub_InfoList.setAdapter(adapter);

		// Reset before the first load because the page number lives in Tools, not in this screen,
		// and would otherwise carry over the last page from an earlier visit.
		Tools.pageid5 = 1;
		load();

		findViewById(R.id.back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		sub_InfoList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes subList directly, since the adapter's rows are subList in
				// the same order.
				ListItem item = subList.get(position);
				CompanyItem company = item.getCompanyItem();
				Tools.mid = item.getMid();
				Tools.introduction = item.getIntroduction();
				Tools.mcontent = item.getMcontent();
				Tools.type1 = item.getType();
				Tools.tag = item.getTag();
				Tools.create_uid = item.getCreate_uid();
				Tools.create_cid = item.getCreate_cid();
				Tools.create_time = item.getCreate_time();
				Tools.start_time = item.getStart_time();
				Tools.expire_time = item.getExpire_time();
				Tools.address = item.getAddress();
				Tools.cover = item.getCover();
				Tools.cid = company.getCid();
				Tools.com_name = company.getCom_name();
				Tools.com_email = company.getCom_email();
				Tools.com_phone = company.getCom_phone();
				Tools.com_type = company.getCom_type();
				Tools.com_tag = company.getCom_tag();
				Tools.com_introduction = company.getCom_introduction();
				Tools.com_address = company.getCom_address();
				// Set together with the copied fields, so the detail screen knows which list to
				// read them from.
				Tools.ISDETAIL = 2;
				startActivity(new Intent(SubscribeActivity.this, DetailesInfoActivity.class));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A load still running then finds no dialog and leaves the closed screen alone.
		if (pg != null) {
			pg.dismiss();
			pg = null;
		}
	}

	// Asks for page Tools.pageid5, or says in a toast that there is no network.
	private void load() {
		ConnectivityManager cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		if (info != null && info.isAvailable()) {
			// pg is set before the task starts, so the task's result is applied unless onDestroy
			// has cleared pg in the meantime.
			pg = ProgressDialog.show(SubscribeActivity.this, "", "  正在请求数据！");
			new HttpTask().execute();
		} else {
			Toast.makeText(SubscribeActivity.this, "哇哦！您的网络环境出了点问题哦", Toast.LENGTH_SHORT).show();
		}
	}

	class HttpTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			try {
				// A JSONException gives null. ApiClientTest shows that an unreachable server also
				// gives null.
				return MyHttpPost._httpPost(Tools.type[5], 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pg == null) {
				return;
			}
			pg.dismiss();
			pg = null;
			ArrayList<ListItem> page = JsonParse.parseMessage(result);
			// False for a null or empty page. The page number is then not advanced, so the next
			// "more" asks for the same page again. Example: pages 1 and 2 had items and page 3
			// came back empty, so the next "more" asks for page 3, not 4.
			isAdd = page != null && page.size() != 0;
			if (isAdd) {
				subList.addAll(page);
				copysubList = subList;
				adapter.notifyDataSetChanged();
			} else if (subList.size() == 0) {
				Toast.makeText(SubscribeActivity.this, "您订阅的商家还没有消息", Toast.LENGTH_SHORT).show();
			}
		}
	}

	class ListViewAdapter extends BaseAdapter {

		public int getCount() {
			return subList.size();
		}

		public Object getItem(int position) {
			// Returns the position, not the ListItem; the click handler reads subList itself.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getApplicationContext()).inflate(
						R.layout.main_info_item, null);
			}
			ListItem item = subList.get(position);
			((TextView) convertView.findViewById(R.id.main_titletxt)).setText(item.getCompanyItem()
					.getCom_name());
			((TextView) convertView.findViewById(R.id.main_detailtxt)).setText(item.getIntroduction());
			((TextView) convertView.findViewById(R.id.main_distance)).setText(item.getDistance() + " 米");
			// The format follows the device's default time zone, so a message can show a different
			// day near midnight.
			String data = new SimpleDateFormat("yyyy/MM/dd").format(new Date(item.getExpire_time() * 1000L));
			((TextView) convertView.findViewById(R.id.use_time)).setText("有效期至：" + data);

			ImageView img = (ImageView) convertView.findViewById(R.id.imageView1);
			img.setTag(item.getCover());
			new Tools.ImageLoadTask().execute(img);

			// Only the last row shows "more".
			LinearLayout linear_more = (LinearLayout) convertView.findViewById(R.id.linear_more);
			TextView moreBtn = (TextView) convertView.findViewById(R.id.main_more);
			// Visibility is set in both directions because a recycled view may have been the last
			// row before.
			linear_more.setVisibility(position == subList.size() - 1 ? View.VISIBLE : View.GONE);
			moreBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// isAdd reflects the page that just came back, so a page with items moves on
					// by one, and after a failure or an empty page the same page is asked for
					// again.
					if (isAdd) {
						Tools.pageid5++;
					}
					load();
				}
			});
			return convertView;
		}
	}
}
