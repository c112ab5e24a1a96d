/*
 * Scans the device image store and groups the image files that still exist into buckets keyed by
 * folder id. A lazily created singleton keeps the result in bucketList. init must supply a
 * ContentResolver before the first scan. Later calls to getImagesBucketList reuse the stored
 * result unless a refresh is asked for or the last scan failed.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 读取手机中的图片，按所在文件夹分组。结果缓存在单例中，
 * 这样各选图界面拿到的是同一批ImageItem，已选列表可以直接按对象比较。
 */
public class AlbumHelper {

	private static AlbumHelper instance;
	/**
	 * Set once from the application context; later init calls keep the first resolver.
	 */
	private ContentResolver cr;
	/** 文件夹id -> 文件夹，按最近修改的图片排序 */
	private LinkedHashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
	/**
	 * Stays false when a scan throws, so the next call scans again even without refresh.
	 */
	private boolean hasBuildImagesBucketList = false;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		if (cr == null) {
			cr = context.getApplicationContext().getContentResolver();
		}
	}

	/**
	 * @param refresh 为true时重新扫描，否则返回上次的结果
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh) {
		if (refresh || !hasBuildImagesBucketList) {
			buildImagesBucketList();
		}
		// A new list on each call, but the ImageBucket objects are the cached ones, so changing a
		// bucket changes the cache.
		return new ArrayList<ImageBucket>(bucketList.values());
	}

	private void buildImagesBucketList() {
		// Cleared first, so a scan that fails partway leaves only the buckets read before the
		// failure.
		bucketList.clear();
		String[] columns = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA };
		Cursor cur = null;
		try {
			// Newest first, so each bucket's list starts with its latest image. The LinkedHashMap
			// keeps insertion order, which puts the folder holding the newest image first.
			cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null,
					MediaStore.Images.Media.DATE_MODIFIED + " DESC");
			while (cur != null && cur.moveToNext()) {
				String path = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				// 媒体库里可能还留着已删除的文件
				if (path == null || !new File(path).exists()) {
					continue;
				}
				String bucketId = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID));
				String bucketName = cur.getString(cur.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				// Rows of one folder share a bucket id; the first row seen creates the bucket and
				// later rows append to it.
				ImageBucket bucket = bucketList.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.bucketName = bucketName == null ? "" : bucketName;
					bucket.imageList = new ArrayList<ImageItem>();
					bucketList.put(bucketId, bucket);
				}
				ImageItem item = new ImageItem();
				item.setImagePath(path);
				bucket.imageList.add(item);
				// Grows together with imageList, so it always equals the list's size here.
				bucket.count++;
			}
			hasBuildImagesBucketList = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
	}
}
