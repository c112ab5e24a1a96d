package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 访问好友空间（visit_add）的返回结果，格式同CommonData
 */
public class AccessFriendResponse extends CommonData {
}
