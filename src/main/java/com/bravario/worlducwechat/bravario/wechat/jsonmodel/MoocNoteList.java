/*
 * A generic page in which T is the row type, so both notes and note courses fit. Notes stays null
 * until filled.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

/**
 * One page of notes (or of note courses) with the page and record counts of the whole list.
 */
public class MoocNoteList<T> {
	private int PageCount;
	private int RecordCount;
	private List<T> Notes;

	public int getPageCount() {
		return PageCount;
	}

	public int getRecordCount() {
		return RecordCount;
	}

	public List<T> getNotes() {
		return Notes;
	}
}
