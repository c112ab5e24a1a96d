/*
 * Wraps the online exam, test, paper, subject and collection calls of a remote mobile API behind
 * blocking methods that each post form parameters and turn the JSON reply into model objects.
 * Every method builds an "op" name plus the shared token and client values from NetUtils, posts
 * them with NetUtils.postRequest to a read or write handler, and parses the reply with Gson into a
 * BravarioData envelope whose flag decides whether data is returned. Paged list calls also record
 * a total record count and an end-of-list marker in instance fields, and the paper-based question
 * calls record a new test id, so callers read those getters right after the matching call on the
 * same instance. Network and parsing exceptions propagate to the caller; an unsuccessful flag
 * yields null, false or 0 instead.
 */
package com.bravario.worlducwechat.bravario.wechat.base.exam;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bravario.worlducwechat.bravario.util.LogTool;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Log;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswer;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamAnswerCard;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamCollectInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamExamDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamGroupInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPaperInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamPostExam;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestion;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamQuestionPart;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamScore;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSendDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSendInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamSubjectInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamTestDetail;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamTestInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamUserInfo;
import com.bravario.worlducwechat.bravario.wechat.jsonmodel.ExamUserTakeInfo;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioData;
import com.bravario.worlducwechat.bravario.wechat.model.BravarioPageData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * All state lives in instance fields, so a new instance starts with isLoadingAll false, allCount 0
 * and newTestId 0, and values set by one instance are not seen by another.
 */
public class ExamService {


    /**
     * One Gson instance with default settings both parses every reply and serializes the answer,
     * score and exam payloads sent in the data parameter.
     */
    Gson gson = new Gson();
    /**
     * Set by each paged call once the requested page index reaches the server's page count, and
     * forced true by the two unpaged "all" paper calls; a call whose flag is not 1 leaves it at
     * its previous value.
     */
    private boolean isLoadingAll = false;
    /**
     * Total record count from the last successful paged call; every paged method writes this same
     * field, so it always describes whichever list was loaded most recently.
     */
    private int allCount = 0;
    /**
     * Written only by getTestQuestion and getTestQuestionPart when they are called with a positive
     * paper id, taking the reply flag as its value; it keeps that value across later calls until
     * one of them overwrites it.
     */
    private int newTestId;
    /**
     * Returns false before any paged call has succeeded, and again whenever the last paged call
     * asked for a page below the page count.
     */
    public boolean isLoadingAll() {
        return isLoadingAll;
    }

    /**
     * Read only after a paged call has succeeded; getMyAllPaper and getMyCollectAllPaper do not
     * change this value, so after them it still holds the previous paged total.
     */
    public int getAllCount() {
        return allCount;
    }

    /**
     * Meaningful only after a paper-based getTestQuestion or getTestQuestionPart call that
     * succeeded; it returns 0 if neither has ever stored a value.
     */
    public int getTestId() {
        return newTestId;
    }

    /**
     * Loads one page of 20 received exams. On flag 1 it stores the record count, marks the end of
     * the list when pageindex is at or past page_count, and returns that page's items; any other
     * flag returns null and leaves the paging fields untouched. Example: with page_count 3,
     * pageindex 2 gives isLoadingAll false and pageindex 3 gives true.
     */
    public List<ExamExamDetail> getMyRcvExamTimeline(int pageindex) throws Exception {
        List<ExamExamDetail> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_rcv_exam_timeline"));
        // Token and client are read from NetUtils static fields at call time, so a token replaced
        // between calls is picked up by the next request without rebuilding this service.
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("page", String.valueOf(pageindex)));
        // Page size is fixed at 20 for every paged call in this class; the server's page_count is
        // relative to this size, so the end check follows it automatically.
        params.add(new BasicNameValuePair("count", String.valueOf(20)));
        // Read calls go to the Read handler path and submissions go to a separate Write handler
        // path; each method names its own handler.
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        // The anonymous TypeToken subclass keeps the full nested generic type at runtime; a plain
        // class literal would lose the element type to erasure and Gson would build generic maps
        // instead of ExamExamDetail objects.
        Type type = new TypeToken<BravarioData<BravarioPageData<ExamExamDetail>>>() {
        }.getType();

        BravarioData<BravarioPageData<ExamExamDetail>> wdata = gson.fromJson(data, type);
        // Only flag 1 counts as success here; getData is then read without a null check, so a
        // success reply must carry a data object.
        if (wdata.getFlag() == 1) {
            int pageCount = wdata.getData().getPage_count();
            this.allCount = wdata.getData().getRecord_count();
            // Greater-or-equal rather than equality, so an index past the last page also reports
            // the end, for example asking for page 5 when page_count is 3.
            if (pageindex >= pageCount) {
                this.isLoadingAll = true;
            } else {
                this.isLoadingAll = false;
            }
            list = wdata.getData().getDatas();
        }
        return list;
    }

    /**
     * Same paging flow as getMyRcvExamTimeline but for exams the user sent, parsed as
     * ExamSendInfo; it writes the same allCount and isLoadingAll fields, so calling both in turn
     * leaves the values from the second call.
     */
    public List<ExamSendInfo> getMySendExamTimeline(int pageindex) throws Exception {
        List<ExamSendInfo> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_exam_timeline"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("page", String.valueOf(pageindex)));
        params.add(new BasicNameValuePair("count", String.valueOf(20)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<BravarioPageData<ExamSendInfo>>>() {
        }.getType();

        BravarioData<BravarioPageData<ExamSendInfo>> wdata = gson.fromJson(data, type);
        if (wdata.getFlag() == 1) {
            int pageCount = wdata.getData().getPage_count();
            this.allCount = wdata.getData().getRecord_count();
            if (pageindex >= pageCount) {
                this.isLoadingAll = true;
            } else {
                this.isLoadingAll = false;
            }
            list = wdata.getData().getDatas();
        }
        return list;
    }

    /**
     * Fetches one taken exam by its take_exam_id and returns the detail only when the flag is
     * exactly 1, otherwise null.
     */
    public ExamExamDetail getTakeExamInfo(int examId) throws Exception {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "take_exam_info"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("take_exam_id", String.valueOf(examId)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamExamDetail>>() {
        }.getType();
        // Parsed into the same ExamExamDetail envelope that getTakeExamScoreInfo and
        // getUserTakeExamScoreInfo use, so one model class carries exam info and score info.
        BravarioData<ExamExamDetail> wdata = gson.fromJson(data, type);

        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Looks up a sent exam under the key exam_id, whereas getTakeExamInfo sends take_exam_id, so
     * the two ids are not interchangeable between these methods.
     */
    public ExamSendDetail getSendExamInfo(int examId) throws Exception {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_exam_info"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("exam_id", String.valueOf(examId)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamSendDetail>>() {
        }.getType();

        BravarioData<ExamSendDetail> wdata = gson.fromJson(data, type);

        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Shares its op with getTakeUserListByGroupId; the two requests differ only in which id key is
     * sent, exam_id here.
     */
    public List<ExamUserInfo> getTakeUserListByExamId(int examId) throws Exception {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_exam_takeuserlist"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("exam_id", String.valueOf(examId)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<List<ExamUserInfo>>>() {
        }.getType();

        BravarioData<List<ExamUserInfo>> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Sends usergroup_id under the same op as getTakeUserListByExamId and adds no exam_id, so
     * exactly one of the two keys reaches the server per call.
     */
    public List<ExamUserInfo> getTakeUserListByGroupId(int groupId) throws Exception {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_exam_takeuserlist"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("usergroup_id", String.valueOf(groupId)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<List<ExamUserInfo>>>() {
        }.getType();

        BravarioData<List<ExamUserInfo>> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Returns per-user take records (ExamUserTakeInfo) for an exam through op my_exam_takelist,
     * unlike getTakeUserListByExamId which returns ExamUserInfo entries.
     */
    public List<ExamUserTakeInfo> getTakeUserList(int examId) throws Exception {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_exam_takelist"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("exam_id", String.valueOf(examId)));

        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<List<ExamUserTakeInfo>>>() {
        }.getType();

        BravarioData<List<ExamUserTakeInfo>> wdata = gson.fromJson(data, type);

        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Fetches one section of questions for a taken exam, chosen by qtype and order. The reply is
     * parsed as an ExamQuestionPart and only its question list is returned, and unlike most
     * methods here any flag of 1 or more counts as success.
     */
    public List<ExamQuestion> getTakeExamQuestionPart(int examId, int qtype, int order) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "take_exam_questionpart"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("take_exam_id", String.valueOf(examId)));
        params.add(new BasicNameValuePair("qtype", String.valueOf(qtype)));
        params.add(new BasicNameValuePair("order", String.valueOf(order)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamQuestionPart>>() {
        }.getType();
        BravarioData<ExamQuestionPart> wdata = gson.fromJson(data, type);

        // With flag >= 1, a flag of 2 still returns the questions, while 0 or a negative flag
        // returns null.
        return wdata.getFlag() >= 1 ? wdata.getData().getQuestions() : null;
    }

    /**
     * Answer sheet for a taken exam; flag 1 returns the card, any other flag returns null.
     */
    public ExamAnswerCard getTakeExamAnswerSheet(int take_exam_id) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "take_exam_answersheet"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("take_exam_id", String.valueOf(take_exam_id)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamAnswerCard>>() {
        }.getType();

        BravarioData<ExamAnswerCard> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Submits or saves answers for a taken exam. isSave true sends take_exam_saveanswer and false
     * sends take_exam_postanswer; both go to the write handler with the whole answer list as JSON
     * in the data field, and the method returns true only on flag 1.
     */
    public boolean postPostOrSaveAnswer(int examId, List<ExamAnswer> answer, boolean isSave)
            throws Exception {

        // answer must be non-null for this loop. Entries are changed in place, so after the call
        // the caller's own type 6 entries that had no answer hold an empty string.
        for (ExamAnswer examAnswer : answer) {
            // Only entries of type 6 are touched; answers of every other type are sent as they
            // are, null included.
            if (examAnswer.getType() == 6) {
                if (examAnswer.getAnswer() == null) {
                    // Gson's default settings leave null fields out of the JSON, so the empty
                    // string keeps the answer key present for these entries.
                    examAnswer.setAnswer("");
                }
            }
        }

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        if (isSave) {
            params.add(new BasicNameValuePair("op", "take_exam_saveanswer"));
        } else
            params.add(new BasicNameValuePair("op", "take_exam_postanswer"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("take_exam_id", String.valueOf(examId)));
        // Serialized after the loop, so the substituted empty strings are what the server
        // receives.
        params.add(new BasicNameValuePair("data", gson.toJson(answer)));
        String url = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<Object>>() {
        }.getType();
        BravarioData<Object> wdata = gson.fromJson(data, type);
        // The token is left out of the log line
        com.bravario.worlducwechat.bravario.wechat.comm.Log.e("提交或保存考试答案", "take_exam_id=" + examId + "  " + wdata);
        // Only flag 1 counts as success; the envelope was logged before this check, so failed and
        // successful submissions both reach the log.
        return wdata.getFlag() == 1;
    }

    /**
     * Score info for a taken exam, returned on flag 1 as the same ExamExamDetail type used by
     * getTakeExamInfo, otherwise null.
     */
    public ExamExamDetail getTakeExamScoreInfo(int examId) throws Exception {

        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "take_exam_scoreinfo"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("take_exam_id", String.valueOf(examId)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamExamDetail>>() {
        }.getType();
        BravarioData<ExamExamDetail> wdata = gson.fromJson(data, type);

        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Score info for one user's take of an exam the user sent; both exam_id and take_exam_id are
     * sent, the latter taken from userTakeId.
     */
    public ExamExamDetail getUserTakeExamScoreInfo(int examId, int userTakeId) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_exam_take_scoreinfo"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("exam_id", String.valueOf(examId)));
        params.add(new BasicNameValuePair("take_exam_id", String.valueOf(userTakeId)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamExamDetail>>() {
        }.getType();

        BravarioData<ExamExamDetail> wdata = gson.fromJson(data, type);

        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Posts grading for one user's take: totalScore goes in the score field and the per-item
     * scoreData as JSON in data. The two are sent independently and nothing here derives one from
     * the other; returns true only on flag 1.
     */
    public boolean postExamScore(int examId, List<ExamScore> scoreData, int totalScore,
                                 int userTakeId) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_exam_score"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("exam_id", String.valueOf(examId)));
        params.add(new BasicNameValuePair("take_exam_id", String.valueOf(userTakeId)));
        params.add(new BasicNameValuePair("score", String.valueOf(totalScore)));
        // Gson writes a list as a JSON array, so an empty scoreData sends "[]".
        params.add(new BasicNameValuePair("data", gson.toJson(scoreData)));
        String url = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<Object>>() {
        }.getType();
        BravarioData<Object> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1;
    }



    /**
     * Paged list of the user's tests from the Test handler, 20 per page, with the same allCount
     * and isLoadingAll updates as the exam timelines.
     */
    public List<ExamTestInfo> getMyTestTimeline(int pageindex) throws Exception {
        List<ExamTestInfo> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_test_timeline"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("page", String.valueOf(pageindex)));
        params.add(new BasicNameValuePair("count", String.valueOf(20)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Test.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<BravarioPageData<ExamTestInfo>>>() {
        }.getType();
        BravarioData<BravarioPageData<ExamTestInfo>> wdata = gson.fromJson(data, type);
        if (wdata.getFlag() == 1) {
            int pageCount = wdata.getData().getPage_count();
            this.allCount = wdata.getData().getRecord_count();
            if (pageindex >= pageCount) {
                this.isLoadingAll = true;
            } else {
                this.isLoadingAll = false;
            }
            list = wdata.getData().getDatas();
        }
        return list;
    }

    // 我的 测验
    public ExamTestDetail getTestInfo(int testId, int paperId) throws Exception {
        // Loads a test's details, identified by test id when positive and otherwise by paper id.
        // If both are 0 or less neither key is sent and the request carries only op, token and
        // client.
        ExamTestDetail detail = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "test_info"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        // testId wins when both are positive: testId 12 with paperId 7 sends only test_id=12.
        if (testId > 0) {
            params.add(new BasicNameValuePair("test_id", String.valueOf(testId)));
        } else if (paperId > 0) {
            params.add(new BasicNameValuePair("paper_id", String.valueOf(paperId)));
        }
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Test.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamTestDetail>>() {
        }.getType();
        BravarioData<ExamTestDetail> wdata = gson.fromJson(data, type);
        // detail is never assigned and stays null, so a flag other than 1 returns null.
        return wdata.getFlag() == 1 ? wdata.getData() : detail;
    }

    // 获取题目列表
    public List<ExamQuestionPart> getTestQuestion(int testId, int paperId) throws Exception {
        // Returns every question section of a test or paper. When paperId is positive, a
        // successful reply's flag is also stored in newTestId for getTestId to expose.
        List<ExamQuestionPart> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "test_questions"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        if (testId > 0) {
            params.add(new BasicNameValuePair("test_id", String.valueOf(testId)));
        } else if (paperId > 0) {
            params.add(new BasicNameValuePair("paper_id", String.valueOf(paperId)));
        }
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Test.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<List<ExamQuestionPart>>>() {
        }.getType();
        BravarioData<List<ExamQuestionPart>> wdata = gson.fromJson(data, type);
        // Success means flag 1 or more here, since the flag value itself is kept below as a test
        // id.
        if (wdata.getFlag() >= 1) {
            // Tests paperId, not which key was sent: testId 5 with paperId 8 sends only test_id
            // yet still overwrites newTestId with the flag.
            if (paperId > 0) {
                // Example: paperId 8 and a reply flag of 315 give newTestId 315 plus the returned
                // sections; a flag of 0 returns null and leaves newTestId as it was.
                newTestId=wdata.getFlag();
            }
            list = wdata.getData();

        }
        return list;
    }

    // 获取分部题目
    public List<ExamQuestion> getTestQuestionPart(int testId, int paperId, int qtype, int order)
            throws Exception {
        // Fetches one section, chosen by qtype and order, of a test or paper with the same id
        // choice as getTestInfo, and the same flag >= 1 rule and newTestId capture as
        // getTestQuestion; only the section's question list is returned.
        List<ExamQuestion> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "test_questionpart"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        if (testId > 0) {
            params.add(new BasicNameValuePair("test_id", String.valueOf(testId)));
        } else if (paperId > 0) {
            params.add(new BasicNameValuePair("paper_id", String.valueOf(paperId)));
        }
        params.add(new BasicNameValuePair("qtype", String.valueOf(qtype)));
        params.add(new BasicNameValuePair("order", String.valueOf(order)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Test.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamQuestionPart>>() {
        }.getType();
        BravarioData<ExamQuestionPart> wdata = gson.fromJson(data, type);

        if (wdata.getFlag() >= 1) {
            if (paperId > 0) {
                newTestId=wdata.getFlag();
            }
            // getData is read without a null check on success, so a positive flag must come with a
            // section object.
            list = wdata.getData().getQuestions();

        }
        return list;


    }

    //答题卡
    public ExamAnswerCard getTestAnswerSheet(int testId) throws Exception {
        // Answer sheet for a test; the whole parsed envelope is logged through toString before the
        // flag check, then the card is returned on flag 1 and null otherwise.
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "test_answersheet"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("test_id", String.valueOf(testId)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Test.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamAnswerCard>>() {
        }.getType();
        BravarioData<ExamAnswerCard> wdata = gson.fromJson(data, type);

        com.bravario.worlducwechat.bravario.wechat.comm.Log.e("BravarioData<ExamAnswerCard> wdata", wdata.toString());
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }


    //提交考试答案

    public boolean postTestPostOrSaveAnswer(int testId, List<ExamAnswer> answer, boolean isSave) throws Exception {
        // Test counterpart of postPostOrSaveAnswer with the same in-place empty-string
        // substitution for type 6 entries, so answer must be non-null and the caller's objects are
        // changed.
        for (ExamAnswer examAnswer : answer) {
            if (examAnswer.getType() == 6) {
                if (examAnswer.getAnswer() == null) {
                    examAnswer.setAnswer("");
                }
            }
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // isSave picks test_saveanswer, otherwise test_postanswer; the id is sent as test_id
        // rather than take_exam_id.
        if (isSave) {
            params.add(new BasicNameValuePair("op", "test_saveanswer"));
        } else
            params.add(new BasicNameValuePair("op", "test_postanswer"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("test_id", String.valueOf(testId)));
        params.add(new BasicNameValuePair("data", gson.toJson(answer)));
        // The answer JSON is built a second time just for this log line; it matches the data
        // parameter because the list is not changed between the two calls.
        com.bravario.worlducwechat.bravario.wechat.comm.Log.e("avg", "data : " + gson.toJson(answer));
        String url = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/Test.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<Object>>() {
        }.getType();
        BravarioData<Object> wdata = gson.fromJson(data, type);
        // True only on flag 1; any other flag, including values above 1, returns false.
        return wdata.getFlag() == 1;
    }


    /**
     * Score info for a test, returned as ExamTestDetail on flag 1, otherwise null.
     */
    public ExamTestDetail getTestScoreInfo(int testId) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "test_scoreinfo"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("test_id", String.valueOf(testId)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Test.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamTestDetail>>() {
        }.getType();
        BravarioData<ExamTestDetail> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }



    /**
     * Posts grading for a test: the total as score and the items as JSON in data, with no take id,
     * unlike postExamScore. True only on flag 1.
     */
    public boolean postTestScore(int testId, List<ExamScore> scoreData, int totalScore) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "test_score"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("test_id", String.valueOf(testId)));
        params.add(new BasicNameValuePair("score", String.valueOf(totalScore)));
        params.add(new BasicNameValuePair("data", gson.toJson(scoreData)));
        String url = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/Test.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<Object>>() {
        }.getType();
        BravarioData<Object> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1;
    }

    /**
     * Searches papers page by page with optional filters, updating allCount and isLoadingAll like
     * the timelines and returning null for any flag other than 1.
     */
    public List<ExamPaperInfo> getSearchPaper (int pageindex, String key, int eId, int etype) throws Exception {
        List<ExamPaperInfo> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "search_paper"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("page", String.valueOf(pageindex)));
        params.add(new BasicNameValuePair("count", String.valueOf(20)));
        // Each filter is added only when set: key when StringUtil.isEmpty reports it is not empty,
        // eid and etype when above 0. Example: key "", eId 3, etype 0 sends eid=3 as the only
        // filter.
        if (!StringUtil.isEmpty(key)) {
            params.add(new BasicNameValuePair("key", key));
        }
        if (eId > 0) {
            params.add(new BasicNameValuePair("eid", String.valueOf(eId)));
        }
        if (etype > 0) {
            params.add(new BasicNameValuePair("etype", String.valueOf(etype)));
        }
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Search.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<BravarioPageData<ExamPaperInfo>>>() {
        }.getType();
        BravarioData<BravarioPageData<ExamPaperInfo>> wdata = gson.fromJson(data, type);
        if (wdata.getFlag() == 1) {
            int pageCount = wdata.getData().getPage_count();
            this.allCount = wdata.getData().getRecord_count();
            if (pageindex >= pageCount) {
                this.isLoadingAll = true;
            } else {
                this.isLoadingAll = false;
            }
            list = wdata.getData().getDatas();
        }
        return list;
    }


    /**
     * Paged list of the user's own papers; subject_id is added only when subjectId is above 0, so
     * 0 sends no subject filter.
     */
    public List<ExamPaperInfo> getMyPaperTimeline (int pageindex, int subjectId) throws Exception {
        List<ExamPaperInfo> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_paper_timeline"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("page", String.valueOf(pageindex)));
        params.add(new BasicNameValuePair("count", String.valueOf(20)));
        if (subjectId > 0) {
            params.add(new BasicNameValuePair("subject_id", String.valueOf(subjectId)));
        }
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Paper.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<BravarioPageData<ExamPaperInfo>>>() {
        }.getType();
        BravarioData<BravarioPageData<ExamPaperInfo>> wdata = gson.fromJson(data, type);
        if (wdata.getFlag() == 1) {
            int pageCount = wdata.getData().getPage_count();
            this.allCount = wdata.getData().getRecord_count();
            if (pageindex >= pageCount) {
                this.isLoadingAll = true;
            } else {
                this.isLoadingAll = false;
            }
            list = wdata.getData().getDatas();
        }
        return list;
    }


    /**
     * Paged list of collected papers, parsed as ExamCollectInfo rather than ExamPaperInfo, with
     * the same optional subject filter and paging field updates as getMyPaperTimeline.
     */
    public List<ExamCollectInfo> getMyPaperCollectTimeline (int pageindex, int subjectId) throws Exception {
        List<ExamCollectInfo> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_paper_collect_timeline"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("page", String.valueOf(pageindex)));
        params.add(new BasicNameValuePair("count", String.valueOf(20)));
        if (subjectId > 0) {
            params.add(new BasicNameValuePair("subject_id", String.valueOf(subjectId)));
        }
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Paper.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<BravarioPageData<ExamCollectInfo>>>() {
        }.getType();

        BravarioData<BravarioPageData<ExamCollectInfo>> wdata = gson.fromJson(data, type);

        if (wdata.getFlag() == 1) {
            int pageCount = wdata.getData().getPage_count();
            this.allCount = wdata.getData().getRecord_count();
            if (pageindex >= pageCount) {
                this.isLoadingAll = true;
            } else {
                this.isLoadingAll = false;
            }
            list = wdata.getData().getDatas();

        }
        return list;
    }

    /**
     * All of the user's subjects in one unpaged call; flag 1 returns the list, otherwise null, and
     * the paging fields are not touched.
     */
    public List<ExamSubjectInfo> getMySubjectList () throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_subject_all"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Subject.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<List<ExamSubjectInfo>>>() {
        }.getType();
        BravarioData<List<ExamSubjectInfo>> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }



    /**
     * Fetches every paper in one request with no page or count parameter. The reply still uses the
     * paged envelope, but only its items are read, and allCount is not updated, so it keeps the
     * total from the previous paged call.
     */
    public List<ExamPaperInfo> getMyAllPaper() throws Exception {
        List<ExamPaperInfo> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_paper_all"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Paper.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<BravarioPageData<ExamPaperInfo>>>() {
        }.getType();
        BravarioData<BravarioPageData<ExamPaperInfo>> wdata = gson.fromJson(data, type);
        if (wdata.getFlag() == 1) {
            // No page index was sent, so the end marker is set unconditionally instead of being
            // compared with page_count.
            this.isLoadingAll = true;
            list = wdata.getData().getDatas();
        }
        return list;
    }


    /**
     * Same flow as getMyAllPaper for collected papers; items are parsed as ExamPaperInfo here,
     * whereas getMyPaperCollectTimeline parses collections as ExamCollectInfo.
     */
    public List<ExamPaperInfo> getMyCollectAllPaper() throws Exception {
        List<ExamPaperInfo> list = null;
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_paper_collect_all"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Paper.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<BravarioPageData<ExamPaperInfo>>>() {
        }.getType();
        BravarioData<BravarioPageData<ExamPaperInfo>> wdata = gson.fromJson(data, type);
        if (wdata.getFlag() == 1) {
            this.isLoadingAll = true;
            list = wdata.getData().getDatas();
        }
        return list;
    }


    /**
     * Lists the user's exam user groups through op my_exam_usergroup_all in one unpaged call; flag
     * 1 returns the list, otherwise null.
     */
    public List<ExamGroupInfo> getUserGroupList() throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "my_exam_usergroup_all"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<List<ExamGroupInfo>>>() {
        }.getType();
        BravarioData<List<ExamGroupInfo>> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }



    /**
     * Creates an exam from postData sent as JSON in the data field, returning the reply flag
     * itself when it is 1 or more and 0 otherwise.
     */
    public int postExam(ExamPostExam postData) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "add_exam"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("data", gson.toJson(postData)));
        String url = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/Exam.ashx";
        String data = NetUtils.postRequest(url, params, null);
        // The payload is serialized again for LogTool after the request has already been sent, so
        // this line runs only when postRequest returns without throwing.
        LogTool.log(gson.toJson(postData));
        Type type = new TypeToken<BravarioData<Object>>() {
        }.getType();
        BravarioData<Object> wdata = gson.fromJson(data, type);
        // Example: flag 42 returns 42, while flag 0 or -1 returns 0, so any positive return marks
        // success and carries the flag's value.
        return wdata.getFlag() >= 1 ? wdata.getFlag() : 0;
    }

    /**
     * Adds a paper to the collection under a subject; both ids are always sent, even when 0, and
     * the raw flag is returned without interpretation, so the caller decides which values mean
     * success.
     */
    public int postPaperCollect(int paperId, int subjectId) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "add_paper_collect"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("paper_id", String.valueOf(paperId)));
        params.add(new BasicNameValuePair("subject_id", String.valueOf(subjectId)));
        String url = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/Collect.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<Object>>() {
        }.getType();
        BravarioData<Object> wdata = gson.fromJson(data, type);
        return wdata.getFlag();
    }


    /**
     * Full paper info by paper_id; flag 1 returns it, otherwise null.
     */
    public ExamPaperInfo getPaperInfo(int paper_id) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "paper_info"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("paper_id", String.valueOf(paper_id)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Paper.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamPaperInfo>>() {
        }.getType();
        BravarioData<ExamPaperInfo> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }


    /**
     * Same shape as getPaperInfo but uses op paper_intro; both parse into ExamPaperInfo, so which
     * fields are filled depends on the reply.
     */
    public ExamPaperInfo getPreviewPaper(int paper_id) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "paper_intro"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("paper_id", String.valueOf(paper_id)));
        String url = "http://app.study-portal.example/mobileAPI/Read/OnlineTest/Paper.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<ExamPaperInfo>>() {
        }.getType();
        BravarioData<ExamPaperInfo> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1 ? wdata.getData() : null;
    }

    /**
     * Removes a collection entry by its own id, sent under the key "id" rather than paper_id,
     * unlike deleteMyPaper; true only on flag 1.
     */
    public boolean deleteCollectPaper(int CollectId) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "delete_paper_collect"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("id", String.valueOf(CollectId)));
        String url = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/Collect.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<Object>>() {
        }.getType();
        BravarioData<Object> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1;
    }

    /**
     * Deletes one of the user's papers by paper_id on the Paper write handler; true only on flag
     * 1.
     */
    public boolean deleteMyPaper(int paperId) throws Exception {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("op", "delete_paper"));
        params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
        params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
        params.add(new BasicNameValuePair("paper_id", String.valueOf(paperId)));
        String url = "http://app.study-portal.example/mobileAPI/Write/OnlineTest/Paper.ashx";
        String data = NetUtils.postRequest(url, params, null);
        Type type = new TypeToken<BravarioData<Object>>() {
        }.getType();
        BravarioData<Object> wdata = gson.fromJson(data, type);
        return wdata.getFlag() == 1;
    }


}
