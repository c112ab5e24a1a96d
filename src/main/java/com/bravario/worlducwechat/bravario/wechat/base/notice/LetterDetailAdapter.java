/*
 * Renders the shared conversation list, showing each LetterDetailInfo as a left or right bubble
 * according to letterType. Each row has the sender avatar decoded from a local path, the time,
 * HTML content with face images, and up to three attachment rows. Tapping an attachment opens it
 * directly when fileMode is 1. Otherwise a confirmation dialog appears and downloadFile fetches
 * the file with HttpUtils into Global.DOWNLOAD_FILE_PATH, then offers to open it. One dialog
 * builder is reused across all taps, and its second button's text and handler are set again each
 * time.
 */
package com.bravario.worlducwechat.bravario.wechat.base.notice;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FaceImageGetter;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.lib.animation.Effectstype;
import com.bravario.worlducwechat.bravario.wechat.view.DefaultNiftyDialogBuilder;

import java.io.File;
import java.util.List;

/**
 * 站内信详情适配
 * 
 */
public class LetterDetailAdapter extends BaseAdapter {
	private Context context;
	private List<LetterDetailInfo> dataList;
	private NoticeService noticeService;
	private Handler handler;
	/**
	 * Built on the first tap of a remote attachment and reused afterwards; its first button only
	 * dismisses it.
	 */
	private DefaultNiftyDialogBuilder alertDialog;

	public LetterDetailAdapter(Context context, List<LetterDetailInfo> addList, NoticeService noticeService,
			Handler handler) {
		this.dataList = addList;
		this.context = context;
		this.noticeService = noticeService;
		this.handler = handler;
	}

	/**
	 * Replaces the reference, so after this call the adapter no longer reflects changes to the
	 * list it was built with.
	 */
	public void refreshAll(List<LetterDetailInfo> list) {
		this.dataList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return dataList == null ? 0 : dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * ListView requires each view type to fall in [0, getViewTypeCount()). Because getItemViewType
	 * returns letterType unchanged, every letterType must be 0 or 1.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return dataList.get(position).getLetterType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		LetterDetailViewHolder viewHolder;
		// ListView only recycles a row into a position of the same view type, so a reused
		// convertView already has the matching layout and holder.
		if (convertView == null) {
			// Type 0 uses the left-hand layout; any other type uses the right-hand one.
			if (type == 0)
				convertView = LayoutInflater.from(context).inflate(R.layout.notice_item_letter_detail_msgleft, null);
			else
				convertView = LayoutInflater.from(context).inflate(R.layout.notice_item_letter_detail_msgright, null);
			viewHolder = new LetterDetailViewHolder();
			viewHolder.ivHeadImg = (ImageView) convertView.findViewById(R.id.item_letter_ivHeadImg);
			viewHolder.tvMsgTime = (TextView) convertView.findViewById(R.id.item_letter_tvMsgTime);
			viewHolder.tvChatContent = (TextView) convertView.findViewById(R.id.item_letter_tvChatContent);
			viewHolder.fileBorder = convertView.findViewById(R.id.item_letter_fileBorder);
			viewHolder.llAttachment = (LinearLayout) convertView.findViewById(R.id.item_letter_llAttachment);
			viewHolder.llFile1 = (LinearLayout) convertView.findViewById(R.id.item_letter_llFile1);
			viewHolder.llFile2 = (LinearLayout) convertView.findViewById(R.id.item_letter_llFile2);
			viewHolder.llFile3 = (LinearLayout) convertView.findViewById(R.id.item_letter_llFile3);
			viewHolder.tvFileName1 = (TextView) convertView.findViewById(R.id.item_letter_tvFileName1);
			viewHolder.tvFileName2 = (TextView) convertView.findViewById(R.id.item_letter_tvFileName2);
			viewHolder.tvFileName3 = (TextView) convertView.findViewById(R.id.item_letter_tvFileName3);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (LetterDetailViewHolder) convertView.getTag();
		}
		final LetterDetailInfo nInfo = dataList.get(position);
		// BitmapFactory.decodeFile returns null when the file can't be decoded, which leaves the
		// avatar empty.
		viewHolder.ivHeadImg.setImageBitmap(BitmapFactory.decodeFile(nInfo.getSenderHeadNavPath()));
		viewHolder.tvMsgTime.setText(TimeTool.getGeneralTime(nInfo.getTime()));

		// 内容
		viewHolder.tvChatContent.setText(Html.fromHtml(nInfo.getContent(), new FaceImageGetter(context), null));
		// Files past the third are not shown; slots 1 to 3 are toggled per list size, and three or
		// more files fill all three slots.
		if (nInfo.getFileList() != null && nInfo.getFileList().size() > 0) {
			// The border and attachment area are set on every bind, because a recycled row may
			// come from a message with a different number of files.
			viewHolder.fileBorder.setVisibility(View.VISIBLE);
			viewHolder.llAttachment.setVisibility(View.VISIBLE);
			if (nInfo.getFileList().size() == 1) {
				viewHolder.llFile1.setVisibility(View.VISIBLE);
				viewHolder.llFile2.setVisibility(View.GONE);
				viewHolder.llFile3.setVisibility(View.GONE);
				viewHolder.tvFileName1.setText(StringUtil.getPathFileName(nInfo.getFileList().get(0)));
				// The listener is set again on each bind and captures this row's nInfo, so a
				// recycled row never opens the file of its earlier message.
				viewHolder.llFile1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFileDown(nInfo, 0);
					}
				});
			} else if (nInfo.getFileList().size() == 2) {
				viewHolder.llFile1.setVisibility(View.VISIBLE);
				viewHolder.llFile2.setVisibility(View.VISIBLE);
				viewHolder.llFile3.setVisibility(View.GONE);
				viewHolder.tvFileName1.setText(StringUtil.getPathFileName(nInfo.getFileList().get(0)));
				viewHolder.llFile1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFileDown(nInfo, 0);
					}
				});
				viewHolder.tvFileName2.setText(StringUtil.getPathFileName(nInfo.getFileList().get(1)));
				viewHolder.llFile2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFileDown(nInfo, 1);
					}
				});
			} else if (nInfo.getFileList().size() >= 3) {
				viewHolder.llFile1.setVisibility(View.VISIBLE);
				viewHolder.llFile2.setVisibility(View.VISIBLE);
				viewHolder.llFile3.setVisibility(View.VISIBLE);
				viewHolder.tvFileName1.setText(StringUtil.getPathFileName(nInfo.getFileList().get(0)));
				viewHolder.llFile1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFileDown(nInfo, 0);
					}
				});
				viewHolder.tvFileName2.setText(StringUtil.getPathFileName(nInfo.getFileList().get(1)));
				viewHolder.llFile2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFileDown(nInfo, 1);
					}
				});
				viewHolder.tvFileName3.setText(StringUtil.getPathFileName(nInfo.getFileList().get(2)));
				viewHolder.llFile3.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showFileDown(nInfo, 2);
					}
				});
			}
		} else {
			viewHolder.fileBorder.setVisibility(View.GONE);
			viewHolder.llAttachment.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * With fileMode 1 the list holds local paths, for messages sent from this device. Any other
	 * mode treats the entry as a path relative to the server base address.
	 */
	private void showFileDown(final LetterDetailInfo nInfo, int positon) {
		if (nInfo.getFileMode() == 1)
			FileUtil.openFile(nInfo.getFileList().get(positon), context);
		else {
			final String netPath = "http://app.school-portal.example/" + nInfo.getFileList().get(positon);
			// Title, icon, animation and the cancel button are set only once. Later taps change
			// only the message and the second button.
			if (alertDialog == null) {
				alertDialog = new DefaultNiftyDialogBuilder(context);
				alertDialog.withTitle("文件下载")
						.withIcon(context.getResources().getDrawable(R.drawable.bravario_icon)).isCancelableOnTouchOutside(true)
						.withDuration(700).withEffect(Effectstype.Fadein).withButton1Text("取消")
						.withButton2Text("确定").setButton1Click(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();
							}
						});
			}
			// The second button's text is reset to confirm here because a finished download
			// switches it to open.
			alertDialog.withMessage("确认下载附件？").withButton2Text("确定").setButton2Click(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					downloadFile(netPath);
				}
			}).show();
		}
	}

	/**
	 * The local file name is the last path segment of the URL, so two attachments with the same
	 * name map to the same target path.
	 */
	private void downloadFile(final String netUrl) {
		String pathName = StringUtil.getPathFileName(netUrl);
		final String locationPath = Global.DOWNLOAD_FILE_PATH + pathName;
		// Only spaces are encoded, for example "a b.doc" becomes "a%20b.doc". The saved name is
		// taken before encoding, so it keeps the space.
		String s = netUrl.contains(" ") ? netUrl.replace(" ", "%20") : netUrl;

		HttpUtils httpDown = new HttpUtils();
		httpDown.download(s, locationPath, true, true, new RequestCallBack<File>() {
			@Override
			public void onSuccess(final ResponseInfo<File> paramResponseInfo) {
				// The same dialog is reused, with its second button now opening the downloaded
				// file.
				alertDialog.withMessage("文件下载成功，所在目录：" + paramResponseInfo.result.getPath() + "，是否打开？")
						.setButton2Click(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								alertDialog.dismiss();

								FileUtil.openFile(paramResponseInfo.result, context);
							}
						}).withButton2Text("打开").show();
			}

			@Override
			public void onFailure(HttpException paramHttpException, final String paramString) {
				// A failure whose message contains "downloaded completely" is treated as success,
				// and the file at locationPath is offered for opening.
				if (paramString.contains("downloaded completely")) {
					alertDialog.withMessage("文件下载成功，所在目录：" + locationPath + "，是否打开？")
							.setButton2Click(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									alertDialog.dismiss();

									FileUtil.openFile(new File(locationPath), context);
								}
							}).withButton2Text("打开").show();
				} else {
					// Any other failure shows its message in a toast and logs it.
					Toast.makeText(context, "下载失败，请稍后重试：" + paramString, Toast.LENGTH_SHORT).show();
					paramHttpException.printStackTrace();
					LogTool.log(paramString);
				}
			}
		});
	}

	/**
	 * Caches each row's view lookups so a recycled row skips the findViewById calls.
	 */
	private class LetterDetailViewHolder {
		public ImageView ivHeadImg;
		public TextView tvMsgTime, tvChatContent;
		public View fileBorder;
		public LinearLayout llAttachment, llFile1, llFile2, llFile3;
		public TextView tvFileName1, tvFileName2, tvFileName3;
	}
}
