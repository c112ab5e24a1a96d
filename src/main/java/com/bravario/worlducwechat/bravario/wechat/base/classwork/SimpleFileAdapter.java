/*
 * Lists homework attachments, each with an icon chosen by its extension. Tapping a row joins the
 * attachment name to Global.DOWNLOAD_FILE_PATH and ignores the tap if the resolved path leaves
 * that folder. A file already there is opened. Otherwise it is downloaded from the app host behind
 * a dialog.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ClassWorkFile;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SimpleFileAdapter extends CommonAdapter<ClassWorkFile> {

	public static final int ADD_FILES = 44;
	public static final int ADD_VOICE = 33;
	
	public SimpleFileAdapter(Context context, List<ClassWorkFile> datas, int layoutId) {
		super(context, datas, layoutId);
	}
	@Override
	public void convert(ViewHolder holder, final ClassWorkFile data) {
		final String name = data.getName();
		holder.setText(R.id.activity_item_tvName, name);
		setFileIcon(holder,data.getExtension());
		RelativeLayout rlAll=(RelativeLayout)holder.getView(R.id.activity_item_rlAll);
		
		rlAll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The local copy is named by the attachment's display name, not by its URL.
					String locationPath=Global.DOWNLOAD_FILE_PATH+name;
					// A name such as "../a.txt" resolves outside the download folder, so the tap
					// does nothing.
					if(!isInDownloadDir(locationPath)){
						return;
					}
					if(FileUtil.isExist(locationPath)){
						FileUtil.openFile(locationPath, mContext);
					}else{
						FileUtil.downFileAsDialog("http://app.campus-host.example"+data.getUrl(), locationPath, mContext);
					}
				}
		});
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test; an IOException while resolving counts as outside.
	 */
	private static boolean isInDownloadDir(String path) {
		try {
			// Appending "x" and taking the parent yields the folder itself when DOWNLOAD_FILE_PATH
			// ends with a separator: /data/dl/ becomes /data/dl/x, whose parent is /data/dl.
			File base = new File(Global.DOWNLOAD_FILE_PATH + "x").getCanonicalFile().getParentFile();
			String target = new File(path).getCanonicalPath();
			if (base == null) {
				return false;
			}
			String basePath = base.getPath();
			// The trailing separator keeps a sibling such as /data/dl2/f from passing the prefix
			// test for /data/dl.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			return target.startsWith(basePath);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 设置扩展名图标
	 * 
	 * @param holder
	 * @param extension
	 */
	private void setFileIcon(ViewHolder holder, String extension) {
		// Matching is exact and case sensitive on an extension that includes the leading dot, so
		// ".PDF" gets the generic icon; the extension must not be null.
		if (extension.equals(".doc") || extension.equals(".docx")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.docx);
		} else if (extension.equals(".pdf")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.pdfx);
			
		} else if (extension.equals(".ai")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.aix);
		} else if (extension.equals(".exe")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.exex);
		} else if (extension.equals(".ppt") || extension.equals(".pptx")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.pptx);
		} else if (extension.equals(".psd")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.psx);
		} else if (extension.equals(".rar")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.rarx);
		} else if (extension.equals(".swf")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.swfx);
		} else if (extension.equals(".txt")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.txtx);
		} else if (extension.equals(".xls") || extension.equals(".xlsx")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.xlsx);
		} else if (extension.equals(".xml")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.xmlx);
		}  else if (extension.equals(".zip")) {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.zipx);
		}  else {
			holder.setImageResource(R.id.activity_item_ivFlag,R.drawable.other_icon);
		}
	}

}
