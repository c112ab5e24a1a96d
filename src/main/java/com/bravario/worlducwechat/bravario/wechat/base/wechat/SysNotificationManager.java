/*
 * Posts a system notification for an incoming chat message; tapping it opens MainActivity. The
 * single shared instance needs init(context) before notiReceiveChatMsg, which uses the stored
 * Context and NotificationManager. Below API 16 it fills a plain Notification and calls
 * setLatestEventInfo by reflection; otherwise it builds the notification with
 * Notification.Builder. Every post uses the id SendMsgNotiCode, so a newer one replaces the
 * previous one instead of adding another.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import java.lang.reflect.Method;

public class SysNotificationManager {
    
    /**
     * The one notification id used; reposting with it replaces the notification already shown.
     */
    public static final int SendMsgNotiCode=1033;
    
    private static SysNotificationManager snManager =null;
    
    private NotificationManager notiManager;
    
    private Context context;
    
    private SysNotificationManager() {
        
    }
    
    public static SysNotificationManager getInstance(){
        if (snManager==null) {
            snManager=new SysNotificationManager();
        }
        return snManager;
    }

    /**
     * Must run before notiReceiveChatMsg, which needs both fields set here.
     */
    public void init(Context context){
        notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context=context;
    }
    
    /**
     * 通知接收到的聊天消息
     * @param headNavImg
     * @param nickName
     * @param content
     */
    public void notiReceiveChatMsg(String headNavImg,String nickName,CharSequence content){
        Intent intent = new Intent(context,MainActivity.class);
        PendingIntent pendingIntent=PendingIntent.getActivity(context, 0, intent, 0);
        Notification no=new Notification();
        // The Builder branch replaces this object on API 16 and up, so the sound default, ticker
        // text and large icon set here apply only below API 16.
        no.flags = Notification.FLAG_AUTO_CANCEL;
        no.defaults |= Notification.DEFAULT_SOUND;
        no.icon = R.drawable.global_pushicon_small;
        // The ticker reads "<nickName>：<content>", with a full-width colon.
        no.tickerText=nickName+"："+content;
        Bitmap bitmap = BitmapFactory.decodeFile(headNavImg);
        no.largeIcon=bitmap;
        if(android.os.Build.VERSION.SDK_INT<16){
            Class cNoti = no.getClass();
            Method method;
            try {
                // The method is looked up by name and its four parameter types; if the lookup or
                // the call throws, the error is printed and the notification is posted without
                // title or text.
                method= cNoti.getDeclaredMethod("setLatestEventInfo", 
                        Context.class,CharSequence.class,CharSequence.class,PendingIntent.class);
                method.invoke(no,context,nickName,content,pendingIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            no=new Notification.Builder(context)
                                .setSmallIcon(R.drawable.global_pushicon_small)
                                .setAutoCancel(true)
                                .setContentTitle(nickName)
                                .setContentText(content)
                                .setContentIntent(pendingIntent)
                                .setWhen(System.currentTimeMillis())
                                .build();
        }
        
        // Reuses the fixed id, so only the latest chat notification is shown.
        notiManager.notify(SendMsgNotiCode, no);  
    }
}
