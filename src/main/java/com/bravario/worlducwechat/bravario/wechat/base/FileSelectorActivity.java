/*
 * Lets the user browse external storage and pick files, then returns the choice with result code
 * 2. In single mode the first tapped file's path comes back at once under "filePath". In multiple
 * mode taps toggle selection, limited by chooseNum and maxSingleFileSize, and the send button
 * returns the selected paths under "fileArray". getDirFile rebuilds fileList, which the adapter
 * shares, and the item listener navigates, toggles flags and then recounts. Selections live on the
 * FilePathInfo objects of the current listing, so entering another directory replaces them with
 * fresh, unselected entries.
 */
package com.bravario.worlducwechat.bravario.wechat.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.AlertFormDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileSelectorActivity extends Activity {
	public static final int MODE_SINGLE = 0;// 单选模式，点击立即返回
	public static final int MODE_MULTIPLE = 1;// 多选模式，点击发送按钮后返回
	private TextView tvPath;
	private TextView tvInfo;
	private ListView lvContent;
	private TextView tvBtnSendMsg;
	private int mode;
	private FileSelectListAdapter adapter;
	private List<FilePathInfo> fileList;
	private FileComparator filecomparator;
	private FilePathInfo rootInfo;
	private FilePathInfo lastInfo;
	/**
	 * Default limit on selected files; the "chooseNum" extra replaces it.
	 */
	private int chooseNum = 3;
	/**
	 * Size limit in bytes for each selected file, compared with File.length().
	 */
	private long maxSingleFileSize;
	private String rootPath = "/";
	/**
	 * curPath and lastPath track navigation; when a directory cannot be listed, lastPath is used
	 * to roll curPath back.
	 */
	private String curPath = "/";
	private String lastPath = "/";
	/**
	 * Recomputed after every item click; the send button relies on it to size the result array.
	 */
	private int selectedCount = 0;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.global_file_select);
		PhoneInfo.setStatusBarColor(FileSelectorActivity.this,
				getResources().getColor(R.color.titleWhite));
		mode = getIntent().getIntExtra("mode", 0);
		chooseNum = getIntent().getIntExtra("chooseNum", 3);
		// The extra is read as an int and widened. The default 1024*1024*4 gives 4194304 bytes.
		maxSingleFileSize = getIntent().getIntExtra("maxSingleFileSize",
				1024 * 1024 * 4);
		tvPath = (TextView) findViewById(R.id.fileselect_tvPath);
		tvInfo = (TextView) findViewById(R.id.fileselect_tvInfo);
		lvContent = (ListView) findViewById(R.id.fileselect_lvContent);
		lvContent.setOnItemClickListener(new ItemClickListener());
		tvBtnSendMsg = (TextView) findViewById(R.id.fileselect_tvBtnSendMsg);
		tvBtnSendMsg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selectedCount == 0) {
					ToastTool.showToast("请选择文件",FileSelectorActivity.this);
				} else {
					Intent data = new Intent();
					// selectedCount always equals the number of flagged entries in fileList after
					// each click, so i never passes the array length.
					String[] files = new String[selectedCount];
					int i = 0;
					for (FilePathInfo info : fileList) {
						if (info.isSelectFlag()) {
							files[i] = info.getFile().getPath();
							i++;
						}
					}
					data.putExtra("fileArray", files);
					setResult(2, data);
					finish();
				}

			}
		});
		TextView buttonCancle = (TextView) findViewById(R.id.fileselect_tvCancel);
		buttonCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// setData must run first, because getDirFile uses the list, adapter and comparator that
		// setData creates.
		setData();
		// The first listing is the external storage directory, not rootPath.
		getDirFile(Environment.getExternalStorageDirectory().getPath());
	}

	private void setData() {
		fileList = new ArrayList<FilePathInfo>();
		adapter = new FileSelectListAdapter(this, fileList, mode);
		lvContent.setAdapter(adapter);
		filecomparator = new FileComparator();
		// rootInfo and lastInfo are reused by every listing; only lastInfo's file is changed, to
		// point at the new parent.
		rootInfo = new FilePathInfo();
		File rootFile = new File(rootPath);
		rootInfo.setFile(rootFile);
		rootInfo.setInfo("返回根目录...");
		rootInfo.setType(0);
		lastInfo = new FilePathInfo();
		lastInfo.setType(0);
		lastInfo.setInfo("返回上一层...");
	}

	/**
	 * Rebuilds fileList for dirPath. If listFiles returns null, the old listing stays and curPath
	 * is rolled back. Hidden entries and those with length 0 are dropped. The rest are sorted, and
	 * outside "/" the two navigation rows are put in front. For "/sdcard/Download" the list
	 * becomes: return to root ("/"), return up ("/sdcard"), then folders, then files.
	 */
	private void getDirFile(String dirPath) {
		File nowDir = new File(dirPath);
		File[] files = nowDir.listFiles();
		if (files == null) {
			curPath = lastPath;
			return;
		}
		tvPath.setText(dirPath);
		fileList.clear();
		FilePathInfo info;
		for (int i = 0; i < files.length; i++) {
			if (files[i].isHidden() || files[i].length() == 0) {
				continue;
			} else {
				info = new FilePathInfo();
				info.setFile(files[i]);
				if (files[i].isDirectory()) {
					info.setType(0);
				} else {
					info.setType(1);
				}
				fileList.add(info);
			}
		}
		// Sorting happens before the navigation rows are added, so they stay at the top and are
		// never reordered.
		Collections.sort(fileList, filecomparator);
		if (!dirPath.equals(rootPath)) {
			File parentFile = nowDir.getParentFile();
			lastInfo.setFile(parentFile);
			// lastInfo goes in at index 0 first, then rootInfo pushes it to index 1, so the root
			// entry is listed first.
			fileList.add(0, lastInfo);
			fileList.add(0, rootInfo);
		}
		adapter.notifyDataSetChanged();
	}

	// 文件比较器，改写了compare方法
	private class FileComparator implements Comparator<FilePathInfo> {
		@Override
		public int compare(FilePathInfo o1, FilePathInfo o2) {
			if (o1.getFile().isDirectory() && o2.getFile().isFile())
				return -1;
			if (o1.getFile().isFile() && o2.getFile().isDirectory())
				return 1;
			return o1.getFile().getName()
					.compareToIgnoreCase(o2.getFile().getName());
		}
	}

	// 添加ListItem单击事件，若单击的是文件夹则进入该文件夹并显示其文件列表，若是文件则单选模式下直接返回，多选模式下切换选中状态
	private final class ItemClickListener implements OnItemClickListener {
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
			FilePathInfo fInfo = fileList.get(position);
			// The two navigation rows point at directories, so clicking them also goes through
			// this branch.
			if (fInfo.getFile().isDirectory()) {
				lastPath = curPath;
				curPath = fInfo.getFile().getPath();
				getDirFile(curPath);
			} else {
				curPath = fInfo.getFile().getPath();
				if (mode == MODE_SINGLE) {
					Intent data = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("filePath", curPath);
					data.putExtras(bundle);
					setResult(2, data);
					finish();
				} else {
					// Clearing a selection is always allowed. Setting one is checked against the
					// count limit first and then the size limit, and the handler returns early,
					// leaving the counter unchanged, when either limit is hit.
					if(fInfo.isSelectFlag()){
						fInfo.setSelectFlag(false);
					}else{
						// selectedCount comes from the recount at the end of the previous click,
						// which is current because every flag change happens in this method.
						if(selectedCount >= chooseNum){
							new AlertFormDialog(FileSelectorActivity.this).setFormMessage("最多可选"+chooseNum+"个文件").show();
							return;
						}
						if(fInfo.getFile().length() > maxSingleFileSize){
							new AlertFormDialog(FileSelectorActivity.this).setFormMessage("单个文件最大不能超过"+FileUtil.formetFileSize(maxSingleFileSize)).show();
							return;
						}
						fInfo.setSelectFlag(true);
					}
					adapter.notifyDataSetChanged();
				}
			}
			// Recounting from scratch keeps the label and button text matched to the flags. After
			// navigating, the fresh listing has no flags, so both show 0.
			long selectedSize = 0;
			selectedCount = 0;
			for(FilePathInfo i:fileList){
				if(i.isSelectFlag()){
					selectedSize += i.getFile().length();
					selectedCount++;
				}
			}
			tvInfo.setText("已选"+FileUtil.formetFileSize(selectedSize));
			tvBtnSendMsg.setText("选中("+selectedCount+")");
		}
	}

}
