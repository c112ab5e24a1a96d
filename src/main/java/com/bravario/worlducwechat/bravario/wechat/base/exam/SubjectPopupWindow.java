/*
 * Shows a popup with a single list of subjects; tapping one passes that subject to the listener
 * and closes the popup. oneLevelPosition remembers the last tapped row, and the adapter ticks that
 * row when rows are bound. Before any tap, the first row is ticked.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSubjectInfo;

import java.util.List;

/**
 * 用于选择学科的PopupWindow
 *
 */
public class SubjectPopupWindow extends PopupWindow {
    private ListView lvContent;
    private ListAdapter listAdapter;
    private int oneLevelPosition = 0;
    private List<ExamSubjectInfo> datas;
    private OnColumnsClickListener onColumnsClickListener;

    public SubjectPopupWindow(Context context) {
        super(context);
    }

    /**
     * The subject list given here feeds the adapter directly. The one-argument constructor builds
     * no content view or list.
     */
    public SubjectPopupWindow(Context context, List<ExamSubjectInfo> datas) {
        super(context);
        this.datas = datas;
        init(context);
    }

    private void init(final Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.exam_view_popup_subject, null);
        setContentView(view);
        this.setFocusable(true);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // The height is five eighths of the screen's pixel height, using integer math; for
        // example, 1920 gives 1200.
        this.setHeight(PhoneInfo.getPixelHeight() * 5 / 8);
        this.setOutsideTouchable(true);
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));

        this.lvContent = (ListView) view.findViewById(R.id.exam_popup_lvContent);

        this.listAdapter = new ListAdapter(context, datas, R.layout.exam_view_item_popup_subject);

        lvContent.setAdapter(listAdapter);

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                oneLevelPosition = position;
                // The subject is the adapter's item at the tapped row. The listener is called
                // without a null check, so it has to be set beforehand.
                onColumnsClickListener.onColumnsClick((ExamSubjectInfo) parent.getItemAtPosition(position));
                dismiss();
            }
        });
    }

    public void setOnColumnsClickListener(OnColumnsClickListener onColumnsClickListener) {
        this.onColumnsClickListener = onColumnsClickListener;
    }

    public interface OnColumnsClickListener {
        void onColumnsClick(ExamSubjectInfo subjectInfo);
    }

    private class ListAdapter extends CommonAdapter<ExamSubjectInfo> {
        public ListAdapter(Context context, List<ExamSubjectInfo> data, int layoutId) {
            super(context, data, layoutId);
        }

        @Override
        public void convert(ViewHolder holder, ExamSubjectInfo data) {
            TextView tvName = (TextView) holder.getView(R.id.popup_item_tvColumnName);
            tvName.setText(data.getName());

            // Only the row equal to oneLevelPosition shows the tick. A tap does not notify the
            // adapter, so a moved tick appears only once the rows are bound again.
            if (holder.getPostion() == oneLevelPosition) {
                holder.setVisible(R.id.popup_item_ivHeadImg, View.VISIBLE);
            } else {
                holder.setVisible(R.id.popup_item_ivHeadImg, View.INVISIBLE);
            }
        }
    }
}
