/*
 * Shows a course's evaluations: a header with the average star rating, the number of raters and
 * the current user's own rating entry, above a list of individual evaluations. onCreateView binds
 * the views and calls initData, which either fetches the evaluation on a worker thread or redraws
 * from the one already held. Worker threads report only through message codes posted to the
 * handler, which calls setData or shows a toast. The dataObj and isLoaded fields tie these steps
 * together, and the static MoocCourseActivity.infoId and moocDetail must be set before this
 * fragment loads or draws.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocEval;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocUser;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.CommentFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ScrollAbleFragment;

import java.util.List;

/**
 * 功能：课程评论
 */
public class CourseCommentFragment extends ScrollAbleFragment {

    /**
     * Held per instance, so the fetched evaluation survives view recreation of this fragment;
     * initData relies on this to skip reloading.
     */
    private MoocEval dataObj;
    /**
     * Created anew in every initData call; both worker threads call it for the fetch and the
     * submit.
     */
    private MoocService dataServer;
    /**
     * Set only in setData, so a failed fetch leaves it false and the next view creation fetches
     * again.
     */
    private boolean isLoaded;// 是否已加载

    private ListView lvContent;// 评论列表
    private LinearLayout llComment;// 评论
    private ImageCheckBox ivStar1;
    private ImageCheckBox ivStar2;
    private ImageCheckBox ivStar3;
    private ImageCheckBox ivStar4;
    private ImageCheckBox ivStar5;
    private ImageView ivStarBlue1;
    private ImageView ivStarBlue2;
    private ImageView ivStarBlue3;
    private ImageView ivStarBlue4;
    private ImageView ivStarBlue5;
    private TextView tvNum;
    private TextView tvComment;
    /**
     * Stays visible until setData runs, so after a failed fetch the loading view remains on
     * screen.
     */
    private ListAniImageView flLoading;// 正在加载数据对象

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * creates the fragment. Messages from the worker threads are handled on that thread, where
     * views can be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A worker may finish after the fragment is detached; with no activity, the toast and
            // setData steps are skipped.
            if (getActivity() == null) {
                return;
            }
            switch (msg.what) {
                // Submit success codes are not matched here and fall through to default, so a
                // successful submit shows nothing.
                case Global.SUBMIT_FAILED_CODE: {
                    ToastTool.showToast("提交失败，请稍后重试", getActivity());
                    break;
                }
                case Global.NET_EXCEPTION_CODE: {
                    ToastTool.showToast("评论加载失败，请稍后重试", getActivity());
                    break;
                }
                case Global.REFRESHING_UI: {
                    setData();
                    break;
                }
                default:
                    break;
            }
        }

    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The header is added while the view is created, which is before setData can call
        // setAdapter, since setData runs only after a fetch or from initData below.
        View view = inflater.inflate(R.layout.mooc_fragment_course_comment, container, false);
        lvContent = (ListView) view.findViewById(R.id.mooc_index_lvContent);
        flLoading = (ListAniImageView) view.findViewById(R.id.flLoading);

        View headerView = inflater.inflate(R.layout.mooc_view_course_comment_topview, null);
        // Passing false makes the header unselectable. List positions are then offset by one,
        // though the adapter's data is not.
        lvContent.addHeaderView(headerView, null, false);
        lvContent.setHeaderDividersEnabled(false);
        llComment = (LinearLayout) headerView.findViewById(R.id.mooc_index_llComment);
        ivStar1 = (ImageCheckBox) headerView.findViewById(R.id.mooc_index_ivStar1);
        ivStar2 = (ImageCheckBox) headerView.findViewById(R.id.mooc_index_ivStar2);
        ivStar3 = (ImageCheckBox) headerView.findViewById(R.id.mooc_index_ivStar3);
        ivStar4 = (ImageCheckBox) headerView.findViewById(R.id.mooc_index_ivStar4);
        ivStar5 = (ImageCheckBox) headerView.findViewById(R.id.mooc_index_ivStar5);
        ivStarBlue1 = (ImageView) headerView.findViewById(R.id.mooc_index_ivStarBlue1);
        ivStarBlue2 = (ImageView) headerView.findViewById(R.id.mooc_index_ivStarBlue2);
        ivStarBlue3 = (ImageView) headerView.findViewById(R.id.mooc_index_ivStarBlue3);
        ivStarBlue4 = (ImageView) headerView.findViewById(R.id.mooc_index_ivStarBlue4);
        ivStarBlue5 = (ImageView) headerView.findViewById(R.id.mooc_index_ivStarBlue5);
        tvNum = (TextView) headerView.findViewById(R.id.mooc_index_tvNum);
        tvComment = (TextView) headerView.findViewById(R.id.mooc_index_tvComment);

        initData();
        return view;
    }

    /**
     * 功能：初始化参数，如加载数据
     */
    private void initData() {
        // Runs on every view creation, so a restored view also gets a fresh service.
        dataServer = new MoocService();
        // Loads unless this fragment has already shown data; dataObj then holds this
        // fragment's own evaluation.
        if (!isLoaded) {
            loadOnlineInfo();
        } else {
            setData();
        }
    }

    /**
     * 功能：设置数据
     */
    private void setData() {
        // Assumes dataObj is non-null. The handler reaches here only after a non-null fetch, and
        // initData only after an earlier successful setData.
        isLoaded = true;
        flLoading.setVisibility(View.GONE);
        lvContent.setAdapter(new ListAdapter(getActivity(), dataObj.getEvalList(), R.layout.mooc_item_course_comment));
        // For example, an evalUserNum of 12 shows "12人评价".
        tvNum.setText(dataObj.getEvalUserNum() + "人评价");
        // The average is passed as an int, so only whole values 1 to 5 light stars; 0 or anything
        // else leaves all five hidden.
        setAllShow(dataObj.getAvgStar());

        // The rating entry is shown only when the user is not the course's publisher and the study
        // state contains none of "申请", "审核" or "加入". Otherwise it is hidden.
        if (UserManager.getInstance().getMyInfo().getBravarioId() != MoocCourseActivity.moocDetail.getPublishID()
                && !MoocCourseActivity.moocDetail.getStudyState().contains("申请") && !MoocCourseActivity.moocDetail.getStudyState().contains("审核")
                && !MoocCourseActivity.moocDetail.getStudyState().contains("加入")) {
            llComment.setVisibility(View.VISIBLE);
            // A myStar of 0 means no rating yet, so a prompt is shown. A rating with empty text
            // shows "我的评价". Otherwise the user's own text is shown.
            if (dataObj.getMyStar() == 0) {
                tvComment.setText("课程评价");
            } else if (StringUtil.isEmpty(dataObj.getMyContent())) {
                tvComment.setText("我的评价");
            } else {
                tvComment.setText(dataObj.getMyContent());
            }
            setMyStartShow(dataObj.getMyStar());

            // The listener is set again on each setData call, replacing the earlier one. Each
            // click builds a new dialog.
            llComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CommentFormDialog cDialog = new CommentFormDialog(getActivity());
                    cDialog.setOnBtnCommitClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String submitContent = cDialog.getContent().toString().trim();
                            // The check uses the trimmed text, but the untrimmed text is what gets
                            // stored and sent. On empty input the dialog stays open.
                            if (StringUtil.isEmpty(submitContent)) {
                                ToastTool.showToast("评价内容不能为空", getActivity());
                            } else {
                                // Local state and the header are updated before the network call,
                                // and the thread reads dataObj, so this order matters. A failed
                                // submit does not undo these changes.
                                dataObj.setMyContent(cDialog.getContent().toString());
                                dataObj.setMyStar(cDialog.getStarNum());
                                tvComment.setText(cDialog.getContent().toString());
                                setMyStartShow(cDialog.getStarNum());
                                submitData();
                                // Dismissing right after starting the thread means the result is
                                // reported only by toast, not in the dialog.
                                cDialog.dismiss();
                            }
                        }
                    });
                    cDialog.show();
                }
            });
        } else {
            llComment.setVisibility(View.GONE);
        }
    }

    /**
     * Hides all five first so a lower average doesn't leave stars from an earlier call. For
     * example, a starNum of 3 shows stars 1 to 3 and hides stars 4 and 5.
     */
    private void setAllShow(int starNum) {
        ivStarBlue1.setVisibility(View.GONE);
        ivStarBlue2.setVisibility(View.GONE);
        ivStarBlue3.setVisibility(View.GONE);
        ivStarBlue4.setVisibility(View.GONE);
        ivStarBlue5.setVisibility(View.GONE);
        switch (starNum) {
            case 1: {
                ivStarBlue1.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                ivStarBlue1.setVisibility(View.VISIBLE);
                ivStarBlue2.setVisibility(View.VISIBLE);
                break;
            }
            case 3: {
                ivStarBlue1.setVisibility(View.VISIBLE);
                ivStarBlue2.setVisibility(View.VISIBLE);
                ivStarBlue3.setVisibility(View.VISIBLE);
                break;
            }
            case 4: {
                ivStarBlue1.setVisibility(View.VISIBLE);
                ivStarBlue2.setVisibility(View.VISIBLE);
                ivStarBlue3.setVisibility(View.VISIBLE);
                ivStarBlue4.setVisibility(View.VISIBLE);
                break;
            }
            case 5: {
                ivStarBlue1.setVisibility(View.VISIBLE);
                ivStarBlue2.setVisibility(View.VISIBLE);
                ivStarBlue3.setVisibility(View.VISIBLE);
                ivStarBlue4.setVisibility(View.VISIBLE);
                ivStarBlue5.setVisibility(View.VISIBLE);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Does the same for the user's own rating on the checkable stars. For example, a starNum of 2
     * checks stars 1 and 2 and unchecks the rest; 0 unchecks all.
     */
    private void setMyStartShow(int starNum) {
        ivStar1.setCheck(false);
        ivStar2.setCheck(false);
        ivStar3.setCheck(false);
        ivStar4.setCheck(false);
        ivStar5.setCheck(false);
        switch (starNum) {
            case 1: {
                ivStar1.setCheck(true);
                break;
            }
            case 2: {
                ivStar1.setCheck(true);
                ivStar2.setCheck(true);
                break;
            }
            case 3: {
                ivStar1.setCheck(true);
                ivStar2.setCheck(true);
                ivStar3.setCheck(true);
                break;
            }
            case 4: {
                ivStar1.setCheck(true);
                ivStar2.setCheck(true);
                ivStar3.setCheck(true);
                ivStar4.setCheck(true);
                break;
            }
            case 5: {
                ivStar1.setCheck(true);
                ivStar2.setCheck(true);
                ivStar3.setCheck(true);
                ivStar4.setCheck(true);
                ivStar5.setCheck(true);
                break;
            }
            default:
                break;
        }
    }

    /**
     * 功能：加载评论信息
     */
    private void loadOnlineInfo() {
        // dataObj is assigned on this worker thread and read later on the handler's thread after
        // the message is posted.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Both a null result and a thrown exception become NET_EXCEPTION_CODE, so
                    // either one shows the same load-failure toast.
                    dataObj = dataServer.getEvaluation(MoocCourseActivity.infoId, 20);
                    if (null == dataObj) {
                        handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                    } else {
                        handler.sendEmptyMessage(Global.REFRESHING_UI);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Global.NET_EXCEPTION_CODE);
                }
            }
        }.start();
    }

    /**
     * Gives the ScrollAbleFragment host the list as the view whose scrolling it works with.
     */
    @Override
    public View getScrollableView() {
        return lvContent;
    }

    /*
     * 内部类：课程评价列表适配器
     */
    private class ListAdapter extends CommonAdapter<MoocUser> {

        /**
         * The list comes straight from dataObj.getEvalList(), and a new adapter is built on each
         * setData call.
         */
        public ListAdapter(Context context, List<MoocUser> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, MoocUser data) {
            // Each row shows the evaluator's picture, name, time, text and star count.
            ImageView ivHeadImg = (ImageView) holder.getView(R.id.mooc_item_ivHeadImg);
            TextView tvName = (TextView) holder.getView(R.id.mooc_item_tvName);
            tvName.setText(data.getUserName());
            UserInfo.setNetHead(data.getUserPic(), ivHeadImg);
            // Passes the evaluator's user ID with the name view, so the row's user is tied to the
            // name.
            GlobalSet.setIntoIndex(tvName, mContext, data.getUserID());

            // setText returns the holder, which lets the time and content calls chain. The time is
            // formatted from the long stored in evalTime.
            holder.setText(R.id.mooc_item_tvTime, TimeTool.parseDateTimeLongToTimeNotSS(data.getEvalTime())).setText(R.id.mooc_item_tvContent,
                    data.getEvalContent());
            setStartShow(holder, data.getEvalStar());
        }

        /**
         * Hides all five stars before showing the first starNum, since a ViewHolder row may be
         * reused and still hold stars from another item. Values outside 1 to 5 show no stars.
         */
        private void setStartShow(ViewHolder holder, int starNum) {
            ImageView mooc_item_ivStar1 = (ImageView) holder.getView(R.id.mooc_item_ivStar1);
            ImageView mooc_item_ivStar2 = (ImageView) holder.getView(R.id.mooc_item_ivStar2);
            ImageView mooc_item_ivStar3 = (ImageView) holder.getView(R.id.mooc_item_ivStar3);
            ImageView mooc_item_ivStar4 = (ImageView) holder.getView(R.id.mooc_item_ivStar4);
            ImageView mooc_item_ivStar5 = (ImageView) holder.getView(R.id.mooc_item_ivStar5);
            mooc_item_ivStar1.setVisibility(View.GONE);
            mooc_item_ivStar2.setVisibility(View.GONE);
            mooc_item_ivStar3.setVisibility(View.GONE);
            mooc_item_ivStar4.setVisibility(View.GONE);
            mooc_item_ivStar5.setVisibility(View.GONE);
            switch (starNum) {
                case 1: {
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    mooc_item_ivStar2.setVisibility(View.VISIBLE);
                    break;
                }
                case 3: {
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    mooc_item_ivStar2.setVisibility(View.VISIBLE);
                    mooc_item_ivStar3.setVisibility(View.VISIBLE);
                    break;
                }
                case 4: {
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    mooc_item_ivStar2.setVisibility(View.VISIBLE);
                    mooc_item_ivStar3.setVisibility(View.VISIBLE);
                    mooc_item_ivStar4.setVisibility(View.VISIBLE);
                    break;
                }
                case 5: {
                    mooc_item_ivStar1.setVisibility(View.VISIBLE);
                    mooc_item_ivStar2.setVisibility(View.VISIBLE);
                    mooc_item_ivStar3.setVisibility(View.VISIBLE);
                    mooc_item_ivStar4.setVisibility(View.VISIBLE);
                    mooc_item_ivStar5.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 功能：提交数据
     */
    private void submitData() {
        new Thread() {
            @Override
            public void run() {
                // Stays false if the call throws, so an exception is reported the same way as a
                // false result.
                boolean flag = false;
                try {
                    // Sends the star count and text that the commit handler has just written into
                    // dataObj.
                    flag = dataServer.evaluationCourse(MoocCourseActivity.infoId, dataObj.getMyStar(), dataObj.getMyContent());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (flag) {
                    handler.sendEmptyMessage(Global.SUBMIT_SUCCESS_CODE);
                } else {
                    handler.sendEmptyMessage(Global.SUBMIT_FAILED_CODE);
                }
            }
        }.start();
    }

}
