package com.bravario.worlducwechat.bravario.wechat.base.filemanage;

/**
 * 刷新页面 EventBus 事件类
 */

public class RefreshEvent {
}
