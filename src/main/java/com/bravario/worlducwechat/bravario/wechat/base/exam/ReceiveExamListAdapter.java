/*
 * Binds each received exam record to a list row showing its title, a clickable author name, a date
 * line and a status label whose text and style come from the record's status code. The date line
 * depends only on the current clock compared with the exam's end time. The status label depends
 * only on the status code. Because the two are worked out separately, a row can read as ended
 * while its label still shows another state.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;

import java.util.List;

/**
 * 收卷列表
 *
 */
public class ReceiveExamListAdapter extends CommonAdapter<ExamExamDetail> {
    public ReceiveExamListAdapter(Context context, List<ExamExamDetail> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ExamExamDetail data) {
        // The author text is bound through setTextBravarioClick, which receives the author's user
        // id along with the display name.
        holder.setText(R.id.exam_item_tvTitle, data.getExam().getName())
                .setTextBravarioClick(R.id.exam_item_tvAuthor,
                        data.getExam().getUsername(),
                        data.getExam().getUserid());
        TextView tvDate = (TextView) holder.getView(R.id.exam_item_tvDate);
        TextView tvInspect = (TextView) holder.getView(R.id.exam_item_tvIspect);
        // Both times are parsed to epoch milliseconds with TimeTool. The check below uses only the
        // end time; the start time is needed only for the range text.
        long endTime = TimeTool.parseTimeToMS(data.getExam().getEndtime());
        long startTime = TimeTool.parseTimeToMS(data.getExam().getBegintime());
        //日期
        if (System.currentTimeMillis() > endTime) {
            tvDate.setText("已结束");
        } else {
            String startTimeSub = TimeTool.getTimeSlashYMDHM(startTime);
            String endTimeSub = TimeTool.getTimeSlashYMDHM(endTime);
            tvDate.setText(startTimeSub + " - " + endTimeSub);
        }
        // The status code picks the label: 11 shows the score followed by the points unit, 3 not
        // started, 4 start exam, 5 continue exam, 6 timed out, 7 and 8 both not collected, 9 and
        // 10 both submitted, and any other code no permission. Only 4 and 5 get the green button
        // background with white text. Every branch sets text, background and color, so a recycled
        // row never keeps the styling of its previous item.
        switch (data.getStatus()) {
            case 11://显示分数
                tvInspect.setText(data.getScore() + "分");
                // Background color 0 is fully transparent ARGB, which clears any green button
                // background a recycled row still had.
                tvInspect.setBackgroundColor(0);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
                break;
            case 3:
                tvInspect.setText("未开始");
                tvInspect.setBackgroundColor(0);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
                break;
            case 4:
                tvInspect.setText("开始考试");
                tvInspect.setBackgroundResource(R.drawable.global_bg_greenlightbtn_selector2);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case 5:
                tvInspect.setText("继续考试");
                tvInspect.setBackgroundResource(R.drawable.global_bg_greenlightbtn_selector2);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.white));
                break;
            case 6:
                tvInspect.setText("已超时");
                tvInspect.setBackgroundColor(0);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
                break;
            case 7:
                tvInspect.setText("未领卷");
                tvInspect.setBackgroundColor(0);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
                break;
            case 8:
                tvInspect.setText("未领卷");
                tvInspect.setBackgroundColor(0);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
                break;
            case 9:
                tvInspect.setText("已交卷");
                tvInspect.setBackgroundColor(0);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
                break;
            case 10:
                tvInspect.setText("已交卷");
                tvInspect.setBackgroundColor(0);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
                break;
            default:
                tvInspect.setText("无权限");
                tvInspect.setBackgroundColor(0);
                tvInspect.setTextColor(mContext.getResources().getColor(R.color.grayText));
                break;
        }
    }

}
