/*
 * Tracks network availability from connectivity broadcasts in the static NETSTATE, which counts as
 * open before any broadcast arrives. On each broadcast that finds a connection, it tries to log in
 * to the chat server if not already logged in. A successful login fetches offline messages and
 * then wakes the send thread, while a failed one sends message 110 to the handler, so setHandler
 * must be called before a login can fail.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.bravario.worlducwechat.bravario.wechat.base.wechat.ChatMsgManager;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.SendMsgThread;
import com.bravario.worlducwechat.bravario.wechat.base.wechat.XmppConnectionManager;

/**
 * 功能：网络状态
 */
public class NetstateReceiver extends BroadcastReceiver {
	public static Netstate NETSTATE= Netstate.NET_STATE_OPEN;
	private Handler handler;
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cwjManager=(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);  
        NetworkInfo gprs=cwjManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);  
        NetworkInfo wifi=cwjManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
        // With no mobile network info, wifi alone decides the state; otherwise either link being
        // connected counts as open.
        if(gprs == null) {  
            if(!wifi.isConnected()) {  
                NETSTATE = Netstate.NET_STATE_CLOSE;  
            } else {  
                NETSTATE = Netstate.NET_STATE_OPEN;  
                loginIM();
            }  
        } else {  
            if(!gprs.isConnected() && !wifi.isConnected()) {  
                NETSTATE = Netstate.NET_STATE_CLOSE; 
            } else {  
                NETSTATE = Netstate.NET_STATE_OPEN;  
                loginIM();
            }  
        }  
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	private void loginIM(){
		if(!XmppConnectionManager.getInstance().isLogined()){
			// Login runs on its own thread because onReceive runs on the main thread.
			new Thread(){
				@Override
				public void run() {
					boolean flag = XmppConnectionManager.getInstance().login();
					if(flag){//在线
						ChatMsgManager.getInstance().getOfflineMsg();
						SendMsgThread.getInstance().awake();
					}else{//离线
						handler.sendEmptyMessage(110);
					}
				};
			}.start();
		}
	}
	
    /** 
     *   
     * 〈功能描述〉 网络连接状态 
     *  
     */  
    public enum Netstate {  
        NET_STATE_OPEN, NET_STATE_CLOSE  
    } 
    
}
