/*
 * Opens a friend's page from the friend list, visits their space, and checks that the server's
 * visit count for that user rises by one. It then deletes the friend through the confirm dialog.
 * The deletion is checked in three places: the list row disappears, the in-memory friend manager
 * drops the uid, and the server no longer returns the friend.
 */
package com.bravario.worlducwechat.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendService;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherIndexActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Visiting a friend's space is recorded; deleting the friend. */
public class DeleteFriendTest extends FriendsTestBase {
	@Test
	public void visitFriendSpaceThenDeleteFriend() throws Exception {
		MainActivity main = loginAs(ZHOU, ZHOU_PSW);
		ListView lv = friendList(main);
		// The count is read before the visit because each run adds one, so the test compares
		// against the value at that moment.
		int visits = visitsOf("1811");
		clickRow(lv, rowOf(lv, "吴迪"));
		FriendIndexActivity page = follow(main, FriendIndexActivity.class);
		click(page, R.id.friendindex_llBtnOtherIndex);
		follow(page, OtherIndexActivity.class);
		// Polled, since the server records the visit after the space screen starts.
		waitFor("visit recorded", () -> visitsOf("1811") == visits + 1);

		click(page, R.id.friendindex_llBtnDeleteFriend);
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		waitFor("deleted", page::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The friend page finishes with result code 111 after the deletion.
		assertEquals(111, shadowOf(page).getResultCode());
		waitFor("row gone", () -> !names(lv).contains("吴迪"));
		assertFalse(FriendManager.getInstance().containFriendByUId(1811));
		// getFriend returning null means the server no longer lists this uid as a friend.
		assertNull("no longer a friend on the server", new FriendService().getFriend(1811));
	}

	private static int visitsOf(String uid) {
		try {
			// Fetches the user's profile from the server and reads the total visit count.
			return new UserInfoService().getOtherUserInfo(uid).getUserResource().getVisit_sumNum();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Clicks every TextView in the tree whose text equals the argument, visible or not, and
	 * asserts that each click is handled; a tree with no match clicks nothing.
	 */
	private static void clickText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			assertTrue(v.performClick());
			return;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				clickText(((ViewGroup) v).getChildAt(i), text);
			}
		}
	}
}
