/*
 * Signs in as an account with no friends and one pending request, and starts the accept screen
 * directly with the extras a request row would pass. After the accept it checks that the requester
 * appears in the friends tab's list. The list is watched through names() and updates without the
 * tab being reopened.
 */
package com.bravario.worlducwechat.friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.AddFriendActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

/** A friend accepted by someone who had none yet shows in the list. */
public class AcceptFriendTest extends FriendsTestBase {
	@Test
	public void acceptedRequestReachesEmptyFriendList() {
		// 郑好 has no friends yet and a request from 许诺 (seed/friends.json, request 1801)
		MainActivity main = loginAs("zheng@school2.example", "zheng123");
		click(main, R.id.mainActivity_llbtnFriends);
		ListView lv = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		// Waits only for the adapter, so an empty list can be checked; friendList would wait for
		// rows.
		waitFor("friend list", () -> lv.getAdapter() != null);
		assertEquals(0, names(lv).size());
		// what the friend request row of the notice list starts
		Intent reply = new Intent(main, AddFriendActivity.class).putExtra("mode", 1).putExtra("uid", 1812)
				.putExtra("requestId", 1801).putExtra("headNavPath", Global.DEFAULT_HEADIMG_PATH).putExtra("nickname", "许诺").putExtra("euserName", "第二中学");
		// The screen is built from the intent alone, and its commit label is checked before
		// tapping.
		AddFriendActivity add = Robolectric.buildActivity(AddFriendActivity.class, reply).setup().get();
		assertEquals("添加", text(add, R.id.friends_addfriend_tvCommit));
		click(add, R.id.friends_addfriend_tvCommit);
		waitFor("accepted", add::isFinishing);
		// The screen finishes with result code 12 after the accept.
		assertEquals(12, shadowOf(add).getResultCode());
		// Polled until the list holds exactly the one new friend.
		waitFor("new friend listed", () -> names(lv).equals(Arrays.asList("许诺")));
	}
}
