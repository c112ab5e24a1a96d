/*
 * Queues outgoing XMPP chat messages and sends them from one background thread while
 * NetstateReceiver reports the network as open. The send*Msg builders fill in a Message, append
 * NetUtils.TOKEN and NetUtils.CLIENT to its subject, and pass it to sendMsg(), which enqueues it,
 * starts the thread on first use and wakes it if it is waiting. run() drains the queue, then
 * pause() waits on this object's monitor until awake() or stopSendMsgThread() calls notifyAll().
 * flag and waitFlag are the state shared between callers and the thread, and are changed inside
 * synchronized methods.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.comm.NetstateReceiver;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class SendMsgThread extends Thread {
    
    /**
     * One shared instance, created lazily by getInstance(); startSendMsgThread() starts this same
     * object.
     */
    private static SendMsgThread thread=null;
    //操作标志
    private boolean flag=false;
    /**
     * Set by pause() just before waiting; sendMsg() and stopSendMsgThread() call awake() only
     * while it is true.
     */
    private boolean waitFlag=false;
    /**
     * A concurrent queue, so offer() from callers and poll() in run() need no lock.
     */
    private Queue<Message> waitSendMsgs=new ConcurrentLinkedQueue<Message>();
    /**
     * Fetched once, when the instance is constructed; every later send goes through this same
     * connection object.
     */
    private XMPPConnection conn=XmppConnectionManager.getInstance().getConnection();
    
    public static SendMsgThread getInstance(){
        if (thread==null) {
            thread=new SendMsgThread();
        }
        return thread;
    }
    
    @Override
    public void run() {
        while (flag) {
            // Sends until the queue is empty or the network is not open. A message whose
            // sendPacket throws has already been polled, so it is dropped and the loop moves on to
            // the next one.
            while (waitSendMsgs.size()>0 && NetstateReceiver.NETSTATE==NetstateReceiver.Netstate.NET_STATE_OPEN) {
                try {
                    Message msg=waitSendMsgs.poll();
                    conn.sendPacket(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pause();
        }
    }
    
    /**
     * Unless a message can be sent now (checked under the same monitor as sendMsg()), sets waitFlag
     * and then blocks until awake() or stopSendMsgThread() calls notifyAll(). An interrupt also
     * returns here, and the outer loop rechecks flag.
     */
    private synchronized void pause() {
        try {
            // If messages are queued but the network is not open, the thread still waits here
            // until some caller invokes awake().
            if (flag && (waitSendMsgs.isEmpty() || NetstateReceiver.NETSTATE!=NetstateReceiver.Netstate.NET_STATE_OPEN)) {
                waitFlag=true;
                wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public synchronized void awake(){
        waitFlag=false;
        notifyAll();
    }
    
    private void startSendMsgThread() {
        this.setName("BRAVARIO_WECHAT_sendMsgThread");
        // flag is set before start() so that run() enters its loop.
        flag=true;
        thread.start();
    }
    
    /**
     * 停止sendMsgThread
     */
    public synchronized void stopSendMsgThread() {
        // Clearing flag and waking the thread lets run() leave its outer loop; messages still
        // queued at that point are not sent.
        flag=false;
        if (waitFlag) {
            awake();
        }
    }
    
    /**
     * Synchronized with pause(), so enqueueing, starting and waking cannot interleave with the
     * thread's decision to wait.
     */
    private synchronized void sendMsg(Message msg) {
        waitSendMsgs.offer(msg);
        if (!flag) {
            startSendMsgThread();
        }
        if (waitFlag) {
            awake();
        }
    }

    public String sendVoiceMsg(String jid,String body,String fileName,String file){
        Message msg=new Message();
        String allSubject;
        msg.setTo(jid);
        msg.setType(Message.Type.chat);
        msg.setBody(body);
        msg.setProperty("fileName", fileName);
        msg.setProperty("file", file);
        // The subject has the form "recording;<TOKEN>;<CLIENT>"; the file name and file travel as
        // message properties.
        allSubject="recording;"+NetUtils.TOKEN+";"+NetUtils.CLIENT;
        msg.setSubject(allSubject);
        sendMsg(msg);
        return msg.getPacketID();
    }
    
    public String sendImageCompMsg(String jid,String body,String fileName,String file){
        Message msg=new Message();
        String allSubject;
        msg.setTo(jid);
        msg.setType(Message.Type.chat);
        msg.setBody(body);
        msg.setProperty("fileName", fileName);
        msg.setProperty("file", file);
        allSubject="compImg;"+NetUtils.TOKEN+";"+NetUtils.CLIENT;
        msg.setSubject(allSubject);
        sendMsg(msg);
        return msg.getPacketID();
    }
    
    public String sendImageThumbMsg(String jid,String body,String fileName,String file){
        Message msg=new Message();
        String allSubject;
        msg.setTo(jid);
        msg.setType(Message.Type.chat);
        msg.setBody(body);
        msg.setProperty("fileName", fileName);
        msg.setProperty("file", file);
        allSubject="thumbImg;"+NetUtils.TOKEN+";"+NetUtils.CLIENT;
        msg.setSubject(allSubject);
        sendMsg(msg);
        return msg.getPacketID();
    }
    
    /**
     * 发送一个简单的信息包
     * @param jid 接受者的jid 
     * @param subject
     * @param body
     * @param type
     * @return 包的Id
     */
    public String sendNormalMsg(String jid,String subject,String body,Message.Type type){
        Message msg=new Message();
        String allSubject;
        msg.setTo(jid);
        msg.setType(type);
        msg.setBody(body);
        // A null subject becomes empty, which gives ";<TOKEN>;<CLIENT>".
        allSubject=subject==null?"":subject;
        allSubject=allSubject+";"+NetUtils.TOKEN+";"+NetUtils.CLIENT;
        msg.setSubject(allSubject);
        sendMsg(msg);
        return msg.getPacketID();
    }
 }
