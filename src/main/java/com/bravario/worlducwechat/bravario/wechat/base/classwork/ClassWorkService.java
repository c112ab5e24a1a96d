/*
 * Wraps every class-work call the client makes to the remote ClassWork.ashx handlers. Queries go
 * to the Read endpoint and changes go to the Write endpoint, each as a form POST carrying op,
 * NetUtils.TOKEN and NetUtils.CLIENT; replies are parsed with Gson, or with org.json when only an
 * id is needed. The paged list calls store the total record count and an end-of-list flag on the
 * instance for the caller to read after each call. The file readers sort returned attachments into
 * a ClassWorkDetail or ClassWorkAttach, downloading voice files to local storage. The upload
 * methods then send such an object's photos and voice back one multipart request at a time.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.multipart.MultipartEntity;
import com.lidroid.xutils.http.client.multipart.content.FileBody;
import com.lidroid.xutils.http.client.multipart.content.StringBody;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkAttach;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkCategories;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkCategory;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkClazz;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkClazzes;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkCompletionInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkData;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkFile;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkFiles;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkPageData;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkProgressData;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkReceiveInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkSendInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkUserWork;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Stateful service: the paging fields are overwritten by whichever paged call ran last, so one
 * instance should drive one list at a time.
 */
public class ClassWorkService {

	/**
	 * One Gson instance is shared by all parsing calls; each call builds its own TypeToken to name
	 * the generic wrapper type.
	 */
	Gson gson = new Gson();

	/**
	 * Becomes true once a paged call asks for a page index at or past the server's page count,
	 * telling the caller to stop requesting more pages.
	 */
	private boolean isLoadingAll = false;
	/**
	 * Total record count from the last successful paged reply; it keeps its old value when a
	 * reply's status is not ok.
	 */
	private int allCount = 0;

	public boolean isLoadingAll() {
		return isLoadingAll;
	}

	public int getAllCount() {
		return allCount;
	}

	/**
	 * Keeps only the last path segment after turning backslashes into slashes, so "a\\b\\c.amr"
	 * gives "c.amr" and the local file sits directly under Global.FILE_TEMP_PATH; "." and ".."
	 * become an empty string.
	 */
	private static String localFileName(String name) {
		String base = new File(name.replace('\\', '/')).getName();
		return base.equals("..") || base.equals(".") ? "" : base;
	}

	/**
	 * Fetches one page of class work this account has assigned and returns that page's items, or
	 * null when status is not ok; it also refreshes allCount and isLoadingAll.
	 */
	public List<ClassWorkSendInfo> getAssigned(int pageindex) throws Exception {
		List<ClassWorkSendInfo> list = null;
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetAssignedList"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("pageindex", String.valueOf(pageindex)));
		// Page size is fixed at 20, so pageindex picks which block of 20 the server returns.
		params.add(new BasicNameValuePair("pagesize", String.valueOf(20)));
		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkPageData<ClassWorkSendInfo>>>() {
		}.getType();
		ClassWorkData<ClassWorkPageData<ClassWorkSendInfo>> wdata = gson.fromJson(data, type);
		// A non-ok status skips the field updates, so allCount and isLoadingAll keep the values
		// from the previous call.
		if (wdata.getStatus().equals("ok")) {
			int pageCount = wdata.getContent().getPagecount();
			allCount = wdata.getContent().getRecordcount();
			// With pagecount 3, pageindex 3 sets isLoadingAll to true and pageindex 2 sets it to
			// false. Any index past the count also counts as the end.
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getContent().getClassworks();

		}

		return list;
	}

	/**
	 * Same paging flow as getAssigned but for class work this account has received; it writes the
	 * same two shared fields.
	 */
	public List<ClassWorkReceiveInfo> getMyClassWork(int pageindex) throws Exception {
		List<ClassWorkReceiveInfo> list = null;
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetMyReceivedClassWork"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("pageindex", String.valueOf(pageindex)));
		params.add(new BasicNameValuePair("pagesize", String.valueOf(20)));
		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkPageData<ClassWorkReceiveInfo>>>() {
		}.getType();
		ClassWorkData<ClassWorkPageData<ClassWorkReceiveInfo>> wdata = gson.fromJson(data, type);
		// The ok check, end-of-list rule and page size of 20 match getAssigned, so both lists
		// report through isLoadingAll and getAllCount.
		if (wdata.getStatus().equals("ok")) {
			int pageCount = wdata.getContent().getPagecount();
			allCount = wdata.getContent().getRecordcount();
			if (pageindex >= pageCount)
				isLoadingAll = true;
			else
				isLoadingAll = false;
			list = wdata.getContent().getClassworks();

		}

		return list;
	}

	/**
	 * Loads one class work by id; returns null instead of throwing when status is not ok.
	 */
	public ClassWorkDetail getClassWorkDetailByid(int id) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetClassWorkByID"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkDetail>>() {
		}.getType();
		ClassWorkData<ClassWorkDetail> wdata = gson.fromJson(data, type);

		// The returned detail comes straight from the reply. Its photo, voice and file fields are
		// filled only later, by getClassWorkFiles.
		return wdata.getStatus().equals("ok") ? wdata.getContent() : null;

	}

	/**
	 * Returns the per-user completion entries for a class work, or null when status is not ok.
	 */
	public List<ClassWorkCompletionInfo> getUsersProgress(int id, boolean isdone) throws Exception {
		String url;

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetClassWorkProgress"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		// isdone is sent as the text "true" or "false" through String.valueOf.
		params.add(new BasicNameValuePair("isdone", String.valueOf(isdone)));
		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkProgressData<ClassWorkCompletionInfo>>>() {
		}.getType();
		ClassWorkData<ClassWorkProgressData<ClassWorkCompletionInfo>> wdata = gson.fromJson(data, type);

		// Only the classworkusers list is handed back; any other fields of the progress reply are
		// dropped.
		return wdata.getStatus().equals("ok") ? wdata.getContent().getClassworkusers() : null;
	}

	/**
	 * Loads one user's submission by its own id; that id goes in the same "id" parameter the other
	 * lookups use.
	 */
	public ClassWorkUserWork getUsersWorkById(int workId) throws Exception {

		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetClassWorkUserByID"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(workId)));
		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkUserWork>>() {
		}.getType();
		ClassWorkData<ClassWorkUserWork> wdata = gson.fromJson(data, type);

		return wdata.getStatus().equals("ok") ? wdata.getContent() : null;
	}

	/**
	 * Returns the categories the server lists for the current account, or null when status is not
	 * ok.
	 */
	public List<ClassWorkCategory> getClassWorkClasses() throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetClassWorkClass"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkCategories<ClassWorkCategory>>>() {
		}.getType();
		ClassWorkData<ClassWorkCategories<ClassWorkCategory>> wdata = gson.fromJson(data, type);

		return wdata.getStatus().equals("ok") ? wdata.getContent().getClasses() : null;
	}

	/**
	 * Returns the classes the server lists, unwrapped from the ClassWorkClazzes content, or null
	 * when status is not ok.
	 */
	public List<ClassWorkClazz> getClazzes() throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetClazzes"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkClazzes<ClassWorkClazz>>>() {
		}.getType();
		ClassWorkData<ClassWorkClazzes<ClassWorkClazz>> wdata = gson.fromJson(data, type);
		return wdata.getStatus().equals("ok") ? wdata.getContent().getClazzes() : null;

	}

	/**
	 * Uses the same op as getClassWorkFiles plus a flag parameter, and returns the list as is
	 * without sorting or downloading anything.
	 */
	public List<ClassWorkFile> getFilesByType(int id, int flag) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetClassWorkFiles"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		// Photo uploads in this class send flag 1 and voice uploads send flag 2, so those values
		// presumably ask for one kind of file.
		params.add(new BasicNameValuePair("flag", String.valueOf(flag)));

		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkFiles<ClassWorkFile>>>() {
		}.getType();
		ClassWorkData<ClassWorkFiles<ClassWorkFile>> wdata = gson.fromJson(data, type);
		return wdata.getStatus().equals("ok") ? wdata.getContent().getFiles() : null;

	}

	/**
	 * Fetches a class work's files, records them on cwDetail as a side effect and returns the raw
	 * list, or null when status is not ok. Entries are added to cwDetail's existing collections,
	 * so calling twice with the same detail lists them twice.
	 */
	public List<ClassWorkFile> getClassWorkFiles(int id, ClassWorkDetail cwDetail) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetClassWorkFiles"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));

		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkFiles<ClassWorkFile>>>() {
		}.getType();
		ClassWorkData<ClassWorkFiles<ClassWorkFile>> wdata = gson.fromJson(data, type);
		List<ClassWorkFile> files;
		// An empty or missing list leaves cwDetail untouched but is still returned as it came.
		if (wdata.getStatus().equals("ok")) {
			files = wdata.getContent().getFiles();
			if (files != null && files.size() > 0) {
				for (ClassWorkFile classWorkFile : files) {
					// Voice is detected by the URL suffix while photos are detected by
					// getExtension. The extension comparisons are exact and case-sensitive, so
					// ".JPG" falls through to the general file list.
					if (classWorkFile.getUrl().endsWith(".amr")) {// voice
						// The local copy is named after the server-side file name, so a file with
						// the same name from another class work reuses the cached copy.
						String locationPath = Global.FILE_TEMP_PATH + localFileName(classWorkFile.getName());
						// A cached file is used without downloading again; this check happens
						// before any network access.
						if (FileUtil.isExist(locationPath)) {
							cwDetail.setVoiceNavPath(locationPath);
						} else {
							// Server URLs are relative, so the host is prepended; 10000 is passed
							// as downFile's third argument. When the download fails, the voice
							// path is left unset.
							boolean flag = FileUtil.downFile("http://app.classhub.example" + classWorkFile.getUrl(),
									locationPath, 10000);
							if (flag)
								cwDetail.setVoiceNavPath(locationPath);
						}
						// The duration is set whether or not the audio is available locally.
						// Example: a size of 8192 gives 8.0, then 10.0, stored as "10". With
						// several .amr files, each one overwrites the path and duration, so the
						// last wins.
						cwDetail.setVoiceDuration(String.valueOf(Math.round((classWorkFile.getSize() / 1024.0) / 0.8)));
					} else if (classWorkFile.getExtension().equals(".jpg")
							|| classWorkFile.getExtension().equals(".png")
							|| classWorkFile.getExtension().equals(".jpeg")
							|| classWorkFile.getExtension().equals(".bmp")) {
						// Photos are stored as absolute URLs, not local paths.
						cwDetail.getPhotos().add("http://app.classhub.example" + classWorkFile.getUrl());
					} else {
						// Anything that is neither voice nor one of the four image extensions is
						// kept as a ClassWorkFile for listing.
						cwDetail.getFiles().add(classWorkFile);
					}
				}
			}
		} else {
			// A non-ok status returns null and leaves cwDetail unchanged.
			files = null;
		}
		return files;

	}

	/**
	 * Same sorting and caching flow as getClassWorkFiles, but it reads a user's reply files and
	 * fills a ClassWorkAttach.
	 */
	public List<ClassWorkFile> getUserFiles(int id, ClassWorkAttach cwAttach) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetReplyFiles"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));

		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkFiles<ClassWorkFile>>>() {
		}.getType();
		ClassWorkData<ClassWorkFiles<ClassWorkFile>> wdata = gson.fromJson(data, type);
		List<ClassWorkFile> files;
		if (wdata.getStatus().equals("ok")) {
			files = wdata.getContent().getFiles();
			if (files != null && files.size() > 0) {
				for (ClassWorkFile classWorkFile : files) {
					// Voice handling, the duration formula and the photo and file split match
					// getClassWorkFiles, so a change there likely belongs here too.
					if (classWorkFile.getUrl().endsWith(".amr")) {// voice
						String locationPath = Global.FILE_TEMP_PATH + localFileName(classWorkFile.getName());
						if (FileUtil.isExist(locationPath)) {
							cwAttach.setVoiceNavPath(locationPath);
						} else {
							boolean flag = FileUtil.downFile("http://app.classhub.example" + classWorkFile.getUrl(),
									locationPath, 10000);
							if (flag)
								cwAttach.setVoiceNavPath(locationPath);
						}
						cwAttach.setVoiceDuration(String.valueOf(Math.round((classWorkFile.getSize() / 1024.0) / 0.8)));
					} else if (classWorkFile.getExtension().equals(".jpg")
							|| classWorkFile.getExtension().equals(".png")
							|| classWorkFile.getExtension().equals(".jpeg")
							|| classWorkFile.getExtension().equals(".bmp")) {
						cwAttach.getPhotos().add("http://app.classhub.example" + classWorkFile.getUrl());
					} else {
						cwAttach.getFiles().add(classWorkFile);
					}
				}
			}
		} else {
			files = null;
		}
		return files;

	}

	/**
	 * Same flow again, for the files attached to a teacher's comment, and fills the given
	 * ClassWorkAttach.
	 */
	public List<ClassWorkFile> getInspectFiles(int id, ClassWorkAttach cwAttach) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_GetCommentFiles"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));

		url = "http://app.classhub.example/mobileAPI/Read/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<ClassWorkFiles<ClassWorkFile>>>() {
		}.getType();
		ClassWorkData<ClassWorkFiles<ClassWorkFile>> wdata = gson.fromJson(data, type);
		List<ClassWorkFile> files;
		if (wdata.getStatus().equals("ok")) {
			files = wdata.getContent().getFiles();
			if (files != null && files.size() > 0) {
				for (ClassWorkFile classWorkFile : files) {
					// As in the other readers, a cached voice file skips the download, and with
					// several .amr files the last one sets the path and duration.
					if (classWorkFile.getUrl().endsWith(".amr")) {// voice
						String locationPath = Global.FILE_TEMP_PATH + localFileName(classWorkFile.getName());
						if (FileUtil.isExist(locationPath)) {
							cwAttach.setVoiceNavPath(locationPath);
						} else {
							boolean flag = FileUtil.downFile("http://app.classhub.example" + classWorkFile.getUrl(),
									locationPath, 10000);
							if (flag)
								cwAttach.setVoiceNavPath(locationPath);
						}
						cwAttach.setVoiceDuration(String.valueOf(Math.round((classWorkFile.getSize() / 1024.0) / 0.8)));
					} else if (classWorkFile.getExtension().equals(".jpg")
							|| classWorkFile.getExtension().equals(".png")
							|| classWorkFile.getExtension().equals(".jpeg")
							|| classWorkFile.getExtension().equals(".bmp")) {
						cwAttach.getPhotos().add("http://app.classhub.example" + classWorkFile.getUrl());
					} else {
						cwAttach.getFiles().add(classWorkFile);
					}
				}
			}
		} else {
			files = null;
		}
		return files;

	}

	/**
	 * Creates a category and returns its new id, or -1 when status is not ok.
	 */
	public int postClassWorkClasses(String name) throws Exception {

		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_CreateClassWorkClass"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("classname", name));
		// Write operations post to the Write handler, not the Read one.
		url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		JSONObject jObject = new JSONObject(data);
		// "content" is read before status is checked, so a reply without a content object throws
		// JSONException instead of returning -1.
		JSONObject jb = jObject.getJSONObject("content");
		return jObject.getString("status").equals("ok") ? jb.getInt("id") : -1;
	}

	/**
	 * Sends a correction for one submission; true only when status is ok and content equals the
	 * exact success text.
	 */
	public boolean postCorrect(int id, String score, String comment, boolean isredo) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_CorrectClassWork"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("score", String.valueOf(score)));
		params.add(new BasicNameValuePair("isredo", String.valueOf(isredo)));
		// An empty comment is left out of the request entirely instead of being sent as an empty
		// value.
		if (!StringUtil.isEmpty(comment))
			params.add(new BasicNameValuePair("comment", String.valueOf(comment)));
		url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<String>>() {
		}.getType();
		ClassWorkData<String> wdata = gson.fromJson(data, type);

		// Both conditions are needed: an ok status with any other content text still returns
		// false.
		return wdata.getStatus().equals("ok") && wdata.getContent().equals("操作成功") ? true : false;

	}

	/**
	 * Submits the text reply for a received class work; attachments go separately through
	 * upUserFile.
	 */
	public boolean postClassWork(int workId, String reply) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_ReplyClassWork"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(workId)));
		params.add(new BasicNameValuePair("reply", String.valueOf(reply)));
		url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<String>>() {
		}.getType();
		ClassWorkData<String> wdata = gson.fromJson(data, type);
		return wdata.getStatus().equals("ok") && wdata.getContent().equals("操作成功") ? true : false;

	}

	/**
	 * Creates a class work from cwDetail's fields and returns the new id, or -1 when status is not
	 * ok. The id is what the upload methods take to attach files.
	 */
	public int assignClassWork(ClassWorkDetail cwDetail, int receivertype, String receiverIds) throws Exception {

		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_AssignClassWork"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		// String.valueOf turns a null String field into the text "null", so unset fields are still
		// sent as a value.
		params.add(new BasicNameValuePair("name", String.valueOf(cwDetail.getName())));
		params.add(new BasicNameValuePair("description", String.valueOf(cwDetail.getDescription())));
		params.add(new BasicNameValuePair("beginTime", String.valueOf(cwDetail.getBegintime())));
		params.add(new BasicNameValuePair("endTime", String.valueOf(cwDetail.getEndtime())));
		params.add(new BasicNameValuePair("scoretype", String.valueOf(cwDetail.getScoretype())));
		params.add(new BasicNameValuePair("isallowlate", String.valueOf(cwDetail.isIsallowlate())));
		params.add(new BasicNameValuePair("isallowredo", String.valueOf(cwDetail.isIsallowredo())));
		params.add(new BasicNameValuePair("isactive", String.valueOf(cwDetail.isIsactive())));
		params.add(new BasicNameValuePair("classid", String.valueOf(cwDetail.getClassid())));
		params.add(new BasicNameValuePair("receivertype", String.valueOf(receivertype)));
		params.add(new BasicNameValuePair("receiverIds", String.valueOf(receiverIds)));
		url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		JSONObject jObject = new JSONObject(data);
		JSONObject jb = jObject.getJSONObject("content");
		// As in postClassWorkClasses, a reply without a content object throws before the status is
		// looked at.
		return jObject.getString("status").equals("ok") ? jb.getInt("id") : -1;
	}

	/**
	 * Deletes one class work; success needs both an ok status and the exact success text.
	 */
	public boolean deleteClassWork(int id) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_DeleteClassWork"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<String>>() {
		}.getType();
		ClassWorkData<String> wdata = gson.fromJson(data, type);

		return wdata.getStatus().equals("ok") && wdata.getContent().equals("操作成功") ? true : false;
	}

	/**
	 * Removes one attached file, named by its URL, from the class work with the given id.
	 */
	public boolean deleteClassWorkFile(int id, String fileUrl) throws Exception {
		String url;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "CW_DeleteFile"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("id", String.valueOf(id)));
		params.add(new BasicNameValuePair("url", String.valueOf(fileUrl)));
		url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
		String data = NetUtils.postRequest(url, params, null);
		Type type = new TypeToken<ClassWorkData<String>>() {
		}.getType();
		ClassWorkData<String> wdata = gson.fromJson(data, type);
		return wdata.getStatus().equals("ok") && wdata.getContent().equals("操作成功") ? true : false;

	}

	/**
	 * Uploads cwDetail's photos one request each, then its voice file, all tied to class work id.
	 * Each entry of getPhotos() is opened as a local File here, unlike the URLs getClassWorkFiles
	 * stores.
	 */
	public boolean upClassWorkFile(int id, ClassWorkDetail cwDetail) throws Exception {
		String url;
		String data = "";
		boolean ok = true;
		StringBody op = new StringBody("CW_UploadFile");
		StringBody token = new StringBody(NetUtils.TOKEN);
		StringBody client = new StringBody(NetUtils.CLIENT);
		// 图片
		for (String photo : cwDetail.getPhotos()) {

			// Each photo gets its own multipart request, so a large set means many requests made
			// one after another.
			FileBody fileBody = new FileBody(new File(photo));
			StringBody flag = new StringBody("1");
			// The id is turned into text by concatenating it with an empty string.
			StringBody newid = new StringBody("" + id);

			// A fresh entity per request is needed because each one carries a different file body;
			// the op, token and client parts are shared.
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("op", op);
			entity.addPart("token", token);
			entity.addPart("client", client);
			entity.addPart("id", newid);
			entity.addPart("file", fileBody);
			entity.addPart("flag", flag);

			url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
			// data keeps only the latest reply, which is what the final check reads.
			data = NetUtils.postRequest(url, entity);
			// One failed photo marks the whole upload as failed, but later photos and the voice
			// file are still sent.
			if (!data.contains("操作成功"))
				ok = false;
		}
		// 语音
		if (!StringUtil.isEmpty(cwDetail.getVoiceNavPath())) {
			// Runs only when a voice path is set. Its reply is not checked here; it counts only
			// through the final check on data.
			FileBody fileBody = new FileBody(new File(cwDetail.getVoiceNavPath()));
			// flag 2 marks this part as the voice file, against flag 1 for photos.
			StringBody flag = new StringBody("2");
			StringBody newid = new StringBody("" + id);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("op", op);
			entity.addPart("token", token);
			entity.addPart("client", client);
			entity.addPart("id", newid);
			entity.addPart("file", fileBody);
			entity.addPart("flag", flag);

			url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
			data = NetUtils.postRequest(url, entity);
		}

		// With no photos and no voice, data stays "" and the method returns false. Otherwise the
		// last reply must contain the success text and no photo may have failed.
		return ok && data.contains("操作成功") ? true : false;

	}

	/**
	 * Same upload sequence as upClassWorkFile, but sends a user's reply attachments under its own
	 * op.
	 */
	public boolean upUserFile(int id, ClassWorkAttach cwAttach) throws Exception {

		String url;
		String data = "";
		boolean ok = true;
		// Only the op differs from the other two upload methods; the part names, flag values and
		// success rule are the same.
		StringBody op = new StringBody("CW_ReplyFile");
		StringBody token = new StringBody(NetUtils.TOKEN);
		StringBody client = new StringBody(NetUtils.CLIENT);
		// 图片
		for (String photo : cwAttach.getPhotos()) {
			FileBody fileBody = new FileBody(new File(photo));
			StringBody flag = new StringBody("1");
			StringBody newid = new StringBody("" + id);

			MultipartEntity entity = new MultipartEntity();
			entity.addPart("op", op);
			entity.addPart("token", token);
			entity.addPart("client", client);
			entity.addPart("id", newid);
			entity.addPart("file", fileBody);
			entity.addPart("flag", flag);

			url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
			// As before, one failed photo reply sets ok to false while the loop goes on.
			data = NetUtils.postRequest(url, entity);
			if (!data.contains("操作成功"))
				ok = false;
		}
		// 语音
		if (!StringUtil.isEmpty(cwAttach.getVoiceNavPath())) {
			FileBody fileBody = new FileBody(new File(cwAttach.getVoiceNavPath()));
			StringBody flag = new StringBody("2");
			StringBody newid = new StringBody("" + id);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("op", op);
			entity.addPart("token", token);
			entity.addPart("client", client);
			entity.addPart("id", newid);
			entity.addPart("file", fileBody);
			entity.addPart("flag", flag);

			url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
			data = NetUtils.postRequest(url, entity);
		}
		// Returns false when there was nothing to upload, since data is still empty.
		return ok && data.contains("操作成功") ? true : false;

	}


	/**
	 * Uploads the photos and voice attached to a teacher's comment, using the same per-file
	 * requests and flags.
	 */
	public boolean upInspectFile(int id, ClassWorkAttach cwAttach) throws Exception {
		String url;
		String data = "";
		boolean ok = true;
		// This op is the only field that sets comment uploads apart from the class-work and reply
		// uploads.
		StringBody op = new StringBody("CW_CommentFile");
		StringBody token = new StringBody(NetUtils.TOKEN);
		StringBody client = new StringBody(NetUtils.CLIENT);
		// 图片
		for (String photo : cwAttach.getPhotos()) {
			FileBody fileBody = new FileBody(new File(photo));
			StringBody flag = new StringBody("1");
			StringBody newid = new StringBody("" + id);

			MultipartEntity entity = new MultipartEntity();
			entity.addPart("op", op);
			entity.addPart("token", token);
			entity.addPart("client", client);
			entity.addPart("id", newid);
			entity.addPart("file", fileBody);
			entity.addPart("flag", flag);

			url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
			data = NetUtils.postRequest(url, entity);
			if (!data.contains("操作成功"))
				ok = false;
		}
		// 语音
		if (!StringUtil.isEmpty(cwAttach.getVoiceNavPath())) {
			FileBody fileBody = new FileBody(new File(cwAttach.getVoiceNavPath()));
			StringBody flag = new StringBody("2");
			StringBody newid = new StringBody("" + id);
			MultipartEntity entity = new MultipartEntity();
			entity.addPart("op", op);
			entity.addPart("token", token);
			entity.addPart("client", client);
			entity.addPart("id", newid);
			entity.addPart("file", fileBody);
			entity.addPart("flag", flag);

			url = "http://app.classhub.example/mobileAPI/Write/ClassWork.ashx";
			data = NetUtils.postRequest(url, entity);
		}
		// True only if every photo reply and the last reply overall contain the success text.
		return ok && data.contains("操作成功") ? true : false;

	}

}
