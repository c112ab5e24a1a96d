/*
 * Shows the recent-chat list and keeps it current. onCreate registers this fragment's main-thread
 * handler with the application, so notifyListChanged can request a refresh from any thread. Every
 * refresh takes a new row count before the ListView redraws. Resuming, becoming visible in a pager
 * and opening a chat also refresh the list. Taps route by id range to a room chat, a notice list
 * or a friend chat, and long taps on room or friend rows offer deletion.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.view.OnceSelectFormDialog;

/**
 * 微聊页：最近聊天的好友、班级/群聊天室和各类通知，最新的在最上面
 * <p>
 * Rows come from FriendManager's message map (last message id to bravarioId): ids below -1 are
 * rooms, 0 to 6 notice types, the rest friends. The map is updated by the database thread as
 * messages are stored, which then sends REFRESH_LIST through the handler registered in the app.
 */
public class PageWeChatFragment extends Fragment {

	public static final int REFRESH_LIST = 1;

	private ListView lvChats;
	private WeChatFriendListAdapter adapter;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_LIST && adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 通知微聊页刷新列表，可在任意线程调用
	 */
	public static void notifyListChanged() {
		BravarioWechatApp app = BravarioWechatApp.getInstance();
		// Null when the app is not set up or no chat page is registered; the refresh request is
		// then dropped.
		Handler h = app == null ? null : app.getPageWeChatHandler();
		if (h != null) {
			h.sendEmptyMessage(REFRESH_LIST);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((BravarioWechatApp) getActivity().getApplication()).setPageWeChatHandler(handler);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.wechat_fragment_main, container, false);
		lvChats = (ListView) view.findViewById(R.id.pagewechat_lvChats);
		// The database thread changes the message map as it stores messages; the list counts the
		// rows as they were at the last refresh, as ListView requires.
		adapter = new WeChatFriendListAdapter(getActivity(), FriendManager.getInstance().getMsgMap()) {
			// The first count is taken when the adapter is built, so rows added to the map later
			// stay hidden until the next refresh.
			private int count = super.getCount();

			@Override
			public int getCount() {
				return count;
			}

			@Override
			public void notifyDataSetChanged() {
				// The count is read again first so the ListView sees the new size together with
				// the change notice. ListView throws IllegalStateException when the count changes
				// without one.
				count = super.getCount();
				super.notifyDataSetChanged();
			}
		};
		lvChats.setAdapter(adapter);
		lvChats.setOnItemClickListener(new ItemClickListener());
		lvChats.setOnItemLongClickListener(new ItemLongClickListener());
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 从聊天或通知界面返回时刷新未读数和最后一条消息
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Called when a pager shows this page. The adapter is null until onCreateView has run.
		if (isVisibleToUser && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDestroy() {
		BravarioWechatApp app = (BravarioWechatApp) getActivity().getApplication();
		// Clears the registration only while it is still this fragment's handler, so a newer
		// page's handler survives the destruction of this instance.
		if (app.getPageWeChatHandler() == handler) {
			app.setPageWeChatHandler(null);
		}
		super.onDestroy();
	}

	private final class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int bravarioId = (Integer) adapter.getItem(position);
			// Example: -5 opens a room chat, 3 opens BaseNoticeListActivity through
			// NOTICE_ACTIVITIES, and 120 opens a friend chat. -1 falls into the notice branch and
			// does nothing.
			if (bravarioId < -1) {// 群聊
				RoomInfo room = RoomManager.getInstance().getRoomByBravarioId(bravarioId);
				if (room == null) {
					return;
				}
				// The unread count is reset before the chat opens, so the row shows zero after the
				// refresh below.
				room.setUnReadMsgCount(0);
				Intent intent = new Intent(getActivity(), ChatFormGroupActivity.class);
				intent.putExtra("bravarioId", bravarioId);
				startActivity(intent);
			} else if (bravarioId < 7) {// 消息提醒
				if (bravarioId >= 0) {
					startActivity(new Intent(getActivity(), NoticeBoxDialog.NOTICE_ACTIVITIES[bravarioId]));
				}
				// Notice rows return early and do not mark any chat as open.
				return;
			} else {// 好友
				FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(bravarioId);
				if (fInfo == null) {
					return;
				}
				fInfo.setUnReadMsgCount(0);
				Intent intent = new Intent(getActivity(), ChatFormActivity.class);
				intent.putExtra("bravarioId", bravarioId);
				startActivity(intent);
			}
			// 正在聊天的对象不计未读
			CommentChatVar.NOW_IS_CHAT = true;
			CommentChatVar.NOW_CHAT_UID = bravarioId;
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 长按删除与好友或聊天室的聊天记录；通知行不可删除
	 */
	private final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			final int bravarioId = (Integer) adapter.getItem(position);
			// Returning false leaves the press unconsumed; the range matches the notice routing in
			// the click listener.
			if (bravarioId >= -1 && bravarioId < 7) {
				return false;
			}
			final OnceSelectFormDialog dialog = new OnceSelectFormDialog(getActivity(), view);
			dialog.setText("删除该聊天").setClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Stored messages are deleted first, then the row at the captured position is
					// removed from the adapter.
					ChatMsgManager.getInstance().deleteChatMsg(bravarioId);
					adapter.removeItem(position);
					dialog.dismiss();
				}
			});
			dialog.show();
			return true;
		}
	}
}
