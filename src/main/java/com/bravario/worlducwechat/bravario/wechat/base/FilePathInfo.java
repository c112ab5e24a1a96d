package com.bravario.worlducwechat.bravario.wechat.base;

public class FilePathInfo {
}
