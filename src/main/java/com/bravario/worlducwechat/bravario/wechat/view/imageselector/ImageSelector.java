package com.bravario.worlducwechat.bravario.wechat.view.imageselector;
import android.content.Context;
import android.util.AttributeSet;
public class ImageSelector { }
