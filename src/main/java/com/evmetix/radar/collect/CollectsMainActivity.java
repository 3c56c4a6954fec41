/*
 * Shows the user's saved favourites from a local database in a list, lets the user filter them by
 * tag through a popup, toggle delete buttons on every row, and delete an entry together with its
 * cover file and calendar event. Rows can also open a detail screen or a schedule screen. SqlTask
 * loads the list when the activity is created and on later resumes, and it also drops expired
 * entries. RankTask reloads the list when the refresh button is tapped. Both tasks replace
 * collectList and make saveList the same list, and size is the row count the adapter reports. Row
 * buttons pass the chosen record to other screens through static Tools fields set just before
 * startActivity.
 */
package com.evmetix.radar.collect;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetix.radar.MainInfoActivity;
import com.evmetix.radar.R;
import com.evmetix.radar.collects.bill.CollectsPerson;
import com.evmetix.radar.entity.ListItem;
import com.evmetix.radar.entity.MyCollected;
import com.evmetix.radar.entity.TagPerson;
import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.schedule.CalendarView;
import com.evmetix.radar.start.LogoActivity;
import com.evmetix.radar.utils.CollectedDbAccess;
import com.evmetix.radar.utils.MessageDbAccess;
import com.evmetix.radar.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//收藏信息主界面
public class CollectsMainActivity extends Activity {

// 布局
private ListView collect_collectList;
// 布局
private Button collect_refreshBtn;
// 布局
private Button collect_editBtn;

// 图片
HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
// 全部收藏列表，分类筛选用
List<MyCollected> saveList;
// 收藏列表
private List<MyCollected> collectList = new ArrayList<MyCollected>();
// 适配器
private CollectListAdapter adapter;
// 为 true 时不复用列表项视图
private boolean viewCache = false;
/**
 * Set while rows are bound: 1 if the last bound row showed its delete button, 0 if it did not. The
 * edit button reads it to decide whether to show or hide the delete buttons of every row.
 */
private int state = 0;
/**
 * Each load task dismisses this dialog and sets it to null in onPostExecute, so null means no load
 * is running.
 */
public ProgressDialog pg;

// 布局
private TextView back;
// 列表项数
private int size;

// 删除计划表功能
private int eventId;

// 查询数据库提取的本地变量
List<ListItem> collect_msgLocal = new ArrayList<ListItem>();

/**
 * go_time of the row being bound; a nonzero value is read as an 8-digit number whose digits 4–5
 * and 6–7 are the month and day.
 */
private int getDate;

/**
 * False until the first onPause; onResume checks it.
 */
private boolean ever;

// 判别是否删除收藏
public static boolean isDelCol;

/**
 * Rebuilt by initPopuptWindow on each click of the classify button, and set to null once a tag is
 * chosen.
 */
private PopupWindow popupWindow;

// popuwindows 查询功能数据
private List<TagPerson> popuList;

private Button collect_classBtn;//分类
/**
 * Screen size measured in onCreate and used to size the classify popup.
 */
private int screenW;
private int screenH;

// 当天日期 yyyyMMdd
int Systemtime;
// 到期日期 yyyyMMdd
int expire_date;

@Override
protected void onCreate(Bundle savedInstanceState) {
super.onCreate(savedInstanceState);
// Android requires window features to be requested before setContentView.
requestWindowFeature(Window.FEATURE_NO_TITLE);
              setContentView(R.layout.collect_index);

Display display = getWindowManager().getDefaultDisplay();
screenW = display.getWidth();
screenH = display.getHeight();

//初始化布局控件
init();

collect_collectList.setDividerHeight(0);
// Must be loaded before the classify popup is opened, because SpAdapter and the item click handler
// index into popuList.
popuList = CollectsPerson.getCollectsPerson();//获得分类栏的数据

collect_msgLocal = MessageDbAccess.qurey_All_ListItem(CollectsMainActivity.this);
collect_editBtn.setText(R.string.collect_edit);

// The preference defaults to true, so SqlTask drops expired favourites unless the setting has been
// turned off.
isDelCol = LogoActivity.spLogo.getBoolean("set_del_boolean", true);

// Until a task finishes, size is 0, so the list starts empty even though it already has its
// adapter.
adapter = new CollectListAdapter(CollectsMainActivity.this);//构建和 listview 相关的适配器
collect_collectList.setAdapter(adapter);
// The dialog is shown before the task starts, because the task's onPostExecute dismisses it and
// clears pg.
pg = ProgressDialog.show(CollectsMainActivity.this,"" ,"  正在请求数据！");//进度条
//提取数据库收藏信息
new SqlTask().execute(adapter);

//注册监听器
collect_refreshBtn.setOnClickListener(new clickEvent());
collect_classBtn.setOnClickListener(new clickEvent());
collect_editBtn.setOnClickListener(new clickEvent());
back.setOnClickListener(new clickEvent());

}


// 初始化弹出菜单
protected void initPopuptWindow() {

       // 获取自定义布局的视图
View popuptWindow_view = getLayoutInflater().inflate(R.layout.collect_class_spinner, null, false);

// 创建PopupWindow实例
popupWindow = new PopupWindow(popuptWindow_view, screenW/2,screenH-355,true);

// Sets the popup's adapter before the height calculation below, because getCount comes from this
// adapter.
ListView listView_popu = (ListView) popuptWindow_view.findViewById(R.id.huiyuan_history_sppinertime_list);
  SpAdapter  sp = new SpAdapter(CollectsMainActivity.this);
listView_popu.setAdapter(sp);

             //设置popupwindow的高度
if(screenW==320){
popupWindow.setHeight(listView_popu.getCount() * 42);
}else if(screenW==240){
popupWindow.setHeight(listView_popu.getCount() * 33);
}else{
popupWindow.setHeight(listView_popu.getCount() * 62);
}

listView_popu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
public void onItemClick(AdapterView<?> arg0, View arg1, int position,
long arg3) {
// With nothing loaded, a choice only closes the popup.
if (null == saveList || saveList.size() == 0) {
// 列表没有数据
} else {

List<MyCollected> newPopuList= new ArrayList<MyCollected>();// 临时存放数据
// Tag id 6 restores the full list; any other id keeps only the favourites whose tag list contains
// it.
int tag = popuList.get(position).getTagId();
if(tag != 6){
for (int i = 0; i < saveList.size(); i++) {
  // getTag holds comma-separated integer ids, for example "2,5", which matches ids 2 and 5. Empty
  // tags are skipped, and the break stops a favourite from being added twice.
  if(!saveList.get(i).getTag().equals("")){
String[] array = saveList.get(i).getTag().split(",");
for(int j = 0;j < array.length;j++){
  if(tag==Integer.parseInt(array[j])){
  newPopuList.add(saveList.get(i));
  break;
  }
}
  }
}
// A new list is used, so saveList stays whole and each later choice filters from the full set.
collectList = newPopuList;
}else{
collectList = saveList;
}

// getCount returns size, so size must be updated before notifyDataSetChanged.
size = collectList.size();

adapter.notifyDataSetChanged();
}
popupWindow.dismiss();
popupWindow = null;
       collect_classBtn.setBackgroundResource(R.drawable.collect_classify);
}
});

}

//初始化里面的控件
private void init() {
collect_collectList = (ListView)findViewById(R.id.collect_indexListview);
collect_refreshBtn = (Button)findViewById(R.id.collect_refreshBtn);
collect_classBtn = (Button)findViewById(R.id.collect_classBtn);
collect_editBtn =  (Button)findViewById(R.id.collect_editbtn);
back = (TextView)findViewById(R.id.back);
}

@Override
protected void onResume() {
super.onResume();
// ever is set only in onPause, so the first onResume after onCreate does not repeat the load
// already started there. Later returns reload the list, unless a load is still running (its pg is
// not yet cleared).
if(ever && pg == null){
pg = ProgressDialog.show(CollectsMainActivity.this,"" ,"  正在请求数据！");
new SqlTask().execute(adapter);
}
            // Puts back the normal classify image in case the popup left the pressed image
            // showing.
            collect_classBtn.setBackgroundResource(R.drawable.collect_classify);
}

@Override
protected void onPause() {
super.onPause();
ever = true;
}

@Override
protected void onDestroy() {
super.onDestroy();
// Frees every cached bitmap before the map is dropped.
if(!map.isEmpty()){
   Iterator<?> iter2 = map.entrySet().iterator();
      while (iter2.hasNext()) {
Map.Entry e =  (Map.Entry)iter2.next();
Bitmap val = (Bitmap)e.getValue();
if(!val.isRecycled())
val.recycle();
}
map.clear();
}
   map = null;
   collect_collectList =null;
   collect_refreshBtn =null;
   collect_classBtn =null;
   collect_editBtn =null;
   back =null;
}

 //构建和listview相关的适配器
public class CollectListAdapter extends BaseAdapter {
Activity activity;

public CollectListAdapter(Activity a) {
activity = a;
}

public int getCount() {
// The row count comes from size, not from collectList, so every path that changes collectList also
// sets size before notifying.
return size;
   }

public Object getItem(int position) {
return position;
}

public long getItemId(int position) {
return position;
}


public View getView(final int position, View convertView, final ViewGroup parent) {
// When viewCache is true, recycled views are ignored and each row is inflated fresh, so no old
// visibility or text carries over. The flag is cleared once the row at position size-1 is
// inflated.
if(viewCache){
convertView = null;
}

ViewHolder holder;
if (convertView == null) {
convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.collect_index_item, null);
holder = new ViewHolder();
holder.collect_list_img=(ImageView)convertView.findViewById(R.id.imageView1);
holder.collect_list_title = (TextView)convertView.findViewById(R.id.main_titletxt);
holder.collect_list_expire = (TextView)convertView.findViewById(R.id.main_datetxt);
holder.collect_list_content = (TextView)convertView.findViewById(R.id.main_detailtxt);
holder.collect_detailbtn = (Button)convertView.findViewById(R.id.collect_scheudlebtn);
holder.collect_deleteBtn = (Button)convertView.findViewById(R.id.collect_deletebtn);
holder.layout1 = (RelativeLayout)convertView.findViewById(R.id.relativeLayout3);
holder.layout2 = (LinearLayout)convertView.findViewById(R.id.linearLayout4);
holder.notgotxt = (TextView)convertView.findViewById(R.id.notgotxt);
holder.gotxt = (TextView)convertView.findViewById(R.id.gotxt);
convertView.setTag(holder);

if(position == size-1){
viewCache = false;
}
} else {
holder = (ViewHolder)convertView.getTag();
}

// A cached bitmap is shown if there is one. Otherwise the mid is placed on the view's tag and the
// view is handed to Tools.ImageLoadTask_C.
int path = collectList.get(position).getMid();//获得图片标识

if (map.containsKey(path)) {

holder.collect_list_img.setImageBitmap(map.get(path));
} else {
holder.collect_list_img.setTag(path);
     new Tools.ImageLoadTask_C().execute(holder.collect_list_img);
}

holder.collect_list_img.setDrawingCacheEnabled(true);

// 删除按钮的显示与否
if(collectList.size() != 0 && collectList.get(position).isCheck()){
holder.collect_deleteBtn.setVisibility(View.VISIBLE);
state=1;
}else{
holder.collect_deleteBtn.setVisibility(View.INVISIBLE);
                       state=0;
}

//控件的内容
holder.collect_list_title.setText(collectList.get(position).getCom_name());

// expire_time is in seconds. It is multiplied by 1000L so the product is a long: 1,700,000,000 ×
// 1000 would overflow an int.
long expire_time=collectList.get(position).getExpire_time()*1000L;
String data = new SimpleDateFormat("MM月dd日").format(new Date(expire_time));
holder.collect_list_expire.setText(data + "到期");
holder.collect_list_content.setText(collectList.get(position).getIntroduction());
// The row's position is kept in the tag, so each listener reads the index of the row it is bound
// to now, even after view reuse.
holder.collect_deleteBtn.setTag(position);
holder.collect_deleteBtn.setOnClickListener(new View.OnClickListener() {

public void onClick(View v) {

  int _position=Integer.parseInt(v.getTag().toString());

// Deleting clears go_time, removes the cover file and the calendar event (an eventId of 0 means
// none), then deletes the database row by mid before removing the item from the lists.
Tools.mid = collectList.get(_position).getMid();

if (String.valueOf(Tools.mid) != null) {

// 删掉图片
if (!collectList.get(_position).getCover().equals(""))
deleteFile(collectList.get(_position).getCover());
        
collectList.get(_position).setGo_time(0);

//删除计划表的这条记录
eventId = collectList.get(_position).getEventId();
if(eventId!=0)
CalendarView.deleteCalendar(CollectsMainActivity.this, eventId);

CollectedDbAccess.deleteCollect(CollectsMainActivity.this, String.valueOf(Tools.mid));
// 删除list表; a filtered list is a copy, so the full list loses the item too
if(saveList != collectList)
saveList.remove(collectList.get(_position));
// Removing by index after the saveList removal above keeps _position pointing at the right item.
collectList.remove(_position);
size = collectList.size();
}

// The remaining rows shift position, so views are inflated fresh and every tag gets the new index.
viewCache = true;
      adapter.notifyDataSetChanged();
}

});

holder.collect_list_content.setTag(position);
holder.collect_list_content.setOnClickListener(new View.OnClickListener() {

public void onClick(View v) {

int _position=Integer.parseInt(v.getTag().toString());

// DetailesInfoActivity is started with no extras, so ISDETAIL, mid and cid must be set before
// startActivity.
Tools.ISDETAIL=3;
// 赋值收藏表的mid，可查出详细信息
Tools.mid = collectList.get(_position).getMid();
Tools.cid = collectList.get(_position).getCid();

Intent intent = new Intent(CollectsMainActivity.this,DetailesInfoActivity.class);
startActivity(intent);

}
});

holder.collect_detailbtn.setTag(position);
holder.collect_detailbtn.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {

//标示从哪页进入日程表
int _position=Integer.parseInt(v.getTag().toString());

Tools.mid = collectList.get(_position).getMid();
Tools.cid = collectList.get(_position).getCid();
Intent coll_intent = new Intent();
// ISCAL=2, the ids and the address are the inputs CalendarView gets for this entry.
Tools.ISCAL=2;
Tools.calenderLocation=collectList.get(_position).getAddress();
coll_intent.setClass(CollectsMainActivity.this, CalendarView.class);
startActivity(coll_intent);

}

});

// 未参加：取消日程
holder.notgotxt.setTag(position);

holder.notgotxt.setOnClickListener(new View.OnClickListener() {
public void onClick(View v) {

  // Cancels attendance in place on this row's holder: it hides the attended layout, shows the
  // schedule button, clears go_time in memory and in the database, removes the calendar event, and
  // lowers MainInfoActivity.sub_count by one.
  int _position=Integer.parseInt(v.getTag().toString());
//参加表消失 查询表显示
  holder.layout2.setVisibility(View.GONE);
holder.layout1.setVisibility(View.VISIBLE);
holder.collect_detailbtn.setVisibility(View.VISIBLE);
holder.gotxt.setText(null);

//将自己记录下来
Tools.mid = collectList.get(_position).getMid();
Tools.cid = collectList.get(_position).getCid();

//清空go_time的值
collectList.get(_position).setGo_time(0);
   //从计划表中删除
   eventId = collectList.get(_position).getEventId();
if(eventId!=0)
CalendarView.deleteCalendar(CollectsMainActivity.this, eventId);
//在数据库中清空参加日程的值
CollectedDbAccess.upDate(CollectsMainActivity.this, 0,
Tools.mid);
//主界面的计数减一
MainInfoActivity.sub_count--;

}
});

// 参加日程的显示时间
holder.gotxt.setTag(position);

getDate = collectList.get(position).getGo_time();
// An 8-digit value abcdefgh is shown as "日程:ef/gh". substring throws if the value has fewer than 8
// digits.
if (getDate != 0) {
String mon = String.valueOf(getDate).substring(4, 6);
String day = String.valueOf(getDate).substring(6, 8);
holder.collect_detailbtn.setVisibility(View.GONE);
holder.layout2.setVisibility(View.VISIBLE);
holder.gotxt.setText("日程:"+mon + "/" + day);
} else {
holder.collect_detailbtn.setVisibility(View.VISIBLE);
holder.layout2.setVisibility(View.GONE);
holder.gotxt.setText(null);
}

return convertView;
}

}
//收藏列表的各项控件
static class ViewHolder
{
private ImageView collect_list_img; //标示
private TextView collect_list_title;//标题
private TextView collect_list_expire;//到期时间
private TextView collect_list_content;//简介
private Button collect_detailbtn;//参加日程安排按钮
private LinearLayout layout2;//gotxt 的判别layout
private RelativeLayout  layout1;//btn 的判断layout
private TextView gotxt;                //参加日程安排的时间
private TextView notgotxt; //没有参加日程安排显示的“未参加”
private Button collect_deleteBtn;//删除按钮
}

//按钮的点击监听
class clickEvent implements View.OnClickListener{


       @Override
public void onClick(View v) {
// One clickEvent instance is made per button, and the view id selects the action.
switch (v.getId()) {
case R.id.collect_refreshBtn:
pg = ProgressDialog.show(CollectsMainActivity.this,"" ,"  正在请求数据！");
collect_classBtn.setBackgroundResource(R.drawable.collect_classify);
// Refresh uses RankTask, which reloads through qurey_All_List and, unlike SqlTask, does not drop
// expired entries.
new RankTask().execute(adapter);
break;
      case R.id.collect_classBtn:
collect_classBtn.setBackgroundResource(R.drawable.collect_classify_down);
initPopuptWindow();
popupWindow.setBackgroundDrawable(new BitmapDrawable()); //使 back 键可关闭 popuwindow
popupWindow.setFocusable(true);//获取焦点
        popupWindow.showAsDropDown(v, 50, 0);//设置popuwindow 出现的位置
     popupWindow.setFocusable(false);
break;
case R.id.collect_editbtn:
// Every item gets the same flag: all true when state is 0, all false when state is 1. So the
// delete buttons toggle together, based on the last row bound.
if(size != 0){
   for(int i=0; i<size;i++){
   collectList.get(i).setCheck(false);
   if(state==0){
   collectList.get(i).setCheck(true);
   }else if(state==1){
   collectList.get(i).setCheck(false);
   }
   }
}
// Forces fresh inflation so every row picks up the new delete-button visibility.
viewCache = true;
adapter.notifyDataSetChanged();
break;
case R.id.back:
CollectsMainActivity.this.finish();
break;
}
}

}


// 刷新提取数据库
class RankTask extends AsyncTask<CollectListAdapter, Void, String> {

String resultText = "";
private CollectListAdapter adapter;

@Override
protected String doInBackground(CollectListAdapter... msgadapter) {

// This runs off the UI thread; size keeps its old value until onPostExecute, so getCount does not
// change during the load.
List<MyCollected> myList = CollectedDbAccess.qurey_All_List(CollectsMainActivity.this);

collectList = myList;

viewCache = true;
adapter = msgadapter[0];
return resultText;
}

@Override
protected void onPostExecute(String result) {

// saveList becomes the same list object, so the delete handler's identity check sees the list as
// unfiltered.
saveList = collectList;
if (null == collectList || collectList.size() == 0) {
// Rows shown before go too.
size = 0;
adapter.notifyDataSetChanged();
pg.dismiss();
pg = null;
Toast.makeText(CollectsMainActivity.this, "你还没有收藏哦", Toast.LENGTH_SHORT)
.show();
} else {
size = collectList.size();
pg.dismiss();
pg = null;
adapter.notifyDataSetChanged();
}
}
}


//分类列表的适配器
public class SpAdapter extends BaseAdapter {

Activity activity;

public SpAdapter(Activity a) {
activity = a;
}

public int getCount() {
// One popup row for each tag from CollectsPerson.
return popuList.size();
}

public Object getItem(int position) {
return position;
}

public long getItemId(int position) {
return position;
}

public View getView(final int position, View convertView, final ViewGroup parent) {

// A new view is inflated for each row with no reuse; the tag list is short.
convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.collect_classitem, null);

TextView tv_wine = (TextView)convertView.findViewById(R.id.tv_spwine);
tv_wine.setText(popuList.get(position).getTagName());

return convertView;
}
}

// 加载提取数据库
class SqlTask extends AsyncTask<CollectListAdapter, Void, String> {

String resultText = "";
private CollectListAdapter adapter;

@Override
protected String doInBackground(CollectListAdapter... adapters) {
// With no rows size is 0, so the expiry loop below reads nothing.
collectList = CollectedDbAccess.qurey_All_ListItem(CollectsMainActivity.this);
if (null == collectList || collectList.size() == 0) {
size = 0;
} else { //有数据

size = collectList.size();
}

//系统时间
SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
Date curDate = new Date(System.currentTimeMillis());//获取当前时间
String todayText = formatter.format(curDate);
// Today as a yyyyMMdd integer, so it can be compared with each expiry date by subtracting.
Systemtime = Integer.parseInt(todayText);
// Drops expired favourites while the setting isDelCol is on. Both dates are yyyyMMdd integers, so a negative difference means
// expired. Across a month boundary the difference is not a day count, but its sign is still right.
for(int i=0;i<size;i++){
//数据库到期时间
long expire_time=collectList.get(i).getExpire_time()*1000L;
// Formatted in the device's default time zone, the same way the row text formats it.
String data = new SimpleDateFormat("yyyyMMdd").format(new Date(expire_time));
expire_date = Integer.parseInt(data);
//相减为负值说明已过期
int chazhi=expire_date-Systemtime;

int expireTime = collectList.get(i).getExpire_time(); //数据库中的到期日期
      // All three conditions must hold: the setting is on, and the expiry date is before today.
      if(isDelCol && String.valueOf(expireTime)!=null && chazhi<0){
      //在数据库中将收藏删除
collectList.get(i).setGo_time(0);
//删除计划表的这条记录
eventId = collectList.get(i).getEventId();
if(eventId!=0)
CalendarView.deleteCalendar(CollectsMainActivity.this, eventId);
// Removes the database record matched by its expire_time value.
CollectedDbAccess.deletetime(CollectsMainActivity.this, String.valueOf(expireTime));
collectList.remove(i);
// 删除后下一项前移，重新检查当前位置
size--;
i--;
      }
}
     // Saves the adapter so onPostExecute can notify it on the UI thread.
     adapter = adapters[0];
return resultText;
}

@Override
protected void onPostExecute(String result) {

// As in RankTask, the full list and the shown list start as one object, and size is set again from
// the list after the expired entries are removed.
saveList = collectList;
if (null == collectList || collectList.size() == 0) {
// Rows shown before go too.
size = 0;
adapter.notifyDataSetChanged();
pg.dismiss();
pg = null;
Toast.makeText(CollectsMainActivity.this, "你还没有收藏哦", Toast.LENGTH_SHORT)
.show();
} else {
size = collectList.size();
pg.dismiss();
pg = null;
adapter.notifyDataSetChanged();
}
}
}


}
