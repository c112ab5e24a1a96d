package com.bravario.worlducwechat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bravario.worlducwechat.bravario.wechat.base.index.LoginActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.StartActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatMsgService;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * Runs the real app (manifest, BravarioWechatApp) under Robolectric against the backend
 * replacement and ejabberd that stubs/services.sh started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	protected static final String TEACHER = "teacher@campus.example";
	protected static final String STUDENT = "li@campus.example";

	/** The device has its SD card, as StartActivity and LoginActivity expect for their folders. */
	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private static Thread watchdog;

	/**
	 * A test class (one JVM each) still running after 240 s has hung: it writes where every thread
	 * stands to target/hung-<class>.txt, which .ci/run prints, and ends its JVM so that the other
	 * classes still run.
	 */
	@Before
	public void watchForHang() {
		if (watchdog != null) {
			return;
		}
		String test = getClass().getName();
		watchdog = new Thread(() -> {
			try {
				Thread.sleep(240000);
				StringBuilder out = new StringBuilder(test + " still running after 240 s\n");
				Thread.getAllStackTraces().forEach((t, stack) -> {
					out.append(t).append(' ').append(t.getState()).append('\n');
					for (StackTraceElement e : stack) {
						out.append("\tat ").append(e).append('\n');
					}
				});
				Files.createDirectories(Paths.get("target"));
				Files.write(Paths.get("target", "hung-" + test + ".txt"), out.toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				e.printStackTrace();
			}
			Runtime.getRuntime().halt(1);
		});
		watchdog.setDaemon(true);
		watchdog.start();
	}

	/** Runs the main looper until the condition holds (network calls run on their own threads). */
	protected static void waitFor(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Waits until the threads that owner starts (its anonymous Thread classes) have ended, then runs
	 * what they posted to the main looper. Holding OkHttpUtils.class keeps such a thread at its
	 * request until the test lets go.
	 */
	protected static void awaitThreadsOf(Class<?> owner) {
		waitFor(owner.getSimpleName() + "'s threads", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t.getClass().getName().startsWith(owner.getName() + "$")));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts an activity for an intent that the app started, through its whole life cycle up to resumed. */
	protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
		assertTrue("started " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
		if (expected == MainActivity.class) {
			provideChatService();
		}
		ActivityController<T> c = Robolectric.buildActivity(expected, next);
		return c.setup().get();
	}

	/**
	 * Robolectric runs no service for bindService: MainActivity's binding gets the real
	 * ChatMsgService, created as the system would create it when MainActivity binds.
	 */
	private static void provideChatService() {
		ChatMsgService service = Robolectric.buildService(ChatMsgService.class).create().get();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ChatMsgService.class),
				service.onBind(new Intent(app, ChatMsgService.class)));
	}

	/** Waits for the activity to start another one, then follows it. */
	protected static <T extends Activity> T awaitStarted(Activity from, Class<T> expected) {
		waitFor(expected.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
		return follow(from, expected);
	}

	/** Launcher → StartActivity. */
	protected static StartActivity launch() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + a.getResources().getResourceEntryName(id), v);
		assertTrue(v.performClick());
	}

	/** Runs an action that ends in System.exit (MainActivity.finish), stopping at the exit. */
	@SuppressWarnings("removal")
	protected static void trapExit(Runnable action) {
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			action.run();
		} catch (SecurityException expected) {
			// the app asked to exit
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** Fresh install: StartActivity → LoginActivity → sign in → MainActivity. */
	protected static MainActivity loginAs(String email, String password) {
		LoginActivity login = awaitStarted(launch(), LoginActivity.class);
		type(login, R.id.etUsername, email);
		type(login, R.id.etPassword, password);
		click(login, R.id.llBtnLogin);
		return awaitStarted(login, MainActivity.class);
	}
}
