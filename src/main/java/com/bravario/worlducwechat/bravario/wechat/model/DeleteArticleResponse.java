package com.bravario.worlducwechat.bravario.wechat.model;

/**
 * 删除文章（blog_delete）的返回结果，格式同CommonData：flag为"1"表示删除成功
 */
public class DeleteArticleResponse extends CommonData {
}
