/*
 * Covers two behaviours of the login screen: a launch with no stored session lands on it, and it
 * refuses both an empty password and a wrong one. Each refusal is read from the latest toast.
 * After the wrong password the screen must stay open with the password field cleared.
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

/** First start and the login screen's refusals. */
public class LoginScreenTest extends AppTestBase {

	@Test
	public void freshInstallOpensLoginScreen() {
		LoginActivity login = awaitStarted(launch(), LoginActivity.class);
		assertNotNull(login.findViewById(R.id.etUsername));
		assertNotNull(login.findViewById(R.id.llBtnLogin));
	}

	@Test
	public void wrongPasswordOrEmptyFieldStaysOnLogin() {
		LoginActivity login = awaitStarted(launch(), LoginActivity.class);
		type(login, R.id.etUsername, STUDENT);
		// Only the user name is filled, so the empty-field check refuses the login and its toast
		// can be read at once.
		click(login, R.id.llBtnLogin);
		assertEquals("用户名、密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.etPassword, "not-the-password");
		click(login, R.id.llBtnLogin);
		// This refusal depends on the server's answer, so the toast is waited for rather than read
		// at once.
		waitFor("wrong password toast", () -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// The wrong password must be wiped from its field, and text() returns "" for an empty
		// field.
		assertEquals("", text(login, R.id.etPassword));
	}

	static String text(android.app.Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}
}
