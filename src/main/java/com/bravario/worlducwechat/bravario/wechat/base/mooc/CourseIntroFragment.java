/*
 * Fills the course introduction page from MoocCourseActivity.moocDetail: description, suitable
 * audience, publisher name and head image, and a button that opens the publisher's course list.
 * onCreateView finds the views and calls setData once. setData does nothing until both the views
 * and moocDetail exist, and because it is public it can be called again once they do.
 */
package com.bravario.worlducwechat.bravario.wechat.base.mooc;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;
import com.bravario.worlducwechat.bravario.wechat.view.ListAniImageView;
import com.bravario.worlducwechat.bravario.wechat.view.ScrollAbleFragment;

public class CourseIntroFragment extends ScrollAbleFragment {

	private ScrollView svContent;
	private TextView tvDsc, tvType, tvName, tvTime;
	private ImageView ivHeadImg, ivLookCourse;
	private ListAniImageView flLoading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.mooc_fragment_course_intro,
				container, false);
		svContent = (ScrollView) view.findViewById(R.id.mooc_index_svContent);
		flLoading = (ListAniImageView) view.findViewById(R.id.flLoading);
		tvDsc = (TextView) view.findViewById(R.id.mooc_index_tvDsc);
		tvType = (TextView) view.findViewById(R.id.mooc_index_tvType);
		tvName = (TextView) view.findViewById(R.id.mooc_index_tvName);
		tvTime = (TextView) view.findViewById(R.id.mooc_index_tvTime);
		ivHeadImg = (ImageView) view.findViewById(R.id.mooc_index_ivHeadImg);
		ivLookCourse = (ImageView) view
				.findViewById(R.id.mooc_index_ivLookCourse);

		setData();

		return view;
	}

	public void setData() {
		// flLoading is null before onCreateView, so this checks that the views exist as well as
		// the detail; if either is missing nothing changes and the loading view stays up.
		if (flLoading != null && MoocCourseActivity.moocDetail != null) {
			flLoading.setVisibility(View.GONE);
			// Html.fromHtml parses the markup and toString drops the styling, so the field shows
			// the description as plain text.
			tvDsc.setText(Html.fromHtml(
					MoocCourseActivity.moocDetail.getDescription()).toString());
			tvType.setText(MoocCourseActivity.moocDetail.getSuitPepole());
			tvName.setText(MoocCourseActivity.moocDetail.getPublisher());
			tvTime.setText(MoocCourseActivity.moocDetail.getEUserName());
			GlobalSet.setIntoIndex(tvName, getActivity(),
					MoocCourseActivity.moocDetail.getPublishID());
			UserInfo.setNetHead(MoocCourseActivity.moocDetail
					.getPublishHeadImg(), ivHeadImg);
			// When the signed-in user is the publisher, the button is hidden. Otherwise it opens
			// MoocAuthorListActivity with the publisher's id, name and head image and the
			// EUserName value as extras.
			if (UserManager.getInstance().getMyInfo().getBravarioId() == MoocCourseActivity.moocDetail
					.getPublishID()) {
				ivLookCourse.setVisibility(View.GONE);
			} else {
				ivLookCourse.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CourseIntroFragment.this
								.getActivity(), MoocAuthorListActivity.class);
						intent.putExtra("uid",
								MoocCourseActivity.moocDetail.getPublishID());
						intent.putExtra("name",
								MoocCourseActivity.moocDetail.getPublisher());
						intent.putExtra("headImg", MoocCourseActivity.moocDetail
								.getPublishHeadImg());
						intent.putExtra("eName",
								MoocCourseActivity.moocDetail.getEUserName());
						startActivityForResult(intent, 1);
					}
				});
			}
		}
	}

	@Override
	public View getScrollableView() {
		return svContent;
	}
}
