/*
 * Logs in as a student, opens a course that is half done and studies two of its hours. The first
 * is a text hour, marked finished, which raises progress from 50% to 75%. The second is a video
 * hour, played through the app's caching proxy and marked finished, which takes progress to 100%.
 * Before the successful video run it opens the video hour and leaves while its request is held, to
 * check that a screen left early is never set up. It then plays the same video again from the
 * complete cache file, to check that buffering progress reaches only the new screen. Video
 * metadata is registered on Robolectric's ShadowMediaMetadataRetriever under the exact source the
 * player will use, and surfaces are created by hand.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseDirectoryFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocCourseActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocTextPlayActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocVideoPlayActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.OkHttpUtils;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseHour;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Study a text hour and a video hour, mark them finished and see the course progress change. */
public class StudyLessonTest extends MoocTestBase {

	@Test
	public void studyTextAndVideoHours() {
		MoocIndexActivity index = openMooc("zhao@campus.example", "study456");
		clickRow((ListView) index.findViewById(R.id.mooc_index_lvHotCourse), "古诗词鉴赏");
		MoocCourseActivity course = open(index, MoocCourseActivity.class);
		ExpandableListView catalog = view(fragment(course, CourseDirectoryFragment.class), R.id.elvContent);
		// Checks the view for null first, since the progress header may not be inflated yet when
		// polling starts.
		waitFor("progress", () -> course.findViewById(R.id.mooc_index_tvProgress) != null
				&& text(course, R.id.mooc_index_tvProgress).equals("50%"));

		// The first click expands the 唐诗 group, and the second opens its 春晓 hour.
		clickRow(catalog, "唐诗");
		clickRow(catalog, "春晓");
		MoocTextPlayActivity poem = open(course, MoocTextPlayActivity.class);
		waitFor("text", () -> text(poem, R.id.mooc_index_tvContent).contains("春眠不觉晓"));
		assertEquals("春晓", text(poem, R.id.mooc_index_tvTitle));
		// Tapping the text shows the control bar that holds the finish checkbox.
		click(poem, R.id.mooc_index_tvContent);
		assertEquals(View.VISIBLE, poem.findViewById(R.id.mooc_index_rlControl).getVisibility());
		click(poem, R.id.mooc_index_cbStatus);
		assertTrue(((ImageCheckBox) poem.findViewById(R.id.mooc_index_cbStatus)).isCheck());
		// Polls the static MoocCourseHour.opMulu until its finish flag reflects the answer to the
		// finish request.
		waitFor("finish sent", () -> MoocCourseHour.opMulu.isIsFinish());
		click(poem, R.id.mooc_index_ivBack);
		back(poem);
		// The figures fit four hours in all. With 3 finished, as the status line says, progress is
		// 3/4 = 75%.
		assertEquals("75%", text(course, R.id.mooc_index_tvProgress));
		assertEquals("目前已完成3课时，加油哦！", text(course, R.id.mooc_index_tvStatus));

		// the video hour plays through the caching proxy
		String proxied = BravarioWechatApp.getProxy(RuntimeEnvironment.getApplication())
				.getProxyUrl(NetUtils.VIDEO_ONLINE_URL + "uploadVideo/mooc/chuci.mp4");
		// Robolectric's retriever looks metadata up by data source string, so the key must be the
		// proxy URL returned by getProxyUrl. A duration of 65000 ms shows as 00:01:05.
		ShadowMediaMetadataRetriever.addMetadata(proxied, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(proxied, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		ShadowMediaMetadataRetriever.addMetadata(proxied, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		clickRow(catalog, "诗经与楚辞");
		clickRow(catalog, "楚辞导读");
		// left while the hour is loading: the hour, which starts the player, is not set up afterwards
		MoocVideoPlayActivity early = open(course, MoocVideoPlayActivity.class);
		// With the hour's request held, the surface is created and back is pressed while loading.
		// Releasing the lock then lets the request finish after the screen is gone.
		synchronized (OkHttpUtils.class) {
			createSurface(early);
			click(early, R.id.mooc_index_ivBack);
		}
		// Waits for MoocVideoPlayActivity's own worker threads to end, then runs what they posted
		// to the main looper. The empty title proves the late answer set nothing up.
		awaitThreadsOf(MoocVideoPlayActivity.class);
		assertEquals("", text(early, R.id.mooc_index_tvTitle));
		back(early);

		clickRow(catalog, "楚辞导读");
		MoocVideoPlayActivity video = open(course, MoocVideoPlayActivity.class);
		createSurface(video);
		// The duration label changes only once the player has the 65000 ms metadata, which is the
		// sign that playback has started.
		waitFor("playing", () -> text(video, R.id.mooc_index_tvDuration).equals("00:01:05"));
		assertEquals("楚辞导读", text(video, R.id.mooc_index_tvTitle));
		assertEquals(View.GONE, video.findViewById(R.id.mooc_index_rlLoadbg).getVisibility());
		// Buffered progress reaches the full 65000 only when the whole file has passed through the
		// proxy.
		waitFor("the whole video buffered", () -> ((SeekBar) video.findViewById(R.id.mooc_index_seekbar)).getSecondaryProgress() == 65000);
		click(video, R.id.mooc_index_cbStatus);
		waitFor("finish sent", () -> MoocCourseHour.opMulu.isIsFinish());
		click(video, R.id.mooc_index_ivBack);
		back(video);
		// Four of four hours are finished, so progress reads 100% and the status changes to the
		// finished text.
		assertEquals("100%", text(course, R.id.mooc_index_tvProgress));
		assertEquals("课程已学完！", text(course, R.id.mooc_index_tvStatus));

		// played again from the cache: its progress reaches the new screen only, not the one left
		SeekBar left = (SeekBar) video.findViewById(R.id.mooc_index_seekbar);
		// Resetting the old screen's bar to 0 makes any later update reaching it visible at the
		// last assertion.
		left.setSecondaryProgress(0);
		String cached = android.net.Uri.parse(BravarioWechatApp.getProxy(RuntimeEnvironment.getApplication())
				.getProxyUrl(NetUtils.VIDEO_ONLINE_URL + "uploadVideo/mooc/chuci.mp4")).getPath();
		ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
		ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
		ShadowMediaMetadataRetriever.addMetadata(cached, MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
		clickRow(catalog, "楚辞导读");
		MoocVideoPlayActivity again = open(course, MoocVideoPlayActivity.class);
		createSurface(again);
		waitFor("cached video", () -> ((SeekBar) again.findViewById(R.id.mooc_index_seekbar)).getSecondaryProgress() == 65000);
		// The old screen's bar staying at 0 shows that the cache progress of the new playback went
		// to the new screen only.
		assertEquals(0, left.getSecondaryProgress());
	}

	/**
	 * Invokes surfaceCreated on every callback the activity registered on Robolectric's fake
	 * surface holder, which is the step that lets the player attach.
	 */
	static void createSurface(MoocVideoPlayActivity video) {
		SurfaceView surface = (SurfaceView) video.findViewById(R.id.mooc_index_surfaceview);
		SurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}
}
