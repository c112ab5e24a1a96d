/*
 * Opens feedback from the settings and submits it with a contact made only of spaces. That attempt
 * must be refused with a toast while the screen stays open. The test then fills in the contact and
 * expects the success toast and the screen to close.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertFalse;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.ProposalActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.SetActivity;

import org.junit.Test;

/** Feedback from the settings: brief, contact and content are all needed, then it is sent. */
public class FeedbackTest extends SpaceTestBase {

	@Test
	public void feedbackNeedsEveryFieldThenIsSent() {
		MainActivity main = loginAs(SUN, "sun123");
		click(main, R.id.main_tvMySet);
		SetActivity set = follow(main, SetActivity.class);
		click(set, R.id.aboutworlduc_rlBtnProposal);
		ProposalActivity proposal = follow(set, ProposalActivity.class);
		type(proposal, R.id.proposal_etInfo, "希望增加夜间模式");
		type(proposal, R.id.proposal_etContent, "晚上备课时屏幕太亮，希望能切换成深色。");
		// Two spaces rather than an empty string, so the check must treat whitespace-only input as
		// empty.
		type(proposal, R.id.proposal_etContact, "  ");
		click(proposal, R.id.proposal_llBtnCommit);
		awaitToast("内容不能为空");
		// A refused submission keeps the screen open, so the text already typed can be corrected.
		assertFalse(proposal.isFinishing());

		type(proposal, R.id.proposal_etContact, "sun@space.example");
		click(proposal, R.id.proposal_llBtnCommit);
		awaitToast("提交成功，感谢您的建议与反馈！");
		// Closing happens after the server replies, so it is polled.
		waitFor("feedback screen closed", proposal::isFinishing);
	}
}
