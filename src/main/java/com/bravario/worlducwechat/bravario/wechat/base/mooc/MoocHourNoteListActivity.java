/*
 * Shows the notes for one course hour in two swipeable tabs: the user's own notes and all notes. A
 * static MoocHourNote caches the last fetched data, and onCreate reuses it when its hour id
 * matches the "hourId" extra. Otherwise the notes are fetched on a background thread, and the
 * handler calls setData on the main thread to hand each list to its fragment. The note editor is
 * started for a result, and a saved note is merged into the cached lists in place. setData needs
 * initView to have run first, because it uses both fragments.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.TranslationView;
import com.bravario.worlducwechat.bravario.wechat.base.index.FragmentViewPageAdapter;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocHourNote;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocHourNoteInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

public class MoocHourNoteListActivity extends FragmentActivity {
	public int hourId;
	private TextView tvSend,tvReceive;
	private ViewPager vpTabPager;
	private LinearLayout llbtnBack,llBtnComment;
	private TranslationView vBlueLine;
	/**
	 * Static, so it outlives this activity instance. It holds both note lists plus the hour id
	 * they belong to, which onCreate and onActivityResult compare against hourId.
	 */
	private static MoocHourNote dataObj;
	private MoocService dataServer=new MoocService();
	
	private HourNoteFragment sendFragment;
	private HourNoteFragment receiveFragment;
	
	/**
	 * Runs on the main thread and receives the codes sent by loadOnlineInfo's worker thread. On a
	 * network failure it shows a toast and tells both fragments to show their failure state.
	 */
	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case Global.REFRESHING_UI:
				setData();
				break;
			case Global.NET_EXCEPTION_CODE:
				ToastTool.showToast("数据加载失败，请稍后重试", MoocHourNoteListActivity.this);
				sendFragment.setFail();
				receiveFragment.setFail();
				break;
			}
		};
	};
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        Window window = getWindow();
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    }
		this.setContentView(R.layout.mooc_activity_hournote);
		// Defaults to 0 when the extra is missing. This id keys the cache and is passed to both
		// the editor and the service.
		hourId=getIntent().getIntExtra("hourId", 0);
		initView();
		// Cache hit: the held lists belong to this hour, so they are shown at once without a
		// network call.
		if(dataObj!=null&&hourId==dataObj.getHourId())
			setData();
		else
			loadOnlineInfo();
	}
	
	/**
	 * One instance serves four views and dispatches on the view id.
	 */
	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				MoocHourNoteListActivity.this.finish();
				break;
			case R.id.mooc_index_tvSend:
				vpTabPager.setCurrentItem(0);
				break;
			case R.id.mooc_index_tvReceive:
				vpTabPager.setCurrentItem(1);
				break;
			case R.id.mooc_index_llBtnComment:
				Intent i=new Intent(MoocHourNoteListActivity.this,HourNoteAddActivity.class);
				i.putExtra("hourId", hourId);
				i.putExtra("editMode", false);
				// Request code 1 is not checked later; onActivityResult acts only on result code
				// 4.
				startActivityForResult(i, 1);
				break;
			}
		}
	}
	
	private void initView(){
		vpTabPager=(ViewPager)findViewById(R.id.mooc_index_vpTabPager);
		List<Fragment> fragmentList = new ArrayList<Fragment>();
		sendFragment=new HourNoteFragment();
		receiveFragment=new HourNoteFragment();
		fragmentList.add(sendFragment);
		fragmentList.add(receiveFragment);
		// Page 0 is the user's own notes (sendFragment) and page 1 is all notes. The click
		// handlers and onPageSelected rely on this order.
		vpTabPager.setAdapter(new FragmentViewPageAdapter(
				getSupportFragmentManager(), fragmentList, vpTabPager));
		vpTabPager.setCurrentItem(0);
		vpTabPager
		.setOnPageChangeListener(new IndexPageChangeListener());
		// A limit of 2 keeps both fragments alive off screen, so setData can fill both even when
		// only one page is visible.
		vpTabPager.setOffscreenPageLimit(2);
		 
		llbtnBack=(LinearLayout)findViewById(R.id.llbtnBack);
		tvSend=(TextView)findViewById(R.id.mooc_index_tvSend);
		tvReceive=(TextView)findViewById(R.id.mooc_index_tvReceive);
		vBlueLine=(TranslationView)findViewById(R.id.mooc_index_vLineLeft);
		
		llBtnComment=(LinearLayout)findViewById(R.id.mooc_index_llBtnComment);
		
		ClickListener clickListener=new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		tvSend.setOnClickListener(clickListener);
		tvReceive.setOnClickListener(clickListener);
		llBtnComment.setOnClickListener(clickListener);
		
		vBlueLine.reset();
	}
	
	public class IndexPageChangeListener implements OnPageChangeListener {
		
		public void onPageSelected(int index) {
			if (index == 0) {				 
				tvSend.setTextColor(getResources().getColor(R.color.appTextBlue));
				tvReceive.setTextColor(getResources().getColor(R.color.appTextGray));
			} else {
				tvSend.setTextColor(getResources().getColor(R.color.appTextGray));
				tvReceive.setTextColor(getResources().getColor(R.color.appTextBlue));
			}

		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// The indicator moves half the swipe offset; for example, a 400 px offset moves it to
			// 200. At rest the offset is 0, so the call is skipped and the line stays where it was
			// last moved.
			if(positionOffsetPixels>0)
				vBlueLine.translationTo(positionOffsetPixels/2);
		}

		public void onPageScrollStateChanged(int state) { 
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 from the note editor means a note was saved. An edit changes the matching
		// entry in both lists by id; a new note is put at the top of both lists. If no data for
		// this hour is held, the notes are loaded again instead.
		if(resultCode==4&&(dataObj==null||dataObj.getHourId()!=hourId))
			loadOnlineInfo();
		else if(resultCode==4){
			// An edit updates the first entry with a matching id in each list. If no id matches,
			// that list is left unchanged.
			boolean editMode=data.getBooleanExtra("editMode", false);
			if(editMode){
				int id=data.getIntExtra("id", 0);
				String content=data.getStringExtra("content");
				boolean isSec=data.getBooleanExtra("isSec", false);
				for(MoocHourNoteInfo mhni:dataObj.getMyNoteList())
					if(mhni.getID()==id){
						mhni.setContent(content);
						mhni.setIsSecret(isSec);
						break;
					}
				for(MoocHourNoteInfo mhni:dataObj.getAllNoteList())
					if(mhni.getID()==id){
						mhni.setContent(content);
						mhni.setIsSecret(isSec);							
						break;
					}
			}else{
				// A new note is built locally from the result extras plus the current user's
				// profile. Its create time is the current epoch milliseconds as a string.
				MoocHourNoteInfo mocInfo=new MoocHourNoteInfo();
				mocInfo.setID(data.getIntExtra("id", 0));
				mocInfo.setContent(data.getStringExtra("content"));
				mocInfo.setIsSecret(data.getBooleanExtra("isSec", false));
				
				UserInfo myInfo=UserManager.getInstance().getMyInfo();
				mocInfo.setCreateTime(""+System.currentTimeMillis());
				mocInfo.setUserID(myInfo.getBravarioId());
				mocInfo.setUserHeader(myInfo.getHeadImgNavPath());
				mocInfo.setUserName(myInfo.getNickname());
				
				// The same object goes into both lists, so a later edit to it shows in both tabs.
				dataObj.getMyNoteList().add(0,mocInfo);
				dataObj.getAllNoteList().add(0,mocInfo);
			}
			setData();
		}
		super.onActivityResult(requestCode, resultCode, data);
	} 
	
	/**
	 * The fetch runs off the main thread and writes its result straight into the static field. Any
	 * exception is reported to the handler as NET_EXCEPTION_CODE instead of REFRESHING_UI.
	 */
	private void loadOnlineInfo(){
		new Thread(){
			public void run() {
				try {
					dataObj=dataServer.getHourNote(hourId, 100);
					handler.sendEmptyMessage(Global.REFRESHING_UI);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			};
		}.start();
	}
	
	/**
	 * Public entry point for reloading this hour's notes from the server.
	 */
	public void refreshData(){
		loadOnlineInfo();
	}
	
	/**
	 * If dataObj is null, for example because the service returned null, it is replaced with empty
	 * lists, so the fragments never get null. Stamping hourId lets the next onCreate for the same
	 * hour reuse this data.
	 */
	private void setData(){
		if(dataObj==null){
			dataObj=new MoocHourNote();
			dataObj.setMyNoteList(new ArrayList<MoocHourNoteInfo>());
			dataObj.setAllNoteList(new ArrayList<MoocHourNoteInfo>());
		}
		dataObj.setHourId(hourId);
		sendFragment.setData(dataObj.getMyNoteList());
		receiveFragment.setData(dataObj.getAllNoteList());
	}
}
