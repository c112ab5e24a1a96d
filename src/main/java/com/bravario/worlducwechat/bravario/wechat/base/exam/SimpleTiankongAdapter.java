/*
 * Binds one editable row per blank of a fill-in question and keeps the question's answer in step
 * with what is typed. Each edit stores the text on that blank's option, then saveAnswer rebuilds
 * the whole answer list from all options in order, marks the question done and asks the fragment
 * to recount answered questions.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamOptionInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;

import java.util.ArrayList;
import java.util.List;

/**
 * 填空题答题的适配器：每空一行输入框，输入即写回该题的答案（按空的顺序的字符串列表）
 */
public class SimpleTiankongAdapter extends CommonAdapter<ExamOptionInfo> {

    private ExamQuestion question;
    private ExamAnswerFragment fragment;

    public SimpleTiankongAdapter(Context context, List<ExamOptionInfo> data, int layoutId,
                                 ExamQuestion question, ExamAnswerFragment fragment) {
        super(context, data, layoutId);
        this.question = question;
        this.fragment = fragment;
    }

    @Override
    public void convert(ViewHolder holder, final ExamOptionInfo data) {
        TextView tvNum = holder.getView(R.id.exam_examtest_write_tvNum);
        EditText etContent = holder.getView(R.id.exam_examtest_write_etContent);
        tvNum.setText("(" + data.getPosition() + ")");

        // 行被复用时先摘掉上一空的监听，否则setText会改到别的空
        TextWatcher old = (TextWatcher) etContent.getTag();
        if (old != null) {
            etContent.removeTextChangedListener(old);
        }
        // The old watcher is already removed and the new one not yet added, so filling in the
        // stored text does not trigger saveAnswer.
        etContent.setText(data.getData() == null ? "" : data.getData());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                data.setData(s.toString());
                saveAnswer();
            }
        };
        etContent.addTextChangedListener(watcher);
        // The tag carries this watcher to the row's next binding, where it is removed before the
        // row is reused.
        etContent.setTag(watcher);
    }

    /** 把所有空的内容写回题目；有一空填了即算已答，并刷新本大题的已答数 */
    private void saveAnswer() {
        List<String> answers = new ArrayList<String>();
        boolean done = false;
        // One entry per blank in list order, with null turned into an empty string: blanks "a" and
        // null give ["a", ""].
        for (ExamOptionInfo op : mDatas) {
            String str = op.getData() == null ? "" : op.getData();
            answers.add(str);
            if (!StringUtil.isEmpty(str)) {
                // A single filled blank marks the whole question done; if every blank is empty it
                // stays undone.
                done = true;
            }
        }
        question.setTakeanswer(answers);
        question.setDone(done);
        fragment.setEQPDoneNum();
    }
}
