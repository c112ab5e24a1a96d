package com.bravario.worlducwechat.bravario.wechat.base.friend;

import com.bravario.worlducwechat.bravario.wechat.model.UserInfo;

/**
 * 在线搜索到的用户，字段与UserInfo相同
 */
public class SearchUserInfo extends UserInfo {
}
