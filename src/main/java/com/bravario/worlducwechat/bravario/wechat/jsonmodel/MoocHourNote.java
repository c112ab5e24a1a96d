/*
 * Holds the notes of one lesson, split into the current user's notes and all users' notes,
 * together with the lesson ID.
 */
package com.bravario.worlducwechat.bravario.wechat.jsonmodel;

import java.util.List;

public class MoocHourNote {
	/**
	 * Unlike the other fields, this name starts in lower case, so a name-based JSON mapping
	 * expects the key "hourId".
	 */
	private int hourId;// 课时ID
	private List<MoocHourNoteInfo> MyNoteList;
	private List<MoocHourNoteInfo> AllNoteList;

	public int getHourId() {
		return hourId;
	}

	public void setHourId(int hourId) {
		this.hourId = hourId;
	}

	public List<MoocHourNoteInfo> getMyNoteList() {
		return MyNoteList;
	}

	public void setMyNoteList(List<MoocHourNoteInfo> myNoteList) {
		MyNoteList = myNoteList;
	}

	public List<MoocHourNoteInfo> getAllNoteList() {
		return AllNoteList;
	}

	public void setAllNoteList(List<MoocHourNoteInfo> allNoteList) {
		AllNoteList = allNoteList;
	}

}
