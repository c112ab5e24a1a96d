package com.bravario.worlducwechat.bravario.wechat.base.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bravario.worlducwechat.bravario.wechat.base.index.UserManager;
import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

/**
 * 文章列表、动态列表点开一篇文章的入口：自己的文章交给ArticleShowActivity（可移动、删除），
 * 别人的交给OtherArticleShowActivity。参数articleId、commentCount、title原样转交，
 * 并用FLAG_ACTIVITY_FORWARD_RESULT让文章页的结果（2删除、12移动）直接回到打开者。
 */
public class AritcleWebListActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(getIntent());
		intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		if (getIntent().getBooleanExtra("isMyArticle", false)) {
			intent.setClass(this, ArticleShowActivity.class);
		} else {
			intent.setClass(this, OtherArticleShowActivity.class);
			// 作者信息取自正在查看的用户（他人主页的文章列表进来时已设置）
			UserInfo author = UserManager.getInstance().getNowLookUserInfo();
			if (author != null) {
				intent.putExtra("userId", author.getBravarioId());
				intent.putExtra("userNickName", author.getNickname());
				intent.putExtra("headImgNavPath", author.getHeadImgNavPath());
			}
		}
		startActivity(intent);
		finish();
	}
}
