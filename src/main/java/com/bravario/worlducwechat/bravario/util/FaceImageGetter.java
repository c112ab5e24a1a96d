/*
 * Supplies images for Html parsing by turning an image source into a face picture. The source is
 * cut down with StringUtil to a name that must be numeric. That number is the key into
 * Global.FACEMAP for a drawable resource id. The drawable is then sized as a 20dp square.
 */
package com.bravario.worlducwechat.bravario.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

/**获取表情
 */
public class FaceImageGetter implements Html.ImageGetter{
    
    private Context m_context;
    
    public FaceImageGetter(Context context){
        m_context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        if(source == null) {
            return null;
        } else {
            Drawable img = null;
            String pathName = StringUtil.getPathFileName(source);
            String numProt = StringUtil.getNameByPathName(pathName);
            // A source whose name part is not all digits gets no image, so Html falls back to its
            // own placeholder.
            if(!StringUtil.isNumeric(numProt)){
                return null;
            }
            int p = Integer.valueOf(numProt);
            int id = Global.FACEMAP.get(p);
            // A resource id of 0 means no face is registered for this number, and null is
            // returned.
            if(id != 0){
                img = m_context.getResources().getDrawable(id);
                // Bounds must be set because Html draws the drawable inside its bounds. The size
                // is 20 passed through PhoneInfo.dip2px, so faces keep one size across screen
                // densities.
                int size = PhoneInfo.dip2px(m_context,20);
                img.setBounds(0, 0, size, size);
            }
            return img;
        }
    }

}
