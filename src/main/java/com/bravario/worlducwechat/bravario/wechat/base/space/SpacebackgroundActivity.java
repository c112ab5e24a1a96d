/*
 * Lets the user pick a cover background from a fixed grid of asset images. It stores the chosen
 * path in the private "info" preferences under a key built from the user's own name, plus the
 * friend's name when opened from a friend page. The path is returned to the caller with result
 * code 22.
 */
package com.bravario.worlducwechat.bravario.wechat.base.space;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

public class SpacebackgroundActivity extends Activity {
	private LinearLayout llBtnBack;
	private GridView gridview;// 背景选择控件
	private SharedPreferences sp;
	/**
	 * The grid position indexes this array directly, and the chosen string itself, not an index,
	 * is what gets saved and returned as "imgid".
	 */
	private String[] imgs = {
			"assets/headbgimg/pagespace_bg_headbg.jpg",
			"assets/headbgimg/pagespace_bg_headbg1.jpg",
			"assets/headbgimg/pagespace_bg_headbg2.jpg",
			"assets/headbgimg/pagespace_bg_headbg3.jpg",
			"assets/headbgimg/pagespace_bg_headbg4.jpg",
			"assets/headbgimg/pagespace_bg_headbg5.jpg",
			"assets/headbgimg/pagespace_bg_headbg6.jpg",
			"assets/headbgimg/pagespace_bg_headbg7.jpg",
			"assets/headbgimg/pagespace_bg_headbg8.jpg",
			"assets/headbgimg/pagespace_bg_headbg9.jpg",
			"assets/headbgimg/pagespace_bg_headbg10.jpg",
			"assets/headbgimg/pagespace_bg_headbg11.jpg" };
	private int friendUid;
	private String come;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.space_background);
		PhoneInfo.setStatusBarColor(SpacebackgroundActivity.this, 
				getResources().getColor(R.color.titleWhite));
		// The extras bundle must be present; "come" selects the key scheme, and friendUid only
		// matters for the friend-page case.
		come = getIntent().getExtras().getString("come");//判断哪个页面来的
		friendUid = getIntent().getExtras().getInt("friendUid"); 
		gridview = (GridView) findViewById(R.id.space_background_gridview);
		llBtnBack = (LinearLayout) findViewById(R.id.llBtnBack);
		sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		llBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SpacebackgroundActivity.this.finish();
			}
		});
		SpacebackgroundAdapter adapter = new SpacebackgroundAdapter(this, imgs);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 保存所选背景
				Intent intent = new Intent();
				Editor editor = sp.edit();
				// A user "amy" gets the key "amy_background".
				if (come.equals("PageSpaceFragment")) { // 自己名称+_background
					String path = UserManager.getInstance().getMyInfo()
							.getUsername()
							+ "_background";
					editor.putString(path, imgs[arg2]);
					editor.commit();
					intent.putExtra("imgid", imgs[arg2]);
				} else if (come.equals("FriendIndexActivity")) { // 自己名称
																	// +to+朋友名称
																	// +bg
					String path = UserManager.getInstance().getMyInfo()
							.getUsername()
							+ "to"
							+ FriendManager.getInstance()
									.getFriendByUId(friendUid).getUsername()
							+ "bg";
					// A user "amy" looking at friend "bob" gets the key "amytobobbg"; the friend
					// is looked up by friendUid, so that uid must be known to FriendManager.
					editor.putString(path, imgs[arg2]);
					editor.commit();
					intent.putExtra("imgid", imgs[arg2]);
				}
				// Result code 22 is set whatever "come" was, but "imgid" is only present when one
				// of the two branches matched.
				setResult(22, intent);
				finish();
			}
		});
	}
}
