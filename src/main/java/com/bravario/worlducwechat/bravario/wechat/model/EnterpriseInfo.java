package com.bravario.worlducwechat.bravario.wechat.model;

public class EnterpriseInfo {
}
