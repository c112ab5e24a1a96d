/*
 * Writes eight files to the emulated external storage, then drives three screens as the student: a
 * friend's head image shown full size and closed by a tap, the file selector opened from a chat,
 * and the same selector opened from a letter. In the chat, one pick finishes the selector at once
 * with result code 2 and the chosen path. The letter's selector enforces a per-file size limit and
 * a three-file limit, and it reports the selection back as a joined list of names. The files are
 * written first so that they exist when the selectors list the storage.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.FileSelectorActivity;
import com.bravario.worlducwechat.bravario.wechat.base.SingleImgShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterSendActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/** A friend's head image full size; a file picked for a chat (one tap) and files for a letter (limits). */
public class PickFilesTest extends MediaTestBase {

	@Test
	public void headImageAndFilesForChatAndLetter() throws Exception {
		MainActivity main = loginAs(STUDENT, "study123");
		File storage = Environment.getExternalStorageDirectory();
		// Each entry is a path under storage and a size in KiB. plan.doc is 10 KiB; the zero-byte
		// empty.txt and the hidden .secret must not be listed; big.pdf at 5000 KiB (about 4.88 MB)
		// is over the 4.00 MB limit.
		String[][] files = {{"Documents/plan.doc", "10"}, {"Documents/empty.txt", "0"}, {"Documents/.secret", "1"},
				{"a.txt", "1"}, {"b.txt", "1"}, {"big.pdf", "5000"}, {"c.txt", "1"}, {"d.txt", "1"}};
		for (String[] f : files) {
			File file = new File(storage, f[0]);
			file.getParentFile().mkdirs();
			// Files.write creates or overwrites, so reruns leave the same sizes.
			Files.write(file.toPath(), new byte[1024 * Integer.parseInt(f[1])]);
		}

		FriendIndexActivity friend = friendPage(main, 1001);
		// Waiting until the head image has a click listener makes sure the click below reaches it.
		waitFor("head image", () -> friend.findViewById(R.id.friendindex_ivHeadImg).hasOnClickListeners());
		click(friend, R.id.friendindex_ivHeadImg);
		SingleImgShowActivity head = open(friend, SingleImgShowActivity.class).get();
		// A down and an up 40 ms apart at one point make a tap, which must finish the viewer.
		assertEquals(View.GONE, head.findViewById(R.id.showimg_pbShow).getVisibility()); // the default head, nothing to fetch
		View img = head.findViewById(R.id.showimg_ivShowImg);
		long t = SystemClock.uptimeMillis();
		img.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 10, 10, 0));
		waitFor("closed by a tap", head::isFinishing);

		click(friend, R.id.friendindex_llBtnSendMsg);
		ChatFormActivity chat = open(friend, ChatFormActivity.class).get();
		click(chat, R.id.chatform_ivSelectFile);
		FileSelectorActivity one = open(chat, FileSelectorActivity.class).get();
		ListView lv = (ListView) one.findViewById(R.id.fileselect_lvContent);
		// The first two rows go to the root and to the parent directory; the entries of the
		// current directory follow.
		assertTrue(rows(lv), rows(lv).startsWith("返回根目录...|\n返回上一层...|\n"));
		clickRow(lv, "Documents|");
		assertEquals(new File(storage, "Documents").getPath(), ((TextView) one.findViewById(R.id.fileselect_tvPath)).getText().toString());
		assertFalse(rows(lv).contains("empty.txt") || rows(lv).contains(".secret"));
		clickRow(lv, "plan.doc|");
		assertTrue(one.isFinishing());
		// In single-pick mode one tap returns at once with result code 2 and the full path in the
		// filePath extra.
		assertEquals(2, shadowOf(one).getResultCode());
		assertEquals(new File(storage, "Documents/plan.doc").getPath(), shadowOf(one).getResultIntent().getStringExtra("filePath"));

		click(main, R.id.mainActivity_llbtnPublish);
		assertTrue(dialog().findViewById(R.id.dialog_menupublish_llBtnLetter).performClick());
		ActivityController<LetterSendActivity> letter = open(main, LetterSendActivity.class);
		click(letter.get(), R.id.letter_sendletter_ivMore);
		FileSelectorActivity many = open(letter.get(), FileSelectorActivity.class).get();
		ListView list = (ListView) many.findViewById(R.id.fileselect_lvContent);
		clickRow(list, "a.txt|");
		clickRow(list, "big.pdf|");
		// big.pdf is refused with an alert, so only a.txt stays selected.
		assertEquals("单个文件最大不能超过4.00MB", text(dialog(), R.id.dialog_alertform_tvMsg));
		assertEquals("确定", text(dialog(), R.id.dialog_alertform_tvCommit));
		clickRow(list, "b.txt|");
		clickRow(list, "c.txt|");
		clickRow(list, "d.txt|");
		// After a, b and c, the fourth pick d.txt is refused; three files of 1024 bytes each show
		// as 3.00KB.
		assertEquals("最多可选3个文件", text(dialog(), R.id.dialog_alertform_tvMsg));
		assertEquals("选中(3)", text(many.getWindow().getDecorView(), R.id.fileselect_tvBtnSendMsg));
		assertEquals("已选3.00KB", text(many.getWindow().getDecorView(), R.id.fileselect_tvInfo));
		click(many, R.id.fileselect_tvBtnSendMsg);
		back(many, letter);
		// The letter lists the selected names in pick order, joined by 、.
		assertEquals("a.txt、b.txt、c.txt", text(letter.get().getWindow().getDecorView(), R.id.letter_sendletter_tvAttach));
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
