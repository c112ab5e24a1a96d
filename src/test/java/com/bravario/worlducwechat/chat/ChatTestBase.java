/*
 * Shared setup for chat tests. The app is signed in through loginWithChat, and Peer opens a second
 * XMPP session for the other party by logging in over HTTP for a token and then connecting with
 * Smack. A Peer sends messages whose subject carries kind, token and client, records every message
 * it gets, and lets a test wait for and consume one by kind and sender. Static helpers drive the
 * chat list, the friend page, voice and photo input, HTTP posts and ejabberdctl. Every Peer adds
 * itself to peers, and closePeers disconnects them all after each test.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONObject;
import org.junit.After;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

/**
 * Chat tests: the app signed in as one seeded user, the other party a plain Smack
 * client signed in to the backend replacement and ejabberd with its own token.
 */
abstract class ChatTestBase extends AppTestBase {
	/**
	 * Suffix appended to a user id to form the bare JID, here and in the tests.
	 */
	static final String DOMAIN = "@campus.example";
	/**
	 * Filled only by the Peer constructor after a successful login, and emptied of live sessions
	 * in closePeers.
	 */
	private final List<Peer> peers = new ArrayList<>();

	/** The other party: a second XMPP session that keeps every message it receives. */
	final class Peer {
		/**
		 * Shared between Smack's listener thread, which adds to received, and the test thread,
		 * which reads and removes in await; both sides lock on received.
		 */
		final XMPPConnection conn;
		final String token, client, jid;
		final List<Message> received = new ArrayList<>();

		Peer(String email, String password, String resource) throws Exception {
			// The login response's "data" field is itself a JSON string, so it is parsed a second
			// time to reach token, userid and client.
			JSONObject data = new JSONObject(new JSONObject(post("http://app.example/mobileAPI/OAuth/Authen.ashx",
					"op=Authen_Login&email=" + email + "&password=" + password)).getString("data"));
			token = data.getString("token");
			jid = data.getString("userid") + DOMAIN;
			client = data.getString("client");
			// The peer connects to a local server with encryption turned off.
			ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", 5222, "campus.example");
			config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
			conn = new XMPPConnection(config);
			conn.connect();
			// The listener is added before login, so no message sent right after login is missed.
			conn.addPacketListener(p -> {
				synchronized (received) {
					received.add((Message) p);
				}
			}, new PacketTypeFilter(Message.class));
			// a resource of its own, so that another run of these tests does not replace this session
			conn.login(data.getString("userid"), token, resource + System.nanoTime() % 10000);
			// A peer is registered only once its login succeeded.
			peers.add(this);
		}

		/** Sends as the app does: the subject is the kind, then ";token;client". */
		void send(String to, Message.Type type, String kind, String body) {
			sendFile(to, type, kind, body, null, null);
		}

		/** The same with a file, which travels inline as base64. */
		void sendFile(String to, Message.Type type, String kind, String body, String fileName, byte[] file) {
			Message m = new Message(to, type);
			// The subject joins kind, token and client with semicolons: kind "text", token "t1"
			// and client "c1" give "text;t1;c1".
			m.setSubject(kind + ";" + token + ";" + client);
			m.setBody(body);
			if (file != null) {
				m.setProperty("fileName", fileName);
				// The bytes go in a message property as base64 text, next to the file's name.
				m.setProperty("file", StringUtils.encodeBase64(file));
			}
			conn.sendPacket(m);
		}

		/** Waits for the first received message whose subject starts with kind (not my own from a room). */
		Message await(String kind) {
			// An empty prefix matches every sender.
			return await("", kind);
		}

		/** The same, from a sender whose JID starts with from. */
		Message await(String from, String kind) {
			// A one-slot array carries the match out of the lambda, which can only capture
			// effectively final locals.
			Message[] found = new Message[1];
			waitFor("a '" + kind + "' message at the other party", () -> {
				synchronized (received) {
					for (Message m : received) {
						// Messages whose sender ends with "/" plus this peer's own JID are
						// skipped, so a room's copy of the peer's own message never matches.
						if (m.getSubject() != null && m.getSubject().startsWith(kind) && m.getFrom().startsWith(from)
								&& !m.getFrom().endsWith("/" + jid)) {
							found[0] = m;
							// A match is removed, so the next await for the same kind needs a new
							// message. Returning right after the removal keeps the loop from
							// touching the changed list.
							received.remove(m);
							return true;
						}
					}
					return false;
				}
			});
			return found[0];
		}

		/** Waits until the user is online (the shared roster of ejabberd gives its presence). */
		void awaitOnline(String jid) {
			// Polls this session's roster until the given JID shows an available presence.
			waitFor(jid + " online", () -> conn.getRoster().getPresence(jid).isAvailable());
		}
	}

	/** Signs in from the program's start, with the network up so that the app logs in to ejabberd. */
	static MainActivity loginWithChat(String email, String password) {
		// The sticky connectivity broadcast is sent before login so the app sees the network as up
		// and starts its XMPP login; the method returns only once that login has finished.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		MainActivity main = loginAs(email, password);
		waitFor("XMPP login", () -> XmppConnectionManager.getInstance().isLogined());
		return main;
	}

	/** The chat tab of the main screen. */
	static ListView chatList(MainActivity main) {
		click(main, R.id.mainActivity_llbtnWeChat);
		return (ListView) main.findViewById(R.id.pagewechat_lvChats);
	}

	/** Waits for the chat list row whose last message is text; returns its position. */
	static int awaitRow(ListView chats, String text) {
		// The matched position leaves the lambda through this one-slot array.
		int[] row = { -1 };
		waitFor("the chat row with " + text, () -> {
			// Every poll rescans all rows from the top and takes the first one whose last-message
			// text equals text exactly.
			for (int i = 0; chats.getAdapter() != null && i < chats.getAdapter().getCount(); i++) {
				if (text(row(chats, i), R.id.item_pageWechat_tvNewMsg).equals(text)) {
					row[0] = i;
					return true;
				}
			}
			return false;
		});
		return row[0];
	}

	/** The view of a list row as the list's adapter makes it. */
	static View row(ListView lv, int position) {
		// A null convertView makes the adapter build a new row view, independent of what the list
		// has on screen.
		return lv.getAdapter().getView(position, null, lv);
	}

	static String text(View parent, int id) {
		// The view with this id must be a TextView, or the cast fails.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Friends tab → the friend's page → 发消息. */
	static ChatFormActivity openChat(MainActivity main, String nickname) {
		click(main, R.id.mainActivity_llbtnFriends);
		ListView lv = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		int[] pos = { -1 };
		waitFor("friend " + nickname, () -> {
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				Object item = lv.getAdapter().getItem(i);
				// Rows are matched by nickname, and only rows whose item is a FriendInfo can
				// match.
				if (item instanceof FriendInfo && nickname.equals(((FriendInfo) item).getNickname())) {
					pos[0] = i;
					return true;
				}
			}
			return false;
		});
		// The click goes through the list's item-click path with that position and id 0, then
		// follow reaches the friend page and, from its send button, the chat screen.
		lv.performItemClick(row(lv, pos[0]), pos[0], 0);
		FriendIndexActivity friend = follow(main, FriendIndexActivity.class);
		click(friend, R.id.friendindex_llBtnSendMsg);
		return follow(friend, ChatFormActivity.class);
	}

	/** Switches to voice mode and holds the voice button for a second and a half. */
	static void holdToTalk(Activity chat) {
		click(chat, R.id.chatfrom_ivMode);
		// Idling lets the switch to voice mode finish so the voice button has its place in the
		// window before its location is read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		chat.findViewById(R.id.chatfrom_llBtnVoice).getLocationInWindow(at);
		// The press lands 10 pixels inside the button's top-left corner. Advancing the looper 1500
		// ms between down and up makes the hold last a second and a half on the app's clock.
		touch(chat, MotionEvent.ACTION_DOWN, at[0] + 10, at[1] + 10);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		touch(chat, MotionEvent.ACTION_UP, at[0] + 10, at[1] + 10);
	}

	private static void touch(Activity a, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are both now, with no meta keys. The event is recycled after
		// dispatch since it came from obtain.
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		a.getWindow().getDecorView().dispatchTouchEvent(e);
		e.recycle();
	}

	/** "More" → gallery, picking a new photo (the picker's answer). */
	static void pickPhoto(Activity chat) throws Exception {
		// The temp file holds a real JPEG, so the app can decode whatever it loads from this path.
		File src = File.createTempFile("photo", ".jpg");
		Files.write(src.toPath(), jpeg());
		click(chat, R.id.chatfrom_ivMore);
		click(chat, R.id.chatform_ivSelectImage);
		ArrayList<String> picked = new ArrayList<>();
		picked.add(src.getPath());
		// The picker is never run; the chat's pending result request is answered with RESULT_OK
		// and a "select_result" list holding the one path.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("select_result", picked));
	}

	static String post(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.getBytes(StandardCharsets.UTF_8));
		}
		// Any status other than 200 fails the calling test at once.
		assertEquals(200, c.getResponseCode());
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The "\A" delimiter matches only at the start of input, so next() returns the whole
			// body as one token.
			return in.useDelimiter("\\A").next();
		}
	}

	/** A small real JPEG image. */
	static byte[] jpeg() throws Exception {
		// A 40 by 30 RGB image left at its default pixels, encoded as JPEG by ImageIO.
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Runs ejabberdctl, as the backend replacement does, and returns what it printed. */
	static String ejabberdctl(String... args) {
		try {
			List<String> cmd = new ArrayList<>();
			cmd.add("ejabberdctl");
			cmd.addAll(Arrays.asList(args));
			// Error output is merged into standard output, so a failure message comes back as the
			// returned text.
			Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			// All output is read before waitFor, so the process cannot block on a full output pipe
			// while the test waits for it.
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			p.waitFor();
			return out;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@After
	public void closePeers() throws InterruptedException {
		for (Peer p : peers) {
			Thread closing = new Thread(p.conn::disconnect);
			closing.start();
			// Smack 3.2.1's packet writer can miss the wake-up that disconnect() gives it and wait for ever;
			// the stream's end is then never sent and disconnect() waits on the reader. An interrupt makes
			// the writer look again.
			while (closing.isAlive()) {
				closing.join(500);
				for (Thread t : Thread.getAllStackTraces().keySet()) {
					if (t.getName().startsWith("Smack Packet Writer")) {
						t.interrupt();
					}
				}
			}
		}
	}
}
