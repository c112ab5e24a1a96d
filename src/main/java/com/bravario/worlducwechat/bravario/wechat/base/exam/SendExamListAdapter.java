/*
 * Binds each sent exam to a list row showing its name, a count of who has taken it out of all
 * recipients, and a date line.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSendInfo;

import java.util.List;

/**
 * 发卷列表的适配器
 *
 */
public class SendExamListAdapter extends CommonAdapter<ExamSendInfo> {
    public SendExamListAdapter(Context context, List<ExamSendInfo> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ExamSendInfo data) {
        holder.setText(R.id.exam_item_tvTitle, data.getName());
        TextView tvDate = (TextView) holder.getView(R.id.exam_item_tvDate);
        TextView tvInspect = (TextView) holder.getView(R.id.exam_item_tvIspect);
        // The count reads as test_user_count over user_count; for example, 12 and 30 give "12/30".
        tvInspect.setText(data.getTest_user_count() + "/" + data.getUser_count());
        long endTime = TimeTool.parseTimeToMS(data.getEndtime());
        long startTime = TimeTool.parseTimeToMS(data.getBegintime());
        // Strictly past the end time the row shows the ended label. Otherwise it shows the start
        // and end times, each formatted by getTimeSlashYMDHM and joined by " - ".
        if (System.currentTimeMillis() > endTime) {
            tvDate.setText("已结束");
        } else {
            String startTimeSub = TimeTool.getTimeSlashYMDHM(startTime);
            String endTimeSub = TimeTool.getTimeSlashYMDHM(endTime);
            tvDate.setText(startTimeSub + " - " + endTimeSub);
        }
    }

}
