/*
 * Checks file transfer in both directions between the app, signed in as the student, and a Peer
 * signed in as the teacher. The peer's transfer listener is set up first and accepts every
 * incoming file into a temp file. The app then sends a file picked through a faked chooser result.
 * Next the peer sends a file to the app's full JID, and the test confirms the app's receive
 * dialog, then checks the copy written to the app's download folder. Each check compares length
 * first and then the UTF-8 contents.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import org.jivesoftware.smackx.filetransfer.FileTransfer;
import org.jivesoftware.smackx.filetransfer.FileTransferManager;
import org.jivesoftware.smackx.filetransfer.OutgoingFileTransfer;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

/** A file goes to the friend's online session; a file from the friend is taken after asking. */
public class FileTransferTest extends ChatTestBase {

	@Test
	public void sendAndAcceptFiles() throws Exception {
		Peer teacher = new Peer(TEACHER, "teach123", "Spark");
		File got = File.createTempFile("got", ".txt");
		// Every incoming request is accepted into the same file. Any failure is rethrown on the
		// transfer thread and never reaches the test directly, which then fails on the length wait
		// below.
		new FileTransferManager(teacher.conn).addFileTransferListener(request -> {
			try {
				request.accept().recieveFile(got);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		ChatFormActivity chat = openChat(loginWithChat(STUDENT, "study123"), "王老师");
		teacher.awaitOnline("1002" + DOMAIN);
		// Both sides must see each other online before sending. The app needs the teacher's
		// presence to address the transfer.
		waitFor("the teacher online for the app", () -> XmppConnectionManager.getInstance().getConnection()
				.getRoster().getPresence("1001" + DOMAIN).isAvailable());

		// send: pick a file, the teacher's client takes it
		File notes = File.createTempFile("notes", ".txt");
		Files.write(notes.toPath(), "第三课笔记".getBytes("UTF-8"));
		click(chat, R.id.chatfrom_ivMore);
		click(chat, R.id.chatform_ivSelectFile);
		// The file chooser is answered directly with a "filePath" extra pointing at the notes
		// file.
		shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("filePath", notes.getPath()));
		// A matching length is taken as the transfer being done before the contents are compared.
		waitFor("the file at the teacher", () -> got.length() == notes.length());
		assertEquals("第三课笔记", new String(Files.readAllBytes(got.toPath()), "UTF-8"));

		// receive: the app asks first, then saves the file in its download folder
		File plan = File.createTempFile("plan", ".txt");
		Files.write(plan.toPath(), "教学计划".getBytes("UTF-8"));
		OutgoingFileTransfer out = new FileTransferManager(teacher.conn)
				.createOutgoingFileTransfer(teacher.conn.getRoster().getPresence("1002" + DOMAIN).getFrom());
		out.sendFile(plan, "plan");
		waitFor("the receive dialog", () -> dialog(chat) != null);
		dialog(chat).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The app is expected to keep the sender's file name under its download folder.
		File saved = new File(Global.DOWNLOAD_FILE_PATH + plan.getName());
		// Both the sender's complete status and the saved length are required, since either can
		// come first.
		waitFor("the saved file", () -> out.getStatus() == FileTransfer.Status.complete && saved.length() == plan.length());
		assertEquals("教学计划", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
	}

	private static AlertDialog dialog(ChatFormActivity chat) {
		// Null until the app has shown its receive dialog fragment under the tag "receiveDialog",
		// which the caller's wait relies on.
		DialogFragment f = (DialogFragment) chat.getSupportFragmentManager().findFragmentByTag("receiveDialog");
		return f == null ? null : (AlertDialog) f.getDialog();
	}
}
