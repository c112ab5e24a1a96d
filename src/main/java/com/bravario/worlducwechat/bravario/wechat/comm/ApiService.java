/*
 * Declares the Retrofit HTTP endpoints for comments, long blog articles and online tests and
 * exams, plus two streaming file downloads. Each POST method sends its map as a form-urlencoded
 * body, and the server action is chosen by the fields because several methods share one endpoint.
 * Most methods return ErrorHandlingCallAdapter.MyCall, so the Retrofit instance needs that call
 * adapter registered. getTakeExamQuestionPart and the downloads return a plain Call. Paths
 * starting with "/" resolve from the host root, dropping any path in the base URL; the others
 * resolve relative to it.
 */
package com.bravario.worlducwechat.bravario.wechat.comm;

import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswerCard;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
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

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface ApiService {
    /**
     * 发表评论信息
     */
    @FormUrlEncoded
    @POST("mobileAPI/Write/Comment.ashx")
    ErrorHandlingCallAdapter.MyCall<CommentReplayResponse> publishComment(@FieldMap Map<String, String> fields);
    /**
     * 发表回复的回复
     */
    @FormUrlEncoded
    @POST("mobileAPI/Write/Comment.ashx")
    ErrorHandlingCallAdapter.MyCall<TwoLevelCommentReplayResponse> publishTwoLevelComment(@FieldMap Map<String, String> fields);


    /**
     * 获取文章评论信息列表
     */
    @FormUrlEncoded
    @POST("mobileAPI/Read/Comment.ashx")
    ErrorHandlingCallAdapter.MyCall<AritcleCommentResponse> getArticleCommentInfos(@FieldMap Map<String,String> fields);

    /**
     * 获取长微博详细信息
     */
    @FormUrlEncoded
    @POST("mobileAPI/Read/Blog.ashx")
    ErrorHandlingCallAdapter.MyCall<AritcleResponse> getArticleInfo(@FieldMap Map<String,String> fields);

    /**
     * 删除长微博
     */
    @FormUrlEncoded
    @POST("mobileAPI/Write/Blog.ashx")
    ErrorHandlingCallAdapter.MyCall<DeleteArticleResponse> deleteArticle(@FieldMap Map<String, String> fields);

    /**
     * 删除评论（含回复）
     */
    @FormUrlEncoded
    @POST("/mobileAPI/Write/Comment.ashx")
    ErrorHandlingCallAdapter.MyCall<CommonData> deleteComment(@FieldMap Map<String, String> fields);

    @GET
    @Streaming
    Call<ResponseBody> downLoadFileComment(@Url String url);

    /**
     * The Range header lets a download resume, for example "bytes=1024-" asks for everything after
     * the first 1024 bytes.
     */
    @GET
    @Streaming
    Call<ResponseBody> downLoadFileComments(@Url String url, @Header("Range") String range);
    // 考试测试相关
    @FormUrlEncoded
    @POST("/mobileAPI/Read/OnlineTest/Exam.ashx")
    ErrorHandlingCallAdapter.MyCall<BravarioData<BravarioPageData<ExamSendInfo>>> getMySendExamTimeline(@FieldMap Map<String, String> fields);
    /**
     * Four exam reads share this one Exam.ashx path, and the fields must pick which data comes
     * back.
     */
    @FormUrlEncoded
    @POST("/mobileAPI/Read/OnlineTest/Exam.ashx")
    ErrorHandlingCallAdapter.MyCall<BravarioData<ExamExamDetail>> getUserTakeExamScoreInfo(@FieldMap Map<String, String> fields);
    @FormUrlEncoded
    @POST("/mobileAPI/Read/OnlineTest/Test.ashx")
    ErrorHandlingCallAdapter.MyCall<BravarioData<ExamTestDetail>> getTestScoreInfo(@FieldMap Map<String, String> fields);
    @FormUrlEncoded
    @POST("/mobileAPI/Read/OnlineTest/Test.ashx")
    ErrorHandlingCallAdapter.MyCall<BravarioData<ExamAnswerCard>> getTestAnswerSheet(@FieldMap Map<String, String> fields);
    @FormUrlEncoded
    @POST("/mobileAPI/Read/OnlineTest/Exam.ashx")
    ErrorHandlingCallAdapter.MyCall<BravarioData<ExamExamDetail>> getTakeExamScoreInfo(@FieldMap Map<String, String> fields);
    /**
     * Returns a plain Call, so errors are handled through the standard Callback rather than the
     * custom adapter.
     */
    @FormUrlEncoded
    @POST("/mobileAPI/Read/OnlineTest/Exam.ashx")
    Call<BravarioData<ExamQuestionPart>> getTakeExamQuestionPart(@FieldMap Map<String, String> fields);
    @FormUrlEncoded
    @POST("/mobileAPI/Read/OnlineTest/Exam.ashx")
    ErrorHandlingCallAdapter.MyCall<BravarioData<ExamAnswerCard>> getTakeExamAnswerSheet(@FieldMap Map<String, String> fields);
    /**
     * This uses a relative path while the other Test.ashx reads use a root path. The two resolve
     * to the same URL only if the base URL has no path.
     */
    @FormUrlEncoded
    @POST("mobileAPI/Read/OnlineTest/Test.ashx")
    ErrorHandlingCallAdapter.MyCall<ExamTestResponse> getExamTestInfo(@FieldMap Map<String, String> fields);
    // 获取考试考试信息
    @FormUrlEncoded
    @POST("mobileAPI/Read/OnlineTest/Exam.ashx")
    ErrorHandlingCallAdapter.MyCall<BravarioData<ExamExamDetail>> getExamExamInfo(@FieldMap Map<String, String> fields);
    //提交考试测试答案
    @FormUrlEncoded
    @POST("mobileAPI/Write/OnlineTest/Test.ashx")
    ErrorHandlingCallAdapter.MyCall<SumbitExamResponse> getSumbitInfo(@FieldMap Map<String, String> fields);
    //提交考试考试答案
    @FormUrlEncoded
    @POST("mobileAPI/Write/OnlineTest/Exam.ashx")
    ErrorHandlingCallAdapter.MyCall<SumbitExamResponse> getExamSumbitInfo(@FieldMap Map<String, String> fields);
    /**
     * The response payload is left as Object, so callers must inspect the untyped data themselves.
     */
    @FormUrlEncoded
    @POST("/mobileAPI/Write/OnlineTest/Exam.ashx")
    ErrorHandlingCallAdapter.MyCall<BravarioData<Object>> postExam(@FieldMap Map<String,String> params);
}
