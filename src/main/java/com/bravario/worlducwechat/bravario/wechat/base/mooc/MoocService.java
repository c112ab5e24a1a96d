/*
 * Sends form POST requests to a remote course service and turns each JSON reply into model objects
 * with Gson. Every method builds a parameter list that starts with an op name plus the token and
 * client values from NetUtils, and posts it through NetUtils.postRequest. It parses the reply into
 * a generic wrapper whose flag decides success, then returns the payload, a boolean or a number.
 * Paged reads also overwrite the shared isLoadingAll and allCount fields, so a caller should read
 * isLoadingAll() and getAllCount() after a paged call returns and before issuing the next one.
 * Reads go to several read endpoints and writes all go to one write endpoint, and the same op
 * string can mean different things on different endpoints.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocClassify;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseHour;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseList;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocEval;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocHourNote;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocHourQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocNoteCourse;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocNoteInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocNoteList;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocQuestionAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocQuestionList;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocSection;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocUser;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Besides the Gson instance, the only state kept between calls is the two paging fields, and every
 * paged method writes those same fields. A screen that drives two paged lists through one instance
 * therefore sees only the figures of whichever call finished last.
 */
public class MoocService {
	/**
	 * A single Gson instance is reused by every method to parse replies. It needs no configuration
	 * because each reply is mapped through an explicit TypeToken.
	 */
	Gson gson = new Gson();
	/**
	 * Each paged call that gets flag 1 sets this to true when the requested page index is at or
	 * past the server's page count, and to false otherwise. A reply with any other flag leaves it
	 * unchanged, so it still reflects the previous successful paged call.
	 */
	private boolean isLoadingAll = false;
	/**
	 * Total record count from the last successful paged reply. It is zero until such a reply
	 * arrives and stays unchanged when a reply's flag is not 1.
	 */
	private int allCount = 0;

	public MoocService() {

	}

	// 分页加载是否加载完所有结果
	public boolean isLoadingAll() {
		return isLoadingAll;
	}

	/**
	 * One-way switch that only ever sets the flag to true, letting a caller stop further page
	 * loads by hand. The next successful paged call recomputes the flag and can set it back to
	 * false.
	 */
	public void setLoadingAll() {
		isLoadingAll = true;
	}

	// 获取总条数
	public int getAllCount() {
		// Only meaningful after a paged call has returned with flag 1; any later paged call
		// overwrites it.
		return allCount;
	}

	/**
	 * 热门课程
	 * 
	 * @param pageindex
	 * @param pageNum
	 * @return
	 * @throws Exception
	 */
	public List<MoocCourseInfo> getHotCourse(int pageindex, int pageNum)
			throws Exception {
		// Stays null unless the reply's flag is 1, so callers must treat null as the failure
		// result rather than expecting an empty list.
		List<MoocCourseInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// The op value names the server action, while token and client accompany it on every call
		// in this class.
		params.add(new BasicNameValuePair("op", "getHotCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		// pi is the page index and ps the page size, both sent as decimal strings. Here the caller
		// picks both, whereas most other paged calls fix ps.
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(pageNum)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Recommend.ashx";
		// Network or I/O errors from postRequest are not caught here and propagate through the
		// throws Exception clause.
		String data = NetUtils.postRequest(url, params, null);

		// The anonymous TypeToken subclass keeps the full generic type at runtime despite erasure.
		// This lets Gson build the nested MoocCourseList inside the wrapper instead of plain maps.
		Type type = new TypeToken<BravarioData<MoocCourseList>>() {
		}.getType();
		// Malformed JSON makes fromJson throw. If the reply string is null or empty, Gson returns
		// null and the getFlag call below throws a NullPointerException, so callers get an
		// exception rather than a null list in those cases.
		BravarioData<MoocCourseList> wdata = gson.fromJson(data, type);
		// Only flag 1 counts as success; any other value skips the paging update and returns null.
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			// Trace: with pageCount 3, requesting page 2 leaves isLoadingAll false and page 3 sets
			// it true. A reply with pageCount 0 sets it true for any non-negative index, so an
			// empty result also reads as fully loaded.
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			// Returns whatever list the payload holds, which may itself be null or empty if the
			// server sends no courses.
			list = wdata.getData().getCourses();
		}
		return list;
	}

	/**
	 * 推荐的导师
	 * 
	 * @param num
	 * @return
	 * @throws Exception
	 */
	public List<MoocUser> getRecTeacher(int num) throws Exception {
		// Unpaged: touches neither isLoadingAll nor allCount, so calling it between a paged call
		// and reading the paging state leaves that state intact.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getRecTeacher"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("num", String.valueOf(num)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Recommend.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<List<MoocUser>>>() {
		}.getType();
		BravarioData<List<MoocUser>> wdata = gson.fromJson(data, type);
		// Returns the parsed list on flag 1 and null on any other flag.
		return wdata.getFlag() == 1 ? wdata.getData() : null;
	}

	/**
	 * 最新的课程
	 * 
	 * @param pageindex
	 * @param pageNum
	 * @return
	 * @throws Exception
	 */
	public List<MoocCourseInfo> getNewCourse(int pageindex, int pageNum)
			throws Exception {
		// Same flow as getHotCourse, with op getNewCourse on the same endpoint; only the op value
		// changes which courses the server returns.
		List<MoocCourseInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getNewCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(pageNum)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Recommend.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<MoocCourseList>>() {
		}.getType();
		BravarioData<MoocCourseList> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getCourses();
		}
		return list;
	}

	/**
	 * 课程搜索
	 * 
	 * @param key
	 * @return
	 * @throws Exception
	 */
	public List<MoocCourseInfo> searchCourse(int pageindex, String key)
			throws Exception {
		// The search reply is parsed and paged like the course lists above. ps is fixed at 20, so
		// the caller controls only the page index.
		List<MoocCourseInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "searchCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		// The key goes out unchanged as a form value. No trimming or empty check is done here, so
		// an empty key is sent as is.
		params.add(new BasicNameValuePair("key", key));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Search.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<MoocCourseList>>() {
		}.getType();
		BravarioData<MoocCourseList> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getCourses();
		}
		return list;
	}

	/**
	 * 获取分类
	 * 
	 * @param classType
	 * @return
	 * @throws Exception
	 */
	public List<MoocClassify> getClassify(int classType) throws Exception {
		// Unpaged lookup that sends classType as the type value and leaves the paging fields
		// untouched.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getClassify"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("type", String.valueOf(classType)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Classify.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<List<MoocClassify>>>() {
		}.getType();
		BravarioData<List<MoocClassify>> wdata = gson.fromJson(data, type);
		// Returns the category list only on flag 1, otherwise null.
		return wdata.getFlag() == 1 ? wdata.getData() : null;
	}

	/**
	 * 根据课程分类查询课程
	 * 
	 * @param pageindex
	 * @param one
	 * @param two
	 * @param three
	 * @return
	 * @throws Exception
	 */
	public List<MoocCourseInfo> getCoursesByClassify(int pageindex, int one,
			int two, int three) throws Exception {
		List<MoocCourseInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getCoursesByClassify"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		// Each classification level is sent only when it is positive, so zero or a negative value
		// means no filter at that level. For example, one=3, two=0, three=7 sends one=3 and
		// three=7 and no two.
		if (one > 0)
			params.add(new BasicNameValuePair("one", String.valueOf(one)));
		if (two > 0)
			params.add(new BasicNameValuePair("two", String.valueOf(two)));
		if (three > 0)
			params.add(new BasicNameValuePair("three", String.valueOf(three)));
		// Posts to the same endpoint as getClassify; the op value tells the server to return
		// courses instead of categories.
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Classify.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<MoocCourseList>>() {
		}.getType();
		BravarioData<MoocCourseList> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getCourses();
		}
		return list;
	}

	/**
	 * 获取课程基本信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public MoocCourseInfo getCourse(int cid) throws Exception {
		// Single-object read: returns the course parsed from the payload on flag 1, otherwise
		// null, and leaves the paging fields untouched.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Course.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocCourseInfo>>() {
		}.getType();
		BravarioData<MoocCourseInfo> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? wdata.getData() : null;
	}

	/**
	 * 获取课程目录
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<MoocSection> getCatalog(int cid) throws Exception {
		// Same endpoint and parameters as getCourse, but the op value asks for the section list of
		// course cid.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getCatalog"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Course.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<List<MoocSection>>>() {
		}.getType();
		BravarioData<List<MoocSection>> wdata = gson.fromJson(data, type);
		// Returns null rather than an empty list when the flag is not 1.
		return wdata.getFlag() == 1 ? wdata.getData() : null;
	}

	/**
	 * 获取课程评论
	 * 
	 * @return
	 * @throws Exception
	 */
	public MoocEval getEvaluation(int cid, int num) throws Exception {
		// num is passed through as given alongside cid, and the whole evaluation payload is
		// returned on flag 1.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getEvaluation"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		params.add(new BasicNameValuePair("num", String.valueOf(num)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Course.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocEval>>() {
		}.getType();
		BravarioData<MoocEval> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? wdata.getData() : null;
	}

	/**
	 * 获取课程问题列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<MoocUser> getQuestion(int pageindex, int cid) throws Exception {
		// Course questions come back as a MoocQuestionList whose entries are typed as MoocUser
		// here. The page size is fixed at 5, smaller than the 20 used by most list calls, so the
		// same number of records spans more pages.
		List<MoocUser> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getQuestion"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(5)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Course.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocQuestionList<MoocUser>>>() {
		}.getType();
		BravarioData<MoocQuestionList<MoocUser>> wdata = gson.fromJson(data,
				type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			// Entries are read through getQuestions of the parsed list, after the paging fields
			// have been updated.
			list = wdata.getData().getQuestions();
		}
		return list;
	}

	// 获取新的testId
	private int newTestId;

	public int getTestId() {
		return newTestId;
	}

	/**
	 * 获取课程笔记列表
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<MoocUser> getNote(int pageindex, int cid) throws Exception {
		// Mirrors getQuestion with op getNote: page size 5, entries typed as MoocUser, and the
		// same update of isLoadingAll and allCount on flag 1.
		List<MoocUser> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getNote"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(5)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Course.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocNoteList<MoocUser>>>() {
		}.getType();
		BravarioData<MoocNoteList<MoocUser>> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			// Entries are read through getNotes, which the note list wrappers use in place of
			// getCourses.
			list = wdata.getData().getNotes();
		}
		return list;
	}

	/**
	 * 获取用户发布课程
	 * 
	 * @return
	 * @throws Exception
	 */
	public List<MoocCourseInfo> getUserPubCourse(int uid, int pageindex)
			throws Exception {
		// Lists courses for the given uid, 20 per page, with the same paging bookkeeping as the
		// other course lists.
		List<MoocCourseInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getUserPubCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/Course.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocCourseList>>() {
		}.getType();
		BravarioData<MoocCourseList> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getCourses();
		}
		return list;
	}

	/**
	 * 获取课时基本信息
	 * 
	 * @param chid
	 * @return
	 * @throws Exception
	 */
	public MoocCourseHour getCourseHourBaseInfo(int chid) throws Exception {
		// Unpaged read of one course hour by chid. It returns the parsed MoocCourseHour on flag 1,
		// otherwise null.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getCourseHourBaseInfo"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("chid", String.valueOf(chid)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/CourseHour.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Log.e("avg", "------qwer---------:"
				+ NetUtils.CLIENT + "----" + chid);

		Type type = new TypeToken<BravarioData<MoocCourseHour>>() {
		}.getType();
		BravarioData<MoocCourseHour> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? wdata.getData() : null;
	}

	/**
	 * 获取课时笔记
	 * 
	 * @param chid
	 * @param num
	 * @return
	 * @throws Exception
	 */
	public MoocHourNote getHourNote(int chid, int num) throws Exception {
		// The op value getNote is also used by getNote and getMyNoteList. Here it goes to the
		// course-hour endpoint with chid and num instead of cid and paging, and the reply is
		// parsed as MoocHourNote.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getNote"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("chid", String.valueOf(chid)));
		params.add(new BasicNameValuePair("num", String.valueOf(num)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/CourseHour.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<MoocHourNote>>() {
		}.getType();
		BravarioData<MoocHourNote> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? wdata.getData() : null;
	}

	/**
	 * 获取课时问题
	 * 
	 * @param chid
	 * @param num
	 * @return
	 * @throws Exception
	 */
	public List<MoocHourQuestion> getHourQuestion(int chid, int num)
			throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// Reuses op getQuestion on the course-hour endpoint. Unlike the paged getQuestion, it
		// sends a count num and returns a bare list without touching the paging fields.
		params.add(new BasicNameValuePair("op", "getQuestion"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("chid", String.valueOf(chid)));
		params.add(new BasicNameValuePair("num", String.valueOf(num)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/CourseHour.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<List<MoocHourQuestion>>>() {
		}.getType();
		BravarioData<List<MoocHourQuestion>> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? wdata.getData() : null;
	}

	/**
	 * 个人中心 我的课程
	 * 
	 * @param pageindex
	 * @param courseType
	 * @return
	 * @throws Exception
	 */
	public List<MoocCourseInfo> getCourseByType(int pageindex, int courseType)
			throws Exception {
		// courseType is passed through as the type value to the study-center endpoint, and results
		// are paged 20 at a time.
		List<MoocCourseInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getCourseByType"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("type", String.valueOf(courseType)));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/StudyCenter.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<MoocCourseList>>() {
		}.getType();
		BravarioData<MoocCourseList> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getCourses();
		}
		return list;
	}

	/**
	 * 个人中心 我的笔记本
	 * 
	 * @param pageindex
	 * @return
	 * @throws Exception
	 */
	public List<MoocNoteCourse> getMyNoteList(int pageindex) throws Exception {
		// A third use of op getNote, this time on the study-center endpoint with only paging
		// parameters. It reads MoocNoteCourse entries from a MoocNoteList payload.
		List<MoocNoteCourse> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getNote"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/StudyCenter.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocNoteList<MoocNoteCourse>>>() {
		}.getType();
		BravarioData<MoocNoteList<MoocNoteCourse>> wdata = gson.fromJson(data,
				type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getNotes();
		}
		return list;
	}

	/**
	 * 个人中心 我的笔记本某门课下的笔记列表
	 * 
	 * @param pageindex
	 * @param cid
	 * @return
	 * @throws Exception
	 */
	public List<MoocNoteInfo> getNoteByCourse(int pageindex, int cid)
			throws Exception {
		// Adds cid to the study-center note request and types the MoocNoteList entries as
		// MoocNoteInfo.
		List<MoocNoteInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getNoteByCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/StudyCenter.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocNoteList<MoocNoteInfo>>>() {
		}.getType();
		BravarioData<MoocNoteList<MoocNoteInfo>> wdata = gson.fromJson(data,
				type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getNotes();
		}
		return list;
	}

	/**
	 * 个人中心 问题 ||回答
	 * 
	 * @param pageindex
	 * @param queType
	 * @return
	 * @throws Exception
	 */
	public List<MoocQuestionAnswer> getQuestionOrAnswerList(int pageindex,
			int queType) throws Exception {
		// queType goes out as the type value, and the entries are read through getQuestions of a
		// MoocQuestionList typed to MoocQuestionAnswer.
		List<MoocQuestionAnswer> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getQuestionOrAnswerList"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("type", String.valueOf(queType)));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/StudyCenter.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocQuestionList<MoocQuestionAnswer>>>() {
		}.getType();
		BravarioData<MoocQuestionList<MoocQuestionAnswer>> wdata = gson
				.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getQuestions();
		}
		return list;
	}

	/**
	 * 个人中心 问题或者回答详情页
	 * 
	 * @param pageindex
	 * @param qid
	 * @return
	 * @throws Exception
	 */
	public MoocQuestionAnswer getQuestionDetail(int pageindex, int qid)
			throws Exception {
		// Holds a single MoocQuestionAnswer and stays null unless the flag is 1.
		MoocQuestionAnswer list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getQuestionDetail"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("qid", String.valueOf(qid)));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/StudyCenter.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<MoocQuestionAnswer>>() {
		}.getType();
		BravarioData<MoocQuestionAnswer> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			// The detail object itself exposes page and record counts, so this single-object read
			// still updates isLoadingAll and allCount. A caller can therefore page through the
			// detail with pi while ps stays 20.
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData();
		}
		return list;
	}

	/**
	 * 我的收藏
	 * 
	 * @param pageindex
	 * @return
	 * @throws Exception
	 */
	public List<MoocCourseInfo> getMyFavCourse(int pageindex) throws Exception {
		// Same paged pattern as the other course lists, 20 per page, with op getMyFavCourse on the
		// study-center endpoint.
		List<MoocCourseInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getMyFavCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/StudyCenter.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<MoocCourseList>>() {
		}.getType();
		BravarioData<MoocCourseList> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getCourses();
		}
		return list;
	}

	/**
	 * 我的发布
	 * 
	 * @param pageindex
	 * @return
	 * @throws Exception
	 */
	public List<MoocCourseInfo> getMyPubCourse(int pageindex) throws Exception {
		// Identical to getMyFavCourse except for the op value.
		List<MoocCourseInfo> list = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "getMyPubCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("pi", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("ps", String.valueOf(20)));
		String url = "http://app.learnhub.example/mobileAPI/Read/MOOC/StudyCenter.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<MoocCourseList>>() {
		}.getType();
		BravarioData<MoocCourseList> wdata = gson.fromJson(data, type);
		if (wdata.getFlag() == 1) {
			int pageCount = wdata.getData().getPageCount();
			allCount = wdata.getData().getRecordCount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getData().getCourses();
		}
		return list;
	}

	/**
	 * 加入课程
	 * 
	 * @param cid
	 * @param joinType
	 * @return
	 * @throws Exception
	 */
	public boolean joinCourse(int cid, int joinType) throws Exception {
		// The write calls all post to the same write endpoint and parse the reply with an Object
		// payload, since only the flag is read.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "joinCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		params.add(new BasicNameValuePair("type", String.valueOf(joinType)));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		// True only for flag 1; a flag of 2 or any other value yields false, unlike writeNote,
		// which passes larger flags back.
		return wdata.getFlag() == 1 ? true : false;
	}

	/**
	 * 写笔记 大于0 为成功 等于0 为失败
	 * 
	 * @param chid
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public int writeNote(int chid, boolean isSec, String content)
			throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "writeNote"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("chid", String.valueOf(chid)));
		// String.valueOf on a boolean sends the literal text true or false.
		params.add(new BasicNameValuePair("isSec", String.valueOf(isSec)));
		params.add(new BasicNameValuePair("content", content));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		// A flag of 1 or more is returned as is and anything else becomes 0. For example, flag 42
		// returns 42, while flag -1 or 0 returns 0.
		return wdata.getFlag() >= 1 ? wdata.getFlag() : 0;
	}

	/**
	 * 笔记编辑
	 * 
	 * @param nid
	 * @param content
	 * @return
	 * @throws Exception
	 */
	public boolean editNote(int nid, boolean isSec, String content)
			throws Exception {
		// Same parameters as writeNote except that nid is sent in place of chid. The reply is
		// reduced to a boolean that is true only for flag 1.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "editNote"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("nid", String.valueOf(nid)));
		params.add(new BasicNameValuePair("isSec", String.valueOf(isSec)));
		params.add(new BasicNameValuePair("content", content));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? true : false;
	}

	/**
	 * 删除笔记
	 * 
	 * @param nid
	 * @return
	 * @throws Exception
	 */
	public boolean delNote(int nid) throws Exception {
		// Sends only the nid value and returns true only for flag 1.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "delNote"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("nid", String.valueOf(nid)));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? true : false;

	}

	/**
	 * 提交问题
	 * 
	 * @param chid
	 * @param simple
	 * @param detail
	 * @return
	 * @throws Exception
	 */
	public int askQuestion(int chid, String simple, String detail)
			throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "askQuestion"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("chid", String.valueOf(chid)));
		params.add(new BasicNameValuePair("simple", simple));
		// detail is added only when StringUtil.isEmpty reports it as not empty. Otherwise the
		// request carries no detail field at all rather than an empty one.
		if (!StringUtil.isEmpty(detail))
			params.add(new BasicNameValuePair("detail", String.valueOf(detail)));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		// Same mapping as writeNote: flag 7 returns 7, and flag 0 or a negative flag returns 0.
		return wdata.getFlag() >= 1 ? wdata.getFlag() : 0;
	}

	/**
	 * 添加回答
	 * 
	 * @param qid
	 *            问题id
	 * @param content
	 *            回答的内容
	 * @return
	 * @throws Exception
	 */
	public int answerQuestion(int qid, String content) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "answerQuestion"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("qid", String.valueOf(qid)));
		params.add(new BasicNameValuePair("content", content));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		// Returns the flag when it is 1 or more and 0 otherwise, matching askQuestion and
		// writeNote.
		return wdata.getFlag() >= 1 ? wdata.getFlag() : 0;
	}

	/**
	 * 删除回答
	 * 
	 * @param aid
	 *            回答id
	 * @return
	 * @throws Exception
	 */
	public boolean delAnswer(int aid) throws Exception {
		// Sends only aid; only flag 1 counts as success.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "delAnswer"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("aid", String.valueOf(aid)));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);

		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? true : false;
	}

	/**
	 * 课程收藏
	 * 
	 * @param cid
	 * @return
	 * @throws Exception
	 */
	public boolean favCourse(int cid) throws Exception {
		// Only cid is sent, and the reply is reduced to true for flag 1 and false otherwise.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "favCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? true : false;
	}

	/**
	 * 课程评论
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean evaluationCourse(int cid, int star, String content)
			throws Exception {
		// star and content are sent exactly as given; no range or empty check is made here.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "evaluationCourse"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("cid", String.valueOf(cid)));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("star", String.valueOf(star)));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? true : false;
	}

	/**
	 * 课时完成设置
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean courseHourIsFinish(int chid) throws Exception {
		// Sends chid to the write endpoint and returns true only when the reply flag is 1.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "courseHourIsFinish"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("chid", String.valueOf(chid)));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		return wdata.getFlag() == 1 ? true : false;
	}

	/**
	 * 课程笔记或者问题的点赞
	 * 
	 * @return
	 * @throws Exception
	 */
	public boolean supportNoteOrQuestion(int id, boolean isNote)
			throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "supportNoteOrQuestion"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		// The boolean is mapped to t=1 when isNote is true and t=0 otherwise. For example, calling
		// with id 15 and isNote false sends id=15 and t=0.
		if (isNote)
			params.add(new BasicNameValuePair("t", String.valueOf(1)));
		else
			params.add(new BasicNameValuePair("t", String.valueOf(0)));
		String url = "http://app.learnhub.example/mobileAPI/Write/MOOC.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<BravarioData<Object>>() {
		}.getType();
		BravarioData<Object> wdata = gson.fromJson(data, type);
		// Like the other boolean write calls, any flag other than 1 is reported as false.
		return wdata.getFlag() == 1 ? true : false;
	}
}
