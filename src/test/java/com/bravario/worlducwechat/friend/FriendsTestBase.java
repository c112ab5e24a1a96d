/*
 * Helpers for the friend tests, which mostly sign in as one teacher account and read friend lists
 * through their adapters. names() reads the remark name of each FriendInfo item between the header
 * and footer positions, and rowOf turns a name back into a list position. Both count headers the
 * same way, so a position from rowOf can go straight to clickRow.
 */
package com.bravario.worlducwechat.friend;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.friend.SearchOnlineUserActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for the friend tests, most signed in as 周老师 (seed/friends.json: ten friends
 * 安琪…吴迪, stranger 许诺). They need the server's seeded state: what they change is not undone.
 */
abstract class FriendsTestBase extends AppTestBase {

	static final String ZHOU = "zhou@school2.example";
	static final String ZHOU_PSW = "zhou123";

	/** The friends tab of the main screen, once its list is shown. */
	static ListView friendList(MainActivity main) {
		click(main, R.id.mainActivity_llbtnFriends);
		ListView lv = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		// More than one child means at least one row has been laid out besides a header.
		waitFor("friend list", () -> lv.getAdapter() != null && lv.getChildCount() > 1);
		return lv;
	}

	static SearchOnlineUserActivity searchOnline(MainActivity main, String key) {
		click(main, R.id.mainActivity_llbtnFriends);
		// Opens the friends tab first, then its more button, which starts the online search.
		click(main, R.id.mainActivity_llbtnMore);
		SearchOnlineUserActivity search = follow(main, SearchOnlineUserActivity.class);
		type(search, R.id.searchActivity_etSearchStr, key);
		// Checks that the typed key is echoed in the search label before searching.
		assertEquals(key, text(search, R.id.searchActivity_tvSearchKey));
		click(search, R.id.searchActivity_llBtnSearch);
		return search;
	}

	/** Rows of a list's own adapter, without its header and footer. */
	static int found(ListView lv) {
		// Expects the list to wrap its adapter for headers or footers, and counts only the inner
		// adapter's rows.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	static List<String> names(ListView lv) {
		List<String> out = new ArrayList<>();
		// Positions run from the first item after the headers to the last item before the footers.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add(((FriendInfo) lv.getItemAtPosition(i)).getRemarkName());
		}
		return out;
	}

	static int rowOf(ListView lv, String name) {
		// A name not in the list gives -1 plus the header count, for example 0 with one header.
		return names(lv).indexOf(name) + lv.getHeaderViewsCount();
	}

	static void clickRow(ListView lv, int position) {
		// Builds a fresh row view and clicks through the list, so its item listener gets the
		// position and id.
		lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, lv.getItemIdAtPosition(position));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

}
