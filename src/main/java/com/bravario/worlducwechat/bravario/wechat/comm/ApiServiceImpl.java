/*
 * Each static method wraps one server request. It builds a flat map of string parameters and picks
 * the server operation through the "op" key. It then adds the shared NetUtils.TOKEN and
 * NetUtils.CLIENT values, asks RetrofitUtils for the ApiService, gets the matching call and
 * enqueues it with the caller's ResponseHandlerListener. Every method checks
 * CommonUtils.isNetworkAvailable() before building a request; when offline it only shows a short
 * toast through PhoneInfo.context and returns null. The class keeps no state of its own, so
 * methods may be called in any order. The answer-submitting methods serialise ExamAnswer lists
 * with Gson, after first replacing null answers of type 6 with empty strings.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import android.widget.Toast;

import com.google.gson.Gson;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswerCard;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPostExam;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSendInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamTestDetail;
import com.bravario.worlducwechat.bravario.wechat.model.AritcleCommentResponse;
import com.bravario.worlducwechat.bravario.wechat.model.AritcleResponse;
import com.bravario.worlducwechat.bravario.wechat.model.CommentReplayResponse;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;
import com.bravario.worlducwechat.bravario.wechat.model.DeleteArticleResponse;
import com.bravario.worlducwechat.bravario.wechat.model.ExamTestResponse;
import com.bravario.worlducwechat.bravario.wechat.model.SumbitExamResponse;
import com.bravario.worlducwechat.bravario.wechat.model.TwoLevelCommentReplayResponse;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioPageData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Retrofit请求Api接口方法封装
 */
public class ApiServiceImpl {

    /**
     * 文章详情
     */
    public static ErrorHandlingCallAdapter.MyCall<AritcleResponse> getArticleInfo(int bid, ResponseHandlerListener responseListener) {

        // The call stays null unless the network check passes, so the returned reference is null
        // when offline and callers must check it before using it.
        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("ishtml", "1");
            // The int id is turned into a string by concatenation, so bid 42 is sent as "42";
            // ishtml is always sent as "1" for this request.
            map.put("bid", bid + "");
            map.put("op", "blog_view");
            // Token and client are read from NetUtils static fields each time the method runs, so
            // a value changed there is used by the next request built.
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getArticleInfo(map);
            // The response goes to responseListener through enqueue, and the method returns the
            // call right after without waiting for any result.
            call.enqueue(responseListener);
        } else {
            // On the offline path the listener is never invoked, so code waiting on the listener
            // gets no callback for this attempt and should rely on the null return instead.
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 文章评论列表
     */
    public static ErrorHandlingCallAdapter.MyCall<AritcleCommentResponse> getArticleCommentInfos(String bid, int page, int count, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "comment_blog_comment_list");
            // bid is already a string here and is put in unchanged, while page and count are ints
            // turned into strings by concatenation, e.g. page 2 and count 10 become "2" and "10".
            map.put("bid", bid);
            map.put("page", page + "");
            map.put("count", count + "");
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getArticleCommentInfos(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 发表评论(type为0时评论文章，否则评论视频)
     */
    public static ErrorHandlingCallAdapter.MyCall<CommentReplayResponse> publishComment(String bindId, String content, int type, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            // Only type 0 selects the article operation and the "bid" key; any other value, such
            // as 1 or -1, falls to the video operation with the id sent under "vid".
            if (type == 0) {
                map.put("op", "comment_blog_comment_submit");
                map.put("bid", bindId);
            } else {
                map.put("op", "comment_video_comment_submit");
                map.put("vid", bindId);
            }
            // Content, token and client are added the same way for both branches, so only the op
            // and the id key depend on type.
            map.put("content", content);
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.publishComment(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 回复评论(type为0时针对文章，否则针对视频)
     */
    public static ErrorHandlingCallAdapter.MyCall<TwoLevelCommentReplayResponse> publishTwoLevelComment(String bindId, String content, String commentID, int type, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            // The type switch works as in publishComment: 0 targets an article via "bid", anything
            // else targets a video via "vid".
            if (type == 0) {
                map.put("op", "comment_blog_comment_reply");
                map.put("bid", bindId);
            } else {
                map.put("op", "comment_video_comment_reply");
                map.put("vid", bindId);
            }
            map.put("content", content);
            // The id of the comment being replied to travels under "commentid", next to the
            // article or video id chosen above.
            map.put("commentid", commentID);
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.publishTwoLevelComment(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 删除评论(type为0时针对文章，否则针对视频)
     */
    public static ErrorHandlingCallAdapter.MyCall<CommonData> deleteComment(String bindId, String commentId, int type, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            // The same type switch as in the comment methods: 0 selects the article delete
            // operation with "bid", any other value the video one with "vid".
            if (type == 0) {
                map.put("op", "comment_blog_comment_delete");
                map.put("bid", bindId);
            } else {
                map.put("op", "comment_video_comment_delete");
                map.put("vid", bindId);
            }
            // Here the comment id goes under the key "id", not "commentid" as in
            // publishTwoLevelComment.
            map.put("id", commentId);
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.deleteComment(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 删除文章
     */
    public static ErrorHandlingCallAdapter.MyCall<DeleteArticleResponse> deleteArticle(String bid, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            // Only the article id, token and client are sent; the result type is
            // DeleteArticleResponse rather than CommonData.
            map.put("op", "blog_delete");
            map.put("bid", bid);
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.deleteArticle(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 习题和试题详情-习题详情接口
     */
    public static ErrorHandlingCallAdapter.MyCall<ExamTestResponse> getExamTestInfo(int test_id, int paper_id, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "test_info");
            // test_id takes precedence over paper_id: test_id 5 with paper_id 9 sends only
            // test_id=5. test_id 0 with paper_id 9 sends paper_id=9. If both are 0 or negative,
            // neither key is sent and the request carries only op, token, client and the extra
            // value below.
            if (test_id > 0) {
                map.put("test_id", String.valueOf(test_id));
            } else if (paper_id > 0) {
                map.put("paper_id", String.valueOf(paper_id));
            }
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // 每次请求不同的参数值，避免缓存
            map.put("aaa", new Random() + "");
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getExamTestInfo(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 试卷详情接口
     */
    public static ErrorHandlingCallAdapter.MyCall<BravarioData<ExamExamDetail>> getExamExamInfo(int take_exam_id, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "take_exam_info");
            // Only the take_exam_id is sent, converted with String.valueOf, e.g. 17 becomes "17".
            map.put("take_exam_id", String.valueOf(take_exam_id));
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getExamExamInfo(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 提交习题或试题答案
     */
    public static ErrorHandlingCallAdapter.MyCall<SumbitExamResponse> getSumbitInfo(int test_id, List<ExamAnswer> answer, boolean isSaveAnswer, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            // This loop changes the caller's ExamAnswer objects in place. A type-6 entry whose
            // answer is null gets "" before serialising, so the JSON carries "answer":"" instead
            // of leaving the field out, as Gson does for null fields by default. The list itself
            // must not be null, since it is iterated directly.
            for (ExamAnswer ea : answer) {
                if (ea.getType() == 6) {
                    if (ea.getAnswer() == null) {
                        ea.setAnswer("");
                    }
                }
            }
            // Gson is created per call and is used only to turn the whole answer list into one
            // JSON array string for the "data" parameter.
            Gson gson = new Gson();

            Map<String, String> map = new HashMap<>();
            // isSaveAnswer chooses between two operations on the same parameters: true sends
            // test_saveanswer, false sends test_postanswer.
            if (isSaveAnswer) {
                map.put("op", "test_saveanswer");
            } else {
                map.put("op", "test_postanswer");
            }
            map.put("test_id", String.valueOf(test_id));
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // The serialisation runs after the type-6 loop, so the JSON reflects the empty strings
            // just filled in.
            map.put("data", gson.toJson(answer));
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getSumbitInfo(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 提交试卷答案
     */
    public static ErrorHandlingCallAdapter.MyCall<SumbitExamResponse> getExamSumbitInfo(int take_exam_id, List<ExamAnswer> answer, boolean isSaveAnswer, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            // The same type-6 null-to-empty pass as in getSumbitInfo, also changing the caller's
            // objects, since both methods must send answers in the same shape.
            for (ExamAnswer ea : answer) {
                if (ea.getType() == 6) {
                    if (ea.getAnswer() == null) {
                        ea.setAnswer("");
                    }
                }
            }
            Gson gson = new Gson();

            Map<String, String> map = new HashMap<>();
            // isSaveAnswer picks take_exam_saveanswer when true and take_exam_postanswer when
            // false; the exam is identified by take_exam_id rather than test_id.
            if (isSaveAnswer) {
                map.put("op", "take_exam_saveanswer");
            } else {
                map.put("op", "take_exam_postanswer");
            }
            map.put("take_exam_id", String.valueOf(take_exam_id));
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            map.put("data", gson.toJson(answer));
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getExamSumbitInfo(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 我发布的试卷列表
     */
    public static ErrorHandlingCallAdapter.MyCall<BravarioData<BravarioPageData<ExamSendInfo>>> getMySendExamTimeline(final int pageindex, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "my_exam_timeline");
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // The extra concatenation adds nothing, so pageindex 3 is sent as "3". The page size
            // is always 20.
            map.put("page", String.valueOf(pageindex) + "");
            map.put("count", String.valueOf(20));
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getMySendExamTimeline(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 考试发布
     */
    public static ErrorHandlingCallAdapter.MyCall<BravarioData<Object>> postExam(ExamPostExam postData, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        // Gson is built before the network check, so it is created even on the offline path, where
        // it goes unused.
        Gson gson = new Gson();
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "add_exam");
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // The whole ExamPostExam object is sent as one JSON string under "data"; a null
            // postData would be serialised by Gson as the text "null".
            map.put("data", gson.toJson(postData));
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.postExam(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 考试成绩详情
     */
    public static ErrorHandlingCallAdapter.MyCall<BravarioData<ExamTestDetail>> getTestScoreInfo(int test_id, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "test_scoreinfo");
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // The score request is keyed only by test_id, in the same form used for the answer
            // sheet request below.
            map.put("test_id", String.valueOf(test_id));
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getTestScoreInfo(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 试题答题卡(考试)
     */
    public static ErrorHandlingCallAdapter.MyCall<BravarioData<ExamAnswerCard>> getTestAnswerSheet(int test_id, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "test_answersheet");
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // Same parameters as getTestScoreInfo, differing only in the op value and the
            // ExamAnswerCard result type.
            map.put("test_id", String.valueOf(test_id));
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getTestAnswerSheet(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 我的试卷答题卡接口
     */
    public static ErrorHandlingCallAdapter.MyCall<BravarioData<ExamAnswerCard>> getTakeExamAnswerSheet(int take_exam_id, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "take_exam_answersheet");
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // The take_exam_answersheet operation is keyed by take_exam_id, the id used by the
            // exam detail and exam submit methods above.
            map.put("take_exam_id", String.valueOf(take_exam_id));
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getTakeExamAnswerSheet(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 我的试卷成绩详情
     */
    public static ErrorHandlingCallAdapter.MyCall<BravarioData<ExamExamDetail>> getTakeExamScoreInfo(int take_exam_id, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "take_exam_scoreinfo");
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // Same single take_exam_id parameter as getTakeExamAnswerSheet, with the
            // take_exam_scoreinfo operation and an ExamExamDetail result.
            map.put("take_exam_id", String.valueOf(take_exam_id));
            ApiService apiService = RetrofitUtils.getApiService();
            call = apiService.getTakeExamScoreInfo(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }

    /**
     * 他人试卷成绩详情
     */
    public static ErrorHandlingCallAdapter.MyCall<BravarioData<ExamExamDetail>> getUserTakeExamScoreInfo(int exam_id, int take_exam_id, ResponseHandlerListener responseListener) {

        ErrorHandlingCallAdapter.MyCall call = null;
        if (CommonUtils.isNetworkAvailable()) {
            Map<String, String> map = new HashMap<>();
            map.put("op", "my_exam_take_scoreinfo");
            map.put("token", NetUtils.TOKEN);
            map.put("client", NetUtils.CLIENT);
            // Unlike getTakeExamScoreInfo, this operation sends both exam_id and take_exam_id, so
            // the caller must supply both ids.
            map.put("exam_id", String.valueOf(exam_id));
            map.put("take_exam_id", String.valueOf(take_exam_id));
            ApiService apiService = RetrofitUtils.getApiService();
            // The result is parsed into the same BravarioData<ExamExamDetail> type as
            // getTakeExamScoreInfo, so one display path can handle both responses.
            call = apiService.getUserTakeExamScoreInfo(map);
            call.enqueue(responseListener);
        } else {
            Toast.makeText(PhoneInfo.context, "没有网络", Toast.LENGTH_SHORT).show();
        }

        return call;
    }
}
