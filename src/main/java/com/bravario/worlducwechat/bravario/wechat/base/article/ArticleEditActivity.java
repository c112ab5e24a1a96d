/*
 * Shows an existing article for editing. onCreate wires the back button and the column row to one
 * shared click listener, then initData fills the title, HTML content and column label from the
 * launching intent's extras. While the HTML is parsed, myImageGetter loads each embedded image
 * from the local image cache and scales it. Tapping the column row opens ColumnsSelectActivity for
 * a result, and onActivityResult puts the chosen column name back into the label.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.columns.ColumnsSelectActivity;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.io.File;

/****
 * 编辑文章
 */
public class ArticleEditActivity extends Activity {
    private LinearLayout llbtnBack;
    private TextView etTitle, etContent;
    private RelativeLayout rlSelectedColumn;
    private TextView tvSelectedColumn;
    private int articleId;
    /**
     * Pixel width of the content area: screen width minus 30dp. myImageGetter reads it to fit wide
     * images.
     */
    private int edContentWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐去标题栏
        setContentView(R.layout.article_activity_edit);
        // 状态栏变色
        PhoneInfo.setStatusBarColor(ArticleEditActivity.this,
                getResources().getColor(R.color.titleWhite));
        // 界面控件初始化
        llbtnBack = (LinearLayout) findViewById(R.id.articleEdit_llbtnBack);
        etTitle = (TextView) findViewById(R.id.articleEdit_etTitle);
        etContent = (TextView) findViewById(R.id.articleEdit_etContent);
        tvSelectedColumn = (TextView) findViewById(R.id.articleEdit_tvSelectedColumn);
        rlSelectedColumn = (RelativeLayout) findViewById(R.id.articleEdit_rlSelectedColumn);
        BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
        llbtnBack.setOnClickListener(btnOnClickListener);
        rlSelectedColumn.setOnClickListener(btnOnClickListener);
        // 初始化数据
        initData();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        Bundle bundle = this.getIntent().getExtras();
        // Must be set before Html.fromHtml below, because fromHtml calls myImageGetter while
        // parsing and would otherwise see 0.
        edContentWidth = PhoneInfo.getPixelWidth() - PhoneInfo.dip2px(this, 30.0F);
        // The launching intent must carry extras; if getExtras() returns null, this line throws.
        articleId = bundle.getInt("articleId");
        etTitle.setText(bundle.getString("title"));
        etContent.setText(Html.fromHtml(bundle.getString("content"), myImageGetter, null));
        // The trailing ">" is added here and in onActivityResult, so the label keeps the same form
        // after a new column is chosen.
        tvSelectedColumn.setText(bundle.getString("spacemenuname") + ">");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 选择栏目成功（结果码3）
        if (resultCode == 3) {
            tvSelectedColumn.setText(data.getStringExtra("columnName") + ">");
        }
    }

    /**
     * 按钮点击事件
     */
    private final class BtnOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.articleEdit_llbtnBack: // 返回
                    finish();
                    break;

                case R.id.articleEdit_rlSelectedColumn://选择栏目
                    Intent columnsIntent = new Intent(ArticleEditActivity.this, ColumnsSelectActivity.class);
                    // columnsType 0 and request code 1 are passed to the picker; only its result
                    // code matters on return.
                    columnsIntent.putExtra("columnsType", 0);
                    ArticleEditActivity.this.startActivityForResult(columnsIntent, 1);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 加载html图片
     */
    private final Html.ImageGetter myImageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            if (source != null) {
                // Only the file-name part of source is used, so two sources with the same file
                // name resolve to the same cached file.
                String imgPath = Global.IMGNAV_CACHE_PATH
                        + StringUtil.getPathFileName(source);

                File file = new File(imgPath);
                if (!file.exists()) {
                    // 远程图片地址（未使用，仍从本地缓存路径读取）
                    String remoteUrl = "http://app.example" + source;
                }
                // decodeFile gives null when the cached file is missing or cannot be decoded; the
                // drawable then stays null for that image.
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                if (bitmap != null) {
                    float bW = bitmap.getWidth();
                    float bH = bitmap.getHeight();
                    // 宽图按内容区宽度缩放，其余按屏幕宽度比例放大
                    if (bW > 500) {
                        float num = edContentWidth / bW;
                        bW = edContentWidth;
                        bH = bH * num;
                    } else {
                        float num = PhoneInfo.getPixelWidth() / 500f;
                        bW = bW * num;
                        bH = bH * num;
                    }
                    drawable = new BitmapDrawable(getResources(), bitmap);
                    // Float sizes are truncated to int, so the bounds may be up to one pixel
                    // smaller than computed.
                    drawable.setBounds(0, 0, (int) bW, (int) bH);
                }
            }
            // A null result is passed back to Html for that img tag, which happens when source is
            // null or no bitmap was decoded.
            return drawable;
        }
    };

}
