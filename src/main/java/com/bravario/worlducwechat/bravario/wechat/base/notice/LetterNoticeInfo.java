package com.bravario.worlducwechat.bravario.wechat.base.notice;

public class LetterNoticeInfo {
}
