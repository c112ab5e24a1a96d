/*
 * Covers private letters from both ends, with the teacher's side played through server calls. The
 * first test writes a letter with a local file to the teacher, confirms its text and file name
 * through the teacher's received list, and finds it in the outbox. The second test has the teacher
 * send a letter with a Base64-encoded file, then downloads that file from the thread and compares
 * its bytes. It then sends a reply and waits until the reply is stored on the server. Each test
 * makes its title unique with the current time, so letters left by earlier runs cannot match.
 */
package com.bravario.worlducwechat.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.FileSelectorActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterSendActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Private letters: write one with a file, find it in the outbox; read a thread, reply, download its file. */
public class LetterTest extends NoticeTestBase {

	@Test
	public void writeALetterWithAFileToAFriend() throws Exception {
		// The file goes into external storage so that it shows up in the file selector screen.
		File file = new File(Environment.getExternalStorageDirectory(), "notes.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "第一章读书笔记".getBytes(StandardCharsets.UTF_8));
		String title = "读书笔记" + System.currentTimeMillis();

		MainActivity main = loginAs(STUDENT, "study123");
		LetterListActivity letters = openNoticeBox(main, "私 信", LetterListActivity.class);
		click(letters, R.id.notice_letter_list_tvPublish);
		LetterSendActivity send = follow(letters, LetterSendActivity.class);
		AdapterView<?> users = (AdapterView<?>) send.findViewById(R.id.letter_sendletter_gvUser);
		// The "添加" tile in the recipients grid opens the user picker.
		tapRow(users, "添加");
		SelectUserActivity pick = follow(send, SelectUserActivity.class);
		ListView friends = (ListView) pick.findViewById(R.id.selectuser_lvFriends);
		tapRow(friends, "王老师");
		click(pick, R.id.selectuser_tvCommit);
		returnTo(send, pick);
		// The picked teacher now fills the first tile of the grid.
		assertTrue(rows(users).get(0).contains("王老"));

		click(send, R.id.letter_sendletter_ivMore);
		FileSelectorActivity files = follow(send, FileSelectorActivity.class);
		tapRow((ListView) files.findViewById(R.id.fileselect_lvContent), "notes.txt");
		click(files, R.id.fileselect_tvBtnSendMsg);
		returnTo(send, files);
		assertEquals("notes.txt", ((TextView) send.findViewById(R.id.letter_sendletter_tvAttach)).getText().toString());

		type(send, R.id.letter_sendletter_etTitle, title);
		type(send, R.id.letter_sendletter_etContent, "请老师看看我的笔记。");
		click(send, R.id.letter_sendletter_tvCommit);
		returnTo(letters, send);

		// find fails with the whole list in its message if the title is missing from the teacher's
		// received letters.
		JSONObject inTeacherBox = find(new JSONObject(call(TEACHER, MSG_R, "get_receiver_letter_list", "page", "1"))
				.getJSONArray("RequestList"), title);
		String detail = call(TEACHER, MSG_R, "get_letter_detail", "letterid", inTeacherBox.getString("Id"));
		assertTrue(detail, detail.contains("请老师看看我的笔记。") && detail.contains("notes.txt"));

		// The mode button switches the list from the inbox to the outbox.
		click(letters, R.id.notice_letter_list_ivMode);
		ListView outbox = (ListView) letters.findViewById(R.id.notice_letter_list_lvContent);
		waitFor("outbox", () -> rowWith(outbox, title) >= 0);
	}

	@Test
	public void readAThreadReplyAndDownloadItsFile() throws Exception {
		String title = "批注" + System.currentTimeMillis();
		// The file is sent as Base64 text; its decoded bytes are the text compared with the
		// downloaded file further down.
		call(TEACHER, MSG_W, "send_letter", "friendids", "1002", "title", title, "content", "看看批注",
				"files", Base64.encodeToString("第二段要改".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT),
				"filenames", "批注说明.txt");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // downloads go to the SD card
		MainActivity main = loginAs(STUDENT, "study123");
		LetterListActivity letters = openNoticeBox(main, "私 信", LetterListActivity.class);
		ListView inbox = (ListView) letters.findViewById(R.id.notice_letter_list_lvContent);
		waitFor("inbox", () -> rowWith(inbox, title) >= 0);
		tapRow(inbox, title);
		LetterDetailActivity thread = follow(letters, LetterDetailActivity.class);
		ListView msgs = (ListView) thread.findViewById(R.id.notice_letter_lvContent);
		waitFor("thread", () -> rowWith(msgs, "看看批注") >= 0);

		View first = msgs.getAdapter().getView(rowWith(msgs, "看看批注"), null, msgs);
		// performClick returns true only if the file entry of the first message has a click
		// listener.
		assertTrue(first.findViewById(R.id.item_letter_llFile1).performClick());
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		File got = new File(Global.DOWNLOAD_FILE_PATH, "批注说明.txt");
		// The download counts as done only when the file exists and the dialog shows the success
		// text.
		waitFor("download", () -> got.isFile() && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("文件下载成功"));
		assertEquals("第二段要改", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));

		type(thread, R.id.notice_letter_etSendMsg, "谢谢老师，马上改");
		click(thread, R.id.notice_letter_llBtnSendMsg);
		assertEquals("the list is told of the new row", msgs.getAdapter().getCount(), msgs.getCount());
		assertTrue(rowWith(msgs, "谢谢老师，马上改") >= 0);
		// Letter id 0 is used when the thread screen's intent has no "letterId" extra.
		String letterId = String.valueOf(thread.getIntent().getIntExtra("letterId", 0));
		waitFor("reply stored", () -> call(TEACHER, MSG_R, "get_letter_detail", "letterid", letterId).contains("谢谢老师，马上改"));
	}

	/**
	 * Returns the first letter whose Title equals the given one. If none does, it throws
	 * AssertionError with the whole array in the message.
	 */
	static JSONObject find(JSONArray list, String title) throws Exception {
		for (int i = 0; i < list.length(); i++) {
			if (list.getJSONObject(i).getString("Title").equals(title)) {
				return list.getJSONObject(i);
			}
		}
		throw new AssertionError("no letter " + title + " in " + list);
	}
}
