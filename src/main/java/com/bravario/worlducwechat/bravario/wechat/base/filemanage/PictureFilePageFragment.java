/*
 * Lists the .jpg, .png, .jpeg, .bmp and .gif files from FileUtil.getListFiles, sorted by
 * FileComparator, through a MyFileAdapter bound to the same list object. Event handling and click
 * behaviour match the "other" page, except that check-flag updates are taken only from
 * FileOperationEvent events of type "picture". EventBus registration spans onCreate to onDestroy,
 * and getFile relies on the mAdapter created in onCreateView.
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
 * 文档管理主界面图片显示页
 */

public class PictureFilePageFragment extends Fragment implements MyFileAdapter.OnClickCallBackListener {

    /**
     * Held by reference by the adapter; every change here becomes visible only after a notify
     * call.
     */
    private ArrayList<FileInfo> pictureListFiles = new ArrayList<>();
    private MyFileAdapter mAdapter;
    private Boolean mManageState;

    public static PictureFilePageFragment newInstance() {
        PictureFilePageFragment fragment = new PictureFilePageFragment();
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
        View view = inflater.inflate(R.layout.fragment_picture_file_page, container, false);
        RecyclerView pictureRecyclerView = (RecyclerView) view.findViewById(R.id.picture_recycler);
        /**
         *  LinearLayoutManager 线性列表布局管理器
         */
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        pictureRecyclerView.setLayoutManager(linearLayoutManager);

        // Starts in the saved multi-select mode, or false if the preference is absent.
        Boolean checx_state = (Boolean) SharedPreferencesUtils.get(getActivity(), "file_checx_box_state", false);
        // 默认复选框不被选中
        mManageState = checx_state;
        mAdapter = new MyFileAdapter(getActivity(), inflater, pictureListFiles, checx_state);
        mAdapter.setOnItemCallBackListener(this);
        pictureRecyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loads the list once the view and adapter exist.
        getFile();

    }

    @Override
    public void OnClickItem(ArrayList<FileInfo> data, int position) {
        if (mManageState) {
            boolean isChecked = data.get(position).isChecxk_box_state();
            String path = data.get(position).getPath();
            long file_size = data.get(position).getFile_size();
            // Published with type "all", which this page's operationFile does not act on;
            // isChecked is already the post-click state set by the adapter.
            EventBus.getDefault().post(new FileOperationEvent(isChecked, path, file_size, "all"));
        } else {
            String path = data.get(position).getPath();
            // "photo.jpg.temp" is trimmed by five characters to "photo.jpg" before the existence
            // check.
            if (path.endsWith(".temp")){
                path = path.substring(0,path.length()-5);
            }
            File file = new File(path);
            if (file.exists()) {
                FileUtil.openFile(path, getActivity());
            } else {
                // If the trimmed path has no file, only a toast appears and nothing is opened.
                Toast.makeText(getActivity(), "文件正在下载中", Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void getFile() {

        ArrayList<File> listFiles = FileUtil.getListFiles();
        // Cleared before the scan so refreshes rebuild rather than append.
        if (pictureListFiles.size() > 0) {
            pictureListFiles.clear();
        }
        // 获取图片文件
        for (File file : listFiles) {
            String file_name = file.getName().toLowerCase();
            // Only names ending in these five suffixes, after lowercasing, are kept, so "IMG.JPG"
            // is listed as "img.jpg".
            if (file_name.endsWith(".jpg") ||
                    file_name.endsWith(".png") ||
                    file_name.endsWith(".jpeg") ||
                    file_name.endsWith(".bmp") ||
                    file_name.endsWith(".gif")) {
                FileInfo information = new FileInfo();
                String path = file.getPath();
                information.setPath(path);
                information.setFile_name(file_name);
                long time = file.lastModified();
                information.setLastModified(time);
                String timeNotss = TimeTool.getTimeNotss(time);
                information.setDate(timeNotss);
                long size = file.length();
                information.setFile_size(size);
                pictureListFiles.add(information);
            }
        }
        // Sorted before notifying so rows bind in their final order.
        Collections.sort(pictureListFiles, new FileComparator());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Any Boolean on the default bus changes this page's mode and the adapter's checkbox display.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getFileState(Boolean state) {
        mManageState = state;
        mAdapter.setState(state);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void operationFile(FileOperationEvent event) {
        // Only "picture" events update flags here; every entry whose path equals the event's path
        // gets its flag.
        if (event.getType().equals("picture")) {
            for (int i = 0; i < pictureListFiles.size(); i++) {
                FileInfo fileInfo = pictureListFiles.get(i);
                if (fileInfo.getPath().equals(event.getFilePath())) {
                    pictureListFiles.get(i).setChecxk_box_state(event.isChecked());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshView(RefreshEvent event) {
        // Full rescan on a RefreshEvent.
        getFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
