/*
 * Binds each answer option of an exam question to a row showing its letter and its text. The row
 * is styled blue when the option's check flag is set and gray otherwise.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamOptionInfo;

import java.util.List;

/**
 * 考题选项列表的适配器
 *
 */
public class SimpleSelectionAdapter extends CommonAdapter<ExamOptionInfo> {
    public SimpleSelectionAdapter(Context context, List<ExamOptionInfo> data, int layoutId) {
        super(context, data, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, ExamOptionInfo data) {
        LinearLayout llBG = (LinearLayout) holder.getView(R.id.exam_examtest_llBG);
        TextView tvLetter = (TextView) holder.getView(R.id.exam_examtest_tvLetter);
        TextView tvContent = (TextView) holder.getView(R.id.exam_examtest_tvContent);

        // The option text is HTML; Html.fromHtml parses it and toString keeps only the plain
        // characters, so styling and markup are dropped.
        tvContent.setText(Html.fromHtml(data.getData()).toString());
        tvLetter.setText(data.getLetter());

        // Both branches set the letter color and both backgrounds, so a recycled row never keeps
        // the previous option's checked look. Changing the flag takes effect only when the row is
        // bound again.
        if (data.isCheck()) {
            tvLetter.setTextColor(mContext.getResources().getColor(R.color.white));
            llBG.setBackgroundResource(R.drawable.exam_examtest_bgblue_shape);
            tvLetter.setBackgroundResource(R.drawable.exam_examtest_textblue_shape);
        } else {
            tvLetter.setTextColor(mContext.getResources().getColor(R.color.appTextBlue));
            llBG.setBackgroundResource(R.drawable.exam_examtest_bggray_shape);
            tvLetter.setBackgroundResource(R.drawable.exam_examtest_textgray_shape);
        }
    }
}
