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

/** Start, sign-in and the main screen (README: start and log in; login expiry). */
public class StartAndLoginTest extends AppTestBase {

	@Test
	public void freshInstallOpensLoginScreen() {
		LoginActivity login = awaitStarted(launch(), LoginActivity.class);
		assertNotNull(login.findViewById(R.id.etUsername));
		assertNotNull(login.findViewById(R.id.llBtnLogin));
	}

	@Test
	public void loginShowsMySpaceAndFriends() {
		MainActivity main = loginAs(STUDENT, "study123");
		waitFor("my name on the space tab", () -> text(main, R.id.pageSpace_tvInfoName).contains("李明(ID：1002)"));
		ListView friends = (ListView) main.findViewById(R.id.pagefriends_lvFriends);
		waitFor("friend list", () -> friends.getAdapter() != null && friends.getAdapter().getCount() > 1);
		assertEquals(4, ((ViewPager) main.findViewById(R.id.mainActivity_vpTabPager)).getAdapter().getCount());
	}

	@Test
	public void wrongPasswordOrEmptyFieldStaysOnLogin() {
		LoginActivity login = awaitStarted(launch(), LoginActivity.class);
		type(login, R.id.etUsername, STUDENT);
		click(login, R.id.llBtnLogin);
		assertEquals("用户名、密码不能为空", ShadowToast.getTextOfLatestToast());

		type(login, R.id.etPassword, "not-the-password");
		click(login, R.id.llBtnLogin);
		waitFor("wrong password toast", () -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertEquals("", text(login, R.id.etPassword));
	}

	@Test
	public void laterStartSkipsLogin() {
		loginAs(TEACHER, "teach123");
		MainActivity main = awaitStarted(launch(), MainActivity.class);
		waitFor("my name", () -> text(main, R.id.pageSpace_tvInfoName).contains("王老师"));
	}

	@Test
	public void expiredTokenLeadsBackToStart() {
		loginAs(TEACHER, "teach123");
		RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putString(TEACHER + "_token", "expired").commit();
		MainActivity main = awaitStarted(launch(), MainActivity.class);
		waitFor("expiry dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_alertform_tvMsg)).getText().toString().contains("失效"));
		trapExit(() -> dialog.findViewById(R.id.dialog_alertform_tvCommit).performClick());
		assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	private static String text(android.app.Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}
}
