/*
 * Checks the signed-in teacher's friend list: its order by letter, the letter shown on each row,
 * and that touching a letter on the side bar scrolls the list to that friend. It then opens a
 * friend's page and its details screen and waits for the values loaded from the server.
 */
package com.bravario.worlducwechat.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SideBar;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;

import java.util.Arrays;

/** A–Z friend list with its side bar, a friend's page and details. */
public class FriendListTest extends FriendsTestBase {
	@Test
	public void friendListWithSideBarOpensFriendPageAndDetails() {
		MainActivity main = loginAs(ZHOU, ZHOU_PSW);
		ListView lv = friendList(main);
		assertEquals(Arrays.asList("安琪", "白雪", "陈晨"), names(lv).subList(0, 3));
		// every friend starts a new letter here, so each row shows its letter
		assertEquals("A", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_pagefriends_tvLetter)).getText());

		int kong = rowOf(lv, "孔亮");
		// The target row must start off screen, otherwise the scroll check below proves nothing.
		assertTrue(lv.getLastVisiblePosition() < kong);
		SideBar bar = (SideBar) main.findViewById(R.id.pagefriends_sidebar);
		// The touch lands in the middle of the letter's band, with the bar's height split evenly
		// over the alphabet; for example, index 10 of 26 on a 520 px bar gives (10 + 0.5) × 520 /
		// 26 = 210.
		float y = (SideBar.alphabet.indexOf("K") + 0.5f) * bar.getHeight() / SideBar.alphabet.size();
		bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
		// Passes once the target row is anywhere in the visible range.
		waitFor("list at K", () -> lv.getFirstVisiblePosition() <= kong && kong <= lv.getLastVisiblePosition());

		clickRow(lv, rowOf(lv, "安琪"));
		FriendIndexActivity page = follow(main, FriendIndexActivity.class);
		TextView where = (TextView) page.findViewById(R.id.friendindex_tvIdentityAddress);
		// Polled until the server's details fill the identity line.
		waitFor("details from the server", () -> where.getText().toString().equals("学生 天津和平"));
		assertEquals("ID：1802", text(page, R.id.friendindex_tvUid));
		click(page, R.id.friendindex_llBtnDetailsInfo);
		FriendInfoActivity info = follow(page, FriendInfoActivity.class);
		waitFor("profile details", () -> text(info, R.id.activityfriendinfo_tvSelfIntroduction).equals("喜欢画画"));
		assertEquals("北京 朝阳", text(info, R.id.activityfriendinfo_tvHometown));
		assertEquals("2009-06-01", text(info, R.id.activityfriendinfo_tvBirthday));
	}
}
