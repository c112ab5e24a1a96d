/*
 * Searches the signed-in teacher's own friends by nickname. A stranger's name gives no rows, one
 * character of a friend's name gives exactly one, and tapping that row starts the friend page with
 * that friend's uid.
 */
package com.bravario.worlducwechat.friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SearchMyFriendActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;

/** Searching my own friends by nickname. */
public class SearchMyFriendTest extends FriendsTestBase {
	@Test
	public void searchMyFriendsByNickname() {
		MainActivity main = loginAs(ZHOU, ZHOU_PSW);
		// Opens the friends tab first, so its search bar is on screen.
		friendList(main);
		click(main, R.id.pagefriends_llSearch);
		SearchMyFriendActivity search = follow(main, SearchMyFriendActivity.class);
		ListView lv = (ListView) search.findViewById(R.id.searchActivity_lvContent);
		type(search, R.id.searchActivity_etSearchStr, "许诺");
		// The count is read right after typing, with no wait, so the filter has applied by the
		// time the text is set.
		assertEquals("a stranger is not among my friends", 0, lv.getCount());
		type(search, R.id.searchActivity_etSearchStr, "白");
		assertEquals(1, lv.getCount());
		clickRow(lv, 0);
		// The started intent is inspected rather than launched; its friendUid extra is what the
		// friend page receives.
		Intent next = shadowOf(search).getNextStartedActivity();
		assertEquals(FriendIndexActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1803, next.getIntExtra("friendUid", -1));
	}
}
