/*
 * Lists the class rooms that RoomManager holds and opens a room's group chat when a row is tapped.
 * Users whose type is "教师" also get a more button, which starts ClassGroupEditClassActivity. When
 * that returns result code 4, the room described by its extras is built, registered with
 * RoomManager and saved to the database. The list is reloaded from RoomManager on every resume and
 * after every activity result.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.CommentChatVar;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;

import java.util.List;

public class ClassGroupMyClassActivity extends Activity{

	private LinearLayout llbtnBack;
	private LinearLayout llbtnMore;
	private ListView lvContent;
	private List<RoomInfo> datas;
	private Adapter adapter;
	@Override
	@TargetApi(19)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Build.VERSION.SDK_INT >= 19)
		{
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
		setContentView(R.layout.classgroup_activity_myclass);
		initView();
	}
	
	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		lvContent = (ListView) findViewById(R.id.classgroup_myclass_lvContent);
		// Filled from RoomManager's class-room list. onResume and onActivityResult fetch it again
		// rather than keeping this list up to date.
		datas=RoomManager.getInstance().getListClassRoom();
		adapter=new Adapter(this, datas, R.layout.classgroup_item_myclass);
		lvContent.setAdapter(adapter);
		lvContent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		// The more button is shown and wired only for that user type; everyone else has it hidden,
		// with no click listener.
		if(UserManager.getInstance().getMyInfo().getType().equals("教师")){
			llbtnMore.setOnClickListener(clickListener);
			llbtnMore.setVisibility(View.VISIBLE);
		}else
			llbtnMore.setVisibility(View.GONE);
		
		// Setting an item listener replaces any earlier one, so this is the one that handles taps.
		lvContent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				RoomInfo room=(RoomInfo)parent.getItemAtPosition(position);
				Intent groupIntent = new Intent(ClassGroupMyClassActivity.this,
						ChatFormGroupActivity.class);
				groupIntent.putExtra("bravarioId", room.getBravarioId());
				startActivityForResult(groupIntent, 1);
				// Records in the shared CommentChatVar fields that a chat with this room's id is
				// now open.
				CommentChatVar.NOW_IS_CHAT = true;
				CommentChatVar.NOW_CHAT_UID = room.getBravarioId();
			}
		});
	}
	
	@Override
	protected void onResume() {
		datas=RoomManager.getInstance().getListClassRoom();
		adapter.onDataChange(datas);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode is checked, and both started activities use request code 1.
		if(resultCode==4){
			int rid=data.getIntExtra("rid",-1);
			String desc=data.getStringExtra("desc");
			String name=data.getStringExtra("name");
			int num=data.getIntExtra("num", 0);
			RoomInfo newRoom=new RoomInfo();
			newRoom.setRoomId(rid);
			newRoom.setNaturalName(name);
			// The room name is "c" plus the returned id, e.g. rid 35 gives "c35". The count adds
			// one to the returned num, e.g. 3 becomes 4.
			newRoom.setName("c"+rid);
			newRoom.setDescription(desc);
			newRoom.setNum(num+1);
			newRoom.setCreationDate("00"+System.currentTimeMillis());
			newRoom.setServiceId(4);
			// Sets up the room using the current user's jid, then adds it to the in-memory list
			// and writes it to the database, so it appears when the list is reloaded below.
			RoomManager.setData(newRoom, UserManager.getInstance().getMyInfo().getJid());
			RoomManager.getInstance().addRoom(newRoom);
			RoomManager.getInstance().writeDBRoomInfo(newRoom);
		}
		datas=RoomManager.getInstance().getListClassRoom();
		adapter.onDataChange(datas);
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class ClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.llbtnMore:
				Intent intent=new Intent(ClassGroupMyClassActivity.this,ClassGroupEditClassActivity.class);
				startActivityForResult(intent, 1);
				break;

			default:
				break;
			}
		}
		
	}
	
	private class Adapter extends CommonAdapter<RoomInfo>{

		public Adapter(Context context, List<RoomInfo> data, int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, RoomInfo data) {
			holder.setText(R.id.classgroup_item_tvRemarkName, data.getNaturalName());
		}
		
	}
	
	
}
