/*
 * Renders the file browser list, giving one row per FilePathInfo. Type 0 entries get the folder
 * layout with an icon and a label. All other entries get the file layout, which shows a selection
 * flag, an icon chosen by extension, the name, the modified time and the size. Every bitmap is
 * decoded once in the constructor and shared by all rows. getView reuses recycled rows through
 * holder objects kept in each view's tag. The adapter reads the caller's list directly, so the
 * caller changes that list and then calls notifyDataSetChanged.
 */
package com.bravario.worlducwechat.bravario.wechat.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;

import java.io.File;
import java.util.List;

public class FileSelectListAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes the owning activity makes to the list show up
	 * after notifyDataSetChanged.
	 */
	private List<FilePathInfo> items;
	private LayoutInflater mInflater;
	/**
	 * Used as the flag for unselected files; imgSelect2 marks selected ones, as getView shows.
	 */
	private Bitmap imgSelect;
	private Bitmap imgSelect2;
	private Bitmap imgDefault;
	private Bitmap imgDoc;
	private Bitmap imgFolder;
	private Bitmap imgImage;
	private Bitmap imgMusic;
	private Bitmap imgPpt;
	private Bitmap imgTxt;
	private Bitmap imgVideo;
	private Bitmap imgXml;
	private Bitmap imgZip;
	private Bitmap imgUnknow;
	private int mode;

	/**
	 * Decodes all thirteen bitmaps up front so getView only assigns shared instances and never
	 * decodes while the list scrolls.
	 */
	public FileSelectListAdapter(Context context, List<FilePathInfo> items,
			int mode) {
		mInflater = LayoutInflater.from(context);
		this.items = items;
		this.mode = mode;
		imgSelect = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_flag_select);
		imgSelect2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_flag_select2);
		imgDefault = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_default);
		imgDoc = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_doc);
		imgFolder = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_folder);
		imgImage = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_image);
		imgMusic = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_music);
		imgPpt = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_ppt);
		imgTxt = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_txt);
		imgVideo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_video);
		imgXml = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_xml);
		imgZip = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_zip);
		imgUnknow = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.fileselect_icon_unknown);
	}

	@Override
	public int getCount() {
		// A null list counts as empty; getItem, getItemViewType and getView still assume a
		// non-null list.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// The entry's own type picks the layout, so it must be 0 or 1 to stay below
		// getViewTypeCount, as ListView requires.
		return items.get(position).getType();
	}

	@Override
	public int getViewTypeCount() {
		// Two layouts: folder rows (type 0) and file rows (any other type).
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FolderViewHolder folderHolder = null;
		FileViewHolder fileHolder = null;
		// The type is read before the recycling check because ListView only passes back a
		// convertView built for the same view type, which keeps the tag cast below consistent.
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == 0) {// folder
				convertView = mInflater.inflate(
						R.layout.global_file_item_folder, null);
				folderHolder = new FolderViewHolder();
				folderHolder.fileselect_ivIcon = (ImageView) convertView
						.findViewById(R.id.fileselect_ivIcon);
				folderHolder.fileselect_tvText = (TextView) convertView
						.findViewById(R.id.fileselect_tvText);
				// Storing the holder in the tag lets recycled rows skip the findViewById lookups.
				convertView.setTag(folderHolder);
			} else {// file
				convertView = mInflater.inflate(R.layout.global_file_item_file,
						null);
				fileHolder = new FileViewHolder();
				fileHolder.fileselect_ivFlag = (ImageView) convertView
						.findViewById(R.id.fileselect_ivFlag);
				fileHolder.fileselect_ivIcon = (ImageView) convertView
						.findViewById(R.id.fileselect_ivIcon);
				fileHolder.fileselect_tvText = (TextView) convertView
						.findViewById(R.id.fileselect_tvText);
				fileHolder.fileselect_tvSize = (TextView) convertView
						.findViewById(R.id.fileselect_tvSize);
				fileHolder.fileselect_tvTime = (TextView) convertView
						.findViewById(R.id.fileselect_tvTime);
				convertView.setTag(fileHolder);
			}
		} else {
			if (type == 0) {
				// A recycled view of type 0 was built by the folder branch, so its tag is a
				// FolderViewHolder; the same holds for file rows.
				folderHolder = (FolderViewHolder) convertView.getTag();
			} else {
				fileHolder = (FileViewHolder) convertView.getTag();
			}
		}
		FilePathInfo pathInfo = items.get(position);
		File file = pathInfo.getFile();
		if (type == 0) {
			folderHolder.fileselect_ivIcon.setImageBitmap(imgFolder);
			// Navigation rows carry their own label text, such as the return-to-root entry;
			// ordinary folders fall back to the directory name.
			if (pathInfo.getInfo() != null) {
				folderHolder.fileselect_tvText.setText(pathInfo.getInfo());
			} else {
				folderHolder.fileselect_tvText.setText(file.getName());
			}
		} else {
			// Both branches always set the flag, because a recycled row may still show the
			// previous row's selection.
			if (pathInfo.isSelectFlag()) {
				fileHolder.fileselect_ivFlag.setImageBitmap(imgSelect2);
			} else {
				fileHolder.fileselect_ivFlag.setImageBitmap(imgSelect);
			}
			fileHolder.fileselect_ivIcon.setImageBitmap(getIcon(file.getName()));
			fileHolder.fileselect_tvText.setText(file.getName());
			fileHolder.fileselect_tvTime.setText(TimeTool.getTimeIncludeLastHHmm(file.lastModified()));
			fileHolder.fileselect_tvSize.setText(FileUtil
					.formetFileSize(file.length()));
		}
		return convertView;
	}

	private class FolderViewHolder {
		ImageView fileselect_ivIcon;
		TextView fileselect_tvText;
	}

	private class FileViewHolder {
		ImageView fileselect_ivFlag;
		ImageView fileselect_ivIcon;
		TextView fileselect_tvText;
		TextView fileselect_tvSize;
		TextView fileselect_tvTime;
	}

	/**
	 * Chooses an icon by case-sensitive suffix checks, where the first group that matches wins.
	 * "a.png" gives imgImage and "a.c" gives imgTxt. "photo.JPG" matches no suffix but contains a
	 * dot, so it gives imgDefault. "Makefile" has no dot and gives imgUnknow.
	 */
	private Bitmap getIcon(String name) {
		if (name.endsWith(".png") || name.endsWith(".gif")
				|| name.endsWith(".jpg") || name.endsWith(".jpeg")
				|| name.endsWith(".bmp")) {// 图片文件
			return imgImage;
		} else if (name.endsWith(".mp3") || name.endsWith(".wav")
				|| name.endsWith(".ogg") || name.endsWith(".midi")) {
			return imgMusic;
		} else if (name.endsWith(".mp4") || name.endsWith(".rmvb")
				|| name.endsWith(".avi") || name.endsWith(".flv")) {
			return imgVideo;
		} else if (name.endsWith(".jar") || name.endsWith(".zip")
				|| name.endsWith(".rar") || name.endsWith(".gz")
				|| name.endsWith(".apk") || name.endsWith(".img")) {
			return imgZip;
		} else if (name.endsWith(".txt") || name.endsWith(".java")
				|| name.endsWith(".c") || name.endsWith(".cpp")
				|| name.endsWith(".py") || name.endsWith(".json")
				|| name.endsWith(".log")) {// 文本文件
			return imgTxt;
		} else if (name.endsWith(".doc") || name.endsWith(".docx")
				|| name.endsWith(".xls") || name.endsWith(".xlsx")
				|| name.endsWith(".pdf")) {
			return imgDoc;
		} else if (name.endsWith(".ppt") || name.endsWith(".pptx")) {
			return imgPpt;
		} else if (name.endsWith(".xml")) {
			return imgXml;
		} else if (name.contains(".")) {
			return imgDefault;
		} else {
			return imgUnknow;
		}
	}
}
