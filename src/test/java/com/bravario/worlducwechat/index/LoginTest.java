/*
 * Logs in as a student and checks the main screen. The space tab must show the name together with
 * its ID, the friends tab must list friends, and the tab pager must hold four pages.
 */
package com.bravario.worlducwechat.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.LoginActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.StartActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in: the main screen with my space and my friends. */
public class LoginTest extends AppTestBase {

	@Test
	public void loginShowsMySpaceAndFriends() {
		MainActivity main = loginAs(STUDENT, "study123");
		// Matching the name together with the ID means a space tab filled with another user's data
		// fails the wait.
		waitFor("my name on the space tab", () -> text(main, R.id.pageSpace_tvInfoName).contains("李明(ID：1002)"));
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		// More than one row is required, so a list holding a single row is not yet taken as
		// loaded.
		waitFor("friend list", () -> friends.getAdapter() != null && friends.getAdapter().getCount() > 1);
		// The four pages are counted from the ViewPager's adapter, not from the tab buttons.
		assertEquals(4, ((ViewPager) main.findViewById(R.id.mainActivity_vpTabPager)).getAdapter().getCount());
	}

	static String text(android.app.Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}
}
