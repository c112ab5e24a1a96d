package com.bravario.worlducwechat.bravario.wechat.comm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.SingleImgShowActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.friend.FriendManager;
import com.bravario.worlducwechat.bravario.wechat.base.friend.StrangerIndexActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.base.space.MyInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

/**
 * 功能：模块中定义的图片封装对象
 * 单位中，所有组件中的相同功能抽象，工具包
 */
public class GlobalSet {

    /**
     * Makes a click on view open the profile page for uid, with the page chosen at click time. A
     * friend goes to FriendIndexActivity with extra friendUid, and anyone else goes to
     * StrangerIndexActivity with extra uid. For example, with own id 10, uid 25 gets a click
     * handler, while uid 10 or 0 gets none.
     */
    public static void setIntoIndex(View view, final Context context, final int uid) {
        int bravarioId = UserManager.getInstance().getMyInfo().getBravarioId();
        Log.e("avg", "------bravarioId : " + bravarioId + "---------uid :" + uid);
        if (view != null && context != null && uid > 0&&uid!=bravarioId) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    // Friendship is checked when the view is clicked rather than when it is bound,
                    // so someone added as a friend after binding still opens the friend page.
                    if (FriendManager.getInstance().containFriendByUId(uid)) {
                        intent = new Intent(context, FriendIndexActivity.class);
                        intent.putExtra("friendUid", uid);
                    } else {
                        if(uid==UserManager.getInstance().getMyInfo().getBravarioId()){
                            intent = new Intent(context, MyInfoActivity.class);
                        }else {
                            intent = new Intent(context, StrangerIndexActivity.class);
                            intent.putExtra("uid", uid);
                        }
                    }
                    context.startActivity(intent);
                }
            });
        } else {
            // Clearing the listener stops a view bound earlier for another uid from keeping its
            // old click action.
            view.setOnClickListener(null);
        }
    }

    /**
     * 查看更大头像
     *
     * @param view
     * @param context
     * @param uInfo
     */
    public static void setLookHeadImg(View view, final Activity context, final UserInfo uInfo) {
        // Sends both the local cached path and the network path of the avatar. The fields of uInfo
        // are read at click time, so later changes to them are picked up.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SingleImgShowActivity.class);
                intent.putExtra("imgPath", uInfo.getHeadImgNavPath());
                intent.putExtra("imgNetPath", uInfo.getHeadImgNetPath());
                context.startActivity(intent);
                // This must come right after startActivity for zoom_in to apply to this
                // transition; 0 means the current screen gets no exit animation.
                context.overridePendingTransition(R.anim.zoom_in, 0);
            }
        });
    }

    /**
     * These are built by setImgLoadingOptions and shared by all show methods. Each set caches in
     * memory and on disk and decodes to RGB_565, which uses 2 bytes per pixel instead of 4 for
     * ARGB_8888.
     */
    private static DisplayImageOptions headImgOptions;
    private static DisplayImageOptions netImgOptions;
    private static DisplayImageOptions logoImgOptions;
    public static void setImgLoadingOptions() {
        // Avatar options: logo3 stands in for an empty or failed uri, IN_SAMPLE_INT subsamples by
        // an integer factor, and each load waits 100 ms before starting.
        headImgOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.logo3)
                .showImageOnFail(R.drawable.logo3)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();
        // General image options scale decoding to the target view size (EXACTLY) rather than by an
        // integer factor, with global_img_default as the fallback.
        netImgOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.global_img_default)
                .showImageOnFail(R.drawable.global_img_default)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .delayBeforeLoading(100)
                .build();

        // Logo options also show the placeholder while loading and, unlike the other two sets, set
        // no load delay.
        logoImgOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.mooc_img_notimg)
                .showImageOnFail(R.drawable.mooc_img_notimg)
                .showImageOnLoading(R.drawable.mooc_img_notimg)
                .resetViewBeforeLoading(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

    }
    /**
     * 显示网络图片
     */
    public static void showNetImg(String url, ImageView iv) {
        ImageLoader.getInstance().displayImage(url, iv, netImgOptions);
    }

    /**
     * 获得logo、banner,影藏图片对象设置
     */
    public static void showLogoImg(String logoImgUrl, ImageView iv) {
        ImageLoader.getInstance().displayImage("http://app.campus.example" + logoImgUrl, iv, logoImgOptions);
    }

    /**
     * 获得头像对象设置
     */
    public static void showNetHeadImg(String headImgPath, ImageView iv) {
        if(!headImgPath.contains("default_1.jpg")||!headImgPath.contains("default.jpg")||!StringUtil.isEmpty(headImgPath)){
            // Uses the same host prefix as logos, with the avatar options, so a failed load shows
            // logo3.
            ImageLoader.getInstance().displayImage("http://app.campus.example" + headImgPath, iv, headImgOptions);
        }
    }
    /**
     * 获得头像对象设置
     */
    public static void showNavHeadImg(String headImgNavPath, ImageView iv) {
        if(!headImgNavPath.contains("default_1.jpg")||!headImgNavPath.contains("default.jpg")||!StringUtil.isEmpty(headImgNavPath)){
            ImageLoader.getInstance().displayImage("file://" + headImgNavPath, iv, headImgOptions);
        }
    }
}
