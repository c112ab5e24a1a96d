/*
 * Shows every file from FileUtil.getListFiles whose name matches none of the document, picture or
 * audio/video suffixes, sorted by FileComparator. The fragment registers with EventBus in onCreate
 * and unregisters in onDestroy. While registered it follows Boolean events that switch
 * multi-select mode, FileOperationEvent events of type "other" that set check flags by path, and
 * RefreshEvent events that rescan. Row clicks come back from MyFileAdapter: in multi-select mode
 * they are published as a FileOperationEvent of type "all", otherwise the file is opened. getFile
 * needs mAdapter, so it must run only after onCreateView.
 */
package com.bravario.worlducwechat.bravario.wechat.base.filemanage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.util.SharedPreferencesUtils;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.model.FileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 文档管理主界面其他文件显示页
 */

public class OtherFilePageFragment extends Fragment implements MyFileAdapter.OnClickCallBackListener {

    /**
     * The same list object is handed to the adapter, so clearing and refilling it here is what the
     * adapter displays after notifyDataSetChanged.
     */
    private ArrayList<FileInfo> otherListFiles = new ArrayList<>();
    private MyFileAdapter mAdapter;
    /**
     * Mirrors the adapter's mode; it is unboxed in OnClickItem, so it must be set first, which
     * onCreateView does.
     */
    private Boolean mManageState;

    public static OtherFilePageFragment newInstance() {
        OtherFilePageFragment fragment = new OtherFilePageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_other_file_page, container, false);
        RecyclerView otherRecyclerView = (RecyclerView) view.findViewById(R.id.other_recycler);
        /**
         *  LinearLayoutManager 线性列表布局管理器
         */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        otherRecyclerView.setLayoutManager(linearLayoutManager);

        // Reads the mode saved under "file_checx_box_state", falling back to false when nothing is
        // stored.
        Boolean checx_state = (Boolean) SharedPreferencesUtils.get(getActivity(), "file_checx_box_state", false);
        // 默认复选框不被选中
        mManageState = checx_state;
        mAdapter = new MyFileAdapter(getActivity(), inflater, otherListFiles,checx_state);
        mAdapter.setOnItemCallBackListener(this);
        otherRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView in the fragment lifecycle, so mAdapter exists when getFile
        // notifies it.
        getFile();

    }

    @Override
    public void OnClickItem(ArrayList<FileInfo> data, int position) {
        if (mManageState) {
            // The adapter flips the flag before calling back, so this is the state after the
            // click.
            boolean isChecked = data.get(position).isChecxk_box_state();
            String path = data.get(position).getPath();
            long file_size = data.get(position).getFile_size();
            // This fragment's own operationFile ignores type "all", so posting does not loop back
            // into this list.
            EventBus.getDefault().post(new FileOperationEvent(isChecked, path, file_size, "all"));
        } else {
            String path = data.get(position).getPath();
            // A path ending in ".temp" is cut by its five characters, e.g. "a.zip.temp" becomes
            // "a.zip", and the finished file is looked for there.
            if (path.endsWith(".temp")){
                path = path.substring(0,path.length()-5);
            }
            File file = new File(path);
            if (file.exists()) {
                FileUtil.openFile(path, getActivity());
            } else {
                // When the stripped path has no file yet, a short toast says the file is still
                // downloading instead of opening anything.
                Toast.makeText(getActivity(), "文件正在下载中", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void getFile() {
        ArrayList<File> listFiles = FileUtil.getListFiles();
        // Emptied first so repeated scans, such as those from RefreshEvent, do not add duplicates.
        if (otherListFiles.size() > 0) {
            otherListFiles.clear();
        }
        for (File file : listFiles) {
            String file_name = file.getName().toLowerCase();
            // A match does nothing; only names fitting none of these suffixes reach the else
            // branch, so "data.zip" is kept while "clip.mp4" is skipped.
            if (file_name.endsWith(".pdf")
                    || file_name.endsWith(".psd")
                    || file_name.endsWith(".pdd")
                    || file_name.endsWith(".docx")
                    || file_name.endsWith(".doc")
                    || file_name.endsWith(".text")
                    || file_name.endsWith(".txt")
                    || file_name.endsWith(".ai")
                    || file_name.endsWith(".ppt")
                    || file_name.endsWith(".pptx")
                    || file_name.endsWith(".xls")
                    || file_name.endsWith(".xlsx")
                    || file_name.endsWith(".jpg")
                    || file_name.endsWith(".png")
                    || file_name.endsWith(".jpeg")
                    || file_name.endsWith(".bmp")
                    || file_name.endsWith(".gif")
                    || file_name.endsWith(".mp4")
                    || file_name.endsWith(".avi")
                    || file_name.endsWith(".rm")
                    || file_name.endsWith(".rmvb")
                    || file_name.endsWith(".wmv")
                    || file_name.endsWith(".mkv")
                    || file_name.endsWith(".mpg")
                    || file_name.endsWith(".mpeg")
                    || file_name.endsWith(".mov")
                    || file_name.endsWith(".mp3")
                    || file_name.endsWith(".vob")
                    || file_name.endsWith(".asf")
                    || file_name.endsWith(".dat")
                    || file_name.endsWith(".3gp")
                    || file_name.endsWith(".fly")
                    || file_name.endsWith(".wav")
                    || file_name.endsWith(".wma")
                    || file_name.endsWith(".aac")
                    || file_name.endsWith(".flv")) {
            } else {
                FileInfo information = new FileInfo();
                String path = file.getPath();
                information.setPath(path);
                // The stored name is the lowercased one, so it shows in lowercase.
                information.setFile_name(file_name);
                long time = file.lastModified();
                information.setLastModified(time);
                // TimeTool.getTimeNotss formats the modification time into the text shown as the
                // row date.
                String timeNotss = TimeTool.getTimeNotss(time);
                information.setDate(timeNotss);
                long size = file.length();
                information.setFile_size(size);
                otherListFiles.add(information);
            }

        }
        // Sorting happens before the notify so the adapter binds the final order.
        Collections.sort(otherListFiles, new FileComparator());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Any Boolean posted on the default bus switches this page's mode and rebinds the list.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getFileState(Boolean state) {
        mManageState = state;
        mAdapter.setState(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void operationFile(FileOperationEvent event) {
        // Only events tagged "other" apply here; every entry whose path equals the event's path
        // gets its flag, then the whole list is redrawn.
        if (event.getType().equals("other")) {
            for (int i = 0; i < otherListFiles.size(); i++) {
                FileInfo fileInfo = otherListFiles.get(i);
                if (fileInfo.getPath().equals(event.getFilePath())) {
                    otherListFiles.get(i).setChecxk_box_state(event.isChecked());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rescans storage in full on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshView(RefreshEvent event) {
        getFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register in onCreate so a destroyed fragment stops getting events.
        EventBus.getDefault().unregister(this);
    }
}
