/*
 * Shows a list of messages, each tied to a company, loaded page by page from the server when a
 * network is available or from the local message database when not; mark records the source (1
 * network, 2 local), and the adapter, item clicks and loaders branch on it. HttpTask fills
 * mainList and sets count, which the adapter reports as its size; the last row's more button
 * fetches the next page. HttpTaskNews compares the newest create time with a stored one to set a
 * badge and a notification. On destroy, with network rows shown, up to five rows and their covers
 * are stored for offline use.
 */
package com.evmetix.radar;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetix.radar.collect.CollectsMainActivity;
import com.evmetix.radar.collects.bill.CollectsPerson;
import com.evmetix.radar.entity.CompanyItem;
import com.evmetix.radar.entity.ListItem;
import com.evmetix.radar.entity.TagPerson;
import com.evmetix.radar.info.DetailesInfoActivity;
import com.evmetix.radar.set.SettingActivity;
import com.evmetix.radar.start.LogoActivity;
import com.evmetix.radar.subscribes.SubscribeActivity;
import com.evmetix.radar.utils.CompanyDbAccess;
import com.evmetix.radar.utils.JsonParse;
import com.evmetix.radar.utils.MessageDbAccess;
import com.evmetix.radar.utils.MyHttpPost;
import com.evmetix.radar.utils.TestService;
import com.evmetix.radar.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Much of the screen's state is kept in static fields here and in static Tools fields (page
 * numbers, the selected item). Tools.pageid2 is copied into idCount on pause and written back on
 * resume.
 */
public class MainInfoActivity extends Activity {

    /**
     * Badge with the number of new subscribed messages found by HttpTaskNews. Clicking it resets
     * it to 0 and opens the subscription screen.
     */
    private TextView main_info_update;
    private Button main_collectBtn;
    private Button main_setBtn;
    private Button main_nearBtn;
    private Button class_txt;

    private LinearLayout layoutOne;
    private RelativeLayout layoutTwo;
    private ListView main_InfoList;

    private ListViewAdapter adapter;
    /**
     * Reused for every message row written to the database in onDestroy; its setters are called
     * again for each row before each insert.
     */
    private ListItem mesList = new ListItem();
    /**
     * Reused the same way for each company row written in onDestroy.
     */
    private CompanyItem insertList = new CompanyItem();
    /**
     * Rows the adapter shows. In network mode each fetched page is appended; in offline mode the
     * list is replaced by localList; the tag filter replaces it with a filtered list. Set to null
     * in onDestroy.
     */
    private List<ListItem> mainList = new ArrayList<ListItem>();

    /**
     * Row count the adapter reports. It is set by hand after each change to mainList, so it must
     * be updated before every notifyDataSetChanged.
     */
    private int count;
    /**
     * newCount is the create time of the newest item in the latest news fetch; oldCount is the
     * value saved by the previous check. HttpTaskNews compares the two.
     */
    private int newCount;
    private int oldCount;
    /**
     * New-item count shown on the badge and in the notification text.
     */
    private int number;
    private int mid_pic;
    /**
     * Number of files in the app's private storage, read in onDestroy. If that list is empty it
     * keeps its earlier value, 0 at start.
     */
    private int fileLen;
    /**
     * Holds Tools.pageid2 across a pause: onPause copies it in and onResume writes it back.
     */
    public int idCount = 1;

    public static int newListSize;
    /**
     * Data source: 1 reads from the network, 2 from the local message database. It is 0 only until
     * onCreate checks connectivity.
     */
    private int mark = 0;
    /**
     * 3 when the last network fetch returned at least one item, 0 when it returned none. It
     * decides how the more button moves the page number.
     */
    private int isAdd;

    public static int sub_count;
    private ConnectivityManager cwjManager;
    private NetworkInfo info;

    private int screenW, screenH, popupWindowH;

    /**
     * Items parsed from the latest network page only, kept apart from the growing mainList. The
     * tag popup filters this list. It is null after an offline load.
     */
    private ArrayList<ListItem> al;
    /**
     * Thumbnail cache keyed by cover string and filled by ImageLoadTask. onDestroy recycles its
     * bitmaps and sets the field to null; tasks that finish later check for that null and stop.
     */
    private HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
    /**
     * Rows read from the local message database in offline mode. onDestroy also reads it for the
     * names of cover files to delete.
     */
    public List<ListItem> localList = new ArrayList<ListItem>();
    /**
     * Static alias of mainList after each load. It points at the same list object, not a copy.
     */
    public static List<ListItem> copyList = new ArrayList<ListItem>();

    /**
     * Set by onPause and cleared at the end of onResume, so the connectivity recheck in onResume
     * runs only when returning from a pause, not on first start.
     */
    public boolean ever;
    public static boolean flag = true;// 线程条件，判断是否运行
    /**
     * Preferences file whose key newCount holds the newest create time already reported.
     */
    public static SharedPreferences getNewCount;
    private PopupWindow popupWindow;
    /**
     * Tags shown in the filter popup. popcount is its size, taken once in onCreate, and PopAdapter
     * reports it as its row count.
     */
    private List<TagPerson> popuList;
    private int popcount;
    public static NotificationManager nm;
    public static String cover;
    /**
     * Progress dialog shown before each HttpTask. The task dismisses it and sets it to null when
     * it finishes.
     */
    public ProgressDialog pg;
    /**
     * Counts more-button clicks made after an empty page; only the first such click steps the page
     * number back.
     */
    private int isUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉系统的标题栏
        setContentView(R.layout.main_info);
        getNewCount = getSharedPreferences("newCount", Activity.MODE_PRIVATE);

        // The screen's pixel size sets the popup offset in initCount, the popup width and the
        // height of the more button.
        Display d = getWindowManager().getDefaultDisplay();// 获取默认显示屏
        screenW = d.getWidth();// 获得当前屏幕的宽度
        screenH = d.getHeight();

        // Views must be found before the setters below. initCount needs screenW and screenH, which
        // are set just above.
        init();
        initCount();

        main_info_update.setText("0");
        main_info_update.setBackgroundResource(R.drawable.index_subscription);
        // Tags for the filter popup are read once here; popcount fixes how many rows PopAdapter
        // reports.
        popuList = CollectsPerson.getCollectsPerson();
        popcount = popuList.size();

        main_InfoList.setDividerHeight(0);
        main_info_update.requestFocus();
        // The network list starts from page 1.
        Tools.pageid2 = 1;
        cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        info = cwjManager.getActiveNetworkInfo();
        // Connectivity decides the source of the first load: any available active network means
        // the server list.
        if (info != null && info.isAvailable())
            mark = 1;
        else
            mark = 2;

        adapter = new ListViewAdapter(this);
        main_InfoList.setAdapter(adapter);
        // The dialog must exist before HttpTask finishes, because its onPostExecute calls
        // pg.dismiss with no null check. HttpTaskNews is started separately and only touches the
        // badge, the notification and the service.
        pg = ProgressDialog.show(MainInfoActivity.this, "", "  正在请求数据！");
        new HttpTask().execute(adapter);
        new HttpTaskNews().execute();
        // Each view gets its own clickEvent instance, which dispatches on the view id.
        main_collectBtn.setOnClickListener(new clickEvent());
        main_nearBtn.setOnClickListener(new clickEvent());
        main_setBtn.setOnClickListener(new clickEvent());
        main_info_update.setOnClickListener(new clickEvent());
        class_txt.setOnClickListener(new clickEvent());
        main_InfoList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row is read from mainList in both cases. In network mode the whole
                // message and its company are copied into static Tools fields for the detail
                // screen with ISDETAIL 1. In offline mode only cover and mid are passed, with
                // ISDETAIL 4.
                switch (mark) {
                    case 1:

                        // 得到点击这条数据所有信息
                        Tools.mid = mainList.get(position).getMid();
                        Tools.introduction = mainList.get(position).getIntroduction();
                        Tools.mcontent = mainList.get(position).getMcontent();
                        Tools.type1 = mainList.get(position).getType();
                        Tools.tag = mainList.get(position).getTag();
                        Tools.create_uid = mainList.get(position).getCreate_uid();
                        Tools.create_cid = mainList.get(position).getCreate_cid();
                        Tools.create_time = mainList.get(position).getCreate_time();
                        Tools.start_time = mainList.get(position).getStart_time();
                        Tools.expire_time = mainList.get(position).getExpire_time();
                        Tools.address = mainList.get(position).getAddress();
                        Tools.cover = mainList.get(position).getCover();

                        // 获取点击这条数据对应的公司信息
                        Tools.cid = mainList.get(position).getCompanyItem().getCid();
                        Tools.com_name = mainList.get(position).getCompanyItem().getCom_name();
                        Tools.com_email = mainList.get(position).getCompanyItem().getCom_email();
                        Tools.com_phone = mainList.get(position).getCompanyItem().getCom_phone();
                        Tools.com_type = mainList.get(position).getCompanyItem().getCom_type();
                        Tools.com_tag = mainList.get(position).getCompanyItem().getCom_tag();
                        Tools.com_introduction = mainList.get(position).getCompanyItem()
                                .getCom_introduction();
                        Tools.com_address = mainList.get(position).getCompanyItem().getCom_address();

                        Tools.ISDETAIL = 1;
                        Intent intent = new Intent();
                        // The view count goes out in the background. A JSONException from this
                        // request is only printed; the detail screen still opens.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... params) {
                                try {
                                    MyHttpPost._httpPost(Tools.type[8], 1);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }
                        }.execute();
                        intent.setClass(MainInfoActivity.this, DetailesInfoActivity.class);
                        startActivity(intent);
                        break;

                    case 2:

                        Tools.ISDETAIL = 4;
                        Tools.cover = mainList.get(position).getCover();
                        Tools.mid = mainList.get(position).getMid();
                        Intent intent_l = new Intent();
                        intent_l.setClass(MainInfoActivity.this, DetailesInfoActivity.class);
                        startActivity(intent_l);
                        break;

                }

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the page number this screen had reached, saved by onPause.
        Tools.pageid2 = idCount;
        if (ever) {
            // Source in use before the recheck; it is compared with the new value below.
            int was = mark;
            cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            info = cwjManager.getActiveNetworkInfo();
            if (info != null && info.isAvailable())
                mark = 1;
            else
                mark = 2;
            // Puts the near button back in its pressed look, which the collect and settings clicks
            // reset before leaving.
            main_nearBtn.setBackgroundResource(R.drawable.index_around_down);
            // The rows shown came from the other source, so the list is loaded again from this one.
            if (mark != was)
                main_nearBtn.performClick();

        }
        ever = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the page number before another screen runs.
        idCount = Tools.pageid2;
        // flag is a static condition that is cleared here and in onDestroy; nothing in this class
        // sets it back to true.
        flag = false;
        ever = true;
    }

    /**
     * Looks up the screen's views; it must run after setContentView.
     */
    private void init() {
        layoutOne = (LinearLayout) findViewById(R.id.linearLayout2);
        layoutTwo = (RelativeLayout) findViewById(R.id.linearLayout1);
        main_info_update = (TextView) findViewById(R.id.main_updateinfotxt);
        main_InfoList = (ListView) findViewById(R.id.main_infoListview);
        main_collectBtn = (Button) findViewById(R.id.main_collectBtn);
        main_nearBtn = (Button) findViewById(R.id.main_nearBtn);
        main_setBtn = (Button) findViewById(R.id.main_setBtn);
        class_txt = (Button) findViewById(R.id.class_txt);
    }

    /**
     * Picks the vertical offset for the tag popup from the screen size. The first matching test
     * wins, so a 480 by 854 screen skips the 480 by 800 case and gets -436, and a 240-wide screen
     * gets -185 whatever its height. Other sizes use 0. The value is passed to showAsDropDown,
     * where a negative offset moves the popup up from its anchor.
     */
    private void initCount() {
        if (screenW == 240) {
            popupWindowH = -185;
        } else if (screenW == 320) {
            popupWindowH = -270;
        } else if (screenW == 480 && screenH == 800) {
            popupWindowH = -403;
        } else if (screenH == 854) {
            popupWindowH = -436;
        } else if (screenW == 540) {
            popupWindowH = -474;
        } else if (screenW == 640) {
            popupWindowH = -480;
        }

        else {
            popupWindowH = 0;
        }

    }

    /**
     * Offline cache refresh runs only when a network is available and the list came from it. It
     * deletes old cover files, downloads covers for the first min(count, 5) items, and replaces
     * every company and message row with those items. Otherwise the cache is left untouched.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        flag = false;
        // A fetch still running finds map null below and leaves; its dialog goes with the screen.
        if (pg != null)
            pg.dismiss();

        // Cover file names from the last offline load, collected so their files can be deleted.
        ArrayList<String> oldCovers = new ArrayList<String>();

        cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        info = cwjManager.getActiveNetworkInfo();
        // mark must still be 1, so rows that came from the database are not written back to it.
        if (info != null && info.isAvailable() && mark == 1) {

            // fileList() names the app's private files. Whether any exist decides if old covers
            // are removed first.
            if (fileList() != null && fileList().length != 0)
                fileLen = fileList().length;

            // No stored files yet: only covers are fetched. For example, count 3 passes rows 0 to
            // 2 to Tools.readPic, and count 8 passes rows 0 to 4.
            if (fileLen == 0 && count != 0) {

                if (count < 5) {
                    for (int i = 0; i < count; i++) {
                        String cover1 = mainList.get(i).getCover();
                        mid_pic = mainList.get(i).getMid();
                        Tools.readPic(this, cover1, 1, mid_pic);
                    }

                } else if (count >= 5) {
                    for (int i = 0; i < 5; i++) {
                        String cover1 = mainList.get(i).getCover();
                        mid_pic = mainList.get(i).getMid();
                        Tools.readPic(this, cover1, 1, mid_pic);

                    }
                }

            } else if (fileLen != 0 && count != 0) {

                // localList is filled only by an offline load. If this screen has loaded only from
                // the network, it is still empty and no file is deleted here.
                if (localList != null && localList.size() != 0 && localList.get(0) != null) {
                    fileLen = localList.size();
                    for (int i = 0; i < fileLen; i++) {

                        // Rows without a cover have an empty name and no file to delete.
                        if (!localList.get(i).getCover().equals("")) {
                            oldCovers.add(localList.get(i).getCover());
                        }
                    }

                    // 删除所有图片
                    for (int i = 0; i < oldCovers.size(); i++) {

                        deleteFile(oldCovers.get(i));

                    }
                }

                if (count < 5) {
                    for (int i = 0; i < count; i++) {

                        String cover1 = mainList.get(i).getCover();
                        mid_pic = mainList.get(i).getMid();
                        Tools.readPic(this, cover1, 1, mid_pic);
                    }
                } else if (count >= 5) {
                    for (int i = 0; i < 5; i++) {
                        String cover1 = mainList.get(i).getCover();
                        mid_pic = mainList.get(i).getMid();
                        Tools.readPic(this, cover1, 1, mid_pic);
                    }
                }

            }

            // Every stored company is deleted by cid before the new rows go in, so old entries do
            // not remain beside the new ones.
            ArrayList<CompanyItem> comSizeList = CompanyDbAccess
                    .qurey_All_CompanyItem(MainInfoActivity.this);

            if (comSizeList != null && comSizeList.size() != 0) {

                for (int i = 0; i < comSizeList.size(); i++) {
                    CompanyDbAccess
                            .deleteCompany(MainInfoActivity.this, comSizeList.get(i).getCid() + "");
                }
            }
            // Same limit of five as the cover step: a count of 5 or less writes count rows, and a
            // larger count writes rows 0 to 4.
            if (count <= 5) {
                for (int i = 0; i < count; i++) {

                    insertList.setCid(mainList.get(i).getCompanyItem().getCid());
                    insertList.setCom_name(mainList.get(i).getCompanyItem().getCom_name());
                    insertList.setCom_email(mainList.get(i).getCompanyItem().getCom_email());
                    insertList.setCom_msgnumber(mainList.get(i).getCompanyItem()
                            .getCom_msgnumber());
                    insertList
                            .setCom_colnumber(mainList.get(i).getCompanyItem().getCom_colnumber());
                    insertList.setCom_phone(mainList.get(i).getCompanyItem().getCom_phone());
                    insertList.setCom_type(mainList.get(i).getCompanyItem().getCom_type());
                    insertList.setCom_tag(mainList.get(i).getCompanyItem().getCom_tag());
                    insertList.setCom_introduction(mainList.get(i).getCompanyItem()
                            .getCom_introduction());
                    insertList.setCom_longite(mainList.get(i).getCompanyItem().getCom_longite());
                    insertList.setCom_latide(mainList.get(i).getCompanyItem().getCom_latide());
                    insertList.setCom_address(mainList.get(i).getCompanyItem().getCom_address());
                    insertList.setRegister_time(mainList.get(i).getCompanyItem()
                            .getRegister_time());
                    // Stores the message's mid with its company row.
                    insertList.setCom_Mid(mainList.get(i).getMid());

                    CompanyDbAccess.insertComDbAccess(MainInfoActivity.this, insertList);

                }
            } else if (count > 5) {
                for (int i = 0; i < 5; i++) {

                    insertList.setCid(mainList.get(i).getCompanyItem().getCid());
                    insertList.setCom_name(mainList.get(i).getCompanyItem().getCom_name());
                    insertList.setCom_email(mainList.get(i).getCompanyItem().getCom_email());
                    insertList.setCom_msgnumber(mainList.get(i).getCompanyItem()
                            .getCom_msgnumber());
                    insertList
                            .setCom_colnumber(mainList.get(i).getCompanyItem().getCom_colnumber());
                    insertList.setCom_phone(mainList.get(i).getCompanyItem().getCom_phone());
                    insertList.setCom_type(mainList.get(i).getCompanyItem().getCom_type());
                    insertList.setCom_tag(mainList.get(i).getCompanyItem().getCom_tag());
                    insertList.setCom_introduction(mainList.get(i).getCompanyItem()
                            .getCom_introduction());
                    insertList.setCom_longite(mainList.get(i).getCompanyItem().getCom_longite());
                    insertList.setCom_latide(mainList.get(i).getCompanyItem().getCom_latide());
                    insertList.setCom_address(mainList.get(i).getCompanyItem().getCom_address());
                    insertList.setRegister_time(mainList.get(i).getCompanyItem()
                            .getRegister_time());

                    insertList.setCom_Mid(mainList.get(i).getMid());

                    CompanyDbAccess.insertComDbAccess(MainInfoActivity.this, insertList);
                }
            }

            ArrayList<ListItem> mesSizeList = MessageDbAccess
                    .qurey_All_ListItem(MainInfoActivity.this);
            // The first-element null check treats a list that holds a null row as empty.
            if (mesSizeList != null && mesSizeList.size() != 0 && mesSizeList.get(0) != null) {
                for (int i = 0; i < mesSizeList.size(); i++) {
                    MessageDbAccess
                            .deleteMessage(MainInfoActivity.this, mesSizeList.get(i).getMid()
                                    + "");
                }
            }

            if (count <= 5) {
                for (int i = 0; i < count; i++) {
                    mesList.setMid(mainList.get(i).getMid());
                    mesList.setIntroduction(mainList.get(i).getIntroduction());
                    mesList.setMcontent(mainList.get(i).getMcontent());
                    mesList.setType(mainList.get(i).getType());
                    mesList.setTag(mainList.get(i).getTag());
                    mesList.setCreate_uid(mainList.get(i).getCreate_uid());
                    mesList.setCreate_cid(mainList.get(i).getCreate_cid());
                    mesList.setCreate_time(mainList.get(i).getCreate_time());
                    mesList.setStart_time(mainList.get(i).getStart_time());
                    mesList.setExpire_time(mainList.get(i).getExpire_time());
                    mesList.setLongite(mainList.get(i).getLongite());
                    mesList.setLatite(mainList.get(i).getLatite());
                    mesList.setAddress(mainList.get(i).getAddress());
                    mesList.setMcid(mainList.get(i).getCompanyItem().getCid());
                    mesList.setMcom_name(mainList.get(i).getCompanyItem().getCom_name());
                    // The stored cover is a name built from mid rather than the server's cover
                    // string: mid 42 gives e_42.jpg. Rows without a cover store an empty string.
                    if (!mainList.get(i).getCover().equals("")) {
                        mesList.setCover("e_" + mainList.get(i).getMid() + ".jpg");

                    } else
                        mesList.setCover("");
                    mesList.setView_times(mainList.get(i).getView_times());
                    mesList.setDistance(mainList.get(i).getDistance());

                    MessageDbAccess.insertData(MainInfoActivity.this, mesList);
                }
            } else if (count > 5) {
                for (int i = 0; i < 5; i++) {
                    mesList.setMid(mainList.get(i).getMid());
                    mesList.setIntroduction(mainList.get(i).getIntroduction());
                    mesList.setMcontent(mainList.get(i).getMcontent());
                    mesList.setType(mainList.get(i).getType());
                    mesList.setTag(mainList.get(i).getTag());
                    mesList.setCreate_uid(mainList.get(i).getCreate_uid());
                    mesList.setCreate_cid(mainList.get(i).getCreate_cid());
                    mesList.setCreate_time(mainList.get(i).getCreate_time());
                    mesList.setStart_time(mainList.get(i).getStart_time());
                    mesList.setExpire_time(mainList.get(i).getExpire_time());
                    mesList.setLongite(mainList.get(i).getLongite());
                    mesList.setLatite(mainList.get(i).getLatite());
                    mesList.setAddress(mainList.get(i).getAddress());
                    mesList.setMcid(mainList.get(i).getCompanyItem().getCid());
                    mesList.setMcom_name(mainList.get(i).getCompanyItem().getCom_name());
                    if (!mainList.get(i).getCover().equals("")) {
                        mesList.setCover("e_" + mainList.get(i).getMid() + ".jpg");

                    } else
                        mesList.setCover("");
                    mesList.setView_times(mainList.get(i).getView_times());
                    mesList.setDistance(mainList.get(i).getDistance());

                    MessageDbAccess.insertData(MainInfoActivity.this, mesList);
                }
            }
        }
        // Recycles every cached thumbnail that is not already recycled, then empties the map.
        if (!map.isEmpty()) {
            Iterator iter = map.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry entry = (Map.Entry) iter.next();
                Bitmap val = (Bitmap) entry.getValue();
                if (!val.isRecycled()) {
                    val.recycle();
                }
            }
            map.clear();
        }

        // Drops references to views, lists and helpers. map becoming null is what HttpTask and
        // ImageLoadTask check when they finish after this point.
        main_info_update = null;
        main_collectBtn = null;
        main_InfoList = null;
        main_nearBtn = null;
        main_setBtn = null;
        cwjManager = null;
        insertList = null;
        localList = null;
        mainList = null;
        adapter = null;
        mesList = null;
        cover = null;
        info = null;
        map = null;
    }

    /**
     * Checks the server's newest messages against the last reported create time, updates the
     * badge, posts a notification when there are new ones, and restarts TestService if
     * LogoActivity.isTurn is set.
     */
    class HttpTaskNews extends AsyncTask<Void, Void, String> {
        /**
         * Starts empty, so a request that throws returns an empty string rather than null.
         */
        String string = "";
        ArrayList<ListItem> newList;

        @Override
        protected String doInBackground(Void... arg0) {
            // Resets pageid5 to 1 before the request.
            Tools.pageid5 = 1;
            nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            try {
                string = MyHttpPost._httpPost(Tools.type[5], 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return string;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null)
                newList = JsonParse.parseMessage(result);
            if (newList != null && newList.size() != 0) {
                // Newest create time, taken from the first item. If the fetch yields nothing,
                // newCount keeps its earlier value.
                newCount = newList.get(0).getCreate_time();
            }
            // Defaults to 0 on first run, so any positive create time counts as new. If no item is
            // at or below the stored time, number stays 10.
            oldCount = getNewCount.getInt("newCount", 0);
            int x = newCount - oldCount;
            // Number of new items = index of the first item not newer than the stored time; it
            // defaults to 10 if there is none. Stored 1000 with times [1500, 1200, 1000] gives 2:
            // the item equal to the stored time is the one seen last time, so it is not new.
            if (x > 0) {
                number = 10;
                for (int i = 0; i < newList.size(); i++) {
                    if (newList.get(i).getCreate_time() <= oldCount) {
                        number = i;
                        break;
                    }
                }
                // Saves the newest time so the next check counts from here.
                getNewCount.edit().putInt("newCount", newCount).commit();// 重新赋值
                if (main_info_update != null) {// null once the screen is destroyed
                    main_info_update.setText(number + "");
                    main_info_update.setBackgroundResource(R.drawable.index_subscription_down);
                }
                Notification notification = new Notification(R.drawable.ic_launcher, "新消息提示",
                        System.currentTimeMillis());
                // Tapping the notification opens the subscription screen.
                PendingIntent cPendingIntent = PendingIntent.getActivity(MainInfoActivity.this, 0,
                        new Intent(MainInfoActivity.this, SubscribeActivity.class), 0);
                notification.setLatestEventInfo(MainInfoActivity.this, "消息提示", "您有" + number + "新消息",
                        cPendingIntent);
                notification.defaults |= Notification.DEFAULT_SOUND;// 这里设置声音。
                // 使用系统提供的默认声音
                nm.notify(R.string.hello, notification);

            }
            // The service is stopped and, if the setting is on, started again, so a running
            // instance is restarted after every check.
            stopService();

            if (LogoActivity.isTurn) {// 如果设置开启时

                startService();

            }

            super.onPostExecute(result);
        }

    }

    /**
     * Builds a new popup on each click of the class button. It is a third of the screen wide and
     * lists the popuList tags through PopAdapter.
     */
    private void initpopuptWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View v = inflater.inflate(R.layout.collect_class_spinner, null, false);
        popupWindow = new PopupWindow(v, screenW / 3, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.update();

        ListView populistView = (ListView) v.findViewById(R.id.huiyuan_history_sppinertime_list);
        PopAdapter popAdapter = new PopAdapter(this);

        populistView.setAdapter(popAdapter);
        populistView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Filtering works on al, the items of the most recent network page. When al is
                // null or empty, as after an offline load, the click only closes the popup.
                if (al != null && al.size() != 0) {
                    int i = 0, j;
                    List<ListItem> newpopuList = new ArrayList<ListItem>();
                    int tag = popuList.get(position).getTagId();
                    // Tag id 6 restores the whole of al. Any other id keeps items whose
                    // comma-separated tag string contains it: for id 2, the tag "5,2" matches at
                    // its second entry, and the break stops further checks so the item is added
                    // once.
                    if (tag != 6) {
                        for (i = 0; i < al.size(); i++) {
                            if (!al.get(i).getTag().equals("")) {
                                String[] array = al.get(i).getTag().split(",");
                                for (j = 0; j < array.length; j++) {
                                    if (tag == (Integer.parseInt(array[j]))) {
                                        newpopuList.add(al.get(i));
                                        break;
                                    }

                                }
                            }
                        }
                        // mainList is replaced, not filtered in place, and count must follow so
                        // that getCount matches.
                        mainList = newpopuList;
                    } else {
                        mainList = al;
                    }
                    count = mainList.size();
                    adapter.notifyDataSetChanged();
                }
                // The popup is discarded; clickEvent builds a new one next time.
                popupWindow.dismiss();
                popupWindow = null;
            }
        });
    }

    // 自定义listView显示效果
    public class ListViewAdapter extends BaseAdapter {

        Activity activity;

        int itemIndex;

        /**
         * Holder of the row bound last; it is overwritten on every getView call.
         */
        ViewHolder holder;

        public ListViewAdapter(Activity a) {
            activity = a;

        }

        /**
         * Returns count, not mainList.size(). Callers set count after changing mainList and before
         * notifyDataSetChanged.
         */
        public int getCount() {
            return count;
        }

        /**
         * Returns the position itself; getView reads rows directly from mainList.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {// 第一次时,则创建该item布局
                convertView = LayoutInflater.from(getApplicationContext()).inflate(
                        R.layout.main_info_item, null);
                holder = new ViewHolder();
                holder.linear_more = (LinearLayout) convertView.findViewById(R.id.linear_more);
                holder.moreBtn = (TextView) convertView.findViewById(R.id.main_more);
                holder.main_info_img = (ImageView) convertView.findViewById(R.id.imageView1);
                holder.main_info_title = (TextView) convertView.findViewById(R.id.main_titletxt);
                holder.useTime = (TextView) convertView.findViewById(R.id.use_time);
                holder.main_distance = (TextView) convertView.findViewById(R.id.main_distance);
                holder.main_info_content = (TextView) convertView.findViewById(R.id.main_detailtxt);

                convertView.setTag(holder);
                // A recycled row may have been the last row with its more button showing, so every
                // row starts with the button hidden and at zero height; only the last row shows it
                // further down.
                holder.linear_more.setVisibility(View.INVISIBLE);
                holder.moreBtn.setVisibility(View.INVISIBLE);
                holder.moreBtn.setHeight(0);

            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.linear_more.setVisibility(View.INVISIBLE);
                holder.moreBtn.setVisibility(View.INVISIBLE);
                holder.moreBtn.setHeight(0);
            }

            // 显示内容
            holder.main_info_content.setText(mainList.get(position).getIntroduction());
            holder.main_distance.setText(mainList.get(position).getDistance() + " 米");

            // Expire time is in seconds. Multiplying by 1000L in long avoids int overflow:
            // 2,000,000,000 s becomes 2,000,000,000,000 ms, far past the int range.
            long expire_time = mainList.get(position).getExpire_time() * 1000L;

            SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd");
            String data = time.format(new Date(expire_time));
            holder.useTime.setText("有效期至：" + data);

            switch (mark) {
                case 1:
                    holder.main_info_title.setText(mainList.get(position).getCompanyItem()
                            .getCom_name());

                    // The cover string is both the cache key and the view tag that ImageLoadTask
                    // reads to load the picture.
                    String thumb = mainList.get(position).getCover();

                    // 显示缩略图

                    if (map.containsKey(thumb)) {
                        holder.main_info_img.setImageBitmap(map.get(thumb));
                    } else {
                        holder.main_info_img.setTag(thumb);
                        new ImageLoadTask().execute(holder.main_info_img);
                    }
                    holder.main_info_img.setDrawingCacheEnabled(true);

                    break;
                case 2:
                    // Offline rows carry the company name in Mcom_name. It is read from localList,
                    // which mainList equals after an offline load.
                    holder.main_info_title.setText(localList.get(position).getMcom_name());
                    int mid = mainList.get(position).getMid();
                    if (map.containsKey(mid)) {

                        holder.main_info_img.setImageBitmap(map.get(mid));

                    } else {
                        // Tags the view with the mid and hands it to Tools.ImageLoadTask_E.
                        holder.main_info_img.setTag(mid);
                        new Tools.ImageLoadTask_E().execute(holder.main_info_img);
                    }
                    holder.main_info_img.setDrawingCacheEnabled(true);

                    break;

            }

            // Only the row at the last index shows the more button. Its height is 40 on 240- or
            // 320-wide screens and 80 otherwise.
            if (position == count - 1) {
                // The adapter's holder field moves on with every bind, so the click keeps this row's.
                final ViewHolder last = holder;
                holder.linear_more.setVisibility(View.VISIBLE);
                holder.moreBtn.setVisibility(View.VISIBLE);
                if (screenW == 240 || screenW == 320)
                    holder.moreBtn.setHeight(40);
                else
                    holder.moreBtn.setHeight(80);
                holder.moreBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Connectivity is checked again at click time.
                        cwjManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                        info = cwjManager.getActiveNetworkInfo();
                        if (info != null && info.isAvailable()) {
                            // Rows read offline are not a page of the network list, which
                            // starts again from its first page.
                            if (mark == 2) {
                                mark = 1;
                                main_nearBtn.performClick();
                                return;
                            }
                            mark = 1;
                            // isAdd is 3 only when the last fetch returned items; in that case the
                            // next page is requested. Otherwise isUpdate is increased, and when
                            // it reaches 1 the page number is stepped back by one, once.
                            if (isAdd == 3) {
                                Tools.pageid2++;
                            } else {
                                isUpdate++;
                                if (isUpdate == 1)
                                    Tools.pageid2--;
                            }
                            // The button hides itself on this row once the request starts; the
                            // reload's getView shows it again on the new last row.
                            pg = ProgressDialog.show(MainInfoActivity.this, "", "  正在请求数据！");
                            new HttpTask().execute(adapter);
                            last.linear_more.setVisibility(View.INVISIBLE);
                            last.moreBtn.setVisibility(View.INVISIBLE);
                            last.moreBtn.setHeight(0);
                        } else {
                            // No network: only a toast is shown, and the page and list are
                            // unchanged.
                            Toast.makeText(MainInfoActivity.this, "哇哦！您的网络环境出了点问题哦",
                                    Toast.LENGTH_SHORT)
                                    .show();
                        }

                    }
                });
            }
            return convertView;
        }

    }

    /**
     * Loads one batch of rows from the source chosen by mark and hands the result to the adapter
     * passed to execute.
     */
    class HttpTask extends AsyncTask<ListViewAdapter, Void, String> {
        private ListViewAdapter adapter;

        @Override
        protected String doInBackground(ListViewAdapter... params) {
            // Stays empty unless the network request succeeds.
            String result = "";
            if (mark == 1) {
                try {
                    result = MyHttpPost._httpPost(Tools.type[2], 1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                // The database read runs off the main thread; onPostExecute takes up the result.
                localList = MessageDbAccess.qurey_All_ListItem(MainInfoActivity.this);

            }
            adapter = params[0];
            return result;
        }

        protected void onPostExecute(String result) {
            // map is null after onDestroy: the screen is gone, with nothing left to fill.
            if (map == null)
                return;
            // Cleared on each run so that an earlier page does not linger for the tag filter.
            al = null;
            if (mark == 1) {
                al = JsonParse.parseMessage(result);
                if (al != null && al.size() != 0) {
                    isAdd = 3;

                    int num = al.size();
                    for (int i = 0; i < num; i++) {
                        // Network pages are appended, so mainList grows with each more-button
                        // fetch until the near button clears it.
                        mainList.add(al.get(i));

                    }

                } else {

                    isAdd = 0;
                }
                copyList = mainList;

            } else {
                // Offline mode replaces the list with the database rows.
                mainList = localList;
                copyList = mainList;
            }
            // Empty result: count is left as it was, the adapter is not notified, and a toast says
            // there is no data nearby.
            if (mainList == null || mainList.size() == 0 || mainList.get(0) == null) {
                // pg is dismissed on both paths; every execute of this task in this class follows
                // a ProgressDialog.show.
                pg.dismiss();
                pg = null;
                Toast.makeText(MainInfoActivity.this, "附近没有数据", Toast.LENGTH_SHORT).show();
            } else {
                count = mainList.size();
                pg.dismiss();
                pg = null;
                adapter.notifyDataSetChanged();
            }
        }

    }

    /**
     * Loads a thumbnail for an ImageView whose tag holds the cover string, caches it in map under
     * that string and shows it. A null result shows the launcher icon instead.
     */
    public class ImageLoadTask extends AsyncTask<ImageView, Void, Bitmap> {

        private ImageView mImgView;
        Bitmap bmp = null;

        @Override
        protected Bitmap doInBackground(ImageView... params) {
            ImageView imgView = params[0];
            if (imgView.getTag() != null) {
                // Tools.readPic(String) runs here, off the main thread.
                bmp = Tools.readPic(imgView.getTag().toString());
            }
            mImgView = imgView;
            return bmp;
        }

        @Override
        public void onPostExecute(Bitmap result) {
            // map is null after onDestroy; the bitmap is then neither cached nor shown.
            if ((result != null) && (map != null)) {
                map.put(mImgView.getTag().toString(), result);
                mImgView.setImageBitmap(result);
                mImgView = null;
            } else if (result == null) {
                mImgView.setImageResource(R.drawable.ic_launcher);
            }
        }

        protected void onCancelled() {
            super.onCancelled();
        }
    }

    /**
     * Views of one row, found once and stored as the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {

        private ImageView main_info_img;
        private TextView main_info_content;
        private TextView main_info_title;
        private TextView useTime;
        private TextView main_distance;
        private LinearLayout linear_more;
        private TextView moreBtn;

    }

    /**
     * Shared click handler for the main buttons and the badge, dispatching on view id.
     */
    class clickEvent implements OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.main_updateinfotxt:

                    main_info_update.setText("0");
                    main_info_update
                            .setBackgroundResource(R.drawable.index_subscription);
                    startActivity(new Intent(MainInfoActivity.this, SubscribeActivity.class));

                    break;
                case R.id.main_collectBtn:
                    // Resets the near button's look; onResume sets it back.
                    main_nearBtn.setBackgroundResource(R.drawable.index_around);
                    startActivity(new Intent(MainInfoActivity.this, CollectsMainActivity.class));

                    break;
                case R.id.main_nearBtn:
                    // Clearing the list and setting count to 0 before notifying empties the screen
                    // at once. The reload then starts from page 1.
                    if (mainList != null)
                        mainList.clear();
                    count = 0;
                    adapter.notifyDataSetChanged();
                    pg = ProgressDialog.show(MainInfoActivity.this, "", "  正在请求数据！");
                    Tools.pageid2 = 1;
                    new HttpTask().execute(adapter);
                    break;
                case R.id.main_setBtn:
                    main_nearBtn.setBackgroundResource(R.drawable.index_around);
                    startActivity(new Intent(MainInfoActivity.this, SettingActivity.class));
                    break;
                case R.id.class_txt:
                    initpopuptWindow();
                    // A background drawable lets a touch outside close the popup. Focusable is set
                    // before showing and turned off after; a showing PopupWindow applies that
                    // change only on its next show or update.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setFocusable(true);
                    popupWindow.showAsDropDown(v, 0, popupWindowH);
                    popupWindow.setFocusable(false);
                    break;
            }
        }

    }

    /**
     * Starts TestService; HttpTaskNews calls this after a check when the setting is on.
     */
    private void startService() {
        Intent intent = new Intent(this, TestService.class);
        this.startService(intent);

    }

    /**
     * Stops TestService; HttpTaskNews calls this after every check.
     */
    private void stopService() {
        Intent intent = new Intent(this, TestService.class);
        this.stopService(intent);

    }

    /**
     * Lists the tag names from popuList, centered, and inflates a new row view on each call with
     * no reuse. The row count is popcount, fixed in onCreate.
     */
    public class PopAdapter extends BaseAdapter {
        Activity activity;

        public PopAdapter(Activity a) {
            activity = a;

        }

        @Override
        public int getCount() {
            return popcount;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getApplicationContext())
                    .inflate(R.layout.main_classitem, null);
            TextView classtv = (TextView) v.findViewById(R.id.tv_spwine);

            classtv.setText(popuList.get(position).getTagName());
            classtv.setGravity(Gravity.CENTER);

            return v;
        }
    }
}
