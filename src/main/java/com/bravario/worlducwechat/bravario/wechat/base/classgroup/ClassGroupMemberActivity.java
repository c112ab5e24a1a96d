/*
 * Shows the member list of one chat room or class group and lets the room owner add or remove
 * members. The room comes from RoomManager by the "roomJid" extra, and the "mode" extra picks
 * class-group wording and ClassGroupService calls (0) or group wording and RoomManager
 * invite/remove calls (any other value). Adding or removing starts SelectUserActivity for a
 * result. The ids it returns go to a worker thread that calls the server, and the thread posts a
 * status code to the handler. The handler then updates thisMember, the adapter and the room's
 * member count on the thread that created it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classgroup;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassGroupMember;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog.OnSheetItemClickListener;
import com.bravario.worlducwechat.bravario.wechat.view.ActionSheetDialog.SheetItemColor;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;
import com.bravario.worlducwechat.bravario.wechat.view.ToastDialog;

import java.util.ArrayList;
import java.util.List;

public class ClassGroupMemberActivity extends Activity {
	/**
	 * 0 means class group; any other value means chat group. Read once in initView and checked
	 * again in the adapter, the worker threads and the sheet items.
	 */
	private int mode;
	private RoomInfo thisRoom;
	private LinearLayout llbtnBack;
	private LinearLayout llbtnMore;
	private TextView tvTitle;
	private ListView lvContent;
	/**
	 * The list the adapter draws. The handler appends or removes entries here only after the
	 * server call succeeds, then sets the room's count to its size.
	 */
	private List<ClassGroupMember> thisMember;
	private Adapter adapter;

	/**
	 * Request codes for SelectUserActivity; onActivityResult compares against them to choose
	 * between adding and deleting.
	 */
	public static final int ADD_MEMBERS = 114;
	public static final int DELETE_MEMBERS = 118;
	/**
	 * Ids from the latest selection. Kept in a field because the handler reads it after the worker
	 * thread finishes, to build or drop the matching list entries.
	 */
	private int[] opIds;

	private DefaultNiftyDialogBuilder alertDialog;
	private ToastDialog submitDialog;

	@Override
	@TargetApi(19)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView; Android rejects window features requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow()
					.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.classgroup_activity_member);
		initView();
	}

	private void initView() {
		llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);

		llbtnMore = (LinearLayout) findViewById(R.id.llbtnMore);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvContent = (ListView) findViewById(R.id.classgroup_student_lvContent);
		mode = getIntent().getIntExtra("mode", 0);

		if (mode == 0) {
			tvTitle.setText("班级学生");
		} else {
			tvTitle.setText("群组成员");
		}

		String roomJid = getIntent().getStringExtra("roomJid");
		// getOwner is called on the result right away, so the jid passed in must match a room
		// RoomManager already holds.
		thisRoom = RoomManager.getInstance().getRoomByJid(roomJid);
		thisMember = thisRoom.getMembers();
		// Only the room owner keeps the more button, so only the owner can reach the add and
		// delete sheet.
		if (!thisRoom.getOwner()
				.equals(UserManager.getInstance().getMyInfo().getJid())) {
			llbtnMore.setVisibility(View.GONE);
		}

		adapter = new Adapter(this, thisMember, R.layout.classgroup_item_student);
		lvContent.setAdapter(adapter);

		ClickListener clickListener = new ClickListener();
		llbtnBack.setOnClickListener(clickListener);
		llbtnMore.setOnClickListener(clickListener);

	}

	private class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.llbtnBack:
				finish();
				break;
			case R.id.llbtnMore:
				showPhotoPopWindow();
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Binds one ClassGroupMember per row: nickname, avatar, and an owner label on the owner's row
	 * only.
	 */
	private class Adapter extends CommonAdapter<ClassGroupMember> {

		public Adapter(Context context, List<ClassGroupMember> data,
				int layoutId) {
			super(context, data, layoutId);
		}

		@Override
		public void convert(ViewHolder holder, ClassGroupMember data) {
			holder.setText(R.id.classgroup_item_tvRemarkName, data.getuInfo()
					.getNickname());
			// Uses the cached avatar file when it exists on disk and falls back to the bundled
			// default image otherwise.
			if (FileUtil.isExist(data.getuInfo().getHeadImgNavPath()))
				holder.setImageBitmap(
						R.id.classgroup_item_ivHeadImg,
						BitmapFactory.decodeFile(data.getuInfo()
								.getHeadImgNavPath()));
			else
				holder.setImageResource(R.id.classgroup_item_ivHeadImg,
						R.drawable.touxiang2);
			String jid = data.getJid();
			RelativeLayout rlAll = (RelativeLayout) holder
					.getView(R.id.classgroup_item_rlContent);
			// Hands the row layout and the member's id to GlobalSet, so the row's behaviour is set
			// up there rather than in this adapter.
			GlobalSet.setIntoIndex(rlAll, ClassGroupMemberActivity.this,
					data.getBravarioId());
			// The label is set to GONE on every non-owner row, because recycled views may still
			// show it from an earlier owner row.
			if (jid.equals(thisRoom.getOwner())) {
				holder.setVisible(R.id.classgroup_item_tvInfo, View.VISIBLE);
				if (mode == 0)
					holder.setText(R.id.classgroup_item_tvInfo, "班主任");
				else
					holder.setText(R.id.classgroup_item_tvInfo, "群主");
			} else {
				holder.setVisible(R.id.classgroup_item_tvInfo, View.GONE);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 4 from the selector is acted on; any other result, such as a cancelled
		// pick, leaves the list unchanged.
		if (requestCode == ADD_MEMBERS && resultCode == 4) {
			opIds = data.getIntArrayExtra("bravarioIds");
			addMember(opIds);
		} else if (requestCode == DELETE_MEMBERS && resultCode == 4) {
			opIds = data.getIntArrayExtra("bravarioIds");
			submitDelete(opIds);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Sends two forms of the same ids: a comma-joined string for ClassGroupService and a list of
	 * jids for RoomManager. Mode picks which one is used.
	 */
	private void addMember(final int[] uids) {
		String ids = "";
		for (int i : opIds) {
			ids += i + ",";
		}
		// Drops the trailing comma: ids {12, 7} give "12,7," and then "12,7". With no ids the loop
		// adds nothing and there is no comma to drop.
		if (ids.endsWith(","))
			ids = ids.substring(0, ids.length() - 1);
		final String idsStr = ids;

		List<String> jids = new ArrayList<String>();
		for (int id : uids) {
			// Builds a jid by appending Global.HOST_DOMAIN to the numeric id, e.g. 12 becomes "12"
			// followed by that domain.
			jids.add(id + Global.HOST_DOMAIN);
		}
		final List<String> addJids = jids;
		if (submitDialog == null)
			submitDialog = new ToastDialog(this);
		submitDialog.setMsg("正在提交...");
		submitDialog.show();
		// The network call runs off the UI thread. An exception leaves flag false, so the user
		// sees the failure toast instead of a crash.
		new Thread() {
			public void run() {
				boolean flag = false;
				try {
					if (mode == 0)
						flag = new ClassGroupService().addStudent(
								thisRoom.getRoomId(), idsStr);
					else
						flag = RoomManager.getInstance().inveteUser(
								thisRoom.getJid(), addJids);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (flag) {
					handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
				} else {
					handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
				}
			};
		}.start();

	}

	/**
	 * Builds the same id string and jid list as addMember, but asks for confirmation before
	 * anything is sent.
	 */
	private void submitDelete(final int[] uids) {
		String ids = "";
		for (int i : opIds) {
			ids += i + ",";
		}
		if (ids.endsWith(","))
			ids = ids.substring(0, ids.length() - 1);
		final String idsStr = ids;

		List<String> jids = new ArrayList<String>();
		for (int id : uids) {
			jids.add(id + Global.HOST_DOMAIN);
		}
		final List<String> removeJids = jids;

		String info;
		if (mode == 0)
			info = "确认删除学生？";
		else
			info = "确认删除成员？";

		// rebuilt on every call so the buttons use the ids selected this time
		{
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
							// Dismisses the confirmation before showing the progress dialog. That
							// dialog is created once and reused by adds and deletes.
							alertDialog.dismiss();
							if (submitDialog == null)
								submitDialog = new ToastDialog(
										ClassGroupMemberActivity.this);
							submitDialog.setMsg("正在提交...");
							submitDialog.show();
							new Thread() {
								public void run() {
									boolean flag = false;
									try {
										if (mode == 0)
											flag = new ClassGroupService()
													.delStudent(
															thisRoom.getRoomId(),
															idsStr);
										else
											flag = RoomManager
													.getInstance()
													.removeUser(
															thisRoom.getJid(),
															removeJids);
									} catch (Exception e) {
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

	/**
	 * Runs on the thread that created the activity, so touching the list, adapter and dialogs here
	 * is allowed. Each case dismisses submitDialog, which was shown before the worker thread
	 * started.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Global.SUBMIT_SUCCESS_CODE:// 添加成功
				ToastTool.showToast("添加成功！", ClassGroupMemberActivity.this);
				submitDialog.dismiss();
				// Each added member is built from the local FriendManager record, so every
				// selected uid needs a friend entry there.
				for (int uid : opIds) {
					ClassGroupMember newM = new ClassGroupMember();
					FriendInfo fInfo = FriendManager.getInstance()
							.getFriendByUId(uid);
					newM.setJid(fInfo.getJid());
					newM.setBravarioId(fInfo.getBravarioId());
					newM.setuInfo(fInfo);
					thisMember.add(newM);
				}
				adapter.notifyDataSetChanged();
				thisRoom.setNum(thisMember.size());
				break;
			case Global.SUBMIT_FAILED_CODE:// 添加失败
				ToastTool.showToast("添加失败，请稍后重试",
						ClassGroupMemberActivity.this);
				submitDialog.dismiss();
				break;
			case Global.DELETE_SUCCESS_CODE:// 删除成功
				ToastTool.showToast("删除成功！", ClassGroupMemberActivity.this);
				submitDialog.dismiss();
				// Matches are collected first and removed afterwards, because removing from
				// thisMember while looping over it would throw ConcurrentModificationException.
				List<ClassGroupMember> removeList = new ArrayList<ClassGroupMember>();
				for (ClassGroupMember cgm : thisMember) {
					for (int uid : opIds) {
						if(cgm.getBravarioId()==uid)
							removeList.add(cgm);
					}
				}
				for(ClassGroupMember removeCgm:removeList){
					thisMember.remove(removeCgm);
				}
				adapter.notifyDataSetChanged();
				thisRoom.setNum(thisMember.size());
				break;
			case Global.DELETE_FAILED_CODE:// 删除失败
				ToastTool.showToast("删除失败，请稍后重试",
						ClassGroupMemberActivity.this);
				submitDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	private void showPhotoPopWindow() {
		// The ids already in the room go to the selector as "haveUids", so it can tell current
		// members from the rest.
		int[] haveUids=new int[thisMember.size()];
		for(int i=0;i<thisMember.size();i++){
			haveUids[i]=thisMember.get(i).getBravarioId();
		}
		final int[] finalHavaUids=haveUids;
		new ActionSheetDialog(this)
				.builder()
				.setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem("添加成员", SheetItemColor.Blue,
						new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								if (mode == 0) {
									Intent intent = new Intent(
											ClassGroupMemberActivity.this,
											SelectUserActivity.class);
									// For adding, class mode sends "studentAdd" and group mode
									// sends "groupAdd". Both delete items send "delMember", so
									// only the request code separates the two results.
									intent.putExtra("selectClass",
											"studentAdd");
									intent.putExtra("haveUids",finalHavaUids);
									startActivityForResult(intent,
											ADD_MEMBERS);
								} else {
									Intent intent = new Intent(
											ClassGroupMemberActivity.this,
											SelectUserActivity.class);
									intent.putExtra("selectClass", "groupAdd");
									intent.putExtra("haveUids",finalHavaUids);
									startActivityForResult(intent,
											ADD_MEMBERS);
								}
							}
						})
				.addSheetItem("删除成员", SheetItemColor.Blue,
						new OnSheetItemClickListener() {

							@Override
							public void onClick(int which) {
								if (mode == 0) {
									Intent intent = new Intent(
											ClassGroupMemberActivity.this,
											SelectUserActivity.class);
									intent.putExtra("selectClass",
											"delMember");
									intent.putExtra("haveUids",finalHavaUids);
									startActivityForResult(intent,
											DELETE_MEMBERS);
								} else {
									Intent intent = new Intent(
											ClassGroupMemberActivity.this,
											SelectUserActivity.class);
									intent.putExtra("selectClass", "delMember");
									intent.putExtra("haveUids",finalHavaUids);
									startActivityForResult(intent,
											DELETE_MEMBERS);
								}
							}
						}).show();
	}

}
