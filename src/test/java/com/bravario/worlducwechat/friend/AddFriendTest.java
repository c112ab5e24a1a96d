/*
 * Sends a friend request to a stranger found by online search. The path runs from the result row
 * to the stranger page to the request form, which gets a remark and a message, and a new group is
 * created in the group picker on the way. Screens are followed with follow, and the picker's
 * result is handed back by hand through receiveResult. A second request to the same user then
 * checks that the server refuses it and that the form stays open.
 */
package com.bravario.worlducwechat.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.AddFriendActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SearchOnlineUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SelectFriendGroupActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.StrangerIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A friend request with remark, message and a group created on the way. */
public class AddFriendTest extends FriendsTestBase {
	@Test
	public void sendFriendRequestIntoNewGroup() {
		MainActivity main = loginAs(ZHOU, ZHOU_PSW);
		SearchOnlineUserActivity search = searchOnline(main, "许诺");
		ListView lv = (ListView) search.findViewById(R.id.searchActivity_lvContent);
		waitFor("result", () -> found(lv) == 1);
		// The first result comes after the header rows, so its position is the header count; the
		// detail button inside a freshly drawn row is clicked directly.
		lv.getAdapter().getView(lv.getHeaderViewsCount(), null, lv)
				.findViewById(R.id.friends_item_search_llBtnDetailsInfo).performClick();
		StrangerIndexActivity stranger = follow(search, StrangerIndexActivity.class);
		waitFor("stranger page", () -> text(stranger, R.id.friendindex_tvName).equals("许诺"));
		click(stranger, R.id.friendindex_llBtnAddFriend);
		AddFriendActivity add = follow(stranger, AddFriendActivity.class);
		type(add, R.id.friends_addfriend_etRemarkName, "小许");
		type(add, R.id.friends_addfriend_etAttach, "我是周老师");

		// as if the space tab had not fetched the groups yet
		FriendManager.getInstance().setMyFriendsGroup(null);
		click(add, R.id.friends_addfriend_rlSelectGroup);
		SelectFriendGroupActivity picker = follow(add, SelectFriendGroupActivity.class);
		ListView groups = (ListView) picker.findViewById(R.id.friends_selectGroup_lvList);
		waitFor("my groups", () -> groups.getCount() == 2);
		click(picker, R.id.friends_selectGroup_tvNewGroup);
		// The new-group action shows a form dialog, which is taken as the latest dialog.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.dialog_editform_etContent)).setText("球友");
		assertTrue(dialog.findViewById(R.id.dialog_editform_tvCommit).performClick());
		waitFor("new group", () -> groups.getCount() == 3);
		// Position 2 is the third group, the one just created.
		clickRow(groups, 2);
		assertEquals(3, shadowOf(picker).getResultCode());
		// Robolectric does not pass results back on its own, so the picker's code 3 and result
		// intent are delivered to the form, with the picker's own intent as the request.
		shadowOf(add).receiveResult(picker.getIntent(), 3, shadowOf(picker).getResultIntent());
		assertEquals("球友", text(add, R.id.friends_addfriend_tvGroupName));

		click(add, R.id.friends_addfriend_tvCommit);
		waitFor("request sent", add::isFinishing);
		assertEquals("发送成功，请耐心等待好友验证", ShadowToast.getTextOfLatestToast());
		// the server keeps the request: a second one is refused with its reason
		click(stranger, R.id.friendindex_llBtnAddFriend);
		AddFriendActivity again = follow(stranger, AddFriendActivity.class);
		click(again, R.id.friends_addfriend_tvCommit);
		waitFor("refusal", () -> "已发送过好友请求，请耐心等待对方验证".equals(ShadowToast.getTextOfLatestToast()));
		// A refused request leaves the form open.
		assertFalse(again.isFinishing());
	}
}
