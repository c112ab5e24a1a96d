/*
 * Shows one class group found by the "roomJid" intent extra: its name, description, creation date,
 * member count and up to six member avatars. The owner can edit the name and description and
 * delete the class, and any other member can leave it. onCreate binds the views. initData reads
 * the room from RoomManager, adjusts the screen for owner or member, and starts a background
 * member fetch. Worker threads call ClassGroupService and post result codes to the handler, which
 * updates views or clears local chat and room data. The shared state is thisRoom and isOwner.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListStudentActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListTeacherActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatMsgManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassGroupMember;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级详情
 */
public class ClassGroupClassInfoActivity extends Activity {
	private LinearLayout llbtnBack;
	private LinearLayout llClassNum;
	private LinearLayout llClassInfo;
	private LinearLayout llImg;
	private RelativeLayout rlClassWork;
	private RelativeLayout rlClassName;
	private TextView tvClassName;
	private TextView tvClassNum;
	private TextView tvCreate;
	private TextView tvClassInfo;
	private TextView tvDelete;
	private ImageView ivImg1;
	private ImageView ivImg2;
	private ImageView ivImg3;
	private ImageView ivImg4;
	private ImageView ivImg5;
	private ImageView ivImg6;
	private ImageView ivFlag;
	private ImageView ivFlag3;
	private ClickListener clickListener;
	private RoomInfo thisRoom;
	private boolean isOwner;
	
	private DefaultNiftyDialogBuilder alertDialog;
	
	private ToastDialog submitDialog;
	
	private ClassGroupService cgService = new ClassGroupService();
	
	/**
	 * Built during activity construction, so it runs on the main thread. Each worker thread
	 * reports here by sending one empty message whose code says what happened.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.DELETE_SUCCESS_CODE:
				// isOwner chooses the wording because the same code reports both a deleted class
				// and a class the user has left.
				if(isOwner){
					ToastTool.showToast("删除成功！", ClassGroupClassInfoActivity.this);
				}else{
					ToastTool.showToast("退出成功！", ClassGroupClassInfoActivity.this);
				}
				// submitDialog is always shown before the delete thread starts, so it is non-null
				// on both the success and the failure path.
				submitDialog.dismiss();
				//删除群组消息
				SparseIntArray msgMap = FriendManager.getInstance().getMsgMap();
				// indexOfValue finds the first entry whose value is this room's id, so only that
				// one entry is removed. If nothing matches it returns -1 and nothing is removed.
				int index = msgMap.indexOfValue(thisRoom.getBravarioId());
				if(index>-1){
					msgMap.removeAt(index);
				}
				//删除本地消息
				ChatMsgManager.getInstance().deleteChatMsg(thisRoom.getBravarioId());
				//删除群组信息
				RoomManager.getInstance().removeRoom(thisRoom);
				// Tells the calling screen that the room no longer exists, so it can drop it from
				// its own list.
				setResult(Global.DELETE_SUCCESS_CODE);
				finish();
				break;
			case Global.DELETE_FAILED_CODE://删除失败
				ToastTool.showToast("删除失败，请稍后重试", ClassGroupClassInfoActivity.this);
				submitDialog.dismiss();
				break;
			case Global.NET_EXCEPTION_CODE://加载数据失败
				// Comes only from loadOnlineInfo, which shows no progress dialog, so nothing is
				// dismissed. The members already on screen stay as they were.
				ToastTool.showToast("数据加载失败，请稍后重试", ClassGroupClassInfoActivity.this);
				break;
			case Global.REFRESHING_UI:
				// Sent after loadOnlineInfo has replaced thisRoom's member list.
				setData();
				break;
			default:
				break;
			}
		};
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the call throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.classgroup_activity_classinfo);
		// initView must run first: initData writes to the views and changes their clickable state.
		// setOnClickListener sets a view to clickable, so the setClickable(false) calls in
		// initData only hold because they come afterwards.
		initView();
		initData();
	}
	
	private void initView(){
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		llClassNum = (LinearLayout) findViewById(R.id.classgroup_classinfo_llClassNum);
		llClassInfo = (LinearLayout) findViewById(R.id.classgroup_classinfo_llClassInfo);
		llImg = (LinearLayout) findViewById(R.id.classgroup_classinfo_llImg);
		rlClassWork = (RelativeLayout) findViewById(R.id.classgroup_classinfo_rlClassWork);
		rlClassName = (RelativeLayout) findViewById(R.id.classgroup_classinfo_rlClassName);
		tvClassName = (TextView) findViewById(R.id.classgroup_classinfo_tvClassName);
		tvClassNum = (TextView) findViewById(R.id.classgroup_classinfo_tvClassNum);
		tvCreate = (TextView) findViewById(R.id.classgroup_classinfo_tvCreate);
		tvClassInfo = (TextView) findViewById(R.id.classgroup_classinfo_tvClassInfo);
		tvDelete = (TextView) findViewById(R.id.classgroup_classinfo_tvDelete);
		ivImg1 = (ImageView) findViewById(R.id.classgrade_classinfo_ivImg1);
		ivImg2 = (ImageView) findViewById(R.id.classgrade_classinfo_ivImg2);
		ivImg3 = (ImageView) findViewById(R.id.classgrade_classinfo_ivImg3);
		ivImg4 = (ImageView) findViewById(R.id.classgrade_classinfo_ivImg4);
		ivImg5 = (ImageView) findViewById(R.id.classgrade_classinfo_ivImg5);
		ivImg6 = (ImageView) findViewById(R.id.classgrade_classinfo_ivImg6);
		ivFlag = (ImageView) findViewById(R.id.classgroup_classinfo_ivFlag);
		ivFlag3 = (ImageView) findViewById(R.id.classgroup_classinfo_ivFlag3);
		clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llClassNum.setOnClickListener(clickListener);
		llClassInfo.setOnClickListener(clickListener);
		rlClassWork.setOnClickListener(clickListener);
		rlClassName.setOnClickListener(clickListener);
		tvDelete.setOnClickListener(clickListener);
	}
	
	private void initData(){
		// The room for this jid must already be in RoomManager, with a non-null owner and a
		// numeric creation date. Otherwise this method throws.
		String roomJid = this.getIntent().getStringExtra("roomJid");
		thisRoom = RoomManager.getInstance().getRoomByJid(roomJid);
		// For non-owners, the name and description rows stop responding, their arrow icons are
		// hidden and the delete button becomes a leave button.
		if(!thisRoom.getOwner().equals(UserManager.getInstance().getMyInfo().getJid())){
			rlClassName.setClickable(false);
			llClassInfo.setClickable(false);
			ivFlag.setVisibility(View.GONE);
			ivFlag3.setVisibility(View.GONE);
			tvDelete.setText("退出班级");
			isOwner=false;
		}else{
			isOwner=true;
		}
		tvClassName.setText(thisRoom.getNaturalName());
		tvClassInfo.setText(thisRoom.getDescription());
		tvCreate.setText(TimeTool.getDateChinese(Long.parseLong(thisRoom.getCreationDate())));
		// With no cached members, the member row stays disabled until setData re-enables it.
		// Cached members are drawn at once, and a fresh fetch still runs in both cases.
		if(thisRoom.getMembers()==null){
			llClassNum.setClickable(false);
			loadOnlineInfo();
		}else{
			setData();
			loadOnlineInfo();
		}
	}
	
	/**
	 * Hides all six avatar slots, then shows one slot per member, by list position, up to the
	 * sixth member. Every member is counted. For example, eight members show "8人" with ivImg1 to
	 * ivImg6 visible. Three members show "3人" with only the first three slots visible.
	 */
	public void setData(){
		// A null list is replaced here because onActivityResult can call this method before any
		// fetch has finished.
		if(thisRoom.getMembers()==null){
			thisRoom.setMembers(new ArrayList<ClassGroupMember>());
		}
		ivImg1.setVisibility(View.INVISIBLE);
		ivImg2.setVisibility(View.INVISIBLE);
		ivImg3.setVisibility(View.INVISIBLE);
		ivImg4.setVisibility(View.INVISIBLE);
		ivImg5.setVisibility(View.INVISIBLE);
		ivImg6.setVisibility(View.INVISIBLE);
		llClassNum.setClickable(true);
		// An empty list, from the server or the fallback above, gets the current user as its only
		// member, so the count reads "1人" and not zero. The entry is added to thisRoom's own list,
		// so later calls see it too.
		if(thisRoom.getMembers().size()==0){
			UserInfo myinfo=UserManager.getInstance().getMyInfo();
			ClassGroupMember member = new ClassGroupMember();
			member.setJid(myinfo.getJid());
			member.setBravarioId(myinfo.getBravarioId());
			member.setuInfo(myinfo);
			thisRoom.getMembers().add(0, member);
		}
		llImg.setVisibility(View.VISIBLE);
		tvClassNum.setVisibility(View.VISIBLE);
		tvClassNum.setText(thisRoom.getMembers().size()+"人");
		for (int i = 0; i < thisRoom.getMembers().size(); i++) {
			ClassGroupMember cgm = thisRoom.getMembers().get(i);
			UserInfo uInfo = cgm.getuInfo();
			Bitmap bitmap=null;
			if(uInfo!=null){
				// decodeFile returns null for a missing or unreadable file. In that case the slot
				// keeps whatever image it already shows.
				bitmap = BitmapFactory.decodeFile(uInfo.getHeadImgNavPath());
			}
			if(i==0){
				ivImg1.setVisibility(View.VISIBLE);
				if(bitmap!=null){
					ivImg1.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg1, this, cgm.getBravarioId());
			}else 
			if(i==1){
				ivImg2.setVisibility(View.VISIBLE);
				if(bitmap!=null){
					ivImg2.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg2, this, cgm.getBravarioId());
			} else 
			if(i==2){
				ivImg3.setVisibility(View.VISIBLE);
				if(bitmap!=null){
					ivImg3.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg3, this, cgm.getBravarioId());
			} else 
			if(i==3){
				ivImg4.setVisibility(View.VISIBLE);
				if(bitmap!=null){
					ivImg4.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg4, this, cgm.getBravarioId());
			} else 
			if(i==4){
				ivImg5.setVisibility(View.VISIBLE);
				if(bitmap!=null){
					ivImg5.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg5, this, cgm.getBravarioId());
			} else 
			if(i==5){
				ivImg6.setVisibility(View.VISIBLE);
				if(bitmap!=null){
					ivImg6.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg6, this, cgm.getBravarioId());
			}
		}
	}
	
	private void submitDelete(){
		String info="";
		if(isOwner)
			info="删除的班级将不可找回，确认删除？";
		else
			info="确定退出班级？";
		// The dialog is built only once. Its text is fixed at that point, which works because
		// isOwner does not change after initData.
		if (alertDialog == null) {
			alertDialog = new DefaultNiftyDialogBuilder(this);
			alertDialog
					.withTitle("警告")
					.withMessage(info)
					.withIcon(
							getResources().getDrawable(
									R.drawable.bravario_icon))
					.isCancelableOnTouchOutside(true).withDuration(700)
					.withEffect(Effectstype.Shake).withButton1Text("取消")
					.withButton2Text("确定")
					.setButton1Click(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					})
					.setButton2Click(new OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							if (submitDialog == null) {
								submitDialog = new ToastDialog(ClassGroupClassInfoActivity.this);
							}
							submitDialog.setMsg("正在提交...");
							submitDialog.show();
							// The network call runs off the main thread. flag stays false if the
							// call throws, so any exception is reported as a failed delete.
							new Thread(){
								public void run() {
									boolean flag=false;
									try{
										if(isOwner){
											// Owners delete the class and everyone else leaves it.
											// Both calls use the room id, not the jid.
											flag=cgService.delClass(thisRoom.getRoomId());
										}else{
											flag=cgService.quitClass(thisRoom.getRoomId());
										}
									}catch(Exception e){
										e.printStackTrace();
									}
									if (flag) {
										handler.sendEmptyMessage(Global.DELETE_SUCCESS_CODE);
									} else {
										handler.sendEmptyMessage(Global.DELETE_FAILED_CODE);
									}
								};
							}.start();
						}
					});
		}
		alertDialog.show();
	}
	
	/** 加载班级成员详情  */
	private void loadOnlineInfo(){
		// The member fetch runs off the main thread. A null result becomes an empty list, which
		// setData then fills with the current user. An exception leaves the old members in place.
		new Thread(){
			public void run() {
				try {
					List<ClassGroupMember> members = cgService.getMembersByRoomID(thisRoom.getRoomId(), thisRoom.getOwner());
					if(members==null)members=new ArrayList<ClassGroupMember>();
					thisRoom.setMembers(members);
					handler.sendEmptyMessage(Global.REFRESHING_UI);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			};
		}.start();
	}
	
	/**
	 * Picks the action by the clicked view's id. Rows made non-clickable in initData never reach
	 * this method.
	 */
	private class ClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				ClassGroupClassInfoActivity.this.finish();
				break;
			case R.id.classgroup_classinfo_rlClassName:
				//修改班级名称
				Intent intent = new Intent(ClassGroupClassInfoActivity.this,ClassGroupEditClassActivity.class);
				// Mode 1 edits the name and mode 2 edits the description. Both receive the current
				// name and description and use request code 1, so onActivityResult handles their
				// results in the same way.
				intent.putExtra("editmode", 1);
				intent.putExtra("rid", thisRoom.getRoomId());
				intent.putExtra("name",thisRoom.getNaturalName());
				intent.putExtra("desc", thisRoom.getDescription());
				startActivityForResult(intent,1);
				break;
			case R.id.classgroup_classinfo_llClassNum:
				//班级成员列表
				Intent intent3 = new Intent(ClassGroupClassInfoActivity.this, ClassGroupMemberActivity.class);
				intent3.putExtra("mode", 0);
				intent3.putExtra("roomJid", thisRoom.getJid());
				// Also uses request code 1, but only result code 4 is treated as an edit.
				// Returning from the member list therefore only redraws the avatars.
				startActivityForResult(intent3,1);
				break;
			case R.id.classgroup_classinfo_llClassInfo://修改简介
				Intent intent2 = new Intent(ClassGroupClassInfoActivity.this,ClassGroupEditClassActivity.class);
				intent2.putExtra("editmode", 2);
				intent2.putExtra("rid", thisRoom.getRoomId());
				intent2.putExtra("name",thisRoom.getNaturalName());
				intent2.putExtra("desc", thisRoom.getDescription());
				startActivityForResult(intent2,1);
				break;
			case R.id.classgroup_classinfo_tvDelete:
				submitDelete();
				break;
			case R.id.classgroup_classinfo_rlClassWork://班级作业
				// Users whose type is exactly "教师" open the teacher work list. Any other type
				// opens the student list.
				startActivity(new Intent(ClassGroupClassInfoActivity.this, UserManager.getInstance().getMyInfo()
						.getType().equals("教师") ? ClassWorkListTeacherActivity.class : ClassWorkListStudentActivity.class));
				break;
			default:
				break;
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 4 means the edit screen returned new values, and data must then be non-null.
		// A null name or description leaves that field unchanged. The updated room is then written
		// to the database.
		if(requestCode==1/*是否修改了班级名称、简介*/&&resultCode==4){
			String desc = data.getStringExtra("desc");
			String name = data.getStringExtra("name");
			if(name!=null){
				thisRoom.setNaturalName(name);
				tvClassName.setText(name);
			}
			if(desc!=null){
				thisRoom.setDescription(desc);
				tvClassInfo.setText(desc);
			}
			RoomManager.getInstance().writeDBRoomInfo(thisRoom);
		}
		// Runs for every result, so avatars and the member count are redrawn from thisRoom's
		// current members even when nothing was edited.
		setData();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
