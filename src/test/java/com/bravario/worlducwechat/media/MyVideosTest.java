/*
 * Walks one teacher session through the video screens: the own video list, filtering it through a
 * two-level column popup, a video's detail page with its comments, publishing a comment, playing,
 * moving the video to another column, and deleting a second video. Each screen is opened from the
 * previous one, and the test waits for rows that load asynchronously before asserting. The same
 * list and detail views are checked again after back(), so later steps rely on those screens
 * refreshing when they resume. The step order matters: the move leaves one video in the column,
 * and the delete leaves none.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.VideoListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.VideoPlayActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.VideoShowActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** My videos: a column, one video with its comments, a new comment, play it, move it, delete another. */
public class MyVideosTest extends MediaTestBase {

	@Test
	public void browseCommentPlayMoveAndDelete() {
		MainActivity main = loginAs(TEACHER, "teach123");
		click(main, R.id.pageSpace_rlBtnVideo);
		ActivityController<VideoListActivity> videos = open(main, VideoListActivity.class);
		ListView list = (ListView) videos.get().findViewById(R.id.videolist_lvVideo);
		waitFor("my videos", () -> rows(list).contains("《背影》公开课"));
		// Rows read duration|title|author|date|counts|; the first row is a video the column filter
		// below must hide.
		assertTrue(rows(list), rows(list).startsWith("00:20:00|作文讲评|王老师|2026-11-30|0次播放 0评论|\n"));

		click(videos.get(), R.id.videolist_llBtnTitle);
		// The column chooser is a popup window, not an activity, so its content view is taken from
		// the application's shadow.
		View popup = shadowOf(videos.get().getApplication()).getLatestPopupWindow().getContentView();
		waitFor("video columns", () -> rows((ListView) popup.findViewById(R.id.popupwindow_column_lvOneLevel)).contains("课堂实录"));
		clickRow((ListView) popup.findViewById(R.id.popupwindow_column_lvOneLevel), "课堂实录");
		// The second-level list is read only after the first-level click, because its rows depend
		// on that choice.
		clickRow((ListView) popup.findViewById(R.id.popupwindow_column_lvTwoLevel), "语文课");
		waitFor("课堂实录 > 语文课", () -> !rows(list).contains("作文讲评"));
		// Two rows remain in this column: the video opened next and the one deleted at the end.
		assertEquals(2, rows(list).split("\n").length);

		clickRow(list, "《背影》公开课");
		ActivityController<VideoShowActivity> show = open(videos.get(), VideoShowActivity.class);
		ListView comments = (ListView) show.get().findViewById(R.id.videoShow_lvComment);
		waitFor("video with comments", () -> rows(comments).contains("老师讲得真好") && rows(comments).contains("谢谢，多读几遍课文。"));
		assertEquals("初二语文公开课实录", text(show.get(), R.id.videoShow_tvDescription));
		assertEquals("语文课", text(show.get(), R.id.videoShow_tvClass));
		// other tests may have commented on this video before
		int before = Integer.parseInt(text(show.get(), R.id.videoShow_tvCommentNum).replaceAll("\\D", ""));

		click(show.get(), R.id.videoShow_llBtnComment);
		CommentPublishActivity publish = open(show.get(), CommentPublishActivity.class).get();
		type(publish, R.id.commentPublish_etContent, "下节课讲《春》");
		click(publish, R.id.commentPublish_tvCommit);
		// back() resumes the detail screen; it must then show exactly one more comment than
		// before, with the new one as the first row.
		back(publish, show);
		assertEquals("评论" + (before + 1) + "条", text(show.get(), R.id.videoShow_tvCommentNum));
		assertTrue(rows(comments), rows(comments).split("\n")[0].contains("下节课讲《春》"));

		click(show.get(), R.id.videoShow_rlPlay);
		VideoPlayActivity play = open(show.get(), VideoPlayActivity.class).get();
		VideoView player = (VideoView) play.findViewById(R.id.videoPlay_vvPlayer);
		// The wait ends only once the shadow VideoView holds the expected local stream URI for
		// this video's channel.
		waitFor("the channel from the P2P daemon", () -> "http://127.0.0.1:9906/c1201.mp4".equals(shadowOf(player).getVideoURIString()));
		assertEquals("《背影》公开课", text(play, R.id.videoPlay_tvTitle));
		play.finish();

		click(show.get(), R.id.videoShow_imgMenuMore);
		// The more menu is a dialog, and its option is clicked by its text.
		clickText(dialog(), "移动");
		ColumnsSelectActivity select = open(show.get(), ColumnsSelectActivity.class).get();
		clickRow((ListView) select.findViewById(R.id.columnsSelect_lvOneLevel), "默认栏目");
		clickRow((ListView) select.findViewById(R.id.columnsSelect_lvTwoLevel), "默认分类");
		click(select, R.id.columnsSelect_tvComplete);
		back(select, show);
		assertEquals("默认分类", text(show.get(), R.id.videoShow_tvClass));
		// The back button and then back() resume the list, which reloads under the original column
		// filter.
		click(show.get(), R.id.videoShow_llbtnBack);
		back(show.get(), videos);
		assertEquals("00:05:32|古诗朗读示范|王老师|2026-11-24|3次播放 0评论|\n", rows(list)); // moved out of this column

		clickRow(list, "古诗朗读示范");
		VideoShowActivity other = open(videos.get(), VideoShowActivity.class).get();
		// The dialog is opened only after the description has loaded, so the delete acts on the
		// loaded video.
		waitFor("video", () -> "《春望》朗读".equals(text(other, R.id.videoShow_tvDescription)));
		click(other, R.id.videoShow_imgMenuMore);
		clickText(dialog(), "删除");
		// Delete asks for confirmation in a second dialog, so dialog() is read again to get the
		// newer one.
		assertTrue(texts(dialog()).contains("确定删除视频？"));
		clickText(dialog(), "确定");
		back(other, videos);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// With both videos gone from the column, the list renders as an empty string.
		assertEquals("", rows(list));
	}

	/**
	 * The id must name a TextView in the activity, or the cast fails.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
