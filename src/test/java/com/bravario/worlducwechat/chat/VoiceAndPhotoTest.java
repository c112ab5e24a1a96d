/*
 * Checks voice and photo exchange between the app and the teacher's client. Hold to talk sends a
 * "recording" message whose body is the record time and whose fileName property is the .amr name.
 * A picked photo goes out first as a "thumbImg" whose body reads "compImgName:<HD name>". A
 * "compImgSending" headline carrying that name makes the app send the "compImg" with the file. The
 * other way, tapping a received thumbnail opens ShowChatImgActivity, which asks the teacher for
 * the HD image. The viewer hides its spinner once the file is saved.
 */
package com.bravario.worlducwechat.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatFormActivity;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.ShowChatImgActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;

import java.io.File;

/** Hold to talk sends a voice message; a photo goes as a thumbnail, its HD image on request. */
public class VoiceAndPhotoTest extends ChatTestBase {

	@Test
	public void voiceAndPhotoWithHdOnRequest() throws Exception {
		Peer teacher = new Peer(TEACHER, "teach123", "Spark");
		ChatFormActivity chat = openChat(loginWithChat(STUDENT, "study123"), "王老师");
		teacher.awaitOnline("1002" + DOMAIN);
		ListView msgs = (ListView) chat.findViewById(R.id.chatfrom_lvChatFriends);

		holdToTalk(chat);
		Message rec = teacher.await("recording");
		assertEquals("recordTime:1", rec.getBody());
		assertTrue(((String) rec.getProperty("fileName")).endsWith(".amr"));
		// The new voice row is the adapter's last and shows a duration of 1''.
		assertEquals("1''", text(row(msgs, msgs.getAdapter().getCount() - 1), R.id.item_chatfrom_tvContentTime));

		// a photo from the gallery: the thumbnail goes first, the HD image when asked for
		pickPhoto(chat);
		Message thumb = teacher.await("thumbImg");
		assertTrue(((String) thumb.getProperty("fileName")).endsWith("thumb.jpg"));
		// The text after the colon is the HD name; for example, "compImgName:abcimage.jpg" yields
		// "abcimage.jpg".
		String hdName = thumb.getBody().split(":")[1];
		// The request for the HD image travels as a headline message whose body is the file name.
		teacher.send("1002" + DOMAIN, Message.Type.headline, "compImgSending", hdName);
		Message hd = teacher.await("compImg");
		assertEquals(hdName, hd.getProperty("fileName"));
		// The HD answer carries its file content in the "file" property, which must not be empty.
		assertTrue(((String) hd.getProperty("file")).length() > 0);

		// a photo from the teacher: tapping its thumbnail asks for the HD image
		String name = "t" + System.currentTimeMillis();
		teacher.sendFile("1002" + DOMAIN, Message.Type.chat, "thumbImg", "compImgName:" + name + "image.jpg",
				name + "thumb.jpg", jpeg());
		int before = msgs.getAdapter().getCount();
		waitFor("the photo in the chat", () -> msgs.getAdapter().getCount() == before + 1);
		// Tapping the incoming photo opens the viewer, which sends the HD request with the name
		// taken from the thumbnail's body.
		row(msgs, before).findViewById(R.id.item_chatfrom_tvChatContent).performClick();
		ShowChatImgActivity show = follow(chat, ShowChatImgActivity.class);
		assertEquals(name + "image.jpg", teacher.await("compImgSending").getBody());
		teacher.sendFile("1002" + DOMAIN, Message.Type.chat, "compImg", "compImg", name + "image.jpg", jpeg());
		View spinner = show.findViewById(R.id.showimg_progressBar1);
		// Both conditions must hold: the spinner hidden and the HD file written under image2 with
		// the requested name.
		waitFor("the HD image", () -> spinner.getVisibility() == View.GONE
				&& new File(Global.BRAVARIO_USER_PATH + "/image2/" + name + "image.jpg").exists());
		// back to my own photo, which is HD already: no spinner, no request
		((ViewPager) show.findViewById(R.id.show_img_viewPager)).setCurrentItem(0, false);
		assertEquals(View.GONE, spinner.getVisibility());
	}

}
