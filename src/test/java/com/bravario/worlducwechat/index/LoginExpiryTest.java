/*
 * Logs in, overwrites the stored token with a value the server will not accept, launches again,
 * and checks the expiry dialog and where its button leads.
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

/** An expired token leads back to the start. */
public class LoginExpiryTest extends AppTestBase {

	@Test
	public void expiredTokenLeadsBackToStart() {
		loginAs(TEACHER, "teach123");
		// The token sits in the "info" preferences under the user name followed by "_token";
		// commit() writes synchronously, so the next launch reads the changed value.
		RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit()
				.putString(TEACHER + "_token", "expired").commit();
		// The launch still reaches the main screen; the expiry shows as a dialog over it rather
		// than as a return to login.
		MainActivity main = awaitStarted(launch(), MainActivity.class);
		waitFor("expiry dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_alertform_tvMsg)).getText().toString().contains("失效"));
		// Confirming the dialog must lead to the start screen, read afterwards as the next
		// activity the main screen started.
		trapExit(() -> dialog.findViewById(R.id.dialog_alertform_tvCommit).performClick());
		assertEquals(StartActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * An empty string for a missing view lets a wait's condition run before the view exists,
	 * without a NullPointerException.
	 */
	static String text(android.app.Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}
}
