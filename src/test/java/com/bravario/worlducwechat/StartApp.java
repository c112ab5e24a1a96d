/*
 * Logs in with the credentials from the system properties and dumps the reached screen to standard
 * output. It walks through the base class's login flow, waits until the space tab shows a name,
 * then prints the latest toast and the visible view tree.
 */
package com.bravario.worlducwechat;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: opens the app from StartActivity under Robolectric, logs in with
 * the e-mail and password given as -Demail and -Dpassword, and prints the screen it reaches.
 * Not part of the test suite (surefire runs *Test classes only).
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = loginAs(System.getProperty("email"), System.getProperty("password"));
		// The name field is filled once the account's data has arrived, so an empty text means the
		// screen is still loading.
		waitFor("the space tab", () -> !((TextView) main.findViewById(R.id.pageSpace_tvInfoName)).getText().toString().isEmpty());
		System.out.println("Reached " + main.getClass().getSimpleName() + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
		print(main.getWindow().getDecorView(), "");
	}

	private static void print(View v, String indent) {
		// A hidden view's whole subtree is skipped, children included.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only positive ids are looked up; views without an id report a negative id and have no
		// entry name.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Layout-only views with neither id nor text print no line, but their children are still
		// visited.
		if (!id.isEmpty() || !text.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + id + text);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
			}
		}
	}
}
