/*
 * Shows one top-level article comment with its replies, and lets the user reply to it, delete it,
 * or delete their own replies, reporting the changes back to the page that opened it. The caller
 * must set the static selectedCI before starting this page and pass the "bindId" and "isMyArticle"
 * extras. onCreate reads the extras, initView builds the header and the list over the comment's
 * own children list, and initData fills the header. A new reply is appended to that shared list
 * and recorded in contentData, and a deleted reply is removed and recorded with its delete flag
 * set. The back button and the back key return contentData as "replay" with RESULT_OK, while
 * deleting the top-level comment returns result code 111 with a record count.
 */
package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.TimeTool;
import com.bravario.worlducwechat.bravario.wechat.base.comment.CommentService;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.ApiServiceImpl;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;
import com.bravario.worlducwechat.bravario.wechat.comm.ResponseHandlerListener;
import com.bravario.worlducwechat.bravario.wechat.model.AritcleCommentResponse;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.TwoLevelCommentReplay;
import com.bravario.worlducwechat.bravario.wechat.model.TwoLevelCommentReplayResponse;
import com.bravario.worlducwechat.bravario.wechat.view.MessageFormDialog;
import com.bravario.worlducwechat.bravario.wechat.view.ReplyDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class AritcleCommentDetailActivity extends Activity {

    /**
     * Static handoff from the opening page. It must be non-null when onCreate runs, because
     * initView and initData dereference it straight away.
     */
    public static AritcleCommentResponse.DataBean.DatasBean selectedCI = null;// 要查看详情的一级评论
    /**
     * DELETE_SUCCEED and DELETE_FAILD are the message codes for the two toasts. handleMessage
     * matches them as the literals 1 and 2, so changing these values alone stops the toasts from
     * showing.
     */
    public static final int DELETE_SUCCEED = 1;
    public static final int DELETE_FAILD = 2;
    /**
     * Sent by the list adapter when the author asks to delete one of their replies (arg1 the reply
     * id, arg2 its position).
     */
    public static final int DELETE_TWOLEVEL_COMMENT = 11;

    private LinearLayout llbtnBack;
    private TextView tvDelete;
    private ListView lvContent;
    private ImageView ivHeadImg;
    private ImageView ivAddComment;
    private TextView tvName;
    private TextView tvTime;
    private TextView tvCommentContent;

    /**
     * Number of entries when the page opened: the top-level comment plus the replies it had then,
     * for example 4 for a comment with 3 replies. It is set once in initView and does not change
     * when replies are added or deleted; deleteComment sends it back.
     */
    private int record_count;

    private AritcleCommentItemDetailListAdapter listAdapter;

    /**
     * Article id from the intent, passed to every publish and delete request made here.
     */
    private String bindId;
    /**
     * Together with ownership of the comment, this decides in initView whether the delete button
     * is shown.
     */
    private boolean isMyArticle;// 是否为我的文章的评论

    private CommentService cService;
    /**
     * Same list object as selectedCI's children and the adapter's data, so adding to or removing
     * from it changes the rows after notifyDataSetChanged.
     */
    private List<AritcleCommentResponse.DataBean.DatasBean.ChildrenBean> childrenData;

    // 本页新增的回复评论，返回时传回上一页面
    private ArrayList<TwoLevelCommentReplay> contentData = new ArrayList<TwoLevelCommentReplay>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which the platform requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_itemdetail_main);
        PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
        bindId = getIntent().getStringExtra("bindId");
        // Defaults to false when the extra is missing.
        isMyArticle = getIntent().getBooleanExtra("isMyArticle", false);
        // initView must run first, because initData writes into the views that initView looks up.
        initView();
        initData();
    }

    @Override
    public void finish() {
        // The back button, the back key and a successful top-level delete all end in finish(), so
        // the static reference is cleared on each of these exits.
        selectedCI = null;// 全局对象置空
        super.finish();
    }

    private void initView() {
        llbtnBack = (LinearLayout) findViewById(R.id.comment_itemdetail_llbtnBack);
        tvDelete = (TextView) findViewById(R.id.comment_itemdetail_tvDelete);
        lvContent = (ListView) findViewById(R.id.comment_itemdetail_lvContent);

        LinearLayout llAll = (LinearLayout) getLayoutInflater().inflate(R.layout.comment_itemdetail_item_frist, null);
        // The top-level comment is a list header, so it scrolls with the replies. It is added
        // before setAdapter below, as older Android versions require for header views.
        lvContent.addHeaderView(llAll);

        ivHeadImg = (ImageView) llAll.findViewById(R.id.comment_itemdetail_first_ivHeadImg);
        ivAddComment = (ImageView) llAll.findViewById(R.id.comment_itemdetail_first_ivAddComment);
        tvName = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvName);
        tvTime = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvTime);
        tvCommentContent = (TextView) llAll.findViewById(R.id.comment_itemdetail_first_tvCommentContent);

        // One listener serves all three clickable views and dispatches on the view id.
        BtnOnClickListener btnOnClickListener = new BtnOnClickListener();
        llbtnBack.setOnClickListener(btnOnClickListener);
        tvDelete.setOnClickListener(btnOnClickListener);
        ivAddComment.setOnClickListener(btnOnClickListener);

        // Delete is shown when the page belongs to the user's own article, or when the comment's
        // user id string, parsed as an integer, equals the signed-in user's id. A non-numeric user
        // id throws NumberFormatException here.
        if (isMyArticle || Integer.valueOf(selectedCI.getUser().getUserid()) == UserManager.getInstance().getMyInfo().getBravarioId()) {
            tvDelete.setVisibility(View.VISIBLE);
            tvDelete.setClickable(true);
        } else {
            tvDelete.setVisibility(View.GONE);
            tvDelete.setClickable(false);
        }
        // A null children list is replaced by an empty list stored back on selectedCI, so
        // selectedCI, childrenData and the adapter all share one list.
        if (selectedCI.getChildren() == null)
            selectedCI.setChildren(new ArrayList<AritcleCommentResponse.DataBean.DatasBean.ChildrenBean>());
        childrenData = selectedCI.getChildren();
        record_count = childrenData.size() + 1;
        // The adapter gets the handler so that it can send reply-delete requests back to this
        // activity.
        listAdapter = new AritcleCommentItemDetailListAdapter(this, childrenData, handler);
        lvContent.setAdapter(listAdapter);
    }

    private void initData() {
        cService = new CommentService();
        // 设置标题头像
        String headpic_small = selectedCI.getUser().getHeadpic_small();
        // The avatar path from the comment is appended to a fixed base URL, and Universal Image
        // Loader loads it into the header.
        ImageLoader.getInstance().displayImage("http://app.campus.example" + headpic_small, ivHeadImg);
        GlobalSet.setIntoIndex(ivHeadImg, this, Integer.valueOf(selectedCI.getUser().getUserid()));
        tvName.setText(selectedCI.getUser().getUsername());
        GlobalSet.setIntoIndex(tvName, this, Integer.valueOf(selectedCI.getUser().getUserid()));
        tvTime.setText(TimeTool.getMinutesTime(StringUtil.getNumByString(selectedCI.getPosttime())));
        // The content is HTML. Its img sources are resolved by OneLevelImageGetter into local face
        // drawables, and no tag handler is used.
        tvCommentContent.setText(Html.fromHtml(selectedCI.getContent(), OneLevelImageGetter, null));
    }

    private final class BtnOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.comment_itemdetail_llbtnBack:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // The "replay" key and the RESULT_OK code are what the opening page reads. The
                    // list may be empty when nothing changed.
                    bundle.putParcelableArrayList("replay", contentData);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;

                case R.id.comment_itemdetail_tvDelete:
                    final MessageFormDialog msDialog = new MessageFormDialog(AritcleCommentDetailActivity.this);
                    msDialog.show();
                    msDialog.setFormMessage("确定删除？点击确定永久删除此评论");
                    msDialog.setOnBtnCommitClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            msDialog.dismiss();
                            // The delete request starts only from the dialog's confirm button.
                            deleteComment();
                        }
                    });
                    break;

                case R.id.comment_itemdetail_first_ivAddComment:
                    final ReplyDialog replyDialog = new ReplyDialog(AritcleCommentDetailActivity.this);
                    replyDialog.show();
                    replyDialog.setHintText("回复" + selectedCI.getUser().getUsername() + "的评论...");
                    replyDialog.setOnBtnCommitClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final String content = replyDialog.getContent();
                            // Posts the reply under the top-level comment's id for this article.
                            ApiServiceImpl.publishTwoLevelComment(bindId, content, selectedCI.getId(), 0, new ResponseHandlerListener<TwoLevelCommentReplayResponse>(
                                    AritcleCommentDetailActivity.this) {
                                @Override
                                public void success(final int statusCode, final Response<TwoLevelCommentReplayResponse> response) {
                                    super.success(statusCode, response);
                                    // The list and its adapter are changed only inside
                                    // runOnUiThread, because the adapter must be notified on the
                                    // UI thread.
                                    AritcleCommentDetailActivity.this.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {

                                            TwoLevelCommentReplayResponse.DataBean data = response.body().getData();
                                            // The response fields are copied into the list's own
                                            // model, and the numeric ids are turned into strings
                                            // because that model stores ids as strings.
                                            AritcleCommentResponse.DataBean.DatasBean.ChildrenBean childrenBean = new AritcleCommentResponse.DataBean.DatasBean.ChildrenBean();
                                            childrenBean.setContent(data.getContent());
                                            childrenBean.setId(Integer.toString(data.getId()));
                                            childrenBean.setPosttime(data.getPosttime());
                                            TwoLevelCommentReplayResponse.DataBean.UserBean user = data.getUser();
                                            AritcleCommentResponse.DataBean.DatasBean.ChildrenBean.UserBeanX userBeanX = new AritcleCommentResponse.DataBean.DatasBean.ChildrenBean.UserBeanX();
                                            userBeanX.setHeadpic_small(user.getHeadpic_small());
                                            userBeanX.setUsername(user.getUsername());
                                            userBeanX.setUserid(Integer.toString(user.getUserid()));
                                            childrenBean.setUser(userBeanX);
                                            // Appending to the shared list adds the new row after
                                            // notifyDataSetChanged.
                                            childrenData.add(childrenBean);
                                            listAdapter.notifyDataSetChanged();
                                            // 回复评论添加
                                            TwoLevelCommentReplay commentReplay = new TwoLevelCommentReplay();
                                            // Uses the text typed into the dialog, whereas the
                                            // list entry above uses the content returned by the
                                            // server.
                                            commentReplay.setContent(content);
                                            commentReplay.setId(data.getId());
                                            commentReplay.setPosttime(data.getPosttime());
                                            commentReplay.setUsername(user.getUsername());
                                            commentReplay.setHeadpic_small(user.getHeadpic_small());
                                            commentReplay.setUserid(Integer.toString(user.getUserid()));
                                            // false marks an added reply; deleteReply records
                                            // entries with true.
                                            commentReplay.setIs_delete(false);
                                            contentData.add(commentReplay);
                                        }
                                    });
                                }
                            });
                            // The dialog closes as soon as the request is sent, before any
                            // response arrives.
                            replyDialog.dismiss();
                        }
                    });
                    break;

                default:
                    break;
            }
        }
    }

    private void deleteComment() {
        // Deletes the top-level comment by its id and type.
        ApiServiceImpl.deleteComment(bindId, selectedCI.getId(), selectedCI.getType(), new ResponseHandlerListener<CommonData>(this) {
            @Override
            public void success(int statusCode, Response<CommonData> commonDataResponse) {
                super.success(statusCode, commonDataResponse);
                // Any other flag leaves the page open with a failure message.
                if ("1".equals(commonDataResponse.body().getFlag())) {
                    Intent intent = new Intent();
                    intent.putExtra("record_count", record_count);
                    // The opening page receives result code 111 together with record_count instead
                    // of the "replay" list.
                    AritcleCommentDetailActivity.this.setResult(111, intent);
                    AritcleCommentDetailActivity.this.finish();

                } else {
                    // The failure toast is shown through the handler.
                    handler.sendEmptyMessage(DELETE_FAILD);
                }
            }
        });
    }

    // 删除自己的回复，删除记录随返回结果传回上一页面
    private void deleteReply(final int replyId, final int position) {
        // Uses the same delete endpoint as the top-level comment, with the reply id and the parent
        // comment's type.
        ApiServiceImpl.deleteComment(bindId, String.valueOf(replyId), selectedCI.getType(), new ResponseHandlerListener<CommonData>(this) {
            @Override
            public void success(int statusCode, Response<CommonData> commonDataResponse) {
                if ("1".equals(commonDataResponse.body().getFlag())) {
                    // position is the adapter position sent by the list adapter. It excludes the
                    // list header, so it indexes childrenData directly; it is the position the row
                    // had when it was last bound.
                    childrenData.remove(position);
                    listAdapter.notifyDataSetChanged();
                    // The deletion is recorded for the opening page with only the id and the
                    // delete flag set.
                    TwoLevelCommentReplay deleted = new TwoLevelCommentReplay();
                    deleted.setId(replyId);
                    deleted.setIs_delete(true);
                    contentData.add(deleted);
                    handler.sendEmptyMessage(DELETE_SUCCEED);
                } else {
                    handler.sendEmptyMessage(DELETE_FAILD);
                }
            }
        });
    }

    /**
     * Turns an inline image source into a face drawable 18 dp square. A null source, a name that
     * StringUtil does not find numeric, or a FACEMAP lookup of 0 all give
     * Global.DEFAULT_NULL_DRAWABLE.
     */
    private final Html.ImageGetter OneLevelImageGetter = new Html.ImageGetter() {

        @Override
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
            if (source != null) {
                String name = StringUtil.getPathFileName(source);
                name = StringUtil.getNameByPathName(name);
                if (!StringUtil.isNumeric(name)) {
                    drawable = Global.DEFAULT_NULL_DRAWABLE;
                } else {
                    int resId = Global.FACEMAP.get(Integer.valueOf(name).intValue());
                    if (resId == 0) {
                        drawable = Global.DEFAULT_NULL_DRAWABLE;
                    } else {
                        drawable = getResources().getDrawable(resId);
                        int dp18 = PhoneInfo.dip2px(AritcleCommentDetailActivity.this, 18);
                        // Bounds must be set, or the drawable has no size inside the rendered
                        // text.
                        drawable.setBounds(0, 0, dp18, dp18);
                    }
                }
            } else {
                drawable = Global.DEFAULT_NULL_DRAWABLE;
            }
            return drawable;
        }
    };

    // 返回键返回新增的回复评论
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns the same result as the back button: contentData under "replay" with RESULT_OK.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList("replay", contentData);
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
            finish();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes a reply for DELETE_TWOLEVEL_COMMENT (11); shows toasts for the DELETE_SUCCEED (1) and
     * DELETE_FAILD (2) codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETE_TWOLEVEL_COMMENT:
                    // arg1 and arg2 come from the adapter and hold the reply id and its adapter
                    // position.
                    deleteReply(msg.arg1, msg.arg2);
                    break;

                case 1:
                    Toast.makeText(AritcleCommentDetailActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    break;

                case 2:
                    Toast.makeText(AritcleCommentDetailActivity.this, "删除失败，请检查网络或稍后重试", Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

}
