package com.bravario.worlducwechat.bravario.wechat.view;

import android.support.v4.app.Fragment;

/**
 * Fragment 抽象类
 */
public abstract class ScrollAbleFragment extends Fragment implements ScrollableHelper.ScrollableContainer {
}
