/*
 * Shows one photo's details and its comments, and lets the user add a comment or delete the photo.
 * onCreate reads two independent extras: the serialized "photoinfo" fills the header text and
 * image, and a non-empty "photoid" starts the network work. initData() creates the shared
 * HttpUtils, fills the name and avatar from UserManager, fetches comments and wires up comment
 * entry. Fetched comments go through parseData, which rebuilds the adapter each time, and a
 * submitted comment triggers a new fetch. Deletion runs through PhotoAlbumService on an AsyncTask
 * and closes the screen when it succeeds.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.RefreshListView;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.ArrayList;
import java.util.List;

public class PhotoDetailsActivity extends Activity implements
		RefreshListView.OnListViewOPListener {
	private LinearLayout llbtnBack;
	private ImageView img_headimg, iv_photo;
	private TextView tv_username;
	private TextView tv_date;
	private TextView tv_describe, tv_album_name, tv_browse, tv_permissions;
	/**
	 * Comes from the "photoinfo" extra and may be null, in which case the header's date,
	 * description, album, browse, permission and photo views are never filled.
	 */
	private PhotoInfo photoInfo;
	private RefreshListView list;
	private CommentAdapter mAdapter;
	private TextView photoShow_tvCommentNum;
	private LinearLayout photoShow_llBtnComment;
	/**
	 * Assigned only in initData(), so getCommentData, submitcommetn and onRefresh need a non-empty
	 * photo id to have started loading in onCreate.
	 */
	private HttpUtils utils;
	private PhotoComment mPhotoComment;
	/**
	 * Replaced on every successful parse and handed straight to the new adapter; after a parse it
	 * is never null, because null data becomes an empty list.
	 */
	private ArrayList<PhotoComment.PhotoCommentData> mCommentDatas;
	private TextView tvDel;
	/**
	 * Sent as the "photoid" parameter on every request, and it gates both loading and deletion.
	 */
	private String mPhotoId;
	private EditText photo_edtext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photoalbum_details_activity);

		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));

		// Must run before either initData overload, because both write into the views it looks up.
		initView();
		mPhotoId = getIntent().getStringExtra("photoid");
		photoInfo = (PhotoInfo) getIntent().getSerializableExtra("photoinfo");
		if (photoInfo != null) {
			initData(photoInfo);
		}

		if (!TextUtils.isEmpty(mPhotoId)) {
			initData();
		}
	}

	private void initView() {
		View headerView = View.inflate(this,
				R.layout.photoalbum_detail_header_view, null);

		llbtnBack = (LinearLayout) findViewById(R.id.photoalbum_details_llbtnBack);
		tvDel = (TextView) findViewById(R.id.tv_del);
		img_headimg = (ImageView) headerView.findViewById(R.id.img_headimg);
		tv_username = (TextView) headerView.findViewById(R.id.tv_username);
		tv_date = (TextView) headerView.findViewById(R.id.tv_date);
		tv_describe = (TextView) headerView.findViewById(R.id.tv_describe);
		iv_photo = (ImageView) headerView.findViewById(R.id.iv_photo);
		tv_album_name = (TextView) headerView.findViewById(R.id.tv_album_name);
		tv_browse = (TextView) headerView.findViewById(R.id.tv_browse);
		tv_permissions = (TextView) headerView
				.findViewById(R.id.tv_permissions);

		list = (RefreshListView) findViewById(R.id.photo_lvContent);
		// The header is added before any adapter is set; the adapter only arrives later in
		// parseData, and older Android ListViews reject addHeaderView after setAdapter.
		list.addHeaderView(headerView);
		list.setOnListViewOPListener(this);

		photoShow_llBtnComment = (LinearLayout) findViewById(R.id.photoShow_llBtnComment);
		photoShow_tvCommentNum = (TextView) findViewById(R.id.photoShow_tvCommentNum);
		
		photo_edtext=(EditText) findViewById(R.id.photo_edtext);

		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// When this static flag is set, the delete button is hidden and the name and avatar come
		// from getNowLookUserInfo instead of getMyInfo.
		if (PhotoAlbumPicturesActivity.isOther) {
			tvDel.setVisibility(View.GONE);
		}
		tvDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(mPhotoId)) {
					new DelectPhoto().execute();
				}
			}
		});
	}

	private void initData(PhotoInfo photoInfo) {
		// 时间
		String date = photoInfo.data.PostTime;
		// PostTime is turned into a number by StringUtil.getNumByString before TimeTool formats it
		// for display.
		long date1 = StringUtil.getNumByString(date);
		String time = TimeTool.getTimeNotss(date1);
		tv_date.setText(time);
		// 照片描述
		if (StringUtil.isTrimEmpty(photoInfo.data.Description)) {
			tv_describe.setVisibility(View.GONE);
		} else {
			tv_describe.setVisibility(View.VISIBLE);
			tv_describe.setText(photoInfo.data.Description);
		}
		// 相册名字
		tv_album_name.setText(photoInfo.data.Title + "("
				+ photoInfo.data.ImagesCount + ")");
		// 浏览
		tv_browse.setText("浏览" + photoInfo.data.Views + "次   ");
		// 权限
		int permiss = photoInfo.data.Privacy;
		String permissions = "";
		// Privacy 0 to 3 map to labels running from all site users down to only the owner; any
		// other value leaves the label empty.
		switch (permiss) {
		case 0:
			permissions = "全站用户可见";
			break;
		case 1:
			permissions = "相同网络用户及好友可见";
			break;
		case 2:
			permissions = "仅好友可见";
			break;
		case 3:
			permissions = "仅自己可见";
			break;

		default:
			break;
		}

		tv_permissions.setText(permissions);
		// bitmap 图片
		BitmapUtils utils = new BitmapUtils(this);
		utils.configDefaultLoadFailedImage(R.drawable.video_bg_notimage);
		String imagurl = "http://app.photonet.example/uploadImage/photo/h0/"
				+ photoInfo.data.FilePath;
		utils.display(iv_photo, imagurl);
	}

	private void initData() {
		utils = new HttpUtils();
		// 获取头像
		if (PhotoAlbumPicturesActivity.isOther) {
			getOtherUserInfo();
		} else {
			getMyUserInfo();
		}
		// 获取评论数据
		getCommentData();
		// 整体评论点击事件监听
		BottomClickListener bottomClickListener = new BottomClickListener();
		// TYPE_NULL keeps the soft keyboard from opening on this field, so it works as a button
		// that opens ReplyDialog. The touch listener sets it again and returns false, so the click
		// still reaches BottomClickListener.
		photo_edtext.setInputType(InputType.TYPE_NULL);    
		photo_edtext.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				photo_edtext.setInputType(InputType.TYPE_NULL);    
				return false;
			}
		});
		
		photoShow_llBtnComment.setOnClickListener(bottomClickListener);

		photo_edtext.setOnClickListener(bottomClickListener);
	}

	private void getMyUserInfo() {
		tv_username.setText(UserManager.getInstance().getMyInfo().getNickname());
		Bitmap headBitmap = UserManager.getInstance().getMyInfo()
				.getHeadBitmap();
		if (headBitmap != null) {
			img_headimg.setImageBitmap(headBitmap);
		}
	}

	private void getOtherUserInfo() {
		tv_username.setText(UserManager.getInstance().getNowLookUserInfo()
				.getNickname());
		Bitmap headBitmap = UserManager.getInstance().getNowLookUserInfo()
				.getHeadBitmap();
		if (headBitmap != null) {
			img_headimg.setImageBitmap(headBitmap);
		} else {
			// With no cached bitmap, the avatar is decoded from the local file at
			// getHeadImgNavPath.
			img_headimg.setImageBitmap(BitmapFactory.decodeFile(UserManager
					.getInstance().getNowLookUserInfo().getHeadImgNavPath()));
		}

	}

	// 提交评论
	private void submitcommetn(String url, RequestParams params) {
		// A successful post re-fetches the whole comment list so the new comment shows; a failure
		// is only printed and the list stays as it was.
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String arg1) {
				System.out.println(arg1 + "GG");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println(responseInfo.result);
				getCommentData();
			}
		});
	}

	/**
	 * Posts op get_photo_comment with the token, client and photo id; on failure nothing happens
	 * and the current list and count are left unchanged.
	 */
	private void getCommentData() {
		String url = "http://app.photonet.example/mobileAPI/Read/Photo.ashx";
		RequestParams params = new RequestParams();
		params.addBodyParameter("op", "get_photo_comment");
		params.addBodyParameter("token", NetUtils.TOKEN);
		params.addBodyParameter("client", NetUtils.CLIENT);
		params.addBodyParameter("photoid", mPhotoId);

		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = responseInfo.result;
				parseData(result);
			}
		});
	}

	private void parseData(String result) {
		Gson gson = new Gson();
		// The whole response is mapped onto PhotoComment, and the UI changes only when flag is the
		// string "1".
		mPhotoComment = gson.fromJson(result, PhotoComment.class);
		if (mPhotoComment.flag.equals("1")) {
			// With null data the count reads "评论0条" and the list shows only the header.
			mCommentDatas = mPhotoComment.data != null ? mPhotoComment.data
					: new ArrayList<PhotoComment.PhotoCommentData>();
			mAdapter = new CommentAdapter(PhotoDetailsActivity.this,
					mCommentDatas, R.layout.comment_item_first);
			photoShow_tvCommentNum.setText("评论" + mCommentDatas.size() + "条");
			list.setAdapter(mAdapter);
			// The footer depends on the comment count: one or more comments call
			// showLoadNotDataView, and zero comments hides the load bar.
			if (mCommentDatas != null && mCommentDatas.size() != 0) {
				list.showLoadNotDataView();
				// 显示没有数据布局
			} else {
				// 隐藏加载更多布局
				list.hiddenLoadBar();
			}
		}
	}

	/**
	 * Binds each comment into a comment_item_first row, building the avatar URL from HeadPic and
	 * formatting PostTime the same way as the header date.
	 */
	private class CommentAdapter extends
			CommonAdapter<PhotoComment.PhotoCommentData> {

		public CommentAdapter(Context context,
				List<PhotoComment.PhotoCommentData> datas, int layoutId) {
			super(context, datas, layoutId);
		}

		@Override
		public void convert(ViewHolder holder,
				PhotoComment.PhotoCommentData commentData) {
			// 获取到头像路径
			String headpic = "http://app.photonet.example/uploadImage/head/x0/"
					+ commentData.HeadPic;
			// 时间转换
			String date = commentData.PostTime;
			long date1 = StringUtil.getNumByString(date);
			String time = TimeTool.getTimeNotss(date1);
			// The border line depends on the row position, and the add-comment icon is hidden on
			// every row.
			holder.setHeadImgUrl(R.id.item_comment_ivHeadImg, headpic)
					.setBorderShow(R.id.item_comment_borderLine,
							holder.getPosition())
					.setText(R.id.item_comment_tvName, commentData.UserName)
					.setText(R.id.item_comment_tvTime, time)
					.setText(R.id.item_comment_tvCommentContent,
							commentData.Content)
					.SetVisibility(R.id.item_comment_ivAddComment, View.GONE);
		}

	}

	@Override
	public void onRefresh() {
		getCommentData();// 加载评论数据
		// Runs right after the asynchronous fetch starts, so the refresh indicator ends before the
		// new comments arrive.
		list.notifyRefreshFinished();
	}

	/**
	 * 底部评论点击
	 */
	private class BottomClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 点击弹出键盘并设定取值
			final ReplyDialog replyDialog = new ReplyDialog(
					PhotoDetailsActivity.this);
			replyDialog.show();
			replyDialog.setHintText("输入评论");
			// 确定按钮
			replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击发送取到数据
					final String content = replyDialog.getContent();
					// 消失键盘
					replyDialog.dismiss();
					// 点击评论之后，获取到评论数据
					if (content.trim().equals("")) {
						Toast.makeText(PhotoDetailsActivity.this, "回复内容不能为空",
								0).show();
					} else {
						// 提交评论
						String url = "http://app.photonet.example/mobileAPI/Write/Photo.ashx";
						RequestParams params = new RequestParams();
						params.addBodyParameter("op", "photo_add_comment");
						params.addBodyParameter("token", NetUtils.TOKEN);
						params.addBodyParameter("client", NetUtils.CLIENT);
						params.addBodyParameter("photoid", mPhotoId);
						params.addBodyParameter("content", content);
						submitcommetn(url, params);
					}
				}
			});
		}
	}

	@Override
	public void onLoading() {
	
	}

	/**
	 * The service call runs off the main thread. A result of 0 means failure, and that includes a
	 * thrown exception, since flag keeps its initial 0.
	 */
	class DelectPhoto extends AsyncTask<Void, Void, Integer> {
		@Override
		protected Integer doInBackground(Void... params) {
			PhotoAlbumService service = new PhotoAlbumService();
			int flag = 0;// 获取返回的操作网络状态
			try {
				flag = service.DelectSelectPhoto(mPhotoId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return flag;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Any non-zero result is treated as success and closes the screen; 0 keeps it open so
			// the user can retry.
			if (result != 0) {
				Toast.makeText(PhotoDetailsActivity.this, "删除成功", 0).show();
				finish();
			} else {
				Toast.makeText(PhotoDetailsActivity.this, "删除失败！请重试", 0).show();
			}
		}
	}
}
