/*
 * Logs in as `QIAN`, finds friend 1901 in the friends list and opens his home from his friend
 * page. The header's name and counts must match what `UserInfoService` reports for him. Visitor
 * slots are checked next: the first has no listener, the second opens a stranger page for 1903 and
 * the third has no listener. The full visitor grid then gets its rows and totals checked. Each
 * module entry in the header must start the expected screen with the user id under the expected
 * key and type.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.OtherArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.StrangerIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.OtherLeaveWordListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.OtherActivity_MiniBlog_Main;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherFkActivity;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.otherindex.OtherPhotoAlbumActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.OtherVideoListActivity;
import com.bravario.worlducwechat.bravario.wechat.model.FriendInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserResource;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;

/** A friend's home: my visit is recorded, his counts and visitors, all his visitors, and the ways into his modules. */
public class OtherHomeTest extends SpaceTestBase {

	@Test
	public void friendsHomeCountsVisitorsAndModules() throws Exception {
		MainActivity main = loginAs(QIAN, "qian123");
		click(main, R.id.mainActivity_llbtnFriends);
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		// More items than header views means at least one friend row has loaded.
		waitFor("my friends", () -> friends.getAdapter() != null && friends.getCount() > friends.getHeaderViewsCount());
		for (int i = 0; i < friends.getCount(); i++) {
			// The `instanceof` check skips rows whose item is not a `FriendInfo`, such as headers.
			// Every row for 1901 is clicked.
			if (friends.getItemAtPosition(i) instanceof FriendInfo && ((FriendInfo) friends.getItemAtPosition(i)).getBravarioId() == 1901) {
				friends.performItemClick(friends.getAdapter().getView(i, null, friends), i, i);
			}
		}
		FriendIndexActivity friend = follow(main, FriendIndexActivity.class);
		// The button gets its listener only after the friend page has loaded, so clicking earlier
		// would do nothing.
		waitFor("his page", () -> friend.findViewById(R.id.friendindex_llBtnOtherIndex).hasOnClickListeners());
		click(friend, R.id.friendindex_llBtnOtherIndex);
		OtherIndexActivity home = follow(friend, OtherIndexActivity.class);
		ListView feed = (ListView) home.findViewById(R.id.pageDynamic_lvContent);
		// The loading frame is gone once his home has loaded, and only then are the header's
		// counts filled in.
		waitFor("his home", () -> home.findViewById(R.id.pageDynamic_flLoading).getVisibility() == View.GONE);
		View head = feed.getAdapter().getView(feed.getHeaderViewsCount() - 1, null, feed); // his header, after the list's own
		// Expected counts come from the server rather than fixed numbers, so seed data or earlier
		// runs cannot break the comparison.
		UserResource res = new UserInfoService().getOtherUserInfo("1901").getUserResource();
		assertEquals("孙老师|孙老师|" + res.getLeavewordNum() + "|" + res.getBlogNum() + "|" + res.getVideoNum() + "|" + res.getMiniblogNum()
				+ "|" + res.getAlbumNum(), text(home, R.id.other_index_tvTitle) + "|" + text(head, R.id.tv_infoname) + "|"
				+ text(head, R.id.tv_leave_num) + "|" + text(head, R.id.tv_aritcle_num) + "|" + text(head, R.id.tv_video_num) + "|"
				+ text(head, R.id.tv_miniblog_num) + "|" + text(head, R.id.tv_album_num));
		// visitors: I am the latest; the one before me (吴桐, not my friend) opens his stranger page
		assertFalse(head.findViewById(R.id.other_index_imgview1).hasOnClickListeners());
		// The second slot must open a screen; `started(home)` then gives the intent, whose class
		// and `uid` are checked together.
		assertTrue(head.findViewById(R.id.other_index_imgview2).performClick());
		Intent stranger = started(home);
		assertEquals(StrangerIndexActivity.class.getName() + " 1903", stranger.getComponent().getClassName() + " " + stranger.getIntExtra("uid", 0));
		// The third slot has no listener either.
		assertFalse(head.findViewById(R.id.other_index_imgview3).hasOnClickListeners());

		assertTrue(head.findViewById(R.id.other_index_ivFK).performClick());
		OtherFkActivity all = follow(home, OtherFkActivity.class);
		// The pull-to-refresh wrapper holds the real `GridView`, whose adapter gives the rows.
		GridView grid = ((PullToRefreshGridView) all.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
		// Exactly two visitors are expected, each counted once however often they came.
		waitFor("his visitors", () -> grid.getAdapter().getCount() == 2);
		// Only the end of the first row is fixed; its visit time varies from run to run.
		assertTrue(texts(grid.getAdapter().getView(0, null, grid)).endsWith("|钱多多|"));
		// The older visit's row comes entirely from seed data, so it is compared in full.
		assertEquals("2024-06-05|吴桐|", texts(grid.getAdapter().getView(1, null, grid)));
		// Total views of at least 2: one or more digits starting 2 to 9, or any number of two or
		// more digits.
		assertTrue(text(all, R.id.tv_record_count), text(all, R.id.tv_record_count).matches("总浏览量：([2-9]|\\d\\d+)"));
		// At least one view today; the visit made by this test guarantees it.
		assertTrue(text(all, R.id.tv_todaycount), text(all, R.id.tv_todaycount).matches("今日浏览量：[1-9]\\d*"));
		// the base info counts today's visits apart from the one before today (seed/space.json)
		res = new UserInfoService().getOtherUserInfo("1901").getUserResource();
		// With one visit dated before today, today's count is the sum minus one.
		assertEquals(res.getVisit_sumNum() - 1, res.getVisit_todayNum());

		// the ways into his leave words, articles, videos, microblogs and albums
		Object[][] ways = {{R.id.other_leave_relative, OtherLeaveWordListActivity.class, "userId", 1901},
				{R.id.other_aritcle_relative, OtherArticleListActivity.class, "userId", 1901},
				{R.id.other_video_relative, OtherVideoListActivity.class, "userId", 1901},
				{R.id.other_miniblog_relative, OtherActivity_MiniBlog_Main.class, "userId", "1901"},
				{R.id.other_album_icon, OtherPhotoAlbumActivity.class, "uid", "1901"}};
		// Each row holds a view id, the target class, the extra's key and its expected value. The
		// value's type matters, because `assertEquals` compares the `Integer` 1901 and the
		// `String` "1901" as different objects.
		for (Object[] w : ways) {
			assertTrue(head.findViewById((Integer) w[0]).performClick());
			Intent i = started(home);
			assertEquals(((Class<?>) w[1]).getName(), i.getComponent().getClassName());
			// `getExtras().get` returns the value with its stored type, so this also checks
			// whether the id was put as a number or as text.
			assertEquals(w[3], i.getExtras().get((String) w[2]));
		}
	}
}
