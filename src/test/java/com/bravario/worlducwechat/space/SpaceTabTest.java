/*
 * Signs in as the seeded user SUN, reads that user's resource counts directly through
 * UserInfoService, and waits until the space tab shows the same album count. It then creates an
 * album through PhotoAlbumService, outside the UI, and launches the app again, expecting the new
 * main screen to show one more album along with name, institution and the other, unchanged counts.
 * Finally it clicks each module button in turn and checks which activity class was started, and
 * checks that the settings button yields a view intent.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.article.ArticleListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.ClassWorkListTeacherActivity;
import com.bravario.worlducwechat.bravario.wechat.base.dynamic.MyDynamicActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamTeacherIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.filemanage.FileDownManageActivity;
import com.bravario.worlducwechat.bravario.wechat.base.fk.FKMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.leaveword.LeaveWordListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.miniblog.Activity_MiniBlog_Main;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumMainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.PhotoAlbumService;
import com.bravario.worlducwechat.bravario.wechat.base.space.MyInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.SpacebackgroundActivity;
import com.bravario.worlducwechat.bravario.wechat.base.video.VideoListActivity;
import com.bravario.worlducwechat.bravario.wechat.model.UserResource;

import org.junit.Test;

/** My space tab: my head, name, id, institution and counts, fresh after a later start; each button opens its module. */
public class SpaceTabTest extends SpaceTestBase {

	@Test
	public void showsMeWithFreshCountsAndOpensEachModule() throws Exception {
		MainActivity first = loginAs(SUN, "sun123");
		// res is read before the album is created, so later checks compare against the old album
		// count plus one.
		UserResource res = new UserInfoService().getMyUserInfo().getUserResource();
		// The screen shows each count after a leading space, so four albums must read " 4".
		waitFor("my counts", () -> text(first, R.id.pageSpace_tvPhotoNum).equals(" " + res.getAlbumNum()));
		// while the app is closed I make an album on the web site; a later start reads me from the
		// local database, then the space tab reloads me from the server
		new PhotoAlbumService().CreatPhotoAlbum("开学" + System.currentTimeMillis(), "", "3");
		MainActivity main = awaitStarted(launch(), MainActivity.class);
		// Only the album count may change; the blog, video, leaveword and miniblog counts below
		// are still checked against the values read before the album was made.
		waitFor("the new album counted", () -> text(main, R.id.pageSpace_tvPhotoNum).equals(" " + (res.getAlbumNum() + 1)));
		assertEquals("孙老师(ID：1901)", text(main, R.id.pageSpace_tvInfoName));
		assertEquals("机构：第三中学", text(main, R.id.pageSpace_tvEnterprise));
		assertEquals(" " + res.getBlogNum(), text(main, R.id.pageSpace_tvArticleNum));
		assertEquals(" " + res.getVideoNum(), text(main, R.id.pageSpace_tvVideoNum));
		assertEquals(" " + res.getLeavewordNum(), text(main, R.id.pageSpace_tvLeavewordNum));
		assertEquals(" " + res.getMiniblogNum(), text(main, R.id.pageSpace_tvWeiboNum));

		// Each row pairs a clickable view id with the activity class it must start; an Object
		// table lets the integer ids and the classes share one loop.
		Object[][] buttons = {
				{R.id.pageSpace_ivHeadImg, MyInfoActivity.class}, {R.id.space_head_img, SpacebackgroundActivity.class},
				{R.id.pageSpace_rlBtnArticle, ArticleListActivity.class}, {R.id.pageSpace_rlBtnVideo, VideoListActivity.class},
				{R.id.pageSpace_rlBtnPhoto, PhotoAlbumMainActivity.class}, {R.id.pageSpace_rlBtnWeibo, Activity_MiniBlog_Main.class},
				{R.id.pageSpace_rlBtnLeaveword, LeaveWordListActivity.class}, {R.id.pageSpace_rlBtnMyDynamic, MyDynamicActivity.class},
				{R.id.pageSpace_rlBtnVisitor, FKMainActivity.class}, {R.id.pageSpace_rlBtnClassWork, ClassWorkListTeacherActivity.class},
				{R.id.pageSpace_rlBtnExam, ExamTeacherIndexActivity.class}, {R.id.pageSpace_rlBtnMOOC, MoocIndexActivity.class},
				{R.id.pageSpace_rlBtnFile, FileDownManageActivity.class}};
		for (Object[] b : buttons) {
			// started pops the next recorded intent, so each click is matched with exactly its own
			// start; a button that starts nothing fails the assertNotNull inside started.
			click(main, (Integer) b[0]);
			assertEquals(((Class<?>) b[1]).getName(), started(main).getComponent().getClassName());
		}
		// the cloud classroom app is not installed: its download page opens
		click(main, R.id.pageSpace_rlBtnSet);
		Intent web = started(main);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://app.campus-portal.example/app_mobile.html?id=2", web.getDataString());
	}
}
