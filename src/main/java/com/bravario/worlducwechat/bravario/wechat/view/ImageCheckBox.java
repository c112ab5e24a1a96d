/*
 * Image view that acts as a three-state checkbox (disabled, unchecked, checked) and shows a
 * different drawable for each state. The starting state and the three drawables come from XML
 * attributes. setCheck, changeState and setCheckDisabled all update the image through
 * setBkgByCheckState. Only setCheck and changeState notify the listener. Once disabled, neither of
 * those has any effect, so no public method here leaves the disabled state.
 */
package com.bravario.worlducwechat.bravario.wechat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.bravario.worlducwechat.R;

/**
 * 自定义CheckBox
 */
public class ImageCheckBox extends AppCompatImageView {
    private int check_bkg_id; // 选中背景
    private int uncheck_bkg_id; // 未选中背景
    private int disable_check_bkg_id; // 不可被选中背景
    private int checkState; // 选中状态 0 不可选
    // 1 未选
    // 2 已选

    public final static int CHECK_STATE_DISABLED = 0;
    public final static int CHECK_STATE_UNCHECKED = 1;
    public final static int CHECK_STATE_CHECKED = 2;

    private OnCheckStateChangedListener listener;

    public ImageCheckBox(Context context) {
        this(context, null);
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ImageCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    // 初始化自定义属性
    private void init(AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(attrs,R.styleable.ImageCheckBox);
        // The styleable indices are read by position: 0 is the state, defaulting to 1 (unchecked),
        // and 1 to 3 are the checked, unchecked and disabled drawables, defaulting to resource 0.
        checkState = t.getInteger(0,1);
        check_bkg_id = t.getResourceId(1,0);
        uncheck_bkg_id = t.getResourceId(2,0);
        disable_check_bkg_id = t.getResourceId(3,0);
        setBkgByCheckState();
        // Tapping toggles the state only if the view is clickable when it is built, for example
        // through XML. Making it clickable later adds no toggle listener.
        if (isClickable()){
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeState();
                }
            });
        }
        // The TypedArray is recycled only after every attribute has been read, since it can't be
        // used afterward.
        t.recycle();
    }

    /**
     * Returns true only for CHECK_STATE_CHECKED. Disabled and unchecked both report false.
     */
    public boolean isCheck(){
        if (checkState == ImageCheckBox.CHECK_STATE_DISABLED){
            //如果不可选中
            return false;
        }else{
            if (checkState == ImageCheckBox.CHECK_STATE_CHECKED){
                //如果已经选中
                return true;
            }else{
                //未选中
                return false;
            }
        }
    }
    /**
     * 设置是否选中，可站中状态才有效
     * @param check
     */
    public void setCheck(boolean check){
        // The listener is notified even when the new state equals the old one, for example
        // setCheck(true) on an already checked box.
        if (checkState!=ImageCheckBox.CHECK_STATE_DISABLED){
            if (check){
                this.checkState = ImageCheckBox.CHECK_STATE_CHECKED;
            }else{
                this.checkState = ImageCheckBox.CHECK_STATE_UNCHECKED;
            }
            setBkgByCheckState();
            notifyListener();
        }
    }

    /**
     * 改变样式
     */
    public void changeState(){
        // Flips between unchecked and checked. A value that is neither is left as is but still
        // redraws and notifies.
        if (checkState!=ImageCheckBox.CHECK_STATE_DISABLED){
            if (checkState == ImageCheckBox.CHECK_STATE_UNCHECKED){
                this.checkState = ImageCheckBox.CHECK_STATE_CHECKED;
            }else if(checkState == ImageCheckBox.CHECK_STATE_CHECKED){
                this.checkState = ImageCheckBox.CHECK_STATE_UNCHECKED;
            }
            setBkgByCheckState();
            notifyListener();
        }
    }

    /**
     * 把当前样式置为不可选中
     */
    public void setCheckDisabled(){
        // The listener is not told, and after this both setCheck and changeState ignore calls.
        checkState = ImageCheckBox.CHECK_STATE_DISABLED;
        setBkgByCheckState();
    }

    /**
     * Any state other than unchecked or disabled gets the checked drawable.
     */
    private void setBkgByCheckState(){
        if (checkState == ImageCheckBox.CHECK_STATE_UNCHECKED){
            //设置未选择的背景
            setImageResource(uncheck_bkg_id);
        }else if(checkState == ImageCheckBox.CHECK_STATE_DISABLED){
            setImageResource(disable_check_bkg_id);
        }else{
            setImageResource(check_bkg_id);
        }
    }


    /**
     * 描述: 设置状态改变监听器
     */
    public interface OnCheckStateChangedListener {
        public void onCheckStateChanged(boolean isChecked);
    }

    public void setOnCheckStateChangedListener(OnCheckStateChangedListener listener){
        this.listener = listener;
    }
    /**
     * A disabled state is never reported, because only the two selectable states map to a boolean.
     */
    private void notifyListener(){
        if (listener!=null){
            if (checkState == ImageCheckBox.CHECK_STATE_UNCHECKED){
                listener.onCheckStateChanged(false);
            }else if(checkState == ImageCheckBox.CHECK_STATE_CHECKED){
                listener.onCheckStateChanged(true);
            }
        }
    }
}
