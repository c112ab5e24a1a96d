package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

public class PhotoAlbumInfo {
}
