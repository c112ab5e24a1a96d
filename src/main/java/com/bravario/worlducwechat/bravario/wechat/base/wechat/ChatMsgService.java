package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.ImgSpan;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.notice.NoticeInfoManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.db.DBLoopProcessThread;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MsgImage;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MsgVoice;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RecordMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;

public class ChatMsgService extends Service {

	private XMPPConnection conn;
	private final IBinder mBinder = new LocalBinder();

	private ChatMsgManager chatMsgMr;

	private UserInfoService uiService;
	private DBLoopProcessThread dbAddMsgThread;
	private Gson gson = new Gson();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class LocalBinder extends Binder {

		public ChatMsgService getService() {
			return ChatMsgService.this;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		chatMsgMr = ChatMsgManager.getInstance();
		uiService = new UserInfoService();
		conn = XmppConnectionManager.getInstance().getConnection();
		dbAddMsgThread = DBLoopProcessThread.getInstance();

		conn.addPacketListener(chatMsgListener, new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.chat));
		conn.addPacketListener(alertListener, new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.headline));
		conn.addPacketListener(groupListener, new MessageTypeFilter(org.jivesoftware.smack.packet.Message.Type.groupchat));
		conn.addPacketListener(presenPack, new AndFilter(new PacketTypeFilter(Presence.class), new FromContainsFilter(UserManager.getInstance().getMyInfo()
				.getBravarioId() + Global.HOST_DOMAIN)));

	}

	private PacketListener presenPack = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			Presence pre = (Presence) packet;
			if (pre.getFrom().startsWith(UserManager.getInstance().getMyInfo().getBravarioId() + Global.HOST_DOMAIN)) {

				String fromResourse = StringUtils.parseResource(pre.getFrom());
				if (!StringUtil.isEmpty(fromResourse) && !fromResourse.contains(Global.APP_RESOURSE)) {
					// 判断是哪个设备
					String preMsg;
					if (fromResourse.contains("Android") || fromResourse.contains("bravarioWeChat")) {
						preMsg = "您的帐号在另一台Android设备上登录了";
					} else if (fromResourse.contains("iOS")) {
						preMsg = "您的帐号在另一台苹果设备上登录了";
					} else if (fromResourse.contains("Desktop") || fromResourse.contains("Spark") || fromResourse.contains("Bravario")) {
						return;
					} else {
						preMsg = "您的帐号在另一台设备上登录了";
					}

					Handler handler = BravarioWechatApp.getMainHandler();
					if (handler != null) {
						Message handlerMsg = handler.obtainMessage();
						handlerMsg.what = 160;
						handlerMsg.obj = preMsg;
						handler.sendMessage(handlerMsg);
					}
				}

			}
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {

		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		conn.removePacketListener(chatMsgListener);
		conn.removePacketListener(alertListener);
		conn.removePacketListener(groupListener);
		conn.removePacketListener(presenPack);
		super.onDestroy();
	}

	private PacketListener groupListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
			processGroupMessage(msg);
		}
	};

	private final PacketListener chatMsgListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
			processMessage(msg);
		}
	};

	private PacketListener alertListener = new PacketListener() {

		@Override
		public void processPacket(Packet packet) {
			org.jivesoftware.smack.packet.Message msg = (org.jivesoftware.smack.packet.Message) packet;
			// 发消息的请求压缩成小图发送回去；
			if (msg != null && msg.getSubject() != null && msg.getBody() != null && !msg.getBody().equals("null")) {
				if (msg.getSubject().startsWith("compImgSending")) {
					String compImgPath = Global.BRAVARIO_USER_PATH + "/image/" + msg.getBody();
					if (!isInDir(Global.BRAVARIO_USER_PATH + "/image", compImgPath)) {
						return;
					}
					String jid = StringUtil.wipeFlagGetJid(msg.getFrom());
					String fileName = StringUtil.getPathFileName(compImgPath);
					String file = StringUtils.encodeBase64(FileUtil.getBytes(compImgPath));
					SendMsgThread.getInstance().sendImageCompMsg(jid, "compImg", fileName, file);
				} else if (msg.getSubject().equals("sendLetter")) {
					String text = msg.getBody();
					NoticeInfoManager.getInstance().setNoticeMsgShow(text, 1);
					dbAddMsgThread.saveMsg(NoticeInfoManager.getInstance().getNoticeMsgByNoticeType(1));
				} else if (msg.getSubject().equals("requestFriend")) {
					String text = msg.getBody();
					NoticeInfoManager.getInstance().setNoticeMsgShow(text, 2);
					dbAddMsgThread.saveMsg(NoticeInfoManager.getInstance().getNoticeMsgByNoticeType(2));
				}
			}
		}
	};

	private void processGroupMessage(org.jivesoftware.smack.packet.Message msg) {
		if (msg.getSubject() == null || msg.getBody() == null || msg.getBody().equals("")) {
			return;
		}
		Log.e("avg", "群聊-------" + msg.getBody());

		if (MsgInfo.isSame(msg)) {
			return;
		}

		String userJid;
		if (msg.getSubject().contains(Global.HOST_DOMAIN)) {
			userJid = msg.getSubject();
		} else {
			userJid = StringUtil.getUserJidByRoomJid(msg.getFrom());
		}
		// 如果是自己发的消息，过滤
		if (userJid.equals(UserManager.getInstance().getMyInfo().getJid())) {
			return;
		}

		String roomJid = StringUtil.wipeFlagGetJid(msg.getFrom());
		RoomInfo ri = RoomManager.getInstance().getRoomByJid(roomJid);
		if (ri == null) {
			return;
		}

		int userUId = StringUtil.getBravarioIdByJid(userJid);
		// 视它为陌生人
		if (!FriendManager.getInstance().containFriendByUId(userUId)) {
			if (!UserManager.getInstance().containStrangerByUId(userUId)) {
				UserInfo stranger;
				try {
					LogTool.log("进入陌生人");
					// 获得陌生聊天人的信息，包括签名、头像下载及路径
					stranger = uiService.getOtherUserInfo(String.valueOf(userUId));
					if (stranger == null) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				UserManager.getInstance().addStranger(stranger);
			}
		}

		MsgInfo msgInfo;
		if (msg.getSubject().startsWith("compImg")) {
			MsgImage thumbImg = gson.fromJson(msg.getBody(), MsgImage.class);
			// 将图片保存到本地
			String file = thumbImg.getContent();
			String fileName = thumbImg.getFileName();
			String filePath = Global.BRAVARIO_USER_PATH + "/image2/" + fileName;
			if (!isInDir(Global.BRAVARIO_USER_PATH + "/image2", filePath)) {
				return;
			}
			try {
				byte[] fileByte = StringUtils.decodeBase64(file);
				FileUtil.buildFile(fileByte, filePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			msgInfo = new ImageMsgInfo(0, StringUtil.wipeFlagGetJid(msg.getFrom()), msg.getPacketID(), TimeTool.getCurrentDateTimeMs(), 2, 0,
					fileName, fileName, filePath, filePath);

		} else if (msg.getSubject().startsWith("recording")) {
			MsgVoice voice = gson.fromJson(msg.getBody(), MsgVoice.class);
			String file = voice.getContent();
			// 语音文件名
			String fileName = voice.getFileName();
			int recordTime = Integer.parseInt(voice.getTime().split(":")[1]);
			String recFilePath = Global.BRAVARIO_USER_PATH + "/voice2/" + fileName;
			if (!isInDir(Global.BRAVARIO_USER_PATH + "/voice2", recFilePath)) {
				return;
			}

			// 将语音文件转成byte数组，并保存到指定文件夹
			byte[] fileByte = StringUtils.decodeBase64(file);
			FileUtil.buildFile(fileByte, recFilePath);

			msgInfo = new RecordMsgInfo(0, StringUtil.wipeFlagGetJid(msg.getFrom()), msg.getPacketID(), TimeTool.getCurrentDateTimeMs(), 1, 0,
					fileName, recFilePath, recordTime);
		} else {
			msgInfo = TextMsgInfo.fromMsgTransTextMsg(0, msg, TimeTool.getCurrentDateTimeMs());
		}
		msgInfo.setGroupUserJid(userJid);
		int bravarioId = StringUtil.getBravarioIdByJid(roomJid);
		// 如果以前有这个人的聊天信息
		if (chatMsgMr.containsDataByJid(roomJid)) {
			addToHeldList(roomJid, msgInfo, bravarioId);
		} else {
			ArrayList<MsgInfo> newMsgs = new ArrayList<MsgInfo>();
			newMsgs.add(msgInfo);
			chatMsgMr.addNewChatMsg(roomJid, newMsgs);
		}

		dbAddMsgThread.saveMsg(msgInfo);

		RoomInfo room = RoomManager.getInstance().getRoomByJid(roomJid);
		// 聊天临时变量，当前正在和这个人聊则不计未读
		if (!CommentChatVar.NOW_IS_CHAT || bravarioId != CommentChatVar.NOW_CHAT_UID) {
			room.setUnReadMsgCount(room.getUnReadMsgCount() + 1);
		}

	}

	/**
	 * Adds a received message to the list held for the chat. When a chat screen shows that list, the
	 * add runs on the screen's thread (a ListView's data may change on that thread only), and the
	 * screen then redraws.
	 */
	private void addToHeldList(String jid, final MsgInfo msgInfo, int bravarioId) {
		final ArrayList<MsgInfo> msgs = chatMsgMr.getMsgsByUserJid(jid);
		final Handler handler = ChatFormManager.getInstance().getHandler(bravarioId);
		if (handler == null) {
			msgs.add(msgInfo);
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				msgs.add(msgInfo);
				handler.sendEmptyMessage(1);
			}
		});
	}

	private static boolean isInDir(String dir, String path) {
		try {
			String base = new File(dir).getCanonicalPath() + File.separator;
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	private void processMessage(org.jivesoftware.smack.packet.Message msg) {

		if (msg.getSubject() == null || msg.getBody() == null || msg.getBody().equals("")) {
			return;
		}

		// 如果重复发的消息，过滤
		if (MsgInfo.isSame(msg)) {
			return;
		}
		// Fetched offline messages are handled once, by ChatMsgManager's offline batch.
		if (msg.getExtension("offline", "http://jabber.org/protocol/offline") != null) {
			return;
		}

		int userUId = StringUtil.getBravarioIdByJid(msg.getFrom());
		// 如果它是陌生用户过滤
		if (!FriendManager.getInstance().containFriendByUId(userUId)) {
			return;
		}

		MsgInfo msgInfo;
		if (msg.getSubject().startsWith("thumbImg")) {
			String file = (String) msg.getProperty("file");
			String fileName = (String) msg.getProperty("fileName");

			byte[] fileByte = StringUtils.decodeBase64(file);

			String compImgPathName = msg.getBody().split(":")[1];
			String thumbFilePath = Global.BRAVARIO_USER_PATH + "/thumb2/" + fileName;
			String compFilePath = Global.BRAVARIO_USER_PATH + "/image2/" + compImgPathName;
			if (!isInDir(Global.BRAVARIO_USER_PATH + "/thumb2", thumbFilePath) || !isInDir(Global.BRAVARIO_USER_PATH + "/image2", compFilePath)) {
				return;
			}

			FileUtil.buildFile(fileByte, thumbFilePath);

			msgInfo = new ImageMsgInfo(0, StringUtil.wipeFlagGetJid(msg.getFrom()), msg.getPacketID(), TimeTool.getCurrentDateTimeMs(), 2, 0,
					fileName, compImgPathName, thumbFilePath, compFilePath);
		} else if (msg.getSubject().startsWith("compImg")) {
			String file = (String) msg.getProperty("file");
			String fileName = (String) msg.getProperty("fileName");

			byte[] fileByte = StringUtils.decodeBase64(file);

			String compFilePath = Global.BRAVARIO_USER_PATH + "/image2/" + fileName;
			if (!isInDir(Global.BRAVARIO_USER_PATH + "/image2", compFilePath)) {
				return;
			}
			FileUtil.buildFile(fileByte, compFilePath);
			// 更新正在查看图片界面中的view；
			Handler siaHandler = ((BravarioWechatApp) getApplication()).getShowImgActiHandler();
			if (siaHandler != null) {
				Message handlerMsg = siaHandler.obtainMessage();
				handlerMsg.obj = compFilePath;
				handlerMsg.what = 1;
				handlerMsg.sendToTarget();
			}

			return;
		} else if (msg.getSubject().startsWith("recording")) {
			// 收到的语音文件
			String file = (String) msg.getProperty("file");
			// 语音文件名
			String fileName = (String) msg.getProperty("fileName");

			byte[] fileByte = StringUtils.decodeBase64(file);

			// 录音时间
			int recordTime = Integer.valueOf(msg.getBody().split(":")[1]);
			String recFilePath = Global.BRAVARIO_USER_PATH + "/voice2/" + fileName;
			if (!isInDir(Global.BRAVARIO_USER_PATH + "/voice2", recFilePath)) {
				return;
			}

			FileUtil.buildFile(fileByte, recFilePath);

			msgInfo = new RecordMsgInfo(0, StringUtil.wipeFlagGetJid(msg.getFrom()), msg.getPacketID(), TimeTool.getCurrentDateTimeMs(), 1, 0,
					fileName, recFilePath, recordTime);
		} else {
			msgInfo = TextMsgInfo.fromMsgTransTextMsg(0, msg, TimeTool.getCurrentDateTimeMs());
		}

		String talkerJid = StringUtil.wipeFlagGetJid(msg.getFrom());
		int bravarioId = StringUtil.getBravarioIdByJid(talkerJid);
		// 如果以前有这个人的聊天信息
		if (chatMsgMr.containsDataByJid(talkerJid)) {
			addToHeldList(talkerJid, msgInfo, bravarioId);
		} else {
			ArrayList<MsgInfo> newMsgs = new ArrayList<MsgInfo>();
			newMsgs.add(msgInfo);
			chatMsgMr.addNewChatMsg(talkerJid, newMsgs);
		}

		// 插入DB
		dbAddMsgThread.saveMsg(msgInfo);

		FriendInfo fInfo = FriendManager.getInstance().getFriendByUId(bravarioId);

		// 此次的未读消息数，如果在聊天，即视为已读
		if (!CommentChatVar.NOW_IS_CHAT || bravarioId != CommentChatVar.NOW_CHAT_UID) {
			fInfo.setUnReadMsgCount(fInfo.getUnReadMsgCount() + 1);
		}

		// 后台状态提示
		if (PhoneInfo.isBackground(this)) {
			CharSequence content = "";
			if (msgInfo != null) {
				switch (msgInfo.getMsgType()) {
				case 0:
					String textMsg = ((TextMsgInfo) msgInfo).getText().toString();

					textMsg = StringUtil.getSplitMsg(textMsg, 18);
					content = ImgSpan.getEmojiSpanStr(textMsg, this);
					break;
				case 1:
					content = "【语音】";
					break;
				case 2:
					content = "【图片】";
					break;
				}
			}

			SysNotificationManager.getInstance().notiReceiveChatMsg(fInfo.getHeadImgNavPath(), fInfo.getNickname(), content);
		}
	}
}
