package com.bravario.worlducwechat.exam;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamInspectPaperActivity;
import com.bravario.worlducwechat.bravario.wechat.base.exam.ExamSelfTestInspectActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScratchDebugTest extends ExamTestBase {
	@Test
	public void debug() throws Exception {
		int tid = call(STUDENT, READ + "Test.ashx", "test_questions", "paper_id", "2").getInt("flag");
		call(STUDENT, WRITE + "Test.ashx", "test_postanswer", "test_id", "" + tid, "data", "[{\"type\":6,\"id\":204,\"done\":true,\"answer\":\"x\"}]");
		MainActivity main = loginAs(STUDENT, "study123");
		ActivityController<ExamSelfTestInspectActivity> inspect = Robolectric.buildActivity(ExamSelfTestInspectActivity.class,
				new Intent().putExtra("infoId", tid)).setup();
		ListView parts = (ListView) inspect.get().findViewById(R.id.exam_inspect_lvQuestion);
		awaitRow(parts, "解答题");
		tapRow(parts, "解答题");
		ExamInspectPaperActivity mark = open(inspect.get(), ExamInspectPaperActivity.class).get();
		EditText score = (EditText) mark.findViewById(R.id.exam_item_inspectpaper_evScore);
		System.out.println("DBG req=" + score.requestFocus() + " focus=" + mark.getCurrentFocus() + " has=" + score.hasFocus() + " attached=" + score.isAttachedToWindow());
		score.setText("15");
		android.view.View lv = mark.findViewById(R.id.exam_list_lvContent);
		System.out.println("DBG root=" + (score.getRootView() == mark.getWindow().getDecorView()) + " lvFocusedChild=" + ((android.view.ViewGroup) lv).getFocusedChild() + " decorFind=" + mark.getWindow().getDecorView().findFocus() + " lvFind=" + lv.findFocus() + " lvHasFocus=" + lv.hasFocus());
		System.out.println("DBG text=" + score.getText() + " focus=" + mark.getCurrentFocus());
		click(mark, R.id.exam_item_inspectpaper_tvSubmit);
		System.out.println("DBG after text=" + score.getText() + " focus=" + mark.getCurrentFocus() + " part=" + ExamSelfTestInspectActivity.nowOpEQP.getTakescore());
	}
}
