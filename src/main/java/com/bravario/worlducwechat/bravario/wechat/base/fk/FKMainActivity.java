/*
 * Shows two pages of visitor records behind tabs, loading them once per creation on a worker
 * thread. getData calls FkinfoService for both lists, stores them on the application object, and
 * signals the handler with what 0 on success or 2 on any exception. Only on success does initview
 * build the ViewPager with Tab1 and Tab2 and fill the counters from static fields that the service
 * wrote during the load. The tab labels, back button and page-change listener keep the highlight
 * in step with the shown page.
 */
package com.bravario.worlducwechat.bravario.wechat.base.fk;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.model.FkInfo;

import java.util.ArrayList;
import java.util.List;

//访客主界面
public class FKMainActivity extends FragmentActivity implements View.OnClickListener{

	private ViewPager viewpager;
	//为我点赞
	private TextView textview1;
	//我的点赞
	private TextView textview2;
	//今日访客数
	private TextView nowcount_tv;
	//历史访客数
	private TextView count_tv;
	//数据源
	private List<Fragment> Lfrags;
	//左上角返回点击事件
	private LinearLayout fk_llBtnBack;
	private LinearLayout fk_linear;
	private LinearLayout fk_linear_shownum;
	private FragmentPagerAdapter adapter;
	//为我点赞总页数
	public static int for_page_count;
	//我的点赞总页数
	public static int by_page_count;
	//访客记录条数
	public static String record_count;
	//今日访客数
	public static String todaycount;
	
	//请求后台数据的服务类
	private FkinfoService fkservice=new FkinfoService();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fk_activity_main);
		//更改状态栏颜色
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		// The back button is wired before loading so it still works when the load fails and
		// initview never runs.
		findViewById(R.id.fk_llBtnBack).setOnClickListener(this);
		getData();
	}

	/*
	 * 跟后台交互获取数据的线程
	 */
	private void getData() {
		new Thread(){
			public void run() {
				Message message=Message.obtain();
				BravarioWechatApp myApp=(BravarioWechatApp)getApplication();
				List<FkInfo>forinfolist=new ArrayList<FkInfo>();
				List<FkInfo>byinfolist=new ArrayList<FkInfo>();
				try {
					// Both lists are fetched before either is stored, so if the second request
					// throws, neither list reaches the application object and what becomes 2.
					forinfolist=fkservice.getfordata();
					byinfolist=fkservice.getbydata();

					myApp.setFkforinfolist(forinfolist);
					myApp.setFkbyinfolist(byinfolist);
					message.what=0;
				} catch (Exception e) {
					message.what=2;
					e.printStackTrace();
				}
				// Sent from the worker thread; the handler belongs to the thread that created the
				// activity, so handleMessage and initview run on the UI thread.
				handler.sendMessage(message);
			};
		}.start();
	}
	
	/*
	 *初始化界面控件及viewPager相关事件
	 */
	private void initview() {
		//访问次数
		count_tv=(TextView)findViewById(R.id.count);
		//当天访问次数
		nowcount_tv=(TextView)findViewById(R.id.nowcount);
		//为我点赞的tab列表按钮
		textview1=(TextView)findViewById(R.id.textview1);
		//我的点赞tab列表按钮
		textview2=(TextView)findViewById(R.id.textview2);
		//左上脚返回按钮
		fk_llBtnBack=(LinearLayout)findViewById(R.id.fk_llBtnBack);
		fk_linear=(LinearLayout)findViewById(R.id.fk_linear);
		fk_linear_shownum=(LinearLayout)findViewById(R.id.fk_linear_shownum);
		fk_linear.setVisibility(View.GONE);
		textview1.setOnClickListener(this);
		textview2.setOnClickListener(this);
		fk_llBtnBack.setOnClickListener(this);
		// These values come from getfordata inside getData, so initview may only run after a
		// successful load.
		count_tv.setText(record_count);
		nowcount_tv.setText(todaycount);
		viewpager=(ViewPager)findViewById(R.id.viewpager);
		Lfrags=new ArrayList<Fragment>();
		Tab1 tab1=new Tab1();
		Tab2 tab2=new Tab2();
		Lfrags.add(tab1);
		Lfrags.add(tab2);
		// The adapter serves a fixed two-item list: position 0 is Tab1 and position 1 is Tab2,
		// matching the cases in onPageSelected and onClick.
		adapter=new FragmentPagerAdapter(getSupportFragmentManager()) {
			
			@Override
			public int getCount() {
				return Lfrags.size();
			}
			
			@Override
			public Fragment getItem(int arg0) {
				return Lfrags.get(arg0);
			}
		};
		viewpager.setAdapter(adapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int arg0) {
				// Each case highlights the tab for the shown page and restores the other; the
				// counter row shows only on page 0, and INVISIBLE keeps its space so the layout
				// does not shift.
				switch (arg0) {
				case 0:
					fk_linear_shownum.setVisibility(View.VISIBLE);
					textview2.setTextColor(getResources()
							.getColor(R.color.lightBlue1));
					textview2
							.setBackgroundResource(R.drawable.fk_text_view_border2);
					textview1.setTextColor(Color.WHITE);
					textview1
							.setBackgroundResource(R.drawable.fk_text_view_border);
					break;
				case 1:
					fk_linear_shownum.setVisibility(View.INVISIBLE);
					textview1.setTextColor(getResources()
							.getColor(R.color.lightBlue1));
					textview1
							.setBackgroundResource(R.drawable.fk_text_view_border2s);
					textview2.setTextColor(Color.WHITE);
					textview2
							.setBackgroundResource(R.drawable.fk_text_view_borders);
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	/*
	 *更新界面线程 
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				//初始化控件
				initview();
				break;
			case 2:
				// A duration of 0 is the same as Toast.LENGTH_SHORT.
				Toast.makeText(FKMainActivity.this, "网络异常", 0).show();
				break;
			}
		};
	};
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		// The tab labels get this listener only inside initview, so viewpager is already set
		// whenever these cases run.
		switch (v.getId()) {
		//点击头部返回按键
		case R.id.fk_llBtnBack:
			finish();
			break;
		//切换到text1
		case R.id.textview1:
			viewpager.setCurrentItem(0);
			break;
		//切换到text2
		case R.id.textview2:
			viewpager.setCurrentItem(1);
			break;
		}
	}
}
