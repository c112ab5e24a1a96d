/*
 * Fetches article lists and article details from a remote blog service over HTTP POST, and sends
 * requests to delete or publish an article. Each method builds a list of form parameters: an op
 * name, plus page and ids as needed, plus the NetUtils token and client when the request concerns
 * the caller's own data. It posts that list, wraps the reply in CommonData through JSONHelper, and
 * then parses the text of its data field a second time into ArticleBriefInfo or ArticleInfo
 * objects. The four list methods follow one parsing path and each one overwrites the isLoadingAll
 * flag, so the flag always describes the latest list call on this instance. JSON keys that are
 * missing or have the wrong type make the org.json getters throw, and that exception reaches the
 * caller.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleBriefInfo;
import com.bravario.worlducwechat.bravario.wechat.model.ArticleInfo;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only state is the loading flag, so every list call on one instance reads and writes the same
 * field, including calls that run at the same time.
 */
public class ArticleService {

	// ================================================
	// =========Attributes
	// ================================================
	private boolean isLoadingAll = false;

	/**
	 * Returns false before any list call. After a list call it returns true when the requested
	 * page was at or past the server's page_count, and false when it was below it.
	 */
	public boolean isLoadingAll() {
		return isLoadingAll;
	}
	// =======================================
	// =====操作日志相关
	// =======================================
	/**
	 * 获取新鲜事简要信息列表，page页数
	 */
	public List<ArticleBriefInfo> getNewArticleBriefInfos(int page)
			throws Exception {
		// 提交http请求，传回json格式数据
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// This is the caller's own timeline: the token and client identify the user, so no uid is
		// sent.
		list.add(new BasicNameValuePair("op", "blog_my_timeline"));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.blogsite.example/mobileAPI/Read/Blog.ashx";
		// The reply must be a JSON object whose data field holds JSON text. The third argument is
		// null here, as in every request this class makes.
		String date = NetUtils.postRequest(url, list, null);
		// 解析json
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		// getData() returns a string, so it is parsed again into the object that carries
		// page_count and Blogs. A null CommonData would throw NullPointerException on this line.
		JSONObject dataObj = new JSONObject(customer.getData());
		// 获取总页数，判断是否已加载完毕
		int pageCount = dataObj.getInt("page_count");
		// Example: with page_count 3, page 3 sets the flag true and page 2 sets it false. A
		// page_count of 0 makes every page count as the last one.
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		// Blogs is read as a string and parsed into an array. An empty array gives an empty list,
		// but the flag is still updated.
		JSONArray blogs = new JSONArray(dataObj.getString("Blogs"));
		// 取出其中每一篇新鲜事
		List<ArticleBriefInfo> artBrInfos = new ArrayList<ArticleBriefInfo>();
		for (int i = 0; i < blogs.length(); i++) {
			JSONObject jObject = blogs.getJSONObject(i);

			ArticleBriefInfo abInfo = new ArticleBriefInfo();
			abInfo.setArticleId(jObject.getInt("id"));
			abInfo.setTitle(jObject.getString("title"));
			abInfo.setContentSub(jObject.getString("content_sub"));

			// posttime arrives as text, and StringUtil.getNumByString turns it into the long that
			// is stored on the brief info.
			long posstime = StringUtil
					.getNumByString(jObject.getString("posttime"));
			abInfo.setPosttime(posstime);

			JSONArray picArray = jObject.getJSONArray("pic_urls");
			// pics stays null when pic_urls is empty, so callers get null rather than a
			// zero-length array.
			String[] pics = null;
			if (picArray.length() != 0) {
				pics = new String[picArray.length()];
				for (int j = 0; j < picArray.length(); j++) {
					String netPath = picArray.getString(j);
					// Entries that already start with http: are not fetched, and each one becomes
					// the default placeholder path. Any other entry is treated as a path on the
					// service host and is downloaded.
					if (netPath.startsWith("http:")) {
						pics[j] = Global.DEFAULT_SHOWIMG_PATH;
					} else {
						// 下载图片并存入本地，返回本地路径
						String imgUrl = "http://app.blogsite.example" + netPath;
						// The cache file name comes from StringUtil.getPathFileName of the server
						// path, so two entries that give the same name share one cache file.
						String thumbPath = Global.THUBNAV_CACHE_PATH
								+ StringUtil.getPathFileName(netPath);

						// A failed download is only printed. The entry still points at thumbPath,
						// so the article is returned even when no file was written.
						try {
							ImageHelper.saveNetImgToNative(imgUrl, thumbPath,
									3000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						pics[j] = thumbPath;
					}
				}
			}

			abInfo.setPicsNavPath(pics);
			// comment_count and read_count must both be present as ints. Otherwise the whole page
			// fails with a JSONException and no partial list is returned.
			abInfo.setCommentCount(jObject.getInt("comment_count"));
			abInfo.setReadCount(jObject.getInt("read_count"));
			artBrInfos.add(abInfo);
		}

		return artBrInfos;
	}

	/**
	 * 获取指定用户的新鲜事简要信息列表，page页数
	 */
	public List<ArticleBriefInfo> getOther_ArticleBriefInfos(int page,
			int userId) throws Exception {
		// 提交http请求，传回json格式数据
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Another user's timeline is chosen by uid, and no token or client is sent.
		list.add(new BasicNameValuePair("op", "blog_user_timeline"));// 接口
		list.add(new BasicNameValuePair("page", String.valueOf(page)));// 当前页数
		list.add(new BasicNameValuePair("uid", String.valueOf(userId)));// 目标用户id
		String url = "http://app.blogsite.example/mobileAPI/Read/Blog.ashx";
		String date = NetUtils.postRequest(url, list, null);
		// 解析json
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		// 获取总页数，判断是否已加载完毕
		int pageCount = dataObj.getInt("page_count");
		// This writes the same shared flag as the other list methods and replaces whatever they
		// set last.
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		JSONArray blogs = new JSONArray(dataObj.getString("Blogs"));
		// 取出其中每一篇新鲜事
		List<ArticleBriefInfo> artBrInfos = new ArrayList<ArticleBriefInfo>();
		for (int i = 0; i < blogs.length(); i++) {
			JSONObject jObject = blogs.getJSONObject(i);

			ArticleBriefInfo abInfo = new ArticleBriefInfo();
			abInfo.setArticleId(jObject.getInt("id"));
			abInfo.setTitle(jObject.getString("title"));
			abInfo.setContentSub(jObject.getString("content_sub"));

			long posstime = StringUtil
					.getNumByString(jObject.getString("posttime"));
			abInfo.setPosttime(posstime);

			JSONArray picArray = jObject.getJSONArray("pic_urls");
			String[] pics = null;
			if (picArray.length() != 0) {
				pics = new String[picArray.length()];
				for (int j = 0; j < picArray.length(); j++) {
					String netPath = picArray.getString(j);
					// Pictures are handled as in getNewArticleBriefInfos: http: entries become the
					// placeholder, and other entries are downloaded into the thumbnail cache.
					if (netPath.startsWith("http:")) {
						pics[j] = Global.DEFAULT_SHOWIMG_PATH;
					} else {
						// 下载图片并存入本地，返回本地路径
						String imgUrl = "http://app.blogsite.example" + netPath;
						String thumbPath = Global.THUBNAV_CACHE_PATH
								+ StringUtil.getPathFileName(netPath);

						try {
							ImageHelper.saveNetImgToNative(imgUrl, thumbPath,
									3000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The local path is stored even when the download above failed.
						pics[j] = thumbPath;
					}
				}
			}

			abInfo.setPicsNavPath(pics);
			abInfo.setCommentCount(jObject.getInt("comment_count"));
			abInfo.setReadCount(jObject.getInt("read_count"));
			artBrInfos.add(abInfo);
		}

		return artBrInfos;
	}

	/**
	 * 根据某个栏目的id获取日志简要列表
	 */
	public List<ArticleBriefInfo> getArticleBriefInfosByColumnId(int columnId,
			int page) throws Exception {
		// 提交http请求，传回json格式数据
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// The caller's own column is selected by sid, and the caller's token and client are sent
		// with it.
		list.add(new BasicNameValuePair("op", "blog_my_column_blog"));
		list.add(new BasicNameValuePair("sid", String.valueOf(columnId)));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.blogsite.example/mobileAPI/Read/Blog.ashx";
		String date = NetUtils.postRequest(url, list, null);
		// 解析json
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		// 获取总页数，判断是否已加载完毕
		int pageCount = dataObj.getInt("page_count");
		// Example: page 1 of a column with page_count 1 marks everything as loaded.
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		JSONArray blogs = new JSONArray(dataObj.getString("Blogs"));
		// 取出其中每一篇新鲜事
		List<ArticleBriefInfo> artBrInfos = new ArrayList<ArticleBriefInfo>();
		for (int i = 0; i < blogs.length(); i++) {
			JSONObject jObject = blogs.getJSONObject(i);

			ArticleBriefInfo abInfo = new ArticleBriefInfo();
			abInfo.setArticleId(jObject.getInt("id"));
			abInfo.setTitle(jObject.getString("title"));
			abInfo.setContentSub(jObject.getString("content_sub"));

			long posstime = StringUtil
					.getNumByString(jObject.getString("posttime"));
			abInfo.setPosttime(posstime);

			JSONArray picArray = jObject.getJSONArray("pic_urls");
			String[] pics = null;
			if (picArray.length() != 0) {
				pics = new String[picArray.length()];
				for (int j = 0; j < picArray.length(); j++) {
					String netPath = picArray.getString(j);
					if (netPath.startsWith("http:")) {
						pics[j] = Global.DEFAULT_SHOWIMG_PATH;
					} else {
						// 下载图片并存入本地，返回本地路径
						String imgUrl = "http://app.blogsite.example" + netPath;
						String thumbPath = Global.THUBNAV_CACHE_PATH
								+ StringUtil.getPathFileName(netPath);

						try {
							ImageHelper.saveNetImgToNative(imgUrl, thumbPath,
									3000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						pics[j] = thumbPath;
					}
				}
			}

			abInfo.setPicsNavPath(pics);
			abInfo.setCommentCount(jObject.getInt("comment_count"));
			abInfo.setReadCount(jObject.getInt("read_count"));
			artBrInfos.add(abInfo);
		}

		return artBrInfos;
	}

	/**
	 * 根据某个栏目的id获取指定用户的日志简要列表
	 */
	public List<ArticleBriefInfo> getOther_ArticleBriefInfosByColumnId(
			int columnId, int page, int userId) throws Exception {
		// 提交http请求，传回json格式数据
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Another user's column needs both sid and uid, and no token or client is sent.
		list.add(new BasicNameValuePair("op", "blog_user_column_blog"));
		list.add(new BasicNameValuePair("sid", String.valueOf(columnId)));
		list.add(new BasicNameValuePair("page", String.valueOf(page)));
		list.add(new BasicNameValuePair("uid", String.valueOf(userId)));
		String url = "http://app.blogsite.example/mobileAPI/Read/Blog.ashx";
		String date = NetUtils.postRequest(url, list, null);
		// 解析json
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);

		JSONObject dataObj = new JSONObject(customer.getData());
		// 获取总页数，判断是否已加载完毕
		int pageCount = dataObj.getInt("page_count");
		// Same rule as the other list methods: a page at or past page_count marks loading as
		// complete.
		if (page >= pageCount) {
			isLoadingAll = true;
		} else {
			isLoadingAll = false;
		}
		JSONArray blogs = new JSONArray(dataObj.getString("Blogs"));
		// 取出其中每一篇新鲜事
		List<ArticleBriefInfo> artBrInfos = new ArrayList<ArticleBriefInfo>();
		for (int i = 0; i < blogs.length(); i++) {
			JSONObject jObject = blogs.getJSONObject(i);

			ArticleBriefInfo abInfo = new ArticleBriefInfo();
			abInfo.setArticleId(jObject.getInt("id"));
			abInfo.setTitle(jObject.getString("title"));
			abInfo.setContentSub(jObject.getString("content_sub"));

			long posstime = StringUtil
					.getNumByString(jObject.getString("posttime"));
			abInfo.setPosttime(posstime);

			JSONArray picArray = jObject.getJSONArray("pic_urls");
			String[] pics = null;
			if (picArray.length() != 0) {
				pics = new String[picArray.length()];
				for (int j = 0; j < picArray.length(); j++) {
					String netPath = picArray.getString(j);
					// A null pics array for an article without pictures is passed to the setter
					// unchanged.
					if (netPath.startsWith("http:")) {
						pics[j] = Global.DEFAULT_SHOWIMG_PATH;
					} else {
						// 下载图片并存入本地，返回本地路径
						String imgUrl = "http://app.blogsite.example" + netPath;
						String thumbPath = Global.THUBNAV_CACHE_PATH
								+ StringUtil.getPathFileName(netPath);

						try {
							ImageHelper.saveNetImgToNative(imgUrl, thumbPath,
									3000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						pics[j] = thumbPath;
					}
				}
			}

			abInfo.setPicsNavPath(pics);
			abInfo.setCommentCount(jObject.getInt("comment_count"));
			abInfo.setReadCount(jObject.getInt("read_count"));
			artBrInfos.add(abInfo);
		}
		return artBrInfos;
	}

	/**
	 * 根据日志id删除日志
	 */
	public boolean deleteArticleByArticleId(int articleId) throws Exception {
		// 参数: bid(日志id),token client
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "blog_delete"));
		list.add(new BasicNameValuePair("bid", String.valueOf(articleId)));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		// Deletion goes to the write endpoint, not the read endpoint that the list and detail
		// methods use.
		String data = NetUtils.postRequest(
				"http://app.blogsite.example/mobileAPI/Write/Blog.ashx", list, null);
		// 只取返回内容中第一个字段(flag)解析
		String data2 = data.split(",")[0] + "}";
		JSONObject json = new JSONObject(data2);
		// Only the string 1 counts as success, and any other flag returns false. A reply with no
		// flag throws a JSONException.
		boolean flag = json.getString("flag").equals("1");
		return flag;

	}

	/**
	 * 根据日志id获取日志详情
	 */
	public ArticleInfo getArticleInfo(int articleId) throws Exception {
		// 提交http请求，传回json格式数据
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		list.add(new BasicNameValuePair("op", "blog_view"));
		list.add(new BasicNameValuePair("bid", String.valueOf(articleId)));
		// 需要权限信息
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		String url = "http://app.blogsite.example/mobileAPI/Read/Blog.ashx";
		String date = NetUtils.postRequest(url, list, null);
		// 解析json
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		JSONObject dataObj = new JSONObject(customer.getData());
		ArticleInfo articleInfo = new ArticleInfo();
		articleInfo.setArticleId(dataObj.getInt("id"));
		// The login, comment and collect flags and isvip are kept as the server's ints, with no
		// further meaning given to them here.
		articleInfo.setLoginflag(dataObj.getInt("loginflag"));
		articleInfo.setCommentflag(dataObj.getInt("commentflag"));
		articleInfo.setCollectflag(dataObj.getInt("collectflag"));
		articleInfo.setTitle(dataObj.getString("title"));
		// spacemenuid and spacemenuname are taken from the reply as they arrive, so this code does
		// not check them against any column list.
		articleInfo.setSpacemenuid(dataObj.getInt("spacemenuid"));
		articleInfo.setSpacemenuname(dataObj.getString("spacemenuname"));
		articleInfo.setPosttime(StringUtil.getNumByString(dataObj
				.getString("posttime")));
		articleInfo.setReadCount(dataObj.getInt("read_count"));
		articleInfo.setCommentCount(dataObj.getInt("comment_count"));
		articleInfo.setIsvip(dataObj.getInt("isvip"));
		articleInfo.setContent(dataObj.getString("content"));
		articleInfo.setAttCount(dataObj.getInt("att_count"));
		// newUPTime records the local clock at parse time, not any time sent by the server.
		articleInfo.setNewUPTime(System.currentTimeMillis());
		JSONArray attachment = dataObj.optJSONArray("attachment");// 可能为null

		// Without an attachment array, the attachment list is never set on the ArticleInfo. An
		// empty array sets it to an empty list.
		if (attachment != null) {
			List<ArticleInfo.AttachmentBean> attachmentData = new ArrayList<ArticleInfo.AttachmentBean>();
			// The list is set before the loop, and each bean is then added through
			// getAttachment().
			articleInfo.setAttachment(attachmentData);

			for (int i = 0; i < attachment.length(); i++) {
				JSONObject jsonObject = attachment.getJSONObject(i);
				ArticleInfo.AttachmentBean attachmentBean = new ArticleInfo.AttachmentBean();
				// Every attachment needs dlink, ext, link and name as strings, or the whole detail
				// call throws.
				attachmentBean.setDlink(jsonObject.getString("dlink"));
				attachmentBean.setExt(jsonObject.getString("ext"));
				attachmentBean.setLink(jsonObject.getString("link"));
				attachmentBean.setName(jsonObject.getString("name"));
				articleInfo.getAttachment().add(attachmentBean);
			}
		}
		return articleInfo;
	}

	/**
	 * 保存日志接口
	 * 
	 * @param title
	 *            日志标题
	 * @param content
	 *            日志内容
	 * @param columnId
	 *            栏目id
	 * @return 保存了的日志
	 */
	public ArticleInfo publishArticle(String title, String content, int columnId)
			throws Exception {
		// =======access params
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Publishing uses the write endpoint. Title and content are sent as plain form values, and
		// the column is sent as columnid.
		list.add(new BasicNameValuePair("op", "blog_send"));
		list.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		list.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		list.add(new BasicNameValuePair("title", title));
		list.add(new BasicNameValuePair("content", content));
		list.add(new BasicNameValuePair("columnid", String.valueOf(columnId)));
		String url = "http://app.blogsite.example/mobileAPI/Write/Blog.ashx";
		String date = NetUtils.postRequest(url, list, null);
		CommonData customer = JSONHelper.parseObject(date, CommonData.class);
		ArticleInfo articleInfo = null;
		// Null is returned when CommonData is null or its flag is not the string 1, so callers
		// must check for null instead of catching an exception.
		if (customer != null && customer.getFlag().equals("1")) {
			// Reads the same fields as getArticleInfo, except attachments, so the returned article
			// has no attachment list set.
			JSONObject dataObj = new JSONObject(customer.getData());
			articleInfo = new ArticleInfo();
			articleInfo.setArticleId(dataObj.getInt("id"));
			articleInfo.setLoginflag(dataObj.getInt("loginflag"));
			articleInfo.setCommentflag(dataObj.getInt("commentflag"));
			articleInfo.setCollectflag(dataObj.getInt("collectflag"));
			articleInfo.setTitle(dataObj.getString("title"));
			articleInfo.setSpacemenuid(dataObj.getInt("spacemenuid"));
			articleInfo.setSpacemenuname(dataObj.getString("spacemenuname"));
			articleInfo.setPosttime(StringUtil.getNumByString(dataObj
					.getString("posttime")));
			articleInfo.setReadCount(dataObj.getInt("read_count"));
			articleInfo.setCommentCount(dataObj.getInt("comment_count"));
			articleInfo.setIsvip(dataObj.getInt("isvip"));
			articleInfo.setContent(dataObj.getString("content"));
			articleInfo.setAttCount(dataObj.getInt("att_count"));
			// As in getArticleInfo, the update time is the local clock when the reply was parsed.
			articleInfo.setNewUPTime(System.currentTimeMillis());
		}
		return articleInfo;
	}

}
