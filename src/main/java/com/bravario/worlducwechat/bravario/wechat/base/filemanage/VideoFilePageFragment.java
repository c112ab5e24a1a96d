/*
 * Lists media files found by FileUtil.getListFiles as FileInfo rows in a RecyclerView and follows
 * a shared manage mode. onCreate registers with the default EventBus and onDestroy unregisters.
 * onCreateView builds the adapter over videoListFiles, and onActivityCreated then fills that list
 * through getFile. In manage mode a row tap posts a FileOperationEvent instead of opening the
 * file. Boolean, FileOperationEvent and RefreshEvent posts switch the mode, tick matching rows or
 * rescan the files, all on the main thread.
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
 * 视频
 */
public class VideoFilePageFragment extends Fragment implements MyFileAdapter.OnClickCallBackListener{

    /**
     * The same list object is handed to the adapter, so getFile and operationFile change it in
     * place and then only notify the adapter.
     */
    private ArrayList<FileInfo> videoListFiles = new ArrayList<FileInfo>();
    private MyFileAdapter mAdapter;
    /**
     * Mirrors the adapter's manage mode: seeded from the stored "file_checx_box_state" preference
     * in onCreateView and replaced by each Boolean posted on the bus; OnClickItem branches on it.
     */
    private Boolean mManageState;

    public static VideoFilePageFragment newInstance() {
        VideoFilePageFragment fragment = new VideoFilePageFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriptions span the whole
        // fragment life and not just the time its view exists.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_file_page, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.video_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Falls back to false when the preference was never written, so the page starts outside
        // manage mode.
        Boolean checx_state = (Boolean) SharedPreferencesUtils.get(getActivity(), "file_checx_box_state", false);
        mManageState = checx_state;
        mAdapter = new MyFileAdapter(getActivity(), inflater, videoListFiles, checx_state);
        mAdapter.setOnItemCallBackListener(this);
        recyclerView.setAdapter(mAdapter);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, which getFile depends on because it ends with
        // mAdapter.notifyDataSetChanged.
        getFile();
    }

    @Override
    public void OnClickItem(ArrayList<FileInfo> data, int position) {
        if(mManageState){
            // In manage mode the row's current tick state, path and size are posted with type
            // "all"; this class itself acts on a FileOperationEvent only when its type is "video".
            boolean isChecked = data.get(position).isChecxk_box_state();
            String path = data.get(position).getPath();
            long file_size = data.get(position).getFile_size();
            EventBus.getDefault().post(new FileOperationEvent(isChecked, path, file_size, "all"));
        }else{
            String path = data.get(position).getPath();
            String newPath = path;
            // Example: "clip.mp4.temp" has 13 characters, and cutting the last 5 leaves
            // "clip.mp4"; that shorter path is what gets checked and opened.
            if(path.endsWith(".temp")){
                // 文件名后面带".temp",点开文件时去掉后缀.temp
                newPath = path.substring(0,path.length() - 5);
            }
            File file = new File(newPath);
            // If the stripped path does not exist yet, a toast is shown instead of opening it.
            if(file.exists()){
                FileUtil.openFile(newPath, getActivity());
            }else {
                Toast.makeText(getActivity(),"文件正在下载中",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 得到文件
     */
    public void getFile(){
        ArrayList<File> listFiles = FileUtil.getListFiles();
        // Each call rebuilds from scratch, so a rescan after RefreshEvent does not duplicate rows.
        if(videoListFiles.size()>0){
            videoListFiles.clear();
        }
        for (File file : listFiles) {
            // Lower-casing first makes the extension test ignore case, e.g. "MOVIE.MP4" matches
            // ".mp4"; the stored file name is also the lower-cased one.
            String file_name = file.getName().toLowerCase();
            if (file_name.endsWith(".mp4") || file_name.endsWith(".avi") || file_name.endsWith(".rm") ||
                    file_name.endsWith(".rmvb") || file_name.endsWith(".wmv") || file_name.endsWith(".mkv") ||
                    file_name.endsWith(".mpg") || file_name.endsWith(".mpeg") || file_name.endsWith(".mov") ||
                    file_name.endsWith(".mp3") || file_name.endsWith(".vob") || file_name.endsWith(".asf") ||
                    file_name.endsWith(".dat") || file_name.endsWith(".3gp") || file_name.endsWith(".fly") ||
                    file_name.endsWith(".wav") || file_name.endsWith(".wma") || file_name.endsWith(".aac") ||
                    file_name.endsWith(".flv")){
                FileInfo info = new FileInfo();
                String path = file.getPath();
                info.setPath(path);
                info.setFile_name(file_name);
                long time = file.lastModified();
                info.setLastModified(time);
                String timeNotss = TimeTool.getTimeNotss(time);
                info.setDate(timeNotss);
                long size = file.length();
                info.setFile_size(size);
                videoListFiles.add(info);
            }
        }
        // Sorting after all rows are added means the adapter is notified once, with the final
        // order.
        Collections.sort(videoListFiles, new FileComparator());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 接收管理状态的变更通知,更新本页的选择状态
     * @param state
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getFileState(Boolean state){
        // Keeps the local flag and the adapter in step so taps and checkbox display agree.
        mManageState = state;
        mAdapter.setState(state);
    }

    /**
     * 这个方法接收通知主UI线程要操做文件,本类要操作
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void operationFile(FileOperationEvent event){
        // Only events tagged "video" are applied; every row whose path equals the event path takes
        // the event's tick state, so repeated entries of one path change together.
        if(event.getType().equals("video")){
            for (int i = 0; i < videoListFiles.size(); i++) {
                FileInfo fileInfo = videoListFiles.get(i);
                if(fileInfo.getPath().equals(event.getFilePath())){
                    videoListFiles.get(i).setChecxk_box_state(event.isChecked());
                }
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 这个方法接收刷新View更新
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshView(RefreshEvent event){
        getFile();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
