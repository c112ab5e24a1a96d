/*
 * Runs one background thread, obtained through getInstance, that downloads users' head images from
 * their net path to their local path. addDownFriend queues a user, starts the thread on first use
 * and wakes it when it is waiting. run drains the queue, then waits on the instance monitor until
 * more work arrives or stopDown clears flag and wakes it.
 */
package com.bravario.worlducwechat.bravario.wechat.base.friend;

import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FriendHeadImgDownloader extends Thread {
    private static FriendHeadImgDownloader fhDownloader = null;
    private boolean flag = false;
    private boolean waitFlag = false;
    /**
     * A concurrent queue lets addDownFriend offer items while run polls them without holding the
     * monitor.
     */
    private Queue<UserInfo> downImgFInfos = new ConcurrentLinkedQueue<UserInfo>();

    private FriendHeadImgDownloader() {

    }

    public static FriendHeadImgDownloader getInstance() {
        if (fhDownloader == null)
            fhDownloader = new FriendHeadImgDownloader();
        return fhDownloader;
    }

    @Override
    public void run() {
        while (flag) {
            while (downImgFInfos.size() > 0) {
                UserInfo uInfo = downImgFInfos.poll();
                // A failure is printed and skipped, so one bad image does not stop the rest of the
                // queue.
                try {
                    ImageHelper.saveNetImgToNative(uInfo.getHeadImgNetPath(),
                            uInfo.getHeadImgNavPath(), 1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Queue drained: sleep until new work arrives or stopDown is called
            pause();
        }
    }

    private synchronized void pause() {
        try {
            // addDownFriend offers its item while holding this same monitor. As a result, either
            // the item is already visible when this check runs, or it is added after wait releases
            // the lock, when waitFlag is true and awake fires. Either way the new item is not
            // missed.
            if (flag && downImgFInfos.isEmpty()) {
                waitFlag = true;
                wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private synchronized void awake() {
        waitFlag = false;
        notifyAll();
    }

    public void startDown() {
        this.setName("BRAVARIO_WECHAT_downImgThread");
        flag = true;
        fhDownloader.start();
    }

    public synchronized void stopDown() {
        flag = false;
        if (waitFlag) {
            awake();
        }
    }

    public synchronized void addDownFriend(UserInfo fInfo) {
        downImgFInfos.offer(fInfo);
        // The first queued user starts the thread because flag begins false.
        if (!flag)
            startDown();
        if (waitFlag) {
            awake();
        }
    }
}
