/*
 * Opens a lesson's text from the catalogue and from it the note list, whose two tabs, own notes
 * and all notes, are reached through list. It checks that an empty note is refused, writes a
 * private note that must come first among own notes, and edits the older own note in the prefilled
 * editor. Each editor is finished by its submit and closed with back, which restarts the note list
 * and delivers the editor's result. Finally the course's note tab must hold both the new note and
 * the edited one.
 */
package com.bravario.worlducwechat.mooc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseDirectoryFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.CourseNoteFragment;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.HourNoteAddActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocCourseActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocHourNoteListActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.mooc.MoocTextPlayActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Notes on an hour: mine and all, write one, edit one. */
public class HourNotesTest extends MoocTestBase {

	@Test
	public void readWriteAndEditNotes() {
		MoocIndexActivity index = openMooc(STUDENT, "study123");
		clickRow((ListView) index.findViewById(R.id.mooc_index_lvHotCourse), "古诗词鉴赏");
		MoocCourseActivity course = open(index, MoocCourseActivity.class);
		ExpandableListView catalog = view(fragment(course, CourseDirectoryFragment.class), R.id.elvContent);
		// The chapter group is expanded before its lesson row can be clicked.
		clickRow(catalog, "诗经与楚辞");
		clickRow(catalog, "关雎");
		MoocTextPlayActivity poem = open(course, MoocTextPlayActivity.class);
		waitFor("text", () -> text(poem, R.id.mooc_index_tvContent).contains("关关雎鸠"));
		click(poem, R.id.mooc_index_tvContent);
		click(poem, R.id.mooc_index_ivNote);
		MoocHourNoteListActivity notes = open(poem, MoocHourNoteListActivity.class);
		ListView mine = list(notes, 0);
		ListView all = list(notes, 1);
		waitFor("notes", () -> row(all, "开头用了比兴手法。") >= 0);
		// Own rows carry an edit label between author and text.
		assertTrue(rows(mine).contains("李明|编辑|《关雎》是《诗经》的第一篇。"));
		assertTrue(rows(all).contains("赵丽|开头用了比兴手法。"));
		// This note text must not be listed among all notes.
		assertEquals(-1, row(all, "我的私密笔记"));

		// write a private note
		click(notes, R.id.mooc_index_llBtnComment);
		HourNoteAddActivity write = open(notes, HourNoteAddActivity.class);
		click(write, R.id.mooc_index_tvSubmit);
		// Submitting is refused with a toast while the content is still empty.
		assertEquals("笔记内容不能为空", ShadowToast.getTextOfLatestToast());
		type(write, R.id.mooc_index_etContent, "君子好逑：君子的好配偶");
		click(write, R.id.mooc_index_llPrivate);
		click(write, R.id.mooc_index_tvSubmit);
		back(write);
		String shown = rows(mine);
		// The new note must come before the older one in the same rows text; the message shows all
		// rows on failure.
		assertTrue(shown, shown.contains("李明|编辑|君子好逑：君子的好配偶") && shown.indexOf("君子好逑") < shown.indexOf("第一篇。"));

		// edit my older note
		clickRow(mine, "《关雎》是《诗经》的第一篇。");
		HourNoteAddActivity edit = open(notes, HourNoteAddActivity.class);
		// Opening an own row fills the editor with that note's text.
		assertEquals("《关雎》是《诗经》的第一篇。", text(edit, R.id.mooc_index_etContent));
		type(edit, R.id.mooc_index_etContent, "《关雎》是《诗经》的第一篇，写思慕。");
		click(edit, R.id.mooc_index_tvSubmit);
		back(edit);
		// The edit appears in the all-notes tab too, not only among own notes.
		assertTrue(rows(all).contains("《关雎》是《诗经》的第一篇，写思慕。"));

		// the course's notes, read from the server, hold both
		click(notes, R.id.llbtnBack);
		back(notes);
		click(poem, R.id.mooc_index_ivBack);
		back(poem);
		CourseDetailTest.tab(course, "笔记");
		ListView courseNotes = view(fragment(course, CourseNoteFragment.class), R.id.mooc_index_lvContent);
		waitFor("stored notes", () -> row(courseNotes, "君子好逑：君子的好配偶") >= 0
				&& row(courseNotes, "《关雎》是《诗经》的第一篇，写思慕。") >= 0);
	}

	private static ListView list(MoocHourNoteListActivity notes, int tab) {
		// Both fragments must exist and the chosen one must have a view; index 0 and 1 rely on the
		// order in which the fragment manager lists them.
		waitFor("note tabs", () -> notes.getSupportFragmentManager().getFragments().size() == 2
				&& notes.getSupportFragmentManager().getFragments().get(tab).getView() != null);
		Fragment f = notes.getSupportFragmentManager().getFragments().get(tab);
		return view(f, R.id.lvContent);
	}
}
