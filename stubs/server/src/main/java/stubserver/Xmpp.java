package stubserver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Part of the backend replacement: the headline notices the app's chat service handles
 * ("sendLetter", "requestFriend"), pushed to a user through ejabberd (stubs/xmpp) with
 * {@code ejabberdctl send_message}. A user who is not online misses them, as headlines are not
 * kept offline.
 */
public class Xmpp {
	static final String DOMAIN = "campus.example";
	/** One sender thread, so the op that pushes does not wait and headlines keep their order. */
	private static final ExecutorService SENDER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "xmpp-push");
		t.setDaemon(true);
		return t;
	});

	/** Sends a headline from the server to user toUserId, in the background; a failure is logged. */
	static void push(int toUserId, String subject, String body) {
		SENDER.execute(() -> send(toUserId, subject, body));
	}

	private static void send(int toUserId, String subject, String body) {
		try {
			Process p = new ProcessBuilder("ejabberdctl", "send_message", "headline", DOMAIN,
					toUserId + "@" + DOMAIN, subject, body).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes());
			if (!p.waitFor(20, TimeUnit.SECONDS) || p.exitValue() != 0) {
				System.err.println("headline to " + toUserId + " failed: " + out);
			}
		} catch (Exception e) {
			System.err.println("headline to " + toUserId + " failed: " + e);
		}
	}
}
