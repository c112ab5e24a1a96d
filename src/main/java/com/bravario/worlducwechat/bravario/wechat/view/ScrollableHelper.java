package com.bravario.worlducwechat.bravario.wechat.view;
import android.content.Context;
import android.util.AttributeSet;
public class ScrollableHelper { public interface ScrollableContainer{ android.view.View getScrollableView(); } }
