/*
 * Signs in as the seeded user WU, opens the visitor screen from the space tab, and waits for its
 * first grid to appear. It checks the totals and the first two visitor cells, switches to the
 * second page to check the single user WU visited, then clicks a visitor's head and the back
 * button. Cells are compared through texts, so their expected strings depend on the order of
 * TextViews in the item layout.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.fk.FKMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;

/** My visitors: who visited me (each once, the latest visit first) and whom I visited. */
public class VisitorsTest extends SpaceTestBase {

	@Test
	public void whoVisitedMeAndWhomIVisited() {
		MainActivity main = loginAs(WU, "wu123");
		click(main, R.id.pageSpace_rlBtnVisitor);
		FKMainActivity fk = follow(main, FKMainActivity.class);
		// The grid is polled for until it exists, because the lookups below cast it without a null
		// check.
		waitFor("my visitors", () -> fk.findViewById(R.id.gridview1) != null);
		GridView visitors = (GridView) fk.findViewById(R.id.gridview1);
		// three visits by two users, none today
		assertEquals("3|0", text(fk, R.id.count) + "|" + text(fk, R.id.nowcount));
		// Each cell reads its visit time, then the name, so two cells give four "|"-separated
		// parts; two cells for three visits means a repeated visitor is shown once, with the newer
		// visit first.
		assertEquals("2024-06-04|孙老师|2024-06-03|钱多多|", texts(visitors.getAdapter().getView(0, null, visitors))
				+ texts(visitors.getAdapter().getView(1, null, visitors)));

		click(fk, R.id.textview2);
		// Clicking the second tab label must move the pager to page index 1, where gridview2 sits.
		assertEquals(1, ((ViewPager) fk.findViewById(R.id.viewpager)).getCurrentItem());
		GridView visited = (GridView) fk.findViewById(R.id.gridview2);
		assertEquals(1, visited.getAdapter().getCount());
		assertEquals("2024-06-05|孙老师|", texts(visited.getAdapter().getView(0, null, visited)));

		// a visitor's head opens that user's page
		assertTrue(visitors.getAdapter().getView(0, null, visitors).findViewById(R.id.item_pic).performClick());
		assertEquals(FriendIndexActivity.class.getName(), started(fk).getComponent().getClassName());
		click(fk, R.id.fk_llBtnBack);
		// isFinishing confirms that the back button called finish on the visitor screen.
		assertTrue(fk.isFinishing());
	}
}
