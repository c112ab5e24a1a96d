/*
 * Keeps one shared registry of open chat windows, each a ChatFormFragment keyed by a chat uid,
 * along with one Handler per uid. inti must receive the FragmentManager before showFragment,
 * removeFragment or hiddenChatFragment run, because each of them opens a transaction on it.
 * showFragment reuses or creates the window and records it in CommentChatVar as the chat in front,
 * and hiddenChatFragment hides that window again. Fragments are also kept in the order they were
 * added, so that when more than six are open the earliest one is removed together with its
 * handler.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.bravario.worlducwechat.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天窗口管理类
 */
public class ChatFormManager {

    /** 聊天窗口handler集 */
    private SparseArray<Handler> cfHandlers;

    /** 聊天窗口Fragment集 */
    private SparseArray<Fragment> chatFragments;

    /** 聊天窗口Fragment 队列 */
    private List<Fragment> cfList;

    /** Fragment管理器 */
    private FragmentManager fManager;

    /** 聊天窗口管理器 */
    private static ChatFormManager chatFormManager = null;

    /**
     * Private, so the only instance comes from getInstance.
     */
    private ChatFormManager() {

        this.cfHandlers = new SparseArray<Handler>();

        this.chatFragments = new SparseArray<Fragment>();

        this.cfList = new ArrayList<Fragment>();
    }

    /**
     * Creates the instance on the first call and returns the same object on later calls, so every
     * caller shares the same window and handler maps.
     */
    public static ChatFormManager getInstance() {
        if (ChatFormManager.chatFormManager == null) {
            ChatFormManager.chatFormManager = new ChatFormManager();
        }
        return ChatFormManager.chatFormManager;
    }

    /**
     * Stores the FragmentManager that every transaction below uses; fManager stays null until this
     * is called.
     */
    public void inti(FragmentManager fManager) {
        this.fManager = fManager;
    }

    /** 返回handler */
    public Handler getHandler(int chatUid) {
        return this.cfHandlers.get(chatUid);
    }

    /** 保存handler */
    public void addHandler(int chatUid, Handler handler) {
        // append stores the handler under the uid and replaces any handler already kept for that
        // uid.
        this.cfHandlers.append(chatUid, handler);
    }

    /** 移除handler */
    public void removeHandler(int chatUid) {
        this.cfHandlers.remove(chatUid);
    }

    /** 是否包含 */
    public boolean containsHandlerByUid(int chatUid) {
        // indexOfKey returns a negative value for an absent uid, so any index of zero or above
        // means the uid is present.
        int index = this.cfHandlers.indexOfKey(chatUid);
        return index >= 0;
    }

    /**
     * 显示指定uid的聊天窗口（如果没有将创建该窗口）
     * 
     * @param context
     *            上下文对象
     * @param chatUid
     *            聊天窗口uid
     */
    public void showFragment(Context context, int chatUid) {

        // A null result means no window exists for this uid, either because it was never opened or
        // because it was removed.
        Fragment chatform = this.chatFragments.get(chatUid);
        FragmentTransaction ft = this.fManager.beginTransaction();
        // The zoom animations are set before add or show, so they apply to those operations in
        // this transaction.
        ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
        if (chatform == null) {

            // The new window gets its uid under the "bravarioId" argument and is tagged with the
            // uid as text. It is then registered through addFragment, which may remove the oldest
            // window.
            chatform = new ChatFormFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bravarioId", chatUid);
            chatform.setArguments(bundle);
            ft.add(R.id.mainactivity_rlChatFrom, chatform, chatUid + "");
            this.addFragment(chatUid, chatform);
        } else {
            ft.show(chatform);
        }
        ft.commit();
        // Marks this uid as the chat in front; hiddenChatFragment later reads NOW_CHAT_UID to find
        // the window to hide.
        CommentChatVar.NOW_IS_CHAT = true;
        CommentChatVar.NOW_CHAT_UID = chatUid;
    }

    /**
     * 添加聊天窗口,如果超过数量上限值时，就移除最早添加的聊天窗口
     * 
     * @param chatUid
     *            聊天窗口uid
     * @param fragment
     *            聊天窗口
     */
    public void addFragment(int chatUid, Fragment fragment) {

        // cfList records the order of adding, which the key-sorted SparseArray does not keep.
        this.chatFragments.append(chatUid, fragment);
        this.cfList.add(fragment);

        if (this.chatFragments.size() > 6) {

            // Example: windows for uids 5, 3, 9, 1, 7 and 2 are opened in that order, and adding
            // uid 4 makes seven. cfList.get(0) is then the fragment for uid 5. indexOfValue finds
            // its slot, keyAt gives 5, and uid 5 is removed.
            int topIndex = this.chatFragments.indexOfValue(this.cfList.get(0));
            int topUid = this.chatFragments.keyAt(topIndex);
            this.removeFragment(topUid);
        }
    }

    /**
     * 移除聊天窗口
     * 
     * @param chatUid
     *            聊天窗口uid
     */
    public void removeFragment(int chatUid) {
        // Unknown uids are ignored. Otherwise the fragment leaves both collections and the
        // FragmentManager, and its handler is dropped too.
        Fragment fragment = this.chatFragments.get(chatUid);
        if (fragment != null) {
            this.chatFragments.remove(chatUid);
            this.cfList.remove(fragment);

            FragmentTransaction ft = this.fManager.beginTransaction();
            ft.remove(fragment).commit();
            this.cfHandlers.remove(chatUid);
        }
    }

    /*
     * 隐藏聊天窗口
     */
    public void hiddenChatFragment() {
        // Only the current window is hidden, not removed, so showFragment can show it again
        // without recreating it; NOW_IS_CHAT is cleared even when no fragment is found.
        Fragment fragment = this.chatFragments.get(CommentChatVar.NOW_CHAT_UID);
        if (fragment != null) {

            FragmentTransaction ft = this.fManager.beginTransaction();
            ft.setCustomAnimations(R.anim.zoom_in, R.anim.zoom_out);
            ft.hide(fragment).commit();
        }
        CommentChatVar.NOW_IS_CHAT = false;
    }

    /** 是否包含 */
    public boolean containsFragmentByUid(int chatUid) {
        int index = this.chatFragments.indexOfKey(chatUid);
        return index >= 0;
    }

}
