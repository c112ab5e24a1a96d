/*
 * Hosts three file pages in a pager whose tabs stay in step with it both ways, and runs a
 * management mode for deleting files. The mode is stored in shared preferences for the pages to
 * read and is also posted as a Boolean over EventBus. Pages report each check or uncheck as an
 * "all" event, which this screen gathers into a path-to-size map for the selection summary.
 * Deleting removes every selected path; leaving the mode then clears the map and posts a
 * RefreshEvent.
 */
package com.bravario.worlducwechat.bravario.wechat.base.filemanage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.FileUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 下载文件管理：图片、视频、其他三页。"管理"切换多选模式（写入配置并用 EventBus 通知各页），
 * 各页勾选文件时发出类型为"all"的 FileOperationEvent，这里统计已选文件，可一起删除。
 */
public class FileDownManageActivity extends FragmentActivity implements View.OnClickListener {

    private ViewPager vpPages;
    private TextView[] tvTabs;
    private TextView tvManage;
    private TextView tvSelected;
    private LinearLayout llBottom;
    /**
     * Mirrors the saved preference and is toggled by the manage button.
     */
    private boolean mManageState = false;
    /** 已选文件：路径 -> 大小 */
    private Map<String, Long> selectedFiles = new LinkedHashMap<String, Long>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.file_activity_downmanage);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
        // 各页创建时读取这个状态，进入时总是非管理模式
        saveManageState(false);
        // Subscribes to FileOperationEvent; onDestroy unregisters it.
        EventBus.getDefault().register(this);

        tvManage = (TextView) findViewById(R.id.fileManage_tvManage);
        tvSelected = (TextView) findViewById(R.id.fileManage_tvSelected);
        llBottom = (LinearLayout) findViewById(R.id.fileManage_llBottom);
        tvTabs = new TextView[]{(TextView) findViewById(R.id.fileManage_tvPicture),
                (TextView) findViewById(R.id.fileManage_tvVideo),
                (TextView) findViewById(R.id.fileManage_tvOther)};
        for (TextView tab : tvTabs) {
            tab.setOnClickListener(this);
        }
        tvManage.setOnClickListener(this);
        findViewById(R.id.fileManage_llbtnBack).setOnClickListener(this);
        findViewById(R.id.fileManage_tvDelete).setOnClickListener(this);

        final Fragment[] pages = {PictureFilePageFragment.newInstance(),
                VideoFilePageFragment.newInstance(), OtherFilePageFragment.newInstance()};
        vpPages = (ViewPager) findViewById(R.id.fileManage_vpPages);
        // A limit of two keeps all three pages created at once, so switching tabs never destroys
        // one.
        vpPages.setOffscreenPageLimit(pages.length - 1);
        vpPages.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return pages[position];
            }

            @Override
            public int getCount() {
                return pages.length;
            }
        });
        // Swipes update the tab colours and tab clicks move the pager, which keeps the two in
        // step.
        vpPages.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Page 0 shows first, so its tab is highlighted before any page change fires.
        selectTab(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fileManage_llbtnBack:
                finish();
                break;
            case R.id.fileManage_tvPicture:
                vpPages.setCurrentItem(0);
                break;
            case R.id.fileManage_tvVideo:
                vpPages.setCurrentItem(1);
                break;
            case R.id.fileManage_tvOther:
                vpPages.setCurrentItem(2);
                break;
            case R.id.fileManage_tvManage:
                setManageState(!mManageState);
                break;
            case R.id.fileManage_tvDelete:
                deleteSelected();
                break;
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tvTabs.length; i++) {
            tvTabs[i].setTextColor(getResources().getColor(i == position ? R.color.lightBlue1 : R.color.grayText));
        }
    }

    private void saveManageState(boolean state) {
        // commit writes synchronously, so the value is stored before this method returns.
        getSharedPreferences("info", Context.MODE_PRIVATE).edit()
                .putBoolean(Global.FILE_CHECX_BOX_STATE, state).commit();
    }

    /** 进入或退出管理模式；退出时清空已选并让各页重新加载（勾选随之清除） */
    private void setManageState(boolean state) {
        mManageState = state;
        saveManageState(state);
        // Posted as a bare Boolean, so any subscriber to Boolean events receives the new state.
        EventBus.getDefault().post(Boolean.valueOf(state));
        tvManage.setText(state ? "取消" : "管理");
        llBottom.setVisibility(state ? View.VISIBLE : View.GONE);
        // Clearing before refreshSelectedInfo makes the summary show zero items when the mode
        // ends.
        if (!state) {
            selectedFiles.clear();
            EventBus.getDefault().post(new RefreshEvent());
        }
        refreshSelectedInfo();
    }

    private void refreshSelectedInfo() {
        long size = 0;
        // Sizes are summed as longs, e.g. 1024 and 2048 give 3072 before formatting.
        for (Long s : selectedFiles.values()) {
            size += s;
        }
        tvSelected.setText("已选" + selectedFiles.size() + "项（" + FileUtil.formetFileSize(size) + "）");
    }

    /**
     * Runs on the main thread because it updates views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void operationFile(FileOperationEvent event) {
        // Per-page event types are ignored here; only "all" changes the selection.
        if (!event.getType().equals("all")) {
            return;
        }
        if (event.isChecked()) {
            // Keyed by path, so checking the same file twice counts it once.
            selectedFiles.put(event.getFilePath(), event.getFileSize());
        } else {
            selectedFiles.remove(event.getFilePath());
        }
        refreshSelectedInfo();
    }

    private void deleteSelected() {
        if (selectedFiles.isEmpty()) {
            Toast.makeText(this, "请选择要删除的文件", Toast.LENGTH_SHORT).show();
            return;
        }
        final MessageFormDialog dialog = new MessageFormDialog(this);
        dialog.show();
        dialog.setFormMessage("确定删除选中的" + selectedFiles.size() + "个文件？");
        dialog.setOnBtnCommitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Every selected path is deleted in turn; setManageState(false) then empties the
                // map and refreshes the pages.
                for (String path : selectedFiles.keySet()) {
                    FileUtil.deleteFile(path);
                }
                Toast.makeText(FileDownManageActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                setManageState(false);
            }
        });
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Resetting the preference on exit means pages created later never start in management
        // mode.
        saveManageState(false);
        super.onDestroy();
    }
}
