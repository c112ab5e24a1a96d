/*
 * Counts the friend rows after a first login, logs in again on a fresh login screen with the same
 * typed name, and requires the same count.
 */
package com.bravario.worlducwechat.index;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.bravario.worlducwechat.AppTestBase;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.LoginActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Log in again with the e-mail typed as before, in other letter case than the server's name: the stored friends are read, not added again. */
public class RepeatLoginTest extends AppTestBase {

	@Test
	public void secondLoginReadsStoredFriends() {
		MainActivity main = loginAs("LI@campus.example", "study123");
		int count = friendCount(main);
		// The second login screen is built directly with setupActivity, so this login goes through
		// the form rather than the start screen.
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.etUsername, "LI@campus.example");
		type(login, R.id.etPassword, "study123");
		click(login, R.id.llBtnLogin);
		assertEquals(count, friendCount(awaitStarted(login, MainActivity.class)));
	}

	/**
	 * Waits for more than one row so the count is not taken before the list has loaded, then
	 * returns the adapter's count, header rows included.
	 */
	private static int friendCount(MainActivity main) {
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		waitFor("friend list", () -> friends.getAdapter() != null && friends.getAdapter().getCount() > 1);
		return friends.getAdapter().getCount();
	}
}
