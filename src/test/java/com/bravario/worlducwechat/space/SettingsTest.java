/*
 * Logs in as `SUN`, whose installed version equals the server's. The update check must therefore
 * report that no update is needed, both on the settings screen and when checking by hand. The test
 * then opens each common settings page by its button, clears the cache, opens the about page and
 * logs out. Logging out must restart at the start screen and set the first-start flag again.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.StartActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.AboutActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.SetActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.SetCommonActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Settings: the three common pages, clearing the cache, the version check (the server has this version), about, then logging out. */
public class SettingsTest extends SpaceTestBase {

	@Test
	public void settingsPagesVersionAboutAndLogOut() {
		MainActivity main = loginAs(SUN, "sun123");
		BravarioWechatApp app = (BravarioWechatApp) main.getApplication();
		// The check runs asynchronously after login, so the stored update version is polled until
		// it is set.
		waitFor("the update check", () -> app.getLoginConfig().getUpdateVersion() != null);
		assertEquals("1.0", app.getLoginConfig().getUpdateVersion());
		click(main, R.id.main_tvMySet);
		SetActivity set = follow(main, SetActivity.class);
		assertEquals("当前版本：1.0", text(set, R.id.aboutworlduc_nowversion));
		// An empty label means no newer version is known, unlike the red label shown when one is.
		assertEquals("", text(set, R.id.aboutworlduc_show));
		click(set, R.id.aboutworlduc_rlBtnNewVersion);
		awaitToast("当前已经是最新版本了.");

		int[] pages = {R.id.pageset_rlBtnCharacterSet, R.id.pageset_rlBtnRemindAndNoti, R.id.pageset_rlBtnPrivacy};
		String[] titles = {"通用", "提醒与通知", "隐私"};
		for (int i = 0; i < pages.length; i++) {
			click(set, pages[i]);
			SetCommonActivity page = follow(set, SetCommonActivity.class);
			// All of the page's texts are joined with bars: the back label, the page title and a
			// trailing empty entry.
			assertEquals("返回|" + titles[i] + "|", texts(page.getWindow().getDecorView()));
			click(page, R.id.setActivity_llbtnBack);
			// Back finishes the page at once, so `isFinishing` can be checked without waiting.
			assertTrue(page.isFinishing());
		}

		click(set, R.id.pageset_rlBtnClearCache);
		assertEquals("正在清除缓存...", text(dialog().getWindow().getDecorView(), R.id.dialogLoading_tvLoadInfo));
		// Advances the main looper's clock by three seconds so work posted with a delay of up to
		// that long runs before the toast is awaited.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		awaitToast("清除成功！");

		click(set, R.id.pageset_rlBtnAboutBravario);
		assertEquals("当前版本：1.0", text(follow(set, AboutActivity.class), R.id.about_tvVersion));

		click(set, R.id.pageset_llBtnExit);
		// The exit choice is clicked, and its queued work is run, inside `trapExit`.
		trapExit(() -> {
			assertTrue(dialog().findViewById(R.id.main_dlalogExit_llBtnExitAccount).performClick());
			shadowOf(Looper.getMainLooper()).idle();
		});
		// After logout the settings screen must have started the start screen.
		assertEquals(StartActivity.class.getName(), started(set).getComponent().getClassName());
		// The default of `false` means the test fails if the flag is missing; it passes only if
		// the flag is stored as true.
		assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).getBoolean("APP_isFirstStart", false));
	}
}
