/*
 * Walks the learning centre as the main student: courses by learning state, chosen through state,
 * then an invited course that is joined and so leaves the invited list. It deletes the only note
 * of one course in my notes and checks that the course is gone while another remains. It reads own
 * questions and own answers from two fragments, then checks favourites and published courses.
 * Every screen opened is closed by its back button and back, so the index activity is resumed each
 * time.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.AskAnswerAnswerFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.AskAnswerAskFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.IndexFragmentLearnCenter;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocCourseActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocMyAskAnswerListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocMyCollectListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocMyNoteDetailActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocMyNoteListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocMyPuclishListActivity;

import org.junit.Test;

/** Learning centre: my courses by state, my notes (delete one), my Q&A, favourites, published courses. */
public class LearningCentreTest extends MoocTestBase {

	@Test
	public void myCoursesNotesQuestionsFavouritesAndPublished() {
		MoocIndexActivity index = openMooc(STUDENT, "study123");
		click(index, R.id.mooc_index_llLearnCenter);
		assertEquals("学习中心", text(index, R.id.tvTitle));
		IndexFragmentLearnCenter centre = fragment(index, IndexFragmentLearnCenter.class);
		ListView mine = view(centre, R.id.lvContent);
		// Rows show course and progress; the state shown first is the learning one.
		waitFor("learning", () -> row(mine, "古诗词鉴赏|25%") >= 0);
		assertEquals(-1, row(mine, "代数基础"));
		state(index, "已学完");
		waitFor("learned", () -> row(mine, "代数基础|100%") >= 0 && row(mine, "古诗词鉴赏") < 0);
		state(index, "申请中");
		// An applying course shows a details link in place of progress.
		waitFor("applying", () -> row(mine, "唐宋散文|查看详细信息") >= 0);

		// an invited course: joining it takes it off the invited list
		state(index, "受邀课程");
		clickRow(mine, "几何初步");
		MoocCourseActivity invited = open(index, MoocCourseActivity.class);
		waitFor("join button", () -> text(invited, R.id.mooc_index_tvSubmit).equals("加入课程"));
		click(invited, R.id.mooc_index_tvSubmit);
		click(invited, R.id.llbtnBack);
		back(invited);
		// After back resumes the centre, the invited list must no longer contain the joined
		// course.
		waitFor("invitation used", () -> row(mine, "几何初步") < 0);

		// my notes by course; deleting the only note of a course drops the course
		click(index, R.id.mooc_index_llMyNote);
		MoocMyNoteListActivity notes = open(index, MoocMyNoteListActivity.class);
		ListView courses = (ListView) notes.findViewById(R.id.mooc_index_lvContent);
		clickRow(courses, "代数基础");
		// The course row's summary holds its date and a count of one note.
		assertTrue(rows(courses).contains("|2024/01/15|共1条笔记|"));
		MoocMyNoteDetailActivity detail = open(notes, MoocMyNoteDetailActivity.class);
		ListView noteRows = (ListView) detail.findViewById(R.id.mooc_index_lvContent);
		waitFor("note", () -> row(noteRows, "移项要变号。|源自：一元一次方程") >= 0);
		// The delete button is taken from a fresh row view built by the adapter.
		noteRows.getAdapter().getView(row(noteRows, "移项要变号。"), null, noteRows)
				.findViewById(R.id.mooc_item_tvDelete).performClick();
		clickInDialog("确定");
		// No back button is tapped: back waits until the detail screen finishes by itself once its
		// only note is deleted.
		back(detail);
		assertEquals(-1, row(courses, "代数基础"));
		assertTrue(row(courses, "古诗词鉴赏") >= 0);
		click(notes, R.id.llbtnBack);
		back(notes);

		// my questions and my answers
		click(index, R.id.mooc_index_llMyAnswer);
		MoocMyAskAnswerListActivity qa = open(index, MoocMyAskAnswerListActivity.class);
		ListView asked = view(fragment(qa, AskAnswerAskFragment.class), R.id.lvContent);
		ListView answered = view(fragment(qa, AskAnswerAnswerFragment.class), R.id.lvContent);
		// The row shows course, question and answer count.
		waitFor("my questions", () -> row(asked, "古诗词鉴赏|“床”指的是什么？|回答  (1)") >= 0);
		waitFor("my answers", () -> row(answered, "雎鸠是什么鸟？") >= 0);
		click(qa, R.id.llbtnBack);
		back(qa);

		click(index, R.id.mooc_index_llMyCollect);
		Activity favs = open(index, MoocMyCollectListActivity.class);
		waitFor("favourites", () -> row((ListView) favs.findViewById(R.id.mooc_index_lvContent), "代数基础") >= 0);
		click(favs, R.id.llbtnBack);
		back(favs);

		click(index, R.id.mooc_index_llMyPublishCourse);
		Activity published = open(index, MoocMyPuclishListActivity.class);
		// A published course row shows its learner count and its closed state.
		waitFor("published", () -> row((ListView) published.findViewById(R.id.mooc_index_lvContent), "书法练习|0人学习|已关闭") >= 0);
	}

	/** Picks a state in the learning centre's sheet. */
	private static void state(MoocIndexActivity index, String name) {
		// The state sheet is a dialog, and clickInDialog needs the item's exact text.
		click(index, R.id.exam_item_llLearnStatus);
		clickInDialog(name);
		// The header label must show the chosen state afterwards.
		assertEquals(name, text(index, R.id.exam_item_tvLearnStatus));
	}
}
