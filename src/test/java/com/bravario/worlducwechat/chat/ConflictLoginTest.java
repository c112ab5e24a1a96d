/*
 * Signs the student in through the app, then logs the same account in again from a Peer with its
 * own resource. The test waits for the app's dialog and checks its message text.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.bravario.worlducwechat.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The same account logging in on another device shows the conflict dialog. */
public class ConflictLoginTest extends ChatTestBase {

	@Test
	public void loginElsewhereShowsConflict() throws Exception {
		loginWithChat(STUDENT, "study123");
		// The resource given here, with a number appended by Peer, names the second session the
		// app reacts to.
		Peer phone = new Peer(STUDENT, "study123", "iOS8App2.1");
		phone.awaitOnline("1002" + DOMAIN);
		// The test passes only when the latest dialog is actually showing, not just created.
		waitFor("the conflict dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您的帐号在另一台苹果设备上登录了，如果不是本人操作，请尽快更改密码",
				((TextView) dialog.findViewById(R.id.dialog_alertform_tvMsg)).getText().toString());
	}
}
