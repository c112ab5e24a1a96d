/*
 * Hosts two fragments in a ViewPager, with page 0 for the send list and page 1 for the receive
 * list. Tapping a tab label switches pages, and a blue line follows the swipe while the text
 * colours mark the selected page. initView builds the pager and its adapter first, then looks up
 * the labels and hands each one to its fragment. An offscreen page limit of 2 keeps both fragments
 * in memory, so neither list is rebuilt when the user switches pages.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.TranslationView;
import com.bravario.worlducwechat.bravario.wechat.base.index.FragmentViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 选取作业的界面
 * 
 */
public class ExamSelectPaperActivity extends FragmentActivity {

    private LinearLayout llbtnBack; // 返回
    private TextView tvSend, tvReceive; // 发送、收到
    private ViewPager vpTabPager; // 显示发送作业或收到的作业
    private TeacherSelectPaperSendFragment sendFragment; // 两个fragment，对应两个列表
    private TeacherSelectPaperReceiveFragment receiveFragment;
    private TranslationView vBlueLine; // 移动蓝线

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.exam_activity_selectpaper);
        initView();

    }

    /**
     * 初始化界面布局
     */
    private void initView() {
        vpTabPager = (ViewPager) findViewById(R.id.exam_list_vpTabPager);
        // 将两个列表对应的fragment添加到Fragment的列表当中
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        sendFragment = new TeacherSelectPaperSendFragment();
        receiveFragment = new TeacherSelectPaperReceiveFragment();
        fragmentList.add(sendFragment);
        fragmentList.add(receiveFragment);
        // The adapter receives the pager as well as the fragment list; page order follows the
        // order in which the fragments were added.
        vpTabPager.setAdapter(new FragmentViewPageAdapter(getSupportFragmentManager(), fragmentList, vpTabPager));
        vpTabPager.setCurrentItem(0);
        // 设置ViewPager的滑动监听，切换文字颜色并移动蓝线
        vpTabPager.setOnPageChangeListener(new IndexPageChangeListener());
        // With only two pages, a limit of 2 keeps both fragments attached while the user switches
        // between them.
        vpTabPager.setOffscreenPageLimit(2);

        llbtnBack = (LinearLayout) findViewById(R.id.llbtnBack);
        tvSend = (TextView) findViewById(R.id.exam_list_tvSend);
        tvReceive = (TextView) findViewById(R.id.exam_list_tvReceive);
        vBlueLine = (TranslationView) findViewById(R.id.exam_list_vLineLeft);

        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        tvSend.setOnClickListener(clickListener);
        tvReceive.setOnClickListener(clickListener);

        // Puts the line back at its starting position to match page 0 selected above.
        vBlueLine.reset();
        // Each fragment receives its tab label after the labels have been looked up above.
        sendFragment.setTvNum(tvSend);
        receiveFragment.setTvNum(tvReceive);
    }

    /**
     * 控件点击事件监听类
     *
     */
    private class ClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.llbtnBack:
                // “返回”按钮
                finish();
                break;
            case R.id.exam_list_tvSend:
                // “发送”按钮，使viewPager翻到第一页
                vpTabPager.setCurrentItem(0);
                break;
            case R.id.exam_list_tvReceive:
                // “收到”按钮，使viewPager翻到第二页
                vpTabPager.setCurrentItem(1);
                break;
            }

        }
    }

    /**
     * 负责对ViewPager的变化事件进行监听
     *
     */
    public class IndexPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
            if (arg2 > 0) {
                // 让蓝线跟随页面滑动移动
                vBlueLine.translationTo(arg2 / 2);
            }
        }

        @Override
        public void onPageSelected(int arg0) {
            // 0即代表发送，1代表收到，且第一页时“发送”文字为蓝色，第二页时则“收到”文字为蓝色
            if (arg0 == 0) {
                tvSend.setTextColor(getResources().getColor(R.color.appTextBlue));
                tvReceive.setTextColor(getResources().getColor(R.color.appTextGray));
            } else {
                tvSend.setTextColor(getResources().getColor(R.color.appTextGray));
                tvReceive.setTextColor(getResources().getColor(R.color.appTextBlue));
            }
        }
    }
}
