/*
 * Checks what the course screen does when it is opened without a token, in three cases run in
 * order on shared static and saved state. With no token and no login yet, the login screen opens,
 * and after signing in and going back the course loads. With the token cleared from memory but a
 * saved session kept, the course loads without any screen being started. With the saved session
 * cleared as well, backing out of the login screen also finishes the course screen.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.LoginActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseDirectoryFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocCourseActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** Opened with no token, the course screen goes through the login screen and comes back. */
public class NoTokenTest extends MoocTestBase {

	@Test
	public void courseScreenLogsInAndComesBack() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MoocCourseActivity course = start(MoocCourseActivity.class, course(1));
		// The login screen must be flagged as started from the course screen, or it would not
		// return there after signing in.
		LoginActivity login = open(course, LoginActivity.class);
		assertTrue(login.getIntent().getBooleanExtra("isYunClassInto", false));
		type(login, R.id.etUsername, TEACHER);
		type(login, R.id.etPassword, "teach123");
		click(login, R.id.llBtnLogin);
		// The course screen only loads its data after the login screen is left.
		back(login);
		waitFor("my course", () -> course.findViewById(R.id.mooc_index_tvCourseName) != null
				&& text(course, R.id.mooc_index_tvCourseName).equals("古诗词鉴赏"));
		assertEquals("讲师：王老师", text(course, R.id.mooc_index_tvTeacher));
		assertEquals(View.GONE, course.findViewById(R.id.mooc_index_tvStatus).getVisibility());
		ExpandableListView catalog = view(fragment(course, CourseDirectoryFragment.class), R.id.elvContent);
		waitFor("catalogue", () -> row(catalog, "唐诗") >= 0);

		// token lost from memory: the saved session is taken up again, no login screen
		NetUtils.TOKEN = null;
		// Course 4 is used here, so the wait below can only pass once this new screen has loaded
		// its own course title.
		MoocCourseActivity restored = start(MoocCourseActivity.class, course(4));
		waitFor("restored course", () -> restored.findViewById(R.id.mooc_index_tvCourseName) != null
				&& text(restored, R.id.mooc_index_tvCourseName).equals("Python编程入门"));
		// Null means the course screen started no login screen or any other screen.
		assertNull(shadowOf(restored).getNextStartedActivity());

		// no saved session either: leaving the login screen closes the course screen too
		NetUtils.TOKEN = null;
		// Clearing the "info" preferences removes the saved session, so the token cannot be
		// restored from it.
		RuntimeEnvironment.getApplication().getSharedPreferences("info", Context.MODE_PRIVATE).edit().clear().commit();
		MoocCourseActivity closed = start(MoocCourseActivity.class, course(3));
		LoginActivity login2 = open(closed, LoginActivity.class);
		// The key event is sent before back(login2) so that the login screen's own back handling
		// runs, and that handling is what finishes the course screen.
		login2.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		back(login2);
		assertTrue(closed.isFinishing());
	}

	/**
	 * Builds the intent that opens the course screen for one course, with the course passed as the
	 * int extra "infoId".
	 */
	private static Intent course(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), MoocCourseActivity.class).putExtra("infoId", id);
	}
}
