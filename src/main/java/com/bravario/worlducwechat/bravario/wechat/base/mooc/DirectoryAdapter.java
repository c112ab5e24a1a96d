/*
 * Expandable-list adapter for a course directory. Each group is a MoocSection and its children are
 * that section's MoocCourseHour entries. A group row shows a one-based chapter number, the section
 * title and a checkbox that mirrors the section's check flag; onGroupExpanded and onGroupCollapsed
 * set and clear that flag. A child row shows a two-digit lesson number and the title. Its icon and
 * text colour depend on the hour's flag, whether it is finished, and whether it is the same object
 * held in MoocCourseHour.opMulu. Rows are recycled through holder objects stored as view tags.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocCourseHour;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.MoocSection;
import com.bravario.worlducwechat.bravario.wechat.view.ImageCheckBox;

import java.util.List;

/**
 * @说明 章节列表适配器
 */
public class DirectoryAdapter extends BaseExpandableListAdapter {

    //一级数据
    private List<MoocSection> dataLists;
    //上下文
    private Context mContext;

    /**
     * @param dataLists 一级数据
     * @param mContext  上下文
     */
    public DirectoryAdapter(List<MoocSection> dataLists, Context mContext) {
        // Only the reference is stored, so changes the owner makes to the list appear the next
        // time rows are drawn.
        this.dataLists = dataLists;
        this.mContext = mContext;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Reads from the static CourseDirectoryFragment.dataLists rather than this adapter's
        // dataLists. The two match only when the fragment passed that same list to the
        // constructor.
        return CourseDirectoryFragment.dataLists.get(groupPosition)
                .getCourseHours().get(childPosition);

    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the position within the group. Because hasStableIds returns true, the list
        // treats a given id at a given position as the same item.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        SecondViewHolder fcViewHolder = null;
        // A recycled convertView already carries a SecondViewHolder. Every branch below resets the
        // icon and both text colours, so no styling carries over from the row the view last
        // showed.
        if (convertView == null) {
            fcViewHolder = new SecondViewHolder();
            // With a null parent, the inflater does not apply layout params from the XML root.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mooc_item_learning_directory_two, null);
            fcViewHolder.mooc_item_tvNum = (TextView) convertView.findViewById(R.id.mooc_item_tvNum);
            fcViewHolder.mooc_item_ivIcon = (ImageView) convertView.findViewById(R.id.mooc_item_ivIcon);
            fcViewHolder.mooc_item_tvName = (TextView) convertView.findViewById(R.id.mooc_item_tvName);
            convertView.setTag(fcViewHolder);
        } else {
            fcViewHolder = (SecondViewHolder) convertView.getTag();
        }
        // Reads from this adapter's own list, unlike getChild.
        MoocCourseHour mHour = dataLists.get(groupPosition).getCourseHours().get(childPosition);
        // %02d pads to at least two digits: child 0 shows 01, child 9 shows 10, and child 99 shows
        // 100.
        fcViewHolder.mooc_item_tvNum.setText(String.format("%02d", childPosition + 1));
        fcViewHolder.mooc_item_tvName.setText(mHour.getTitle());
        // Flag 1 uses the textclick drawables and any other value uses the videoclick ones. Within
        // each set, unfinished hours get the _after icon with dirgray text, and finished hours get
        // the _before icon with grayText.
        if (mHour.getFlag() == 1) {
            if (!mHour.isIsFinish()) {
                fcViewHolder.mooc_item_ivIcon.setImageResource(R.drawable.mooc_flag_textclick_after);
                fcViewHolder.mooc_item_tvName.setTextColor(mContext.getResources().getColor(R.color.mooc_index_dirgray));
                fcViewHolder.mooc_item_tvNum.setTextColor(mContext.getResources().getColor(R.color.mooc_index_dirgray));
            } else {
                fcViewHolder.mooc_item_ivIcon.setImageResource(R.drawable.mooc_flag_textclick_before);
                fcViewHolder.mooc_item_tvName.setTextColor(mContext.getResources().getColor(R.color.grayText));
                fcViewHolder.mooc_item_tvNum.setTextColor(mContext.getResources().getColor(R.color.grayText));
            }
            // This compares identity with the single opMulu object, not equals. A match overrides
            // the finish-state styling with the _continue icon and appTextBlue text.
            if (mHour == MoocCourseHour.opMulu) {
                fcViewHolder.mooc_item_ivIcon.setImageResource(R.drawable.mooc_flag_textclick_continue);
                fcViewHolder.mooc_item_tvName.setTextColor(mContext.getResources().getColor(R.color.appTextBlue));
                fcViewHolder.mooc_item_tvNum.setTextColor(mContext.getResources().getColor(R.color.appTextBlue));
            }
        } else {
            if (!mHour.isIsFinish()) {
                fcViewHolder.mooc_item_ivIcon.setImageResource(R.drawable.mooc_flag_videoclick_after);
                fcViewHolder.mooc_item_tvName.setTextColor(mContext.getResources().getColor(R.color.mooc_index_dirgray));
                fcViewHolder.mooc_item_tvNum.setTextColor(mContext.getResources().getColor(R.color.mooc_index_dirgray));
            } else {
                fcViewHolder.mooc_item_ivIcon.setImageResource(R.drawable.mooc_flag_videoclick_before);
                fcViewHolder.mooc_item_tvName.setTextColor(mContext.getResources().getColor(R.color.grayText));
                fcViewHolder.mooc_item_tvNum.setTextColor(mContext.getResources().getColor(R.color.grayText));
            }
            // Same opMulu override as above, using the videoclick _continue icon.
            if (mHour == MoocCourseHour.opMulu) {
                fcViewHolder.mooc_item_ivIcon.setImageResource(R.drawable.mooc_flag_videoclick_continue);
                fcViewHolder.mooc_item_tvName.setTextColor(mContext.getResources().getColor(R.color.appTextBlue));
                fcViewHolder.mooc_item_tvNum.setTextColor(mContext.getResources().getColor(R.color.appTextBlue));
            }
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A section whose hour list is null counts as having zero children.
        return dataLists.get(groupPosition).getCourseHours() == null ? 0 : dataLists.get(groupPosition).getCourseHours().size();
    }

    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return 0;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return dataLists.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // A null list counts as zero groups.
        return dataLists == null ? 0 : dataLists.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        FirstViewHolder fcViewHolder;
        if (convertView == null) {
            fcViewHolder = new FirstViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mooc_item_learning_directory_one, null);
            fcViewHolder.mooc_item_tvName = (TextView) convertView.findViewById(R.id.mooc_item_tvName);
            fcViewHolder.mooc_item_cbStatus = (ImageCheckBox) convertView.findViewById(R.id.mooc_item_cbStatus);
            convertView.setTag(fcViewHolder);
        } else {
            fcViewHolder = (FirstViewHolder) convertView.getTag();
        }
        MoocSection mSection = dataLists.get(groupPosition);
        // The number passed to StringUtil.formatInteger is one-based, so group 0 is labelled as
        // chapter 1.
        fcViewHolder.mooc_item_tvName.setText("第"
                + StringUtil.formatInteger(groupPosition + 1) + "章节：" + mSection.getSectionTitle());
        // The checkbox is set on every bind, so a recycled view never keeps the previous group's
        // state.
        if (mSection.isCheck()) {
            fcViewHolder.mooc_item_cbStatus.setCheck(true);
        } else {
            fcViewHolder.mooc_item_cbStatus.setCheck(false);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
        // Keeps the section's check flag in step with collapse, so getGroupView draws the checkbox
        // unchecked.
        dataLists.get(groupPosition).setCheck(false);
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
        // Marks the section as checked on expansion, which getGroupView shows through the
        // checkbox.
        dataLists.get(groupPosition).setCheck(true);
    }

    /**
     * Observers are not stored, so notifyDataSetChanged on this adapter reaches no observer
     * registered here.
     */
    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    /**
     * @module 一级条目 Viewholder
     */
    private final class FirstViewHolder {
        // 名称
        public TextView mooc_item_tvName;
        // 选中状态
        public ImageCheckBox mooc_item_cbStatus;
    }

    /**
     * @module 二级条目Viewolder
     */
    private final class SecondViewHolder {
        // 名称
        public TextView mooc_item_tvName;
        // 编号
        public TextView mooc_item_tvNum;
        // 状态
        public ImageView mooc_item_ivIcon;
    }
}
