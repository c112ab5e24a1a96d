/*
 * Logs in, searches online users by a key, and checks that the result list loads in pages. The
 * first page fills, scrolling to the last row brings in the rest, and a footer marks the end. One
 * row of the second page is then checked field by field, and its details button must open the
 * stranger's page showing the same user.
 */
package com.bravario.worlducwechat.friend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SearchOnlineUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.StrangerIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;

/** Finding users online by key, page by page, and opening a stranger's page. */
public class SearchOnlineUserTest extends FriendsTestBase {
	@Test
	public void findUsersOnlinePagedAndOpenStranger() {
		MainActivity main = loginAs(ZHOU, ZHOU_PSW);
		SearchOnlineUserActivity search = searchOnline(main, "school2");
		ListView lv = (ListView) search.findViewById(R.id.searchActivity_lvContent);
		// 13 users match: page 1 holds 10, the second page loads as the list nears its end
		waitFor("page 1", () -> found(lv) >= 10);
		// Jumping to the last row is the scroll that asks for more; without it the count would
		// stay at the first page.
		lv.setSelection(lv.getCount() - 1);
		waitFor("page 2", () -> found(lv) == 13);
		waitFor("end of list", () -> lv.getFooterViewsCount() == 1
				&& lv.findViewById(R.id.footerview_tvLoadInfo).getVisibility() == View.VISIBLE);
		// Adapter positions count header rows, so the header count is added; offset 11 is the
		// twelfth match, which lies on the second page (matches 11 to 13).
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + 11, null, lv);
		assertEquals("许诺", ((TextView) row.findViewById(R.id.friends_item_search_tvName)).getText());
		assertEquals("ID:1812 学生 天津和平",
				((TextView) row.findViewById(R.id.friends_item_search_tvIDIdentityAddress)).getText());
		assertTrue(row.findViewById(R.id.friends_item_search_llBtnDetailsInfo).performClick());
		StrangerIndexActivity stranger = follow(search, StrangerIndexActivity.class);
		waitFor("stranger page", () -> text(stranger, R.id.friendindex_tvName).equals("许诺"));
		assertEquals("ID：1812", text(stranger, R.id.friendindex_tvUid));
	}
}
