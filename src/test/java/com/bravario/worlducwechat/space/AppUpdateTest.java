/*
 * Makes the installed app report an older version than the update server, so the update check at
 * login offers an update. The test then walks that dialog: its message, the download reaching
 * 100%, the failure toast, the downloaded package being deleted and no installer starting. The
 * same offer is reached again from the settings screen, where the new-version label is shown in
 * red.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.SetActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * An older installed version (0.9) than the update server's (1.0): the update dialog shows at start
 * and in the settings; the downloaded package is not signed like this app, so it is deleted, not installed.
 */
public class AppUpdateTest extends SpaceTestBase {

	@Test
	public void newerVersionIsOfferedAndAnUnsignedPackageRefused() {
		Application app = RuntimeEnvironment.getApplication();
		// The installed `versionName` is lowered through Robolectric's mutable package info before
		// login, because the check runs at login.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9";
		MainActivity main = loginAs(SUN, "sun123");
		// The title is checked as well as `isShowing`, so that another dialog shown earlier cannot
		// satisfy the wait.
		waitFor("the update dialog", () -> dialog().isShowing()
				&& "升级提醒".equals(((TextView) dialog().findViewById(R.id.dialog_messageform_tvTitle)).getText().toString()));
		Dialog offer = dialog();
		assertEquals("1. 空间页面显示各版块的最新数量\n2. 修复已知问题", text(offer.getWindow().getDecorView(), R.id.dialog_messageform_tvMsg));
		assertTrue(offer.findViewById(R.id.dialog_messageform_tvCommit).performClick());
		// The failure toast follows the finished download. The message then reads 100%, which
		// shows the whole package arrived before it was refused.
		awaitToast("下载失败，请稍后重试");
		assertEquals("下载进度：100%", text(offer.getWindow().getDecorView(), R.id.dialog_messageform_tvMsg));
		// The package file is named after the server's version, inside `Global.BRAVARIO_DIR`.
		File apk = new File(Global.BRAVARIO_DIR, "BravarioWeChat1.0.apk");
		assertFalse("the refused package is deleted", apk.exists());
		// A `null` next started activity means no install screen was launched for the refused
		// package.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		offer.dismiss();

		click(main, R.id.main_tvMySet);
		SetActivity set = follow(main, SetActivity.class);
		// The label next to the version row changes only when a newer version is known.
		assertEquals("(发现新版本)", text(set, R.id.aboutworlduc_show));
		assertEquals(Color.RED, ((TextView) set.findViewById(R.id.aboutworlduc_show)).getCurrentTextColor());
		click(set, R.id.aboutworlduc_rlBtnNewVersion);
		assertEquals("1. 空间页面显示各版块的最新数量\n2. 修复已知问题", text(dialog().getWindow().getDecorView(), R.id.dialog_messageform_tvMsg));
	}
}
