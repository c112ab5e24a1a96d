/*
 * Checks that after one login a fresh launch goes straight to the main screen, where the space tab
 * shows the logged-in user's name. The local text helper reads a TextView by id and returns an
 * empty string when the view is absent, so a wait's condition can be checked before the layout
 * exists.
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

/** A later start logs in from the stored session. */
public class LaterStartTest extends AppTestBase {

	@Test
	public void laterStartSkipsLogin() {
		// The first login leaves the session stored; the launch that follows must reuse it and
		// reach the main screen, not the login screen.
		loginAs(TEACHER, "teach123");
		MainActivity main = awaitStarted(launch(), MainActivity.class);
		waitFor("my name", () -> text(main, R.id.pageSpace_tvInfoName).contains("王老师"));
	}

	static String text(android.app.Activity a, int id) {
		TextView v = (TextView) a.findViewById(id);
		return v == null ? "" : v.getText().toString();
	}
}
