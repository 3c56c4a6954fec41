/*
 * Runs the settings screen: two on/off switches drawn as background images, buttons that open the
 * collections, info and subscription screens, a back control, and two links to external web pages.
 * The switch values live in set_del_boolean and set_a_boolean. They are read from the static
 * LogoActivity.spLogo preferences in onCreate and onResume, flipped in memory by clickEvent, and
 * written back in onPause. A single listener class handles every tappable view by switching on its
 * id. When spLogo is null nothing is read or saved, and both switches stay false.
 */
package com.evmetix.radar.set;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evmetix.radar.MainInfoActivity;
import com.evmetix.radar.R;
import com.evmetix.radar.collect.CollectsMainActivity;
import com.evmetix.radar.start.LogoActivity;
import com.umeng.api.exp.UMSNSException;
import com.umeng.api.sns.UMSnsService;

public class SettingActivity extends Activity 
{
	private TextView set_del_text,set_sub_text,set_renren,set_sina;
	private TextView set_back_text,set_a_text;
	/**
	 * True when the preference key is missing, and false when spLogo is null, because the field
	 * default is never overwritten then.
	 */
	private boolean set_del_boolean;
	private boolean set_a_boolean;
	private Button set_collectBtn,set_aroundBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_layout);
		// Looks up the views before the images and listeners below use them; calling it later
		// would leave those fields null.
		init();
		
		if(LogoActivity.spLogo != null)
		{
			Log.i("ping", "set----"+LogoActivity.spLogo);
			set_del_boolean = LogoActivity.spLogo.getBoolean("set_del_boolean", true);
			Log.i("ping", "set1----"+set_del_boolean);
			set_a_boolean = LogoActivity.spLogo.getBoolean("set_a_boolean", true);
			Log.i("ping", "set2----"+set_a_boolean);
			
		}
		// Paints each switch to match the value just loaded, using the on image for true and the
		// off image for false.
		if(set_del_boolean)
		{
			set_del_text.setBackgroundResource(R.drawable.set_deleteon);
		}else
		{
			set_del_text.setBackgroundResource(R.drawable.set_deleteoff);
		}
		if(set_a_boolean)
		{
			set_a_text.setBackgroundResource(R.drawable.set_deleteon);
		}else
		{
			set_a_text.setBackgroundResource(R.drawable.set_deleteoff);
		}
		
		set_del_text.setOnClickListener(new clickEvent());
		set_sub_text.setOnClickListener(new clickEvent());
		set_back_text.setOnClickListener(new clickEvent());
		set_a_text.setOnClickListener(new clickEvent());
		set_collectBtn.setOnClickListener(new clickEvent());
		set_aroundBtn.setOnClickListener(new clickEvent());
		set_sina.setOnClickListener(new clickEvent());
		set_renren.setOnClickListener(new clickEvent());
	}
	private void init() 
	{
		set_del_text = (TextView)findViewById(R.id.set_on);
		set_sub_text = (TextView)findViewById(R.id.set_sub);
		set_back_text = (TextView)findViewById(R.id.back);
		set_a_text = (TextView)findViewById(R.id.set_a);
		set_collectBtn = (Button)findViewById(R.id.detail_collectBtn);
		set_aroundBtn = (Button)findViewById(R.id.detail_scheduleBtn);
		set_sina = (TextView)findViewById(R.id.sina);
		set_renren = (TextView)findViewById(R.id.renren);
	}
	/**
	 * Switch taps only change the field and the image; nothing is stored until onPause, so the
	 * saved value changes only when the screen pauses.
	 */
	class clickEvent implements View.OnClickListener
	{
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.detail_collectBtn:
				    SettingActivity.this.startActivity(new Intent(SettingActivity.this,CollectsMainActivity.class));
				    break;
				case R.id.detail_scheduleBtn:
					SettingActivity.this.startActivity(new Intent(SettingActivity.this,MainInfoActivity.class));
					break;
				case R.id.set_sub:
					SettingActivity.this.startActivity(new Intent(SettingActivity.this,SubManagement.class));
					break;
				case R.id.back:
					finish();
					break;
				case R.id.set_on:
					if(set_del_boolean)
					{
						set_del_text.setBackgroundResource(R.drawable.set_deleteoff);
						set_del_boolean = false;
					}else if(!set_del_boolean)
					{
						set_del_text.setBackgroundResource(R.drawable.set_deleteon);
						set_del_boolean = true;
					}
					break;
				case R.id.set_a:
					if(set_a_boolean)
					{
						set_a_text.setBackgroundResource(R.drawable.set_deleteoff);
						set_a_boolean = false;
					}else if(!set_a_boolean)
					{
						set_a_text.setBackgroundResource(R.drawable.set_deleteon);
						set_a_boolean = true;
					}
					break;				
				// Opens the address with ACTION_VIEW, leaving the choice of app, usually a
				// browser, to the system.
				case R.id.sina:
					Intent sina = new Intent();
					sina.setAction(Intent.ACTION_VIEW);
					Uri sinauri = Uri.parse("http://weibo.example/u/1000000001");
					sina.setData(sinauri);
					SettingActivity.this.startActivity(sina);
					break;
				case R.id.renren:
					Intent renren = new Intent();
					renren.setAction(Intent.ACTION_VIEW);
					Uri renrenuri = Uri.parse("http://renren.example/1000000002");
					renren.setData(renrenuri);
					SettingActivity.this.startActivity(renren);
					break;
			}
		}
	}
	/**
	 * Login callback for the share service: success starts a view intent, and failure shows a
	 * short toast.
	 */
	class TestRenren implements UMSnsService.OauthCallbackListener
	{

		@Override
		public void onComplete(Bundle bundle, UMSnsService.SHARE_TO to) 
		{
			Intent renren = new Intent();
			renren.setAction(Intent.ACTION_VIEW);
			Uri renrenuri = Uri.parse("//http://renren.example/1000000002");
			renren.setData(renrenuri);
			SettingActivity.this.startActivity(renren);
		}

		@Override
		public void onError(UMSNSException arg0, UMSnsService.SHARE_TO arg1) 
		{
			Toast.makeText(SettingActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
		}
		
	}
	/**
	 * Reloads both switches; after a pause the stored values are the ones onPause just wrote, so
	 * the fields and images still agree.
	 */
	@Override
	protected void onResume() 
	{
		super.onResume();
		if(LogoActivity.spLogo != null)
		{
			set_del_boolean = LogoActivity.spLogo.getBoolean("set_del_boolean", true);
			set_a_boolean = LogoActivity.spLogo.getBoolean("set_a_boolean", true);
		}
	}
	/**
	 * Saves on pause rather than on each tap, so leaving by back, by another screen or by the home
	 * key persists the switches; each commit writes synchronously.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		if(LogoActivity.spLogo != null)
		{
			LogoActivity.spLogo.edit().putBoolean("set_del_boolean", set_del_boolean).commit();
			LogoActivity.spLogo.edit().putBoolean("set_a_boolean", set_a_boolean).commit();
		}
	}
	
}
