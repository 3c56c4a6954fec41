/*
 * Lists the companies the user subscribes to and lets each one be marked for unsubscribing; the
 * changes are sent when the screen is destroyed. When a network is active, onCreate shows a
 * progress dialog and runs HttpTask. That task posts request Tools.type[6], parses the reply into
 * the static setList, sets size and refreshes the adapter. Tapping a row's button toggles that
 * Collect's click flag and adds or removes its cid in cidList. onDestroy then posts Tools.type[4]
 * once per cid on a background thread and deletes the local subscription for each cid the server
 * answers with 0.
 */
package com.evmetix.radar.set;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetix.radar.R;
import com.evmetix.radar.entity.Collect;
import com.evmetix.radar.utils.JsonParse;
import com.evmetix.radar.utils.MyHttpPost;
import com.evmetix.radar.utils.SubscribeDbAccess;
import com.evmetix.radar.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SubManagement extends Activity 
{
	private TextView  set_back;
	private ListView set_InfoList;
	/**
	 * Row count the adapter reports; it stays 0 until a fetch yields a non-empty list, so no rows
	 * show before then even if setList already holds entries.
	 */
	private int size;
	private ListViewAdapter set_adapter;
	/**
	 * Created only when a network is found, just before HttpTask starts, so onPostExecute can rely
	 * on it being present.
	 */
	public ProgressDialog pg;
	/**
	 * Static, so it is shared by all instances and outlives the activity. A response of "" or none
	 * leaves the previous list in place, and that list is shown again.
	 */
	public static List<Collect> setList = new ArrayList<Collect>();
	private String string;
	private ConnectivityManager cwjManager;
	private NetworkInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_sub);
		init();
		set_adapter = new ListViewAdapter(this);
		set_InfoList.setAdapter(set_adapter);
		set_InfoList.setDividerHeight(0);
		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	info = cwjManager.getActiveNetworkInfo();
    	// With no active network, neither the dialog nor the request is made, and the list stays
    	// empty because size is 0.
    	if(info != null && info.isAvailable())
    	{
    		pg = ProgressDialog.show(SubManagement.this, "", "  正在请求数据！");
    		new HttpTask().execute(set_adapter);
    	}
		set_back.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				SubManagement.this.finish();
			}
		});
	}
	/**
	 * Ids marked on this screen, in tap order; a tap on an unmarked row appends its cid, and a tap
	 * on a marked row removes the first equal entry.
	 */
	List<Integer> cidList = new ArrayList<Integer>();
	@Override
	protected void onDestroy() 
	{
		// Send the unsubscribe request for every company the user cancelled
		cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    	info = cwjManager.getActiveNetworkInfo();
    	if(info != null && info.isAvailable())
    	{
    		// Started before super.onDestroy and the nulling below; it reads cidList and passes
    		// this activity as the context for each local delete.
    		new AsyncTask<Void, Void, Void>()
    		{
    			@Override
    			protected Void doInBackground(Void... params)
    			{
    				try 
    				{
    					// Runs one request per cid, in turn, on a background thread. Each request takes its
    					// cid from the static Tools.cid set just before it. The local row is deleted only
    					// when parseCollect returns 0. A JSONException skips all remaining cids.
    					if(cidList != null && cidList.size() != 0)
    					{
    						for(int i = 0;i < cidList.size();i++)
    						{
    							Tools.cid = cidList.get(i);
    							string = MyHttpPost._httpPost(Tools.type[4], 1);
    							 if(string != null)
    							 {
    							  int flag = JsonParse.parseCollect(string);
    							  if(flag == 0)
    							  {
    								  SubscribeDbAccess.deleteCollect(SubManagement.this, cidList.get(i));
    							  }
    							 }
    					
    						}
    					}
    				} catch (JSONException e) 
    				{
    					e.printStackTrace();
    				}
    				return null;
    			}
    		}.execute();
    	}
		
		super.onDestroy();
		set_adapter = null;
		set_back = null;
		set_InfoList = null;
		// A fetch still running finds set_InfoList null and leaves; its dialog goes with the screen.
		if(pg != null)
			pg.dismiss();
	}
	private void init() 
	{
		set_back = (TextView)findViewById(R.id.sub_back);
		set_InfoList = (ListView)findViewById(R.id.set_list);
	}
	class HttpTask extends AsyncTask<ListViewAdapter, Void, String>
	{
		/**
		 * Starts empty, so a JSONException in the post leaves it empty and onPostExecute keeps the
		 * previous list.
		 */
		String response = "";
		private ListViewAdapter adapter;

		@Override
		protected String doInBackground(ListViewAdapter... params) 
		{
			try 
			{
				response = MyHttpPost._httpPost(Tools.type[6], 1);
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			this.adapter = params[0];
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			if(set_InfoList == null)
				return;
			// No answer at all (null) leaves the list as it was, as an empty one does.
			if(result != null && !result.equals("")) 
			{
				setList =  JsonParse.parseCompany(result);
			}
			// Example: a reply parsed to three companies sets size to 3 and redraws three rows; an
			// empty list leads to the toast, and size stays 0.
			if(setList != null && setList.size() != 0)
			{
				size  = setList.size();
				pg.dismiss();
				pg = null;
				this.adapter.notifyDataSetChanged();
			}else
			{
				pg.dismiss();
				pg = null;
			  	Toast.makeText(SubManagement.this, "你没有订阅商家信息", Toast.LENGTH_SHORT).show();
			}		
		}
	}
	public class ListViewAdapter extends BaseAdapter 
	{
		Activity activity;
		int index;
		Set_Holder set_Holder;
		
		public ListViewAdapter(Activity a)
		{
			super();
			this.activity = a;
		}
		@Override
		public int getCount()
		{
			return size; 
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a row only when no recycled view is offered, and caches its two TextViews
			// in a Set_Holder tag so later binds skip findViewById.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(SubManagement.this.getApplicationContext()).inflate(R.layout.set_submannge_item, null);
				set_Holder = new Set_Holder();
				set_Holder.set_sub_title = (TextView)convertView.findViewById(R.id.set_sub_title);
				set_Holder.set_cancel_sub = (TextView)convertView.findViewById(R.id.set_cancel_sub);
				convertView.setTag(set_Holder);
			}else
			{
				set_Holder = (Set_Holder)convertView.getTag();
			}
			if(setList.get(position).getCompanyItem().getCom_name() != null)
			{
				set_Holder.set_sub_title.setText(setList.get(position).getCompanyItem().getCom_name());
			}
			set_Holder.set_cancel_sub.setGravity(Gravity.CENTER);
			// An unmarked entry shows the red 退订 label on collect_btn; a marked one shows the
			// black 订阅 label on collect_editbtn; both are sized 50 by 65 pixels.
			if(size != 0)
			{
				if(!setList.get(position).isClick())
   				{
   					set_Holder.set_cancel_sub.setText("退订");
   					set_Holder.set_cancel_sub.setTextColor(Color.RED);
   					set_Holder.set_cancel_sub.setBackgroundResource(R.drawable.collect_btn);
   					set_Holder.set_cancel_sub.setHeight(50);
   					set_Holder.set_cancel_sub.setWidth(65);
   				}else
   				{
   					set_Holder.set_cancel_sub.setText("订阅");
   					set_Holder.set_cancel_sub.setTextColor(Color.BLACK);
   					set_Holder.set_cancel_sub.setBackgroundResource(R.drawable.collect_editbtn);
   					set_Holder.set_cancel_sub.setHeight(50);
   					set_Holder.set_cancel_sub.setWidth(65);
   				}
			}
			// Re-set on every bind so a recycled view's listener reads the row it now shows.
			set_Holder.set_cancel_sub.setTag(position);
			set_Holder.set_cancel_sub.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int _position = Integer.parseInt(v.getTag().toString());
					// Trace: tapping an unmarked company with cid 12 gives cidList [12] and flips
					// its label; tapping it again removes 12, leaving the list as before.
					if(setList.get(_position).isClick())
   					{
						int del = -1;
						for(int i = 0;i < cidList.size();i++)
						{
							// The Integer from cidList unboxes against the int cid, so this
							// compares values, not references.
							if(cidList.get(i) == setList.get(_position).getCompanyItem().getCid())
							{
								del = i;
								break;
							}
						}
						// A mark kept in the static list from an earlier screen has no cid here.
						if(del != -1)
							cidList.remove(del);
						set_adapter.notifyDataSetChanged();
   						setList.get(_position).setClick(false);
   						Toast.makeText(SubManagement.this, "订阅成功", Toast.LENGTH_SHORT).show();
   					}else
   					{
   						cidList.add(setList.get(_position).getCompanyItem().getCid());
   						setList.get(_position).setClick(true);
   						set_adapter.notifyDataSetChanged();
   						Toast.makeText(SubManagement.this, "退订成功", Toast.LENGTH_SHORT).show();
   					}
				}
			});
			return convertView;
		}
	}
	/**
	 * Per-row cache of the title and button views, stored as the row view's tag.
	 */
	static class Set_Holder
	{
		private TextView set_sub_title;
		private TextView set_cancel_sub;
	}
	
}
