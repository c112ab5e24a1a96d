package com.bravario.worlducwechat.bravario.wechat.view.imageselector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

/**
 * 打开图片选择器；选择结果在 onActivityResult 中以 RESULT_OK 返回，
 * 路径列表为 extra {@link #EXTRA_RESULT}（ArrayList&lt;String&gt;）
 */
public class ImageSelector {

    public static final String EXTRA_RESULT = "select_result";
    static final String EXTRA_CONFIG = "image_config";

    public static void open(Activity activity, ImageConfig config) {
        activity.startActivityForResult(buildIntent(activity, config), config.requestCode);
    }

    public static void open(Fragment fragment, ImageConfig config) {
        fragment.startActivityForResult(buildIntent(fragment.getActivity(), config), config.requestCode);
    }

    private static Intent buildIntent(Context context, ImageConfig config) {
        Intent intent = new Intent(context, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_CONFIG, config);
        return intent;
    }
}
