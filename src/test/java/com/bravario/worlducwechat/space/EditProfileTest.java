/*
 * Checks the profile screen's fixed details, then edits the free-text fields and picks city,
 * hometown and birthday on wheel dialogs. After saving, the profile screen must show the new
 * values. A second save changes only the QQ field. That second save proves the places keep their
 * values, both as stored by `UserInfoService` and as shown. `save` hands the edit screen's result
 * back to the profile screen by hand, and `shown` joins the displayed fields in a fixed order.
 */
package com.bravario.worlducwechat.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.MainActivity;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserInfoService;
import com.bravario.worlducwechat.bravario.wechat.base.space.MyInfoActivity;
import com.bravario.worlducwechat.bravario.wechat.base.space.MyInfoEditActivity;
import com.bravario.worlducwechat.bravario.wechat.lib.wheelselector.WheelView;
import com.bravario.worlducwechat.bravario.wechat.model.UserDetails;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

import org.junit.Test;

/** My profile, then editing it: names, introduction, QQ, phone, city, hometown and birthday from their wheels. */
public class EditProfileTest extends SpaceTestBase {

	@Test
	public void editedProfileIsShownAndStored() throws Exception {
		MainActivity main = loginAs(QIAN, "qian123");
		click(main, R.id.pageSpace_ivHeadImg);
		MyInfoActivity info = follow(main, MyInfoActivity.class);
		// The birthday field is empty until the details arrive, so a non-empty birthday marks the
		// load as finished.
		waitFor("my details", () -> !text(info, R.id.spaceMyInfo_tvBirthday).isEmpty());
		// The six fields are joined with "|" so a single `assertEquals` shows every mismatch at
		// once.
		assertEquals("钱多多|ID：1902|qian@space.example|学生|女|第三中学", text(info, R.id.spaceMyInfo_tvNickname) + "|"
				+ text(info, R.id.spaceMyInfo_tvID) + "|" + text(info, R.id.spaceMyInfo_tvEmail) + "|" + text(info, R.id.spaceMyInfo_tvIdentity)
				+ "|" + text(info, R.id.spaceMyInfo_tvSex) + "|" + text(info, R.id.spaceMyInfo_tvEnterprise));

		MyInfoEditActivity edit = openEdit(info);
		type(edit, R.id.spaceMyInfo_etSpaceName, "多多的小天地");
		type(edit, R.id.spaceMyInfo_etSelfIntroduction, "爱读书，爱画画");
		type(edit, R.id.spaceMyInfo_etQQ, "40002");
		type(edit, R.id.spaceMyInfo_etPhone, "13900001902");
		// 浙江 宁波, 上海 徐汇 (provinces and cities in the order of their ids), 2008-05-21
		pick(edit, R.id.spaceMyInfo_llbtnCity, R.id.locationselector_tvCommit, R.id.locationselector_wvProvince, 11, R.id.locationselector_wvCity, 1);
		pick(edit, R.id.spaceMyInfo_llbtnHometown, R.id.locationselector_tvCommit, R.id.locationselector_wvProvince, 1, R.id.locationselector_wvCity, 2);
		// Year item 2008 - 1900 = 108 means the year wheel starts at 1900. Month item 4 and day
		// item 20 are the fifth month and the 21st day.
		pick(edit, R.id.spaceMyInfo_llbtnBirthday, R.id.dateselector_tvCommit, R.id.dateselector_wvYear, 2008 - 1900,
				R.id.dateselector_wvMonth, 4, R.id.dateselector_wvDay, 20);
		assertEquals("浙江 宁波|上海 徐汇|2008-05-21", text(edit, R.id.spaceMyInfo_tvCity) + "|" + text(edit, R.id.spaceMyInfo_tvHometown)
				+ "|" + text(edit, R.id.spaceMyInfo_tvBirthday));
		// `save` runs only after every field is set, because saving closes the edit screen.
		save(info, edit);
		assertEquals("多多的小天地|爱读书，爱画画|浙江 宁波|上海 徐汇|2008-05-21|40002|13900001902", shown(info));

		// saved again without picking a place: the places stay as they are
		edit = openEdit(info);
		type(edit, R.id.spaceMyInfo_etQQ, "40003");
		save(info, edit);
		// `UserDetails` for id 1902 supply name, introduction, hometown, birthday, QQ and phone.
		// The current city comes from `UserInfo` instead.
		UserDetails d = new UserInfoService().getUserDetails(1902, false);
		UserInfo me = new UserInfoService().getMyUserInfo();
		assertEquals("多多的小天地|爱读书，爱画画|浙江 宁波|上海 徐汇|2008-05-21|40003|13900001902",
				String.join("|", d.getSpaceName(), d.getPresentation(), me.getProvince() + " " + me.getCity(),
						d.getHomeProv() + " " + d.getHomeCity(), d.getBirthday(), d.getQq(), d.getMobile()));
		assertEquals("多多的小天地|爱读书，爱画画|浙江 宁波|上海 徐汇|2008-05-21|40003|13900001902", shown(info));
	}

	private static MyInfoEditActivity openEdit(MyInfoActivity info) {
		click(info, R.id.spaceMyInfo_tvEdit);
		return follow(info, MyInfoEditActivity.class);
	}

	/** Saves, waits for the edit screen to close and hands its result to my profile. */
	private static void save(MyInfoActivity info, MyInfoEditActivity edit) {
		click(edit, R.id.spaceMyInfo_tvSave);
		awaitToast("修改成功");
		// The edit screen closes asynchronously after the toast, so `isFinishing` is polled.
		waitFor("edit closed", edit::isFinishing);
		// A `RESULT_CANCELED` result with no data is delivered for the edit intent; the assertions
		// that follow expect the profile screen to show the saved values after it.
		shadowOf(info).receiveResult(new Intent(info, MyInfoEditActivity.class), Activity.RESULT_CANCELED, null);
	}

	/**
	 * Reads the seven displayed profile fields in one fixed order, joined by "|".
	 */
	private static String shown(MyInfoActivity info) {
		StringBuilder sb = new StringBuilder();
		for (int id : new int[] {R.id.spaceMyInfo_tvSpaceName, R.id.spaceMyInfo_tvSelfIntroduction, R.id.spaceMyInfo_tvCity,
				R.id.spaceMyInfo_tvHometown, R.id.spaceMyInfo_tvBirthday, R.id.spaceMyInfo_tvQQ, R.id.spaceMyInfo_tvPhone}) {
			// A bar is added only before the second and later values, so seven fields give six
			// bars. An empty field still keeps its slot.
			sb.append(sb.length() == 0 ? "" : "|").append(text(info, id));
		}
		return sb.toString();
	}

	/** Opens a wheel dialog, turns its wheels (id, item, ...) and commits. */
	private static void pick(Activity a, int button, int commit, int... wheels) {
		click(a, button);
		Dialog d = dialog();
		for (int i = 0; i < wheels.length; i += 2) {
			((WheelView) d.findViewById(wheels[i])).setCurrentItem(wheels[i + 1]);
		}
		// `performClick` returns true only when a click listener ran, so this asserts the commit
		// button is wired.
		assertTrue(d.findViewById(commit).performClick());
	}
}
