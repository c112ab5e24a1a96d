/*
 * Shows one class group's details (name, description, creation date, member count and up to six
 * member avatars) for the room whose jid arrives in the intent. The owner can edit the name and
 * description or delete the group; anyone else can only quit it. onCreate builds the views, then
 * initData reads the room from RoomManager and picks owner or member mode. Member loading and
 * delete/quit run on worker threads and post result codes to the handler, which updates the UI on
 * the main thread. After a delete or quit succeeds, the handler clears the room's local message
 * entry, chat messages and cached room, then finishes with a result code.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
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
 * 群信息界面
 */
public class ClassGroupGroupInfoActivity extends Activity {
	// 班群服务
	private ClassGroupService cgService = new ClassGroupService();
	// 群信息实体
	private RoomInfo thisRoom;
	// 控件
	private LinearLayout llbtnBack;
	private LinearLayout llClassNum;
	private LinearLayout llClassInfo;
	private LinearLayout llImg;
	private RelativeLayout rlClassName;
	private TextView tvClassName;
	private TextView tvClassNum;
	private TextView tvCreate;
	private TextView tvClassInfo;
	/**
	 * The label is changed to "退出群组" for non-owners in initData; a click always goes to
	 * submitDelete, which then chooses between destroy and leave.
	 */
	private TextView tvDelete;// 可根据身份更改功能
	private ImageView ivImg1;
	private ImageView ivImg2;
	private ImageView ivImg3;
	private ImageView ivImg4;
	private ImageView ivImg5;
	private ImageView ivImg6;
	private ImageView ivFlag;
	/**
	 * Both flag icons are hidden for non-owners in initData, together with disabling clicks on the
	 * name and description rows.
	 */
	private ImageView ivFlag3;
	// 控件事件
	private ClickListener clickListener;
	// 删除和退出对话框
	private DefaultNiftyDialogBuilder alertDialog;
	// 提交动画对话框
	private ToastDialog submitDialog;
	// 是否为群主
	private boolean isOwner;
	// 处理结果
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.DELETE_SUCCESS_CODE:
				// 删除或退出成功
				if (isOwner == true) {
					ToastTool.showToast("删除成功！", ClassGroupGroupInfoActivity.this);
				} else {
					ToastTool.showToast("退出成功！", ClassGroupGroupInfoActivity.this);
				}
				// submitDialog is created in the confirm click before the worker thread starts, so
				// it is non-null whenever a delete result arrives.
				submitDialog.dismiss();
				SparseIntArray msgMap = FriendManager.getInstance().getMsgMap();
				int index = msgMap.indexOfValue(thisRoom.getBravarioId());
				if (index > -1) {
					// SparseIntArray has no remove-by-value, so the entry is found with
					// indexOfValue and removed by position. Only the first entry holding this
					// bravarioId is removed.
					msgMap.removeAt(index);
				}
				// Local cleanup runs only after the server call succeeded. It drops cached chat
				// messages by bravarioId and then removes the room from RoomManager.
				ChatMsgManager.getInstance().deleteChatMsg(
						thisRoom.getBravarioId());
				RoomManager.getInstance().removeRoom(thisRoom);
				// DELETE_SUCCESS_CODE is also used as the activity result, so the caller can tell
				// that this room no longer exists.
				setResult(Global.DELETE_SUCCESS_CODE);
				finish();
				break;
			case Global.DELETE_FAILED_CODE:
				// 删除失败
				ToastTool.showToast("删除失败，请稍后重试", ClassGroupGroupInfoActivity.this);
				submitDialog.dismiss();
				break;
			// Sent only by loadOnlineInfo; no progress dialog is open in that path, so only a
			// toast is shown.
			case Global.NET_EXCEPTION_CODE:
				// 加载数据失败
				ToastTool.showToast("数据加载失败，请稍后重试",
						ClassGroupGroupInfoActivity.this);
				break;
			case Global.REFRESHING_UI:
				// 设置数据
				setData();
				break;
			}
		}
	};

	/**
	 * Lint needs the API annotation for FLAG_TRANSLUCENT_STATUS, which is only applied behind the
	 * SDK check below.
	 */
	@TargetApi(19)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// The no-title feature must be requested before the content view is set. The layout must
		// be set before initView, because findViewById searches it.
		setContentView(R.layout.classgroup_activity_groupinfo);
		// 初始化控件
		initView();
		// 初始化数据
		initData();
	}

	// 初始化控件
	private void initView() {
		this.llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
		this.llClassNum = (LinearLayout) findViewById(R.id.classgroup_groupinfo_llClassNum);
		this.llClassInfo = (LinearLayout) findViewById(R.id.classgroup_groupinfo_llClassInfo);
		this.llImg = (LinearLayout) findViewById(R.id.classgroup_groupinfo_llImg);
		this.rlClassName = (RelativeLayout) findViewById(R.id.classgroup_groupinfo_rlClassName);
		this.tvClassName = (TextView) findViewById(R.id.classgroup_groupinfo_tvClassName);
		this.tvClassNum = (TextView) findViewById(R.id.classgroup_groupinfo_tvClassNum);
		this.tvCreate = (TextView) findViewById(R.id.classgroup_groupinfo_tvCreate);
		this.tvClassInfo = (TextView) findViewById(R.id.classgroup_groupinfo_tvClassInfo);
		this.tvDelete = (TextView) findViewById(R.id.classgroup_groupinfo_tvDelete);
		this.ivImg1 = (ImageView) findViewById(R.id.classgrade_groupinfo_ivImg1);
		this.ivImg2 = (ImageView) findViewById(R.id.classgrade_groupinfo_ivImg2);
		this.ivImg3 = (ImageView) findViewById(R.id.classgrade_groupinfo_ivImg3);
		this.ivImg4 = (ImageView) findViewById(R.id.classgrade_groupinfo_ivImg4);
		this.ivImg5 = (ImageView) findViewById(R.id.classgrade_groupinfo_ivImg5);
		this.ivImg6 = (ImageView) findViewById(R.id.classgrade_groupinfo_ivImg6);
		this.ivFlag = (ImageView) findViewById(R.id.classgroup_groupinfo_ivFlag);
		this.ivFlag3 = (ImageView) findViewById(R.id.classgroup_groupinfo_ivFlag3);
		// 绑定点击事件
		clickListener = new ClickListener();
		this.llbtnBack.setOnClickListener(clickListener);
		this.llClassNum.setOnClickListener(clickListener);
		this.llClassInfo.setOnClickListener(clickListener);
		this.rlClassName.setOnClickListener(clickListener);
		// One shared listener serves all five views and tells them apart by view id in onClick.
		this.tvDelete.setOnClickListener(clickListener);
	}

	// 初始化数据
	private void initData() {
		// 获取数据
		String roomJid = getIntent().getStringExtra("roomJid");
		// The caller must pass a roomJid that RoomManager knows, because thisRoom is dereferenced
		// right away and in every later step.
		thisRoom = RoomManager.getInstance().getRoomByJid(roomJid);
		if (thisRoom.getOwner().equals(
				UserManager.getInstance().getMyInfo().getJid())) {
			isOwner = true;
		} else {
			// 修改无效
			rlClassName.setClickable(false);
			llClassInfo.setClickable(false);
			ivFlag.setVisibility(View.GONE);
			ivFlag3.setVisibility(View.GONE);
			tvDelete.setText("退出群组");
			isOwner = false;
		}
		tvClassName.setText(thisRoom.getNaturalName());
		tvClassInfo.setText(thisRoom.getDescription());
		// The creation date is held as a decimal string of epoch milliseconds. A non-numeric value
		// would make parseLong throw here.
		tvCreate.setText(TimeTool.getDateChinese(Long.parseLong((thisRoom
				.getCreationDate()))));
		// 异步加载群成员
		if (thisRoom.getMembers() == null) {
			// With no cached members, the member row stays unclickable until setData runs from the
			// handler. With cached members, they are drawn at once and then refreshed from the
			// server.
			llClassNum.setClickable(false);
			loadOnlineInfo();
		} else {
			setData();
			loadOnlineInfo();
		}
	}

	// 设置数据
	public void setData() {
		// 班群成员
		if (thisRoom.getMembers() == null) {
			thisRoom.setMembers(new ArrayList<ClassGroupMember>());
		}
		this.ivImg1.setVisibility(View.INVISIBLE);
		this.ivImg2.setVisibility(View.INVISIBLE);
		this.ivImg3.setVisibility(View.INVISIBLE);
		this.ivImg4.setVisibility(View.INVISIBLE);
		this.ivImg5.setVisibility(View.INVISIBLE);
		this.ivImg6.setVisibility(View.INVISIBLE);
		llClassNum.setClickable(true);
		// An empty list gets the current user inserted, so the count shows at least "1人". This
		// changes thisRoom's own member list, not a copy.
		if (thisRoom.getMembers().size() == 0) {
			UserInfo myinfo = UserManager.getInstance().getMyInfo();
			ClassGroupMember member = new ClassGroupMember();
			member.setJid(myinfo.getJid());
			member.setBravarioId(myinfo.getBravarioId());
			member.setuInfo(myinfo);
			thisRoom.getMembers().add(0, member);
		}
		this.llImg.setVisibility(View.VISIBLE);
		this.tvClassNum.setVisibility(View.VISIBLE);
		tvClassNum.setText(thisRoom.getMembers().size() + "人");
		for (int i = 0; i < thisRoom.getMembers().size(); i++) {
			ClassGroupMember cgm = thisRoom.getMembers().get(i);
			UserInfo uInfo = cgm.getuInfo();
			Bitmap bitmap = null;
			if (uInfo != null) {
				// decodeFile returns null for a missing or unreadable file. The view then keeps
				// whatever image it already had.
				bitmap = BitmapFactory.decodeFile(uInfo.getHeadImgNavPath());
			}
			if (i == 0) {
				this.ivImg1.setVisibility(View.VISIBLE);
				if (bitmap != null) {
					ivImg1.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg1, this, cgm.getBravarioId());
			} else if (i == 1) {
				this.ivImg2.setVisibility(View.VISIBLE);
				if (bitmap != null) {
					ivImg2.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg2, this, cgm.getBravarioId());
			} else if (i == 2) {
				this.ivImg3.setVisibility(View.VISIBLE);
				if (bitmap != null) {
					ivImg3.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg3, this, cgm.getBravarioId());
			} else if (i == 3) {
				this.ivImg4.setVisibility(View.VISIBLE);
				if (bitmap != null) {
					ivImg4.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg4, this, cgm.getBravarioId());
			} else if (i == 4) {
				this.ivImg5.setVisibility(View.VISIBLE);
				if (bitmap != null) {
					ivImg5.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg5, this, cgm.getBravarioId());
			} else if (i == 5) {
				this.ivImg6.setVisibility(View.VISIBLE);
				if (bitmap != null) {
					ivImg6.setImageBitmap(bitmap);
				}
				GlobalSet.setIntoIndex(ivImg6, this, cgm.getBravarioId());
			}

		}
	}

	// 控件监听器
	private class ClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.classgroup_groupinfo_rlClassName:
				// 修改班群名称信息
				Intent intent = new Intent(ClassGroupGroupInfoActivity.this,
						ClassGroupEditGroupActivity.class);
				// 1为修改群名称
				intent.putExtra("editmode", 1);
				intent.putExtra("roomJid", thisRoom.getJid());
				intent.putExtra("name", thisRoom.getNaturalName());
				intent.putExtra("desc", thisRoom.getDescription());
				startActivityForResult(intent, 1);
				break;
			case R.id.classgroup_groupinfo_llClassNum:
				// 班群成员
				Intent intent3 = new Intent(ClassGroupGroupInfoActivity.this,
						ClassGroupMemberActivity.class);
				// 1为群成员
				intent3.putExtra("mode", 1);
				intent3.putExtra("roomJid", thisRoom.getJid());
				startActivityForResult(intent3, 1);
				break;
			case R.id.classgroup_groupinfo_llClassInfo:
				// 修改班群简介信息
				Intent intent2 = new Intent(ClassGroupGroupInfoActivity.this,
						ClassGroupEditGroupActivity.class);
				// 2为修改群简介
				intent2.putExtra("editmode", 2);
				intent2.putExtra("roomJid", thisRoom.getJid());
				intent2.putExtra("name", thisRoom.getNaturalName());
				intent2.putExtra("desc", thisRoom.getDescription());
				startActivityForResult(intent2, 1);
				break;
			case R.id.classgroup_groupinfo_tvDelete:
				// 删除操作
				submitDelete();
				break;
			default:
				break;
			}
		}
	}

	// 删除或退出群操作
	private void submitDelete() {
		String info;
		// 判断身份
		if (isOwner == true) {
			info = "删除的群组将不可找回，确认删除？";
		} else {
			info = "确定退出群组？";
		}
		if (alertDialog == null) {
			alertDialog = new DefaultNiftyDialogBuilder(this);
			alertDialog.withTitle("警告").withMessage(info)
					.withIcon(getResources().getDrawable(R.drawable.bravario_icon))
					.isCancelableOnTouchOutside(true).withDuration(700)
					.withEffect(Effectstype.Shake).withButton1Text("取消")
					.withButton2Text("确定")
					.setButton1Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
						}
					}).setButton2Click(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							// The progress dialog is created lazily and reused, so a second
							// attempt after a failure shows the same instance again.
							if (submitDialog == null) {
								submitDialog = new ToastDialog(
										ClassGroupGroupInfoActivity.this);
							}
							submitDialog.setMsg("正在提交...");
							submitDialog.show();
							new Thread() {
								public void run() {
									// flag stays false if any call throws, so an exception is
									// reported as DELETE_FAILED_CODE.
									boolean flag = false;
									try {
										if (isOwner == true) {
											// 删除群操作
											flag = RoomManager
													.getInstance()
													.destroyRoom("没有",
															thisRoom.getJid());
										} else {
											// 退出班群操作：离开聊天室，并在服务器上退出成员
											flag = RoomManager.getInstance().leaveRoom(thisRoom.getJid())
													&& cgService.quitRoom(thisRoom.getName());
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (flag) {
										handler.sendEmptyMessage(Global.DELETE_SUCCESS_CODE);
									} else {
										handler.sendEmptyMessage(Global.DELETE_FAILED_CODE);
									}

								}
							}.start();
						}
					});
		}
		alertDialog.show();
	}

	// 加载在线数据
	private void loadOnlineInfo() {
		// thisRoom's members are replaced on this worker thread. The UI reads them only after
		// REFRESHING_UI reaches the main thread.
		new Thread() {
			@Override
			public void run() {
				try {
					List<ClassGroupMember> members = cgService
							.getMembersByRoomName(thisRoom.getName(),
									thisRoom.getOwner());
					// A null reply becomes an empty list, so setData shows the current user alone
					// instead of failing.
					if (members == null) {
						members = new ArrayList<ClassGroupMember>();
					}
					thisRoom.setMembers(members);
					handler.sendEmptyMessage(Global.REFRESHING_UI);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
				}
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The data intent is read only for result code 4, which the edit screen must send with it.
		// A null extra leaves that field unchanged. Any change is written to the database.
		if (requestCode == 1 && resultCode == 4) {
			String desc = data.getStringExtra("desc");
			String name = data.getStringExtra("name");
			if (name != null) {
				thisRoom.setNaturalName(name);
				tvClassName.setText(name);
			}
			if (desc != null) {
				thisRoom.setDescription(desc);
				tvClassInfo.setText(desc);
			}
			RoomManager.getInstance().writeDBRoomInfo(thisRoom);
		}
		// setData runs for every returning activity, including the member screen, so the avatars
		// and count are redrawn from thisRoom.
		setData();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
