/*
 * Owns the app's single XMPP connection. getInstance returns the lazily created manager, init
 * builds the connection from a LoginConfig, and login connects, authenticates and enters every
 * class and group room. Reconnection is left to Smack. A listener added after the first connect
 * announces presence again and rejoins the rooms after each reconnect. init must run before login,
 * which otherwise returns false.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import com.bravario.worlducwechat.bravario.wechat.base.classgroup.RoomManager;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.LoginConfig;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.RoomInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * XMPP连接管理：整个应用只使用一个连接对象
 * <p>
 * init creates the connection once; the service, the send thread and the chat screens attach
 * their listeners to that same object, so it is never replaced. The connection logs in without
 * sending presence, so the offline messages can be fetched first; sendOnlineNotice then makes the
 * user available.
 */
public class XmppConnectionManager {

	/**
	 * Created by the first getInstance call; the synchronized accessor keeps two threads from
	 * building separate managers.
	 */
	private static XmppConnectionManager manager = null;

	private XMPPConnection connection;

	/** Listeners can only be added to a connected connection; added once. */
	private boolean listening;

	private XmppConnectionManager() {
	}

	public static synchronized XmppConnectionManager getInstance() {
		if (manager == null) {
			manager = new XmppConnectionManager();
		}
		return manager;
	}

	/**
	 * 根据登录配置创建连接对象（不连接服务器）。再次调用时保留原来的连接对象
	 */
	public synchronized void init(LoginConfig loginConfig) {
		if (connection != null) {
			// Once the connection exists, a different LoginConfig never changes its host, port or
			// service name.
			return;
		}
		ConnectionConfiguration config = new ConnectionConfiguration(loginConfig.getXmppHost(),
				loginConfig.getXmppPort(), loginConfig.getXmppServiceName());
		config.setSASLAuthenticationEnabled(true);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		// 登录时不发送在线状态，以便先获取离线消息
		config.setSendPresence(false);
		config.setReconnectionAllowed(true);
		connection = new XMPPConnection(config);
	}

	public XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * 连接并登录IM服务器，用户名为bravarioId，密码为登录令牌，然后加入所有的班级和群聊天室
	 * 
	 * @return 是否登录成功
	 */
	public synchronized boolean login() {
		if (connection == null) {
			return false;
		}
		try {
			if (!connection.isConnected()) {
				// disconnect keeps the connection object, so a later login connects the same
				// instance again and its listener stays attached.
				connection.connect();
				// The flag keeps later connects from adding duplicate listeners to the reused
				// connection.
				if (!listening) {
					listening = true;
					// Smack logs in again by itself after a dropped connection; the user is then made
					// available and the rooms are entered again.
					connection.addConnectionListener(new ConnectionListener() {
						@Override
						public void reconnectionSuccessful() {
							sendOnlineNotice();
							joinRooms();
						}
	
						@Override
						public void connectionClosed() {
						}
	
						@Override
						public void connectionClosedOnError(Exception e) {
						}
	
						@Override
						public void reconnectingIn(int seconds) {
						}
	
						@Override
						public void reconnectionFailed(Exception e) {
						}
					});
				}
			}
			if (!connection.isAuthenticated()) {
				// If no user info exists, the call below throws inside the try and login returns
				// false.
				UserInfo myInfo = UserManager.getInstance().getMyInfo();
				connection.login(String.valueOf(myInfo.getBravarioId()), NetUtils.TOKEN, Global.APP_RESOURSE);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// Runs after every successful call, including when the connection was already connected
		// and authenticated, so the rooms are joined again each time.
		joinRooms();
		return true;
	}

	public boolean isLogined() {
		// Requires both a live connection and authentication, so sendOnlineNotice sends nothing on
		// a closed or unauthenticated connection.
		return connection != null && connection.isConnected() && connection.isAuthenticated();
	}

	public void disconnect() {
		if (connection != null && connection.isConnected()) {
			connection.disconnect();
		}
	}

	/**
	 * 发送在线状态
	 */
	public void sendOnlineNotice() {
		if (isLogined()) {
			connection.sendPacket(new Presence(Presence.Type.available));
		}
	}

	/**
	 * 以自己的JID为昵称加入RoomManager中的所有聊天室。
	 * Only the history newer than the last message kept for a room is requested, so messages
	 * sent while offline arrive once.
	 */
	private void joinRooms() {
		UserInfo myInfo = UserManager.getInstance().getMyInfo();
		if (myInfo == null) {
			return;
		}
		// Copied into a new list so that adding the group rooms does not change RoomManager's
		// class-room list.
		List<RoomInfo> rooms = new ArrayList<RoomInfo>(RoomManager.getInstance().getListClassRoom());
		try {
			rooms.addAll(RoomManager.getInstance().getListGroupRoom());
		} catch (Exception e) {
			// a group room without owner
			e.printStackTrace();
		}
		for (RoomInfo room : rooms) {
			try {
				DiscussionHistory history = new DiscussionHistory();
				List<MsgInfo> msgs = ChatMsgManager.getInstance().getMsgsByUserJid(room.getJid());
				if (msgs != null && msgs.size() > 0) {
					// The stored message time is read as epoch milliseconds. With no stored
					// messages, the default history request is used.
					history.setSince(new Date(Long.parseLong(msgs.get(msgs.size() - 1).getMsgTime())));
				}
				MultiUserChat muc = new MultiUserChat(connection, room.getJid());
				// The user's JID is the room nickname and the password is empty. A failure for one
				// room is logged and the loop moves on to the next.
				muc.join(myInfo.getJid(), "", history, SmackConfiguration.getPacketReplyTimeout());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
