package com.bravario.worlducwechat.bravario.wechat.view.faceview;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bravario.worlducwechat.bravario.util.ImgSpan;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;

import java.util.Locale;

/**
 * 表情面板：列出 {@link Global#FACEMAP} 中的表情，点击后把表情插入到绑定的输入框光标处，
 * 最后一格为删除键。面板默认隐藏，由 setBtnView 绑定的按钮切换显示。
 */
public class FaceView extends LinearLayout {

    /**
     * 插入 html 图片标签，如 &lt;img src="/kindeditor401/plugins/emoticons/images/12.gif" /&gt;
     * （微博、文章、评论等网页内容）
     */
    public static final int TAG_MODE_HTML = 0;
    /**
     * 插入 /e 加三位数字的表情标签，如 /e012（聊天消息）
     */
    public static final int TAG_MODE_EMOJI = 1;

    private static final String FACE_URL_PATH = "/kindeditor401/plugins/emoticons/images/";

    private EditText etInput;
    private View btnView;
    private int tagMode = TAG_MODE_HTML;

    public FaceView(Context context) {
        this(context, null);
    }

    public FaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFF5F5F5);
        float density = context.getResources().getDisplayMetrics().density;
        final int cellSize = (int) (40 * density + 0.5f);
        int pad = (int) (6 * density + 0.5f);

        GridView gvFaces = new GridView(context);
        gvFaces.setNumColumns(7);
        gvFaces.setPadding(pad, pad, pad, pad);
        gvFaces.setVerticalSpacing(pad);
        gvFaces.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // One extra cell at the end is the delete key.
                return Global.FACEMAP.size() + 1;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView iv = (ImageView) convertView;
                if (iv == null) {
                    iv = new ImageView(parent.getContext());
                    iv.setLayoutParams(new AbsListView.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, cellSize));
                    iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                }
                if (position < Global.FACEMAP.size()) {
                    iv.setImageResource(Global.FACEMAP.valueAt(position));
                } else {
                    iv.setImageResource(android.R.drawable.ic_input_delete);
                }
                return iv;
            }
        });
        gvFaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (etInput == null) {
                    return;
                }
                if (position < Global.FACEMAP.size()) {
                    insertFace(Global.FACEMAP.keyAt(position));
                } else {
                    deleteBeforeCursor();
                }
            }
        });
        addView(gvFaces, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (200 * density + 0.5f)));
        setVisibility(GONE);
    }

    /**
     * 设置插入标签的格式，见 TAG_MODE_HTML / TAG_MODE_EMOJI
     */
    public void setTagMode(int tagMode) {
        this.tagMode = tagMode;
    }

    /**
     * 绑定表情插入的输入框；点击输入框时收起表情面板
     */
    public void setEdit(EditText editText) {
        this.etInput = editText;
        editText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    setVisibility(GONE);
                }
                return false;
            }
        });
    }

    /**
     * 绑定切换表情面板的按钮：显示面板时收起软键盘，收起面板时打开软键盘
     */
    public void setBtnView(View btn) {
        this.btnView = btn;
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (getVisibility() == VISIBLE) {
                    setVisibility(GONE);
                    if (etInput != null) {
                        etInput.requestFocus();
                        imm.showSoftInput(etInput, 0);
                    }
                } else {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (etInput != null) {
                        etInput.requestFocus();
                    }
                    setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * 另一个不能输入表情的输入框（如标题）获得焦点时，收起表情面板并隐藏表情按钮
     */
    public void setHideToggle(EditText editText) {
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setVisibility(GONE);
                }
                if (btnView != null) {
                    btnView.setVisibility(hasFocus ? INVISIBLE : VISIBLE);
                }
            }
        });
    }

    private void insertFace(int faceNum) {
        String tag;
        ImageSpan span;
        if (tagMode == TAG_MODE_EMOJI) {
            tag = String.format(Locale.US, "/e%03d", faceNum);
            span = ImgSpan.getEmojiSpan(tag, getContext());
        } else {
            tag = "<img src=\"" + FACE_URL_PATH + faceNum + ".gif\" />";
            span = ImgSpan.getImgSpan(tag, getContext());
        }
        SpannableString face = new SpannableString(tag);
        face.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Editable text = etInput.getText();
        int start = Math.max(etInput.getSelectionStart(), 0);
        int end = Math.max(etInput.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), face);
    }

    /**
     * 删除光标前的一个字符；光标前是表情时整个表情标签一起删除
     */
    private void deleteBeforeCursor() {
        Editable text = etInput.getText();
        int cursor = etInput.getSelectionStart();
        if (cursor <= 0) {
            return;
        }
        int from = cursor - 1;
        for (ImageSpan span : text.getSpans(cursor, cursor, ImageSpan.class)) {
            if (text.getSpanEnd(span) == cursor) {
                from = text.getSpanStart(span);
            }
        }
        text.delete(from, cursor);
    }
}
