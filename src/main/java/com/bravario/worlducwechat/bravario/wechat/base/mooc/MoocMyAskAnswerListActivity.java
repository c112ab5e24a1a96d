/*
 * Hosts two tabs in a ViewPager, with the ask fragment at index 0 and the answer fragment at index
 * 1. Text labels and a sliding underline follow the pager. Tapping a label only sets the pager
 * page; the pager callbacks then recolor the labels and move the underline, so taps and swipes
 * take the same path.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.classwork.TranslationView;
import com.bravario.worlducwechat.bravario.wechat.base.index.FragmentViewPageAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoocMyAskAnswerListActivity extends FragmentActivity{

    private TextView tvSend;
    private TextView tvReceive;
    private TranslationView vBlueLine;
    private LinearLayout llbtnBack;
    private ViewPager vpTabPager;

    private AskAnswerAskFragment sendFragment;
    private AskAnswerAnswerFragment receiveFragment;

    @TargetApi(19)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.mooc_activity_myaskanswer);
        initView();
    }

    private void initView() {
        vpTabPager = (ViewPager) findViewById(R.id.mooc_index_vpTabPager);
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        sendFragment = new AskAnswerAskFragment();
        receiveFragment = new AskAnswerAnswerFragment();

        fragmentList.add(sendFragment);
        fragmentList.add(receiveFragment);

        // The adapter is given the pager as well as the fragment manager and the two-fragment
        // list.
        vpTabPager.setAdapter(new FragmentViewPageAdapter(getSupportFragmentManager(), fragmentList, vpTabPager));
        vpTabPager.setCurrentItem(0);
        vpTabPager.setOnPageChangeListener(new IndexPageChangeListener());
        // A limit of 2 covers both pages, so neither fragment's view is destroyed when switching
        // tabs.
        vpTabPager.setOffscreenPageLimit(2);

        llbtnBack = (LinearLayout)findViewById(R.id.llbtnBack);

        tvSend = (TextView)findViewById(R.id.mooc_index_tvSend);
        tvReceive = (TextView)findViewById(R.id.mooc_index_tvReceive);
        vBlueLine = (TranslationView)findViewById(R.id.mooc_index_vLineLeft);
        ClickListener clickListener = new ClickListener();
        llbtnBack.setOnClickListener(clickListener);
        tvSend.setOnClickListener(clickListener);
        tvReceive.setOnClickListener(clickListener);

        vBlueLine.reset();
    }

    /**
     * Calling super lets FragmentActivity route results of startActivityForResult calls made by
     * the fragments back to them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class ClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // The back button and both tab labels share one listener and are told apart by view
            // id.
            switch(v.getId()){
                case R.id.llbtnBack:
                    finish();
                    break;
                case R.id.mooc_index_tvSend:
                    vpTabPager.setCurrentItem(0);
                    break;
                case R.id.mooc_index_tvReceive:
                    vpTabPager.setCurrentItem(1);
                    break;
            }
        }
    }

    public class IndexPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        /**
         * y is the swipe offset in pixels, and the underline moves by half of it. Example: 300 px
         * moves it to 150. At rest y is 0, and the underline is not moved.
         */
        @Override
        public void onPageScrolled(int currentTabPosition, float x, int y) {
            if(y>0){
                vBlueLine.translationTo(y/2);
            }
        }

        @Override
        public void onPageSelected(int index) {
            // The selected tab's label turns blue and the other turns gray; any index other than 0
            // counts as the second tab.
            if(index == 0){
                tvSend.setTextColor(MoocMyAskAnswerListActivity.this.getResources().getColor(R.color.appTextBlue));
                tvReceive.setTextColor(MoocMyAskAnswerListActivity.this.getResources().getColor(R.color.appTextGray));
            }else{
                tvSend.setTextColor(MoocMyAskAnswerListActivity.this.getResources().getColor(R.color.appTextGray));
                tvReceive.setTextColor(MoocMyAskAnswerListActivity.this.getResources().getColor(R.color.appTextBlue));
            }
        }
    }
}
