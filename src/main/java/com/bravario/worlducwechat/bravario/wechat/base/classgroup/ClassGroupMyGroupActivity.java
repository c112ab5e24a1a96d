/*
 * Shows the user's group chat rooms from RoomManager in a list and opens a group chat for a tapped
 * room. The list is reloaded from RoomManager in onResume and after every returned result, so
 * rooms added on other screens appear. When the edit screen returns result code 4, a new RoomInfo
 * is built from its extras, handed to RoomManager and written to the database before that reload.
 * The adapter adds section headings for created and joined groups, based on the row position and
 * RoomManager's join position.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.CommentChatVar;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;

import java.util.List;

public class ClassGroupMyGroupActivity extends Activity {
	private LinearLayout llbtnBack;
	private LinearLayout llbtnMore;
	private ListView lvContent;
	private List<RoomInfo> datas;
	private Adapter adapter;

	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {// android4.4--19
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		this.setContentView(R.layout.classgroup_activity_mygroup);
		initView();
	}

	private void initView() {

		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		lvContent = (ListView) findViewById(R.id.classgroup_mygroup_lvContent);
		// Initial load; onResume follows onCreate and loads the list again right after this.
		datas = RoomManager.getInstance().getListGroupRoom();
		adapter = new Adapter(ClassGroupMyGroupActivity.this, datas, R.layout.classgroup_item_mygroup);
		lvContent.setAdapter(adapter);

		lvContent.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// getItemAtPosition returns the adapter's item, so the tapped row's RoomInfo is
				// used directly.
				RoomInfo room = (RoomInfo) parent.getItemAtPosition(position);
				Log.e("avg", "----------------jid : " + room.getJid());
				Intent groupIntent = new Intent(ClassGroupMyGroupActivity.this, ChatFormGroupActivity.class);
				groupIntent.putExtra("bravarioId", room.getBravarioId());
				// Request code 1 is shared with the edit screen, so onActivityResult tells the two
				// apart only by result code.
				ClassGroupMyGroupActivity.this.startActivityForResult(groupIntent, 1);
				// These globals mark the chat that is now open, keyed by the room's bravarioId, the
				// same value passed to the chat screen.
				CommentChatVar.NOW_IS_CHAT = true;
				CommentChatVar.NOW_CHAT_UID = room.getBravarioId();
			}
		});

		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llbtnMore.setOnClickListener(clickListener);
	}

	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.llbtnMore:
				Intent intent = new Intent(ClassGroupMyGroupActivity.this, ClassGroupEditGroupActivity.class);
				ClassGroupMyGroupActivity.this.startActivityForResult(intent, 1);
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		// Refreshes each time the screen comes back to the foreground, so changes made in the chat
		// or edit screens show up.
		datas = RoomManager.getInstance().getListGroupRoom();
		adapter.onDataChange(datas);
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 carries a new group's flagName, name, desc and num extras; any other
		// result only triggers the reload below.
		if (resultCode == 4) {
			String flagName = data.getStringExtra("flagName");
			String desc = data.getStringExtra("desc");
			String name = data.getStringExtra("name");
			int num = data.getIntExtra("num", 0);
			RoomInfo newRoom = new RoomInfo();
			// The room id is the last nine digits of flagName (the creation time in ms), so rooms
			// made seconds apart get their own key in the roomInfo table.
			int rid = Integer.parseInt(flagName.substring(flagName.length() - 9));
			newRoom.setRoomId(rid);
			newRoom.setNaturalName(name);
			newRoom.setName(flagName);
			newRoom.setDescription(desc);
			// Stores one more than the count sent back in the "num" extra.
			newRoom.setNum(num + 1);
			newRoom.setCreationDate("00" + System.currentTimeMillis());
			newRoom.setServiceId(5);
			// setData runs with the current user's jid before the room is added in memory and
			// written to the database, so both steps get the room as setData left it.
			RoomManager.setData(newRoom, UserManager.getInstance().getMyInfo().getJid());
			RoomManager.getInstance().addRoom(newRoom);
			RoomManager.getInstance().writeDBRoomInfo(newRoom);
		}
		// Runs for every result, including returns from the chat screen, so the list always
		// matches RoomManager afterwards.
		datas = RoomManager.getInstance().getListGroupRoom();
		adapter.onDataChange(datas);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class Adapter extends CommonAdapter<RoomInfo> {

		public Adapter(Context context, List<RoomInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder helper, RoomInfo item) {
			helper.setText(R.id.classgroup_item_tvRemarkName, item.getNaturalName());

			TextView tvLetter = (TextView) helper.getView(R.id.item_selectuser_tvLetter);
			if (helper.getPostion() == 0 && item.getOwner().equals(UserManager.getInstance().getMyInfo().getJid())) {
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText("我创建的群聊");

			} else if (helper.getPostion() == RoomManager.getInstance().getJoinPosition()) {
				tvLetter.setVisibility(View.VISIBLE);
				tvLetter.setText("我加入的群聊");
			} else {
				// Every branch sets the heading's visibility, so each row's heading depends only
				// on its own position and room.
				tvLetter.setVisibility(View.GONE);
			}
		}
	}
}
