package com.bravario.worlducwechat.bravario.wechat.base.friend;

public class GroupInfo {
}
