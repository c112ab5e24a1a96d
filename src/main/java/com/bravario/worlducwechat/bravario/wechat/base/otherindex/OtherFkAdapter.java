/*
 * Binds each visitor record to a grid cell through CommonAdapter's convert hook. Each cell gets an
 * avatar, a formatted visit time and a shortened visitor name, and both the avatar and the name
 * are tied to the visitor's numeric id.
 */
package com.bravario.worlducwechat.bravario.wechat.base.otherindex;

import android.content.Context;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.CommonAdapter;
import com.bravario.worlducwechat.bravario.wechat.base.photoalbum.ViewHolder;
import com.bravario.worlducwechat.bravario.wechat.model.FkInfo;

import java.util.List;

/**
 * 好友用户访客信息适配器
 *
 */
public class OtherFkAdapter extends CommonAdapter<FkInfo> {

    public OtherFkAdapter(Context context, List<FkInfo> datas, int layoutId) {
        super(context, datas, layoutId);
    }

    @Override
    public void convert(ViewHolder holder, FkInfo t) {
        String date = t.getVisittime();
        // 取出括号中的时间戳
        long date1 = StringUtil.getNumByString(date);
        String name = t.getVisitorname();
        // Names longer than three characters are cut, so "Alexander" becomes "Ale"; a null name
        // would throw a NullPointerException here.
        if (name.length() > 3) {
            name = name.substring(0, 3);
        }
        String time = TimeTool.getGeneralTime(date1);
        // The formatted time goes into the view with id name, and the shortened name into mname.
        // getVisitorid must parse as an int, or parseInt throws NumberFormatException and the cell
        // is not bound.
        holder.setImageUrl(R.id.item_pic, t.getHeadpic_small())
                .setText(R.id.name, time).setText(R.id.mname, name)
                .setClick(Integer.parseInt(t.getVisitorid()), R.id.item_pic)
                .setClick(Integer.parseInt(t.getVisitorid()), R.id.mname);
    }
}
