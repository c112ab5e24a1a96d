/*
 * Seeds the download folder with four files, opens the file manager from the space tab, and checks
 * how it sorts them into pictures, videos and others. It opens a finished file through a view
 * intent and taps one whose name ends in ".temp". In manage mode it ticks two files and deletes
 * them through the confirm dialog. Rows are built by calling the RecyclerView adapter directly,
 * one new holder per position.
 */
package com.bravario.worlducwechat.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.filemanage.FileDownManageActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Downloaded files by type; open one (or hear that it is still downloading); delete two in manage mode. */
public class DownloadedFilesTest extends MediaTestBase {

	@Test
	public void browseOpenAndDeleteFiles() throws Exception {
		MainActivity main = loginAs("zhao@campus.example", "study456");
		String[] names = {"photo1.jpg", "clip.mp4", "data.zip", "lecture.mp4.temp"};
		for (int i = 0; i < names.length; i++) {
			File f = new File(Global.DOWNLOAD_FILE_PATH, names[i]);
			f.getParentFile().mkdirs();
			// Sizes grow by 1 KB per file (photo1.jpg gets 1024 bytes, lecture.mp4.temp 4096), so
			// the picture row's size must read as 1 KB.
			Files.write(f.toPath(), new byte[1024 * (i + 1)]);
			// Each file's modification time is one minute (60000 ms) earlier than the one before
			// it, so no two files share a time.
			f.setLastModified(1795000000000L - i * 60000L);
		}
		click(main, R.id.pageSpace_rlBtnFile);
		FileDownManageActivity files = open(main, FileDownManageActivity.class).get();
		RecyclerView pictures = (RecyclerView) files.findViewById(R.id.picture_recycler);
		RecyclerView videos = (RecyclerView) files.findViewById(R.id.video_recycler);
		RecyclerView others = (RecyclerView) files.findViewById(R.id.other_recycler);
		// The whole string must match, so there is exactly one picture row. The leading "|" stands
		// for an empty first text in the row, the size may read "1KB", "1K" or "1.0KB", and the
		// trailing newline comes from rows().
		assertTrue(rows(pictures), rows(pictures).matches("\\|photo1.jpg\\|1(\\.0+)?KB?\\|.*\n"));
		assertTrue(rows(videos).startsWith("|clip.mp4|"));
		// The zip and the unfinished "lecture.mp4.temp" both land among the others, with the zip
		// first.
		assertEquals(2, others.getAdapter().getItemCount());
		assertTrue(rows(others).startsWith("|data.zip|"));

		row(others, 0).performClick();
		Intent view = shadowOf(files).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The intent's data path must be the file in the download folder itself.
		assertEquals(new File(Global.DOWNLOAD_FILE_PATH, "data.zip").getPath(), view.getData().getPath());
		// The second other row is the ".temp" file; tapping it starts nothing and only shows a
		// toast.
		row(others, 1).performClick();
		assertEquals("文件正在下载中", ShadowToast.getTextOfLatestToast());

		click(files, R.id.fileManage_tvManage);
		// The row is rebuilt by row(), so this checks what the adapter binds in manage mode, not a
		// view on screen.
		assertEquals(View.VISIBLE, row(videos, 0).findViewById(R.id.file_manage_checkbox).getVisibility());
		row(videos, 0).performClick();
		row(pictures, 0).performClick();
		assertTrue(((TextView) files.findViewById(R.id.fileManage_tvSelected)).getText().toString().startsWith("已选2项"));
		click(files, R.id.fileManage_tvDelete);
		// The dialog's message names how many files are ticked, and its commit button carries out
		// the delete.
		assertTrue(texts(dialog()).contains("确定删除选中的2个文件？"));
		assertTrue(dialog().findViewById(R.id.dialog_messageform_tvCommit).performClick());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Global.DOWNLOAD_FILE_PATH, "clip.mp4").exists());
		// With both ticked files gone, the picture and video lists are empty, and the manage label
		// returns to its idle text.
		assertEquals(0, pictures.getAdapter().getItemCount());
		assertEquals(0, videos.getAdapter().getItemCount());
		assertEquals("管理", ((TextView) files.findViewById(R.id.fileManage_tvManage)).getText().toString());
	}

	/** A row as the list makes it: a new holder bound to the item. */
	@SuppressWarnings("unchecked")
	private static View row(RecyclerView list, int position) {
		// Creating and binding a holder by hand gives the row the adapter would make for that
		// position, without the RecyclerView laying out any children.
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
		RecyclerView.ViewHolder holder = a.createViewHolder(list, a.getItemViewType(position));
		a.bindViewHolder(holder, position);
		return holder.itemView;
	}

	/**
	 * Returns one line per item, each line holding that row's texts joined by "|".
	 */
	private static String rows(RecyclerView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			sb.append(texts(row(list, i))).append('\n');
		}
		return sb.toString();
	}
}
