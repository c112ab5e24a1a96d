/*
 * Binds each exam paper to a student-facing row that shows its details and links the author name.
 * Each row also has a button that opens a self-test screen for that paper. When the adapter is
 * built for the index page, only the first row gets a flag.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;

import java.util.List;

/**
 * 学生的考卷列表适配器
 *
 */
public class StudentIndexAdapter extends CommonAdapter<ExamPaperInfo> {
    private Context mContext;
    /**
     * When this is false, the flag view's visibility is never set here, so the flag keeps whatever
     * the row layout declares.
     */
    private boolean isIndexInto;

    public StudentIndexAdapter(Context context, List<ExamPaperInfo> data, int layoutId, boolean isIndexInto) {
        super(context, data, layoutId);
        this.mContext = context;
        this.isIndexInto = isIndexInto;
    }

    @Override
    public void convert(ViewHolder holder, final ExamPaperInfo data) {
        if (isIndexInto) {//首页标志设置
            if (holder.getPostion() == 0) {
                holder.setVisible(R.id.exam_item_index_tvFlag, View.VISIBLE);
            } else {
                holder.setVisible(R.id.exam_item_index_tvFlag, View.GONE);
            }
        }

        // The info line joins the total score and the answer time; for example, score 100 and
        // examtime 90 give 试卷总分100分，答题时间90分钟.
        holder.setText(R.id.exam_item_index_tvTitle, data.getName())
                .setText(R.id.exam_item_index_tvExamInfo, "试卷总分" + data.getScore() + "分，答题时间" + data.getExamtime() + "分钟")
                .setText(R.id.exam_item_index_tvAuthor, data.getUsername())
                .setText(R.id.exam_item_index_tvSchool, data.getEusername())
                .setText(R.id.exam_item_index_tvCreateTime, TimeTool.parseDateTime(data.getCreatetime()))
                .setText(R.id.exam_item_index_tvSubject, data.getSubjectname());

        TextView tvName = (TextView) holder.getView(R.id.exam_item_index_tvAuthor);
        // After its text is set, the author name view is passed to GlobalSet.setIntoIndex together
        // with the author's user id.
        GlobalSet.setIntoIndex(tvName, mContext, data.getUserid());

        TextView tvTestSelf = (TextView) holder.getView(R.id.exam_item_index_tvTestSelf);
        // A new listener is attached on every bind and replaces the one from a recycled row, so
        // the captured data always refers to this row's paper. It opens ExamSelfTestDetailActivity
        // with the paper id as infoId and isPaperMode set to true.
        tvTestSelf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ExamSelfTestDetailActivity.class);
                intent.putExtra("infoId", data.getId());
                intent.putExtra("isPaperMode", true);
                mContext.startActivity(intent);
            }
        });
    }
}
