/*
 * Keeps the mini-blog screens' data in one shared instance: the loaded blogs, a separate list used
 * when the type filter is -1, the blog types, the comments of the current blog, and which blog and
 * type are selected. Each write calls MiniBlogService first and changes the local lists only when
 * the service returns a non-null result or true, recording the outcome in networkOk. After a
 * successful call, publishOffLineData tries to publish the blogs queued in OfflineDataManager.
 * Callers must set the operated blog id with setMiniBlogOpId before calling the methods that act
 * on the current blog, because getOpMiniBlog finds that blog by id.
 */
package com.bravario.worlducwechat.bravario.wechat.base.miniblog;

import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.model.CommentInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlog;
import com.bravario.worlducwechat.bravario.wechat.model.MiniBlogType;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.model.UserResource;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 微博的数据管理类 数据管理类都实现了单例模式 可以保证数据的一致性
 */
public class MiniBlogDataManager {
	private UserInfo userInfor;						// 用户信息

	private MiniBlogService miniBlogService;		// 业务类
	
	/**
	 * Blogs of every type, shown by getMiniBlogInfors when blogsTypeId is -1. refreshAllData
	 * replaces it only in that case, newly published blogs are put at its front, and loadMiniBlog
	 * appends to it when the filter is negative.
	 */
	private List<MiniBlog> allTypeBlogs;
	private List<MiniBlog> miniBlogInfors;			// 当前显示的微博
	private List<MiniBlogType> miniBlogTypeInfors;	// 微博类别
	private List<CommentInfo> commentInfors;		// 微博评论

	private OfflineDataManager offlineDataManager; 	// 进行离线操作管理的对象

	/**
	 * Created on the first getInstance call and then reused, so every screen shares the same
	 * lists.
	 */
	private static MiniBlogDataManager dataManager = null;

	/**
	 * Set to true after each successful service call and to false after a failed one.
	 * publishOffLineData reads it to decide whether to keep publishing. It is null until the first
	 * call sets it.
	 */
	private Boolean networkOk; 						// 标记网络是否可以使用
	
	/**
	 * The last blog found by getOpMiniBlog or passed to SetOpMiniBlog. getOpMiniBlog returns it
	 * only while its id still equals miniBlogOpId.
	 */
	private MiniBlog opBlog;// 当前操作的微博

	/**
	 * 清除评论
	 */
	public void clearComment() {
		commentInfors.clear();
	}

	/**
	 * 构造函数
	 */
	private MiniBlogDataManager() {
		// The user info is read once here, so the nickname and head picture given to new comments
		// come from the user as they were when the instance was built.
		offlineDataManager = OfflineDataManager.getInstance();
		miniBlogService = new MiniBlogService();
		miniBlogInfors = new ArrayList<MiniBlog>();
		miniBlogTypeInfors = new ArrayList<MiniBlogType>();
		commentInfors = new ArrayList<CommentInfo>();
		allTypeBlogs = new ArrayList<MiniBlog>();
		userInfor = UserManager.getInstance().getMyInfo();
	}
	
	/**
	 * 新建微博是否是编辑
	 */
	Boolean isMiniBlogEdit = false;
	
	int miniBlogOpId = 0;// 当前操作的微博的 id
	int blogTypeId = 0;// 微博的类别
	/**
	 * The filter used to load lists, where -1 selects allTypeBlogs. blogTypeId is the separate
	 * target type used by moveMiliBlog and getTypeName.
	 */
	int blogsTypeId = 0;
	
	public void setBlogsTypeId(int blogsTypeId) {
		// A negative filter cannot serve as a target type, so it maps to type 0. For example, -1
		// sets the filter to -1 and blogTypeId to 0, while 4 sets both to 4.
		this.blogsTypeId = blogsTypeId;
		if (blogsTypeId < 0) {
			this.blogTypeId = 0;
		} else {
			this.blogTypeId = blogsTypeId;
		}
	}
	
	public int getBlogsTypeId() {
		return blogsTypeId;
	}

	/**
	 * 设置新建微博是否是编辑
	 * 
	 * @param isMiniBlogEdit
	 */
	public void setIsMiniBlogEdit(Boolean isMiniBlogEdit) {
		this.isMiniBlogEdit = isMiniBlogEdit;
	}

	/**
	 * 获取新建微博是否是编辑
	 * 
	 * @return
	 */
	public Boolean getIsMiniBlogEdit() {
		return isMiniBlogEdit;
	}

	/**
	 * 设置当前操作微博id
	 * 
	 * @param miniblogid
	 */
	public void setMiniBlogOpId(int miniblogid) {
		this.miniBlogOpId = miniblogid;
	}

	/**
	 * 设置微博类别id
	 * 
	 * @param typeid
	 */
	public void setTypeId(int typeid) {
		this.blogTypeId = typeid;
	}

	/**
	 * 获取MiniBlogDataManager对象
	 */
	public static MiniBlogDataManager getInstance() {
		if (dataManager == null)
			dataManager = new MiniBlogDataManager();
		return dataManager;
	}

	/**
	 * 发表微博
	 * 
	 * @param type
	 *            微博所属类型ID
	 * @param content
	 *            微博内容
	 * @param picturePath
	 *            微博图片路径
	 */
	public Boolean publishMiniBlogInfor(int type, String content, String[] picturePath) {
		Boolean publishoffline = true;// 标记发布是否成功
		MiniBlog miniBlogInfor = miniBlogService.publishMiniBlog(type, content, picturePath);
		// On success the new blog goes to the front of allTypeBlogs only. miniBlogInfors shows it
		// after the next refresh.
		if (miniBlogInfor != null) {
			allTypeBlogs.add(0, miniBlogInfor);
			networkOk = true;
			// When this method is itself called from publishOffLineData, this nested call returns
			// at once, because the publishing flag is already set.
			publishOffLineData();
			publishoffline = true;
			/* 更新微博总数量 */
			UserResource ur = UserManager.getInstance().getMyInfo().getUserResource();
			// Keeps the user's blog count in step without reloading the profile.
			ur.setMiniblogNum(ur.getMiniblogNum()+1);
		} else {
			networkOk = false;
			publishoffline = false;
		}
		return publishoffline;
	}

	/**
	 * 移动微博
	 * @return 移动是否成功
	 */
	public Boolean moveMiliBlog() {
		Boolean issucess = true;
		// Uses miniBlogOpId and blogTypeId, which must be set first. The type name is copied from
		// the matching type so the list can show it without a refresh.
		if (miniBlogService.moveMiniBlog(miniBlogOpId, blogTypeId)) {
			MiniBlog miniBlogInfor = getOpMiniBlog();
			miniBlogInfor.setTypeId(blogTypeId);
			for (MiniBlogType miniBlogTypeInfor : miniBlogTypeInfors) {
				if (blogTypeId == miniBlogTypeInfor.getTypeId()) {
					miniBlogInfor.setType(miniBlogTypeInfor.getTypeName());
				}
			}
			networkOk = true;
			publishOffLineData();
		} else {
			networkOk = false;
			issucess = false;
		}
		return issucess;
	}

	/**
	 * 编辑微博
	 * 
	 * @param miniBlogContent
	 *            微博内容
	 * @param miniBlogTypeId
	 *            微博类型
	 * @return 编辑微博是否成功
	 */
	public Boolean editMiniBlog(String miniBlogContent, int miniBlogTypeId) {
		// A negative id marks a queued offline blog. Editing it publishes it as a new blog,
		// reusing the queued blog's pictures, and then drops it from the queue.
		if (miniBlogOpId < 0) {

			// 如果是未发布的微博
			MiniBlog unPubBlog = getOpMiniBlog();
			MiniBlog miniBlogInfor = miniBlogService.publishMiniBlog(miniBlogTypeId, miniBlogContent,
					unPubBlog != null ? unPubBlog.getPicsNavPath() : null);
			if (miniBlogInfor != null) {
				miniBlogInfors.add(0, miniBlogInfor);
				networkOk = true;

				// 从离线待发区域中删除此微博
				for (MiniBlog miniBlog : offlineDataManager.getUnPubBlogs()) {
					// The loop breaks right after the removal, so the for-each iterator never
					// advances over the changed list, which would throw
					// ConcurrentModificationException.
					if (miniBlog.getMiniBlogId() == miniBlogOpId) {
						offlineDataManager.getUnPubBlogs().remove(miniBlog);
						break;
					}
				}
				publishOffLineData();
				return true;
			
			}
		} else {
			// A published blog is edited on the server, then its type id, type name and content
			// are updated in place on the loaded object.
			if (miniBlogService.editMiniBlog(miniBlogOpId, miniBlogTypeId, miniBlogContent)) {
				MiniBlog miniBlogInfor = getOpMiniBlog();
				miniBlogInfor.setTypeId(miniBlogTypeId);
				for (MiniBlogType miniBlogTypeInfor : miniBlogTypeInfors) {
					if (miniBlogTypeInfor.getTypeId() == miniBlogTypeId) {
						miniBlogInfor.setType(miniBlogTypeInfor.getTypeName());
					}
				}
				miniBlogInfor.setContent(miniBlogContent);
				networkOk = true;
				publishOffLineData();
				return true;
			}
		}
		// Reached when either the publish call or the edit call fails.
		networkOk = false;
		return false;
	}

	/**
	 * 删除微博
	 * @return 删除是否成功
	 */
	public Boolean deleteMiniBlog() {
		Boolean issucess = true;
		if (miniBlogService.deleteMiniBlog(miniBlogOpId)) {
			// The blog is removed from miniBlogInfors only, and the user's blog count is lowered
			// by one.
			MiniBlog miniBlogInfor = getOpMiniBlog();
			miniBlogInfors.remove(miniBlogInfor);
			networkOk = true;
			publishOffLineData();
			/* 更新微博总数量 */
			UserResource ur = UserManager.getInstance().getMyInfo().getUserResource();
			ur.setMiniblogNum(ur.getMiniblogNum()-1);
		} else {
			networkOk = false;
			issucess = false;
		}
		return issucess;
	}

	/**
	 * 获取已发布的评论
	 */
	public List<CommentInfo> getOnlineComment() {
		List<CommentInfo> comments = miniBlogService.getMiniBlogComments(miniBlogOpId, 1);
		// Page 1 replaces the stored comments, and a null result becomes an empty list. The caller
		// gets a copy, so changing it leaves commentInfors untouched.
		commentInfors = comments != null ? comments : new ArrayList<CommentInfo>();
		List<CommentInfo> data = new ArrayList<CommentInfo>();
		data.addAll(commentInfors);
		return data;
	}

	/**
	 * 获取评论
	 */
	public List<CommentInfo> getComment() {
		List<CommentInfo> data = new ArrayList<CommentInfo>();
		// Queued unpublished comments come first, then the loaded ones, in a new list built on
		// each call.
		data.addAll(offlineDataManager.getUnPubComs());
		data.addAll(commentInfors);
		return data;
	}

	/**
	 * 根据评论组位置删除评论
	 * 
	 * @param position
	 *            要删除的评论组位置
	 */
	public void deleteComment(int position) {
		MiniBlog blog = this.getOpMiniBlog();
		// The blog's count drops by one for the comment plus one for each of its children. For
		// example, a count of 10 and a comment with 3 children gives 10 - 1 - 3 = 6. The position
		// indexes commentInfors, not the list from getComment, which puts offline comments first.
		int count = blog.getCommentCount();
		blog.setCommentCount(count - 1);
		CommentInfo info = commentInfors.get(position);
		if (info.getChildrenCount() > 0) {
			int commentsCount = blog.getCommentCount();
			blog.setCommentCount(commentsCount - info.getChildrenCount());
		}
		commentInfors.remove(position);
	}

	/**
	 * 根据 CommentInfo 更新评论
	 * 
	 * @param info
	 *            评论对象
	 */
	public void updateComment(CommentInfo info, int oldCommentNum) {
		for (CommentInfo comInfo : commentInfors) {
			if (comInfo.getBindId() == info.getBindId()) {
				MiniBlog blog = this.getOpMiniBlog();
				// Swaps the old child count for the new one. For example, a count of 10 with
				// oldCommentNum 2 and 5 children gives 10 - 2 + 5 = 13. Only the blog's count
				// changes; the stored comment is not replaced.
				blog.setCommentCount(blog.getCommentCount() - oldCommentNum + info.getChildrenCount());
				break;
			}
		}
	}

	/**
	 * 
	 * @param parentid
	 *            当前评论的父节点ID
	 * @param content
	 *            当前评论的内容
	 */
	public Boolean publishComment(int parentid, String content) {
		CommentInfo commentInfor = miniBlogService.publishMiniblogComment(miniBlogOpId, content, parentid);
		Boolean publishoffline = true;
		if (commentInfor != null) {
			MiniBlog miniBlogInfor = getOpMiniBlog();
			commentInfor.setNickname(userInfor.getNickname());
			commentInfor.setHeadpicNav(userInfor.getHeadImgNavPath());
			miniBlogInfor.setCommentCount(miniBlogInfor.getCommentCount() + 1);

			// A level-0 comment goes to the top. A reply is appended to the child list of every
			// loaded comment whose id equals its parent id, and the child list is created if it is
			// null.
			if (commentInfor.getLevel() == 0) {
				commentInfors.add(0, commentInfor);
			} else {
				for (CommentInfo info : commentInfors) {
					if (info.getCommentId() == commentInfor.getParentId()) {
						List<CommentInfo> childList = info.getChildList();
						if (childList == null) {
							childList = new ArrayList<CommentInfo>();
							childList.add(commentInfor);
							info.setChildList(childList);
						} else {
							childList.add(childList.size(), commentInfor);
						}
					}
				}
			}
			networkOk = true;
			publishOffLineData();
			publishoffline = true;
		} else {
			networkOk = false;
			publishoffline = false;
		}
		return publishoffline;
	}

	/**
	 * 添加微博分类
	 * 
	 * @param typeName
	 * @return 添加是否成功
	 */
	public Boolean addMiniBlogType(String typeName) {
		Boolean publishoffline = true;
		MiniBlogType miniBlogTypeInfor = miniBlogService.addMiniBlogType(typeName);
		if (miniBlogTypeInfor != null) {
			// A new type is appended at the end, after the existing ordered types.
			miniBlogTypeInfors.add(miniBlogTypeInfor);
			networkOk = true;
			publishOffLineData();
			publishoffline = true;
		} else {
			networkOk = false;
			publishoffline = false;
		}
		return publishoffline;
	}

	/**
	 * 编辑微博分类
	 * 
	 * @param classifyId
	 *            分类ID
	 * @param classifyName
	 *            分类名称
	 */
	public Boolean editMiniBlogType(int classifyId, String classifyName) {
		if (miniBlogService.editMiniBlogType(classifyId, classifyName)) {
			// Only the first type with a matching id is renamed.
			for (MiniBlogType miniBlogTypeInfor : miniBlogTypeInfors) {
				if (miniBlogTypeInfor.getTypeId() == classifyId) {
					miniBlogTypeInfor.setTypeName(classifyName);
					break;
				}
			}
			networkOk = true;
			publishOffLineData();
			return true;
		} else {
			networkOk = false;
			return false;
		}
	}

	/**
	 * 删除微博分类
	 * 
	 * @param classifyid
	 * @return
	 */
	public Boolean deleteMiniBlogType(int classifyid) {
		if (miniBlogService.deleteMiniBlogType(classifyid)) {
			for (MiniBlogType miniBlogTypeInfor : miniBlogTypeInfors) {
				if (miniBlogTypeInfor.getTypeId() == classifyid) {
					// Breaking right after the removal keeps the for-each iterator from touching
					// the changed list.
					miniBlogTypeInfors.remove(miniBlogTypeInfor);
					break;
				}
			}

			// Loaded blogs of the deleted type are moved locally to type 0 with the default name,
			// so the list stays labelled without a reload.
			for (MiniBlog miniBlogInfor : miniBlogInfors) {
				if (miniBlogInfor.getTypeId() == classifyid) {
					miniBlogInfor.setTypeId(0);
					miniBlogInfor.setType("默认分类");
				}
			}
			networkOk = true;
			publishOffLineData();
			return true;
		} else {
			networkOk = false;
			return false;
		}
	}

	/**
	 * 获取当前微博
	 * @return 当前微博对象
	 */
	public MiniBlog getOpMiniBlog() {
		// The search also covers offline blogs, whose ids are negative. A blog that is not in the
		// loaded lists is the one handed over with SetOpMiniBlog.
		for (MiniBlog blog : getMiniBlogInfors()) {
			if (blog.getMiniBlogId() == miniBlogOpId) {
				// Remembering the match lets a later lookup still find this blog after the lists
				// are replaced, as long as miniBlogOpId has not changed.
				opBlog = blog;
				return blog;
			}
		}
		return opBlog != null && opBlog.getMiniBlogId() == miniBlogOpId ? opBlog : null;
	}

	/**
	 * 刷新所有数据
	 */
	public Boolean refreshAllData() {
		List<MiniBlog> blogs = miniBlogService.getMiniBlogInfors(blogsTypeId);

		List<MiniBlogType> types = miniBlogService.getMiniBlogType();
		// A null result for either list is treated as a network failure.
		if (blogs == null || types == null) {
			networkOk = false;
			return false;
		} else {
			networkOk = true;
			// Only a -1 filter also refreshes allTypeBlogs. Any other filter leaves it as it was.
			if (blogsTypeId == -1) {
				allTypeBlogs = blogs;
			}
			miniBlogInfors = blogs;
			miniBlogTypeInfors = types;
			setMiniBlogTypeName();
			// An empty list or empty type set returns false even though networkOk was set to true,
			// so false does not always mean a network failure.
			if (blogs.size() == 0 || types.size() == 0) {
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * 根据类型ID设置微博的名称
	 */
	private void setMiniBlogTypeName() {
		// Each blog takes the name of the first type whose id matches its own. Blogs whose type is
		// not listed keep the name they had.
		for (MiniBlog miniBlogInfor : miniBlogInfors) {
			for (MiniBlogType miniBlogTypeInfor : miniBlogTypeInfors) {
				if (miniBlogInfor.getTypeId() == miniBlogTypeInfor.getTypeId()) {
					miniBlogInfor.setType(miniBlogTypeInfor.getTypeName());
					break;
				}
			}
		}
	}

	/**
	 * 获取微博信息，包括离线未发布的微博
	 */
	public List<MiniBlog> getMiniBlogInfors() {
		List<MiniBlog> data = new ArrayList<MiniBlog>();
		// Offline blogs come first so they show at the top. The list is new on each call, so the
		// adapter holds a snapshot that later loads do not change.
		data.addAll(offlineDataManager.getUnPubBlogs());
		if (blogsTypeId == -1) {
			data.addAll(allTypeBlogs);
		} else {
			data.addAll(miniBlogInfors);
		}
		return data;
	}

	/**
	 * 获取微博类型信息
	 */
	public List<MiniBlogType> getMiniBlogTypeInfors() {
		List<MiniBlogType> data = new ArrayList<MiniBlogType>();
		data.addAll(miniBlogTypeInfors);
		return data;
	}

	/**
	 * 获取用户信息
	 */
	public UserInfo getUserInfor() {
		return userInfor;
	}

	/**
	 * 获取当前微博id
	 */
	public int getMiniBlogOpId() {
		return miniBlogOpId;
	}

	/**
	 * 加载更多微博
	 */
	public Boolean loadMiniBlog() {
		// The id of the last loaded blog is the cursor for the next page; an empty list has none.
		if (miniBlogInfors.size() == 0) {
			return false;
		}
		int mix_id = miniBlogInfors.get(miniBlogInfors.size() - 1).getMiniBlogId();
		// The zeros are passed through to the service, and the last loaded blog's id is the
		// cursor.
		List<MiniBlog> newMiniBlogInfors = miniBlogService.getMiniBlogInfors(0, 0, 0, 0, mix_id, blogsTypeId);
		if (newMiniBlogInfors == null) {
			networkOk = false;
			return false;
		} else if (newMiniBlogInfors.size() == 0) {
			// An empty page is handled like a failure and marks the network as unavailable.
			networkOk = false;
			return false;
		} else {
			// A negative filter grows allTypeBlogs, which is the list getMiniBlogInfors shows when
			// the filter is -1.
			if (blogsTypeId < 0) {
				allTypeBlogs.addAll(newMiniBlogInfors);
			} else {
				miniBlogInfors.addAll(newMiniBlogInfors);
			}
			publishOffLineData();
			return true;
		}
	}

	/**
	 * 加载更多评论
	 */
	public Boolean loadComment() {
		// Pages hold 20 comments; for example 40 loaded gives page 3, and 30 (a last, short page)
		// asks for page 3, which is empty.
		int page = (commentInfors.size() + 19) / 20 + 1;
		List<CommentInfo> newCommentInfos = miniBlogService.getMiniBlogComments(miniBlogOpId, page);
		if (newCommentInfos != null) {
			// An empty page returns false but leaves networkOk unchanged.
			if (newCommentInfos.size() == 0) {
				return false;
			} else {
				commentInfors.addAll(newCommentInfos);
				networkOk = true;
				publishOffLineData();
				return true;
			}
		} else {
			networkOk = false;
			return false;
		}
	}

	/**
	 * 刷新评论的第一页
	 */
	public Boolean refreshCommnet() {
		List<CommentInfo> newCommentInfos = miniBlogService.getMiniBlogComments(miniBlogOpId, 1);
		if (newCommentInfos == null) {
			networkOk = false;
			return false;
		} else {
			// The list is cleared and refilled in place, so any other code holding this same list
			// object sees the new first page.
			commentInfors.clear();
			commentInfors.addAll(newCommentInfos);
			networkOk = true;
			publishOffLineData();
			return true;
		}
	}

	/**
	 * 当前选择的微博的类型已经被改变
	 */
	public void MiniBlogSeletedTypeChange(int miniBlogSelectTypeId) {
		List<MiniBlog> blogs = miniBlogService.getMiniBlogInfors(0, 0, 0, 0, 0, miniBlogSelectTypeId);
		// Loads the first page (cursor 0) for the given type into miniBlogInfors, with an empty
		// list for null. It changes neither networkOk nor blogsTypeId.
		miniBlogInfors = blogs != null ? blogs : new ArrayList<MiniBlog>();
	}

	/**
	 * 设置当前操作的微博实体
	 * 
	 * @param miniBlog
	 */
	public void SetOpMiniBlog(MiniBlog miniBlog) {
		opBlog = miniBlog;
	}

	/**
	 * 获取微博类别id
	 */
	public int getTypeId() {
		return this.blogTypeId;
	}

	/**
	 * 获取微博类别名称
	 */
	public String getTypeName() {
		for (MiniBlogType blogTypeInfor : miniBlogTypeInfors) {
			if (blogTypeInfor.getTypeId() == blogTypeId) {
				return blogTypeInfor.getTypeName();
			}
		}
		// If no type matches blogTypeId, the first type's name is returned, or the default name
		// when no types are loaded.
		return miniBlogTypeInfors != null && miniBlogTypeInfors.size() != 0 ? miniBlogTypeInfors.get(0).getTypeName() : "默认分类";
	}

	/**
	 * 
	 * 微博类别排序
	 * 
	 * @param classisfyids
	 * @return
	 */
	public Boolean sortMiniBlogType(String classisfyids) {
		if (miniBlogService.moveMiniBlogType(classisfyids)) {
			List<MiniBlogType> newMiniBlogTypeInfors = new ArrayList<MiniBlogType>();
			// The first existing type always stays at the head and is not expected in the id
			// string. For example, types [0, 5, 7] with "7,5" give [0, 7, 5]. Types whose ids are
			// missing from the string are left out of the new list.
			newMiniBlogTypeInfors.add(miniBlogTypeInfors.get(0));
			String[] classifys = classisfyids.split(",");
			for (String classify : classifys) {
				for (MiniBlogType typeInfor : miniBlogTypeInfors) {
					if (classify.equals("" + typeInfor.getTypeId())) {
						newMiniBlogTypeInfors.add(typeInfor);
					}
				}
			}

			miniBlogTypeInfors = newMiniBlogTypeInfors;
			networkOk = true;
			publishOffLineData();
			return true;

		}
		networkOk = false;
		return false;
	}

	/**
	 * Guards against re-entry, since publishMiniBlogInfor calls publishOffLineData again from
	 * inside the loop below.
	 */
	private Boolean publishing = false;

	/**
	 * 发布离线数据
	 */
	public void publishOffLineData() {
		// Does nothing while a publish pass is already running or when the offline manager reports
		// no pending data.
		if (!publishing && offlineDataManager.getHasUnPublishData()) {
			publishing = true;
			List<MiniBlog> unPubBlogs = offlineDataManager.getUnPubBlogs();
			Iterator<MiniBlog> iterator = unPubBlogs.iterator();
			while (iterator.hasNext()) {
				MiniBlog miniBlog = iterator.next();
				// Stops at the first failure; a blog leaves the queue only after it is published.
				if (networkOk) {
					// A failed publish sets networkOk to false, so the next pass through the loop
					// breaks. A successful one leaves it true and the loop goes on.
					if (publishMiniBlogInfor(miniBlog.getTypeId(), miniBlog.getContent(), miniBlog.getPicsNavPath())) {
						iterator.remove();
					}
				} else {
					break;
				}
			}
			// The flag is cleared only when no blogs are still queued.
			if (unPubBlogs.isEmpty()) {
				offlineDataManager.setHasUnPublishData(false);
			}
			publishing = false;
		}
	}

	/**
	 * 获取网络连接是否可以使用
	 * 
	 * @return
	 */
	public Boolean getIsNetworkOk() {
		return networkOk;
	}
}
