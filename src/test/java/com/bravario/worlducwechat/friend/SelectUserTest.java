/*
 * Drives the friend picker two ways. The first way goes from a letter's recipient grid, where the
 * friend already chosen arrives ticked and a search narrows the list, and checks the result code
 * and id array handed back. The second starts the picker directly with a mode extra and the ids
 * already present, and checks which friends each mode lists and in what order.
 */
package com.bravario.worlducwechat.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.notice.LetterSendActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** Picking friends for another screen, in its modes. */
public class SelectUserTest extends FriendsTestBase {
	@Test
	public void pickFriendsForLetterAndClassModes() {
		MainActivity main = loginAs(ZHOU, ZHOU_PSW);
		ListView lv = friendList(main);
		clickRow(lv, rowOf(lv, "安琪"));
		FriendIndexActivity page = follow(main, FriendIndexActivity.class);
		click(page, R.id.friendindex_llBtnSendLetter);
		LetterSendActivity letter = follow(page, LetterSendActivity.class);
		AdapterView<?> users = (AdapterView<?>) letter.findViewById(R.id.letter_sendletter_gvUser);
		// The last cell of the recipient grid is the one that opens the picker; its position also
		// serves as the item id passed with the click.
		int add = users.getCount() - 1;
		users.performItemClick(users.getAdapter().getView(add, null, users), add, add);
		SelectUserActivity pick = follow(letter, SelectUserActivity.class);
		// The friend whose page started the letter is already picked, so the commit label counts 1
		// before any tap.
		assertEquals("确定(1)", text(pick, R.id.selectuser_tvCommit));
		ListView friends = (ListView) pick.findViewById(R.id.selectuser_lvFriends);
		type(pick, R.id.selectuser_etSearchStr, "白");
		assertEquals(1, friends.getCount());
		clickRow(friends, 0);
		assertTrue("picking leaves the search", friends.getCount() > 1);
		click(pick, R.id.selectuser_tvCommit);
		assertEquals(4, shadowOf(pick).getResultCode());
		int[] ids = shadowOf(pick).getResultIntent().getIntArrayExtra("bravarioIds");
		// Two ids come back in this order: the friend carried in from the letter, then the one
		// ticked through the search.
		assertEquals("[1802, 1803]", Arrays.toString(ids));

		// class room modes: add students, add group members, remove members
		SelectUserActivity students = pickMode("studentAdd", 1802);
		// Only the first rows are compared because the lists run on past them; subList would throw
		// if fewer rows came back.
		assertEquals(Arrays.asList("白雪", "丁一", "方圆"), names(list(students)).subList(0, 3));
		assertFalse(names(list(students)).contains("陈晨"));
		SelectUserActivity members = pickMode("groupAdd", 1802);
		assertEquals(Arrays.asList("白雪", "陈晨"), names(list(members)).subList(0, 2));
		assertEquals("letters of the whole list do not fit this one", View.GONE,
				members.findViewById(R.id.selectuser_sidebar).getVisibility());
		assertEquals(Arrays.asList("安琪", "陈晨"), names(list(pickMode("delMember", 1802, 1804))));
	}

	/**
	 * Starts the picker as another screen would, with the mode in "selectClass" and the uids
	 * already present in "haveUids"; each mode uses these to decide which friends it lists.
	 */
	private static SelectUserActivity pickMode(String mode, int... haveUids) {
		Intent i = new Intent().putExtra("selectClass", mode).putExtra("haveUids", haveUids);
		// The intent names the picker as an explicit component in the app's package, as one
		// started from inside the app would.
		i.setClassName("com.bravario.worlducwechat", SelectUserActivity.class.getName());
		// setup() takes the activity through create, start and resume, so the list has been built
		// from the extras before the caller reads it.
		return Robolectric.buildActivity(SelectUserActivity.class, i).setup().get();
	}

	private static ListView list(SelectUserActivity a) {
		return (ListView) a.findViewById(R.id.selectuser_lvFriends);
	}
}
