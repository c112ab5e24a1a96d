/*
 * Checks that messages written straight into the app's SQLite store show up when the chat with the
 * teacher is opened. Three text rows are inserted through DBMsgInfoService while logged in. The
 * chat is opened and the main looper is advanced, and the visible rows are joined into one string
 * that must contain the three texts in order.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.DBMsgInfoService;
import com.bravario.worlducwechat.bravario.wechat.db.DBManager;
import com.bravario.worlducwechat.bravario.wechat.model.TextMsgInfo;

import java.time.Duration;

import org.junit.Test;

/** Messages stored earlier, and not yet in memory, are loaded into the open chat. */
public class OlderMessagesTest extends ChatTestBase {

	@Test
	public void storedMessagesShowInTheChat() {
		MainActivity main = loginWithChat(STUDENT, "study123");
		SQLiteDatabase db = DBManager.getInstance().getSQLiteDBObject();
		for (int i = 1; i <= 3; i++) {
			// The rows go into the database only, not into any in-memory message list, so the chat
			// can only show them by loading from storage.
			DBMsgInfoService.addByMsgInfo(db, new TextMsgInfo(0, "1001" + DOMAIN, "older" + i,
					TimeTool.getCurrentDateTimeMs(), 0, 0, "旧消息" + i));
		}
		// The database handle is closed before the chat screen opens.
		DBManager.getInstance().closeSQLiteDBObject();
		ChatFormActivity chat = openChat(main, "王老师");
		ListView msgs = (ListView) chat.findViewById(R.id.chatfrom_lvChatFriends);
		// The main looper is advanced 600 ms so any delayed loading of stored messages has run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		String shown = "";
		// Only attached child views are read. Rows without a content TextView add nothing, and
		// each text is followed by "|".
		for (int i = 0; i < msgs.getChildCount(); i++) {
			TextView content = (TextView) msgs.getChildAt(i).findViewById(R.id.item_chatfrom_tvChatContent);
			shown += content == null ? "" : content.getText() + "|";
		}
		// For example, "…|旧消息1|旧消息2|旧消息3|" passes. The texts must be next to each other and in
		// insertion order.
		assertTrue(shown, shown.contains("旧消息1|旧消息2|旧消息3|"));
	}
}
