/*
 * Logs in as the student, opens the teacher's space (user 1001) and his video list, then opens one
 * video and comments on it, checking that the comment count rises by one and that the new comment
 * comes first in the list. A second test logs in as the teacher, opens a student's space (user
 * 1003), sees the empty-list toast, and drags the list down so that its header refresh runs and
 * then closes. Both tests depend on AppTestBase's waitFor, which runs the main looper while
 * network threads answer.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentPublishActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.OtherVideoListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.OtherVideoShowActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.OkHttpUtils;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A friend's videos from his space: open one with its comments and comment on it. */
public class OtherVideosTest extends MediaTestBase {

	@Test
	public void openAFriendsVideoAndComment() {
		// The student signs in with the fixture password, and the space shown is that of user
		// 1001, named 王老师.
		View space = spaceOf(loginAs(STUDENT, "study123"), 1001, "王老师");
		assertTrue(space.findViewById(R.id.other_video_relative).performClick());
		OtherVideoListActivity videos = open((Activity) space.getContext(), OtherVideoListActivity.class).get();
		ListView list = (ListView) videos.findViewById(R.id.videolist_lvVideo);
		// Rows arrive from a network thread, so the test polls until they do. After that, the
		// second video's row can be checked at once.
		waitFor("his videos", () -> rows(list).contains("|作文讲评|王老师|2026-11-30|"));
		assertTrue(rows(list).contains("|《背影》公开课|王老师|2026-11-18|"));

		clickRow(list, "《背影》公开课");
		ActivityController<OtherVideoShowActivity> show;
		// Holding OkHttpUtils.class keeps the video's request waiting, as AppTestBase notes. The
		// first tap on the comment button therefore lands while the video is still loading, and
		// the test counts on it starting nothing.
		synchronized (OkHttpUtils.class) { // a tap on 评论 while the video is still loading does nothing
			show = open(videos, OtherVideoShowActivity.class);
			click(show.get(), R.id.videoShow_llBtnComment);
		}
		ListView comments = (ListView) show.get().findViewById(R.id.videoShow_lvComment);
		waitFor("video with comments", () -> rows(comments).contains("老师讲得真好"));
		assertEquals("王老师", text(show.get(), R.id.videoShow_tvName));
		assertEquals("初二语文公开课实录", text(show.get(), R.id.videoShow_tvDescription));
		// Strips every non-digit from the counter text. For example, "评论3条" gives 3, so a label
		// without digits would make parseInt throw.
		int before = Integer.parseInt(text(show.get(), R.id.videoShow_tvCommentNum).replaceAll("\\D", ""));

		click(show.get(), R.id.videoShow_llBtnComment);
		CommentPublishActivity publish = open(show.get(), CommentPublishActivity.class).get();
		type(publish, R.id.commentPublish_etContent, "老师，能分享课件吗？");
		click(publish, R.id.commentPublish_tvCommit);
		back(publish, show);
		// After publishing and coming back, the label must read one more than before. With before
		// = 3, that is "评论4条".
		assertEquals("评论" + (before + 1) + "条", text(show.get(), R.id.videoShow_tvCommentNum));
		// The newest comment is expected in the first row, with the student's name 李明 and the
		// typed text.
		assertTrue(rows(comments).split("\n")[0].contains("李明|") && rows(comments).split("\n")[0].contains("老师，能分享课件吗？"));
	}

	@Test
	public void pullAnEmptyVideoListOfAStudent() {
		View space = spaceOf(loginAs(TEACHER, "teach123"), 1003, "赵丽");
		assertTrue(space.findViewById(R.id.other_video_relative).performClick());
		OtherVideoListActivity videos = open((Activity) space.getContext(), OtherVideoListActivity.class).get();
		// A student with no videos gets the "暂无视频" toast as soon as the list opens.
		assertTrue(ShadowToast.showedToast("暂无视频"));
		ListView list = (ListView) videos.findViewById(R.id.videolist_lvVideo);
		// A synthetic drag at x = 50. It goes down at y = 10, moves in 50 px steps from 60 to 610,
		// and lifts at 610, with event times of t plus y ms. That pulls the list about 600 px past
		// its top.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		for (int y = 60; y <= 610; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 50, 610, 0));
		TextView tip = (TextView) list.findViewById(R.id.headerview_tvHeadTip);
		// The header tip goes back to its idle text only once the refresh has ended.
		waitFor("the refresh closed", () -> tip.getText().toString().equals("滑动刷新…"));
		// The refresh must leave the list just as empty, with no rows at all.
		assertEquals("", rows(list));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
