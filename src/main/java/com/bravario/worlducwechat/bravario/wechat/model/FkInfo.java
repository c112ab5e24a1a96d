package com.bravario.worlducwechat.bravario.wechat.model;

public class FkInfo {
}
