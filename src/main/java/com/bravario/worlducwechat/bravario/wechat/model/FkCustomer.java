/*
 * Mutable bean whose fields, totals and paging counts among them, are all kept as strings, so
 * callers must parse any numbers themselves. page_count is public as well as having accessors, so
 * it can also be written directly.
 */
package com.bravario.worlducwechat.bravario.wechat.model;

public class FkCustomer {
	private String sum;
	/**
	 * datas is a single string, not a collection; any structure in it stays as text.
	 */
	private String datas;
	private String record_count;
	private String todaycount;
	public String page_count;

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getDatas() {
		return datas;
	}

	public void setDatas(String datas) {
		this.datas = datas;
	}

	public String getRecord_count() {
		return record_count;
	}

	public void setRecord_count(String record_count) {
		this.record_count = record_count;
	}

	public String getTodaycount() {
		return todaycount;
	}

	public void setTodaycount(String todaycount) {
		this.todaycount = todaycount;
	}

	public String getPage_count() {
		return page_count;
	}

	public void setPage_count(String page_count) {
		this.page_count = page_count;
	}

}
