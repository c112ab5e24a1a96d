/*
 * Lists the device's image folders from AlbumHelper's stored scan, showing each folder's newest
 * image as its cover, its name and its image count. Picking a folder copies its images into
 * AlbumOneAlbumActivity's static dataList. It then starts that activity with the very intent this
 * screen received, plus the folder name.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择手机上的图片文件夹，点开后进入该文件夹的选图界面
 */
public class AlbumSelectActivity extends Activity {

	private Intent intent;
	private List<ImageBucket> buckets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.plugin_camera_select_folder);
		PhoneInfo.setStatusBarColor(this, getResources().getColor(R.color.titleWhite));
		// 沿用全部照片界面转来的intent，附带的参数一路传到上传界面
		intent = getIntent();
		AlbumHelper helper = AlbumHelper.getHelper();
		helper.init(this);
		// false reuses an earlier scan; the first call on a fresh helper scans right here on the
		// main thread.
		buckets = helper.getImagesBucketList(false);

		findViewById(R.id.albumSelect_llbtnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView lvFolder = (ListView) findViewById(R.id.albumSelect_lvFolder);
		lvFolder.setAdapter(new CommonAdapter<ImageBucket>(this, buckets, R.layout.plugin_camera_select_folder_item) {
			@Override
			public void convert(ViewHolder holder, ImageBucket bucket) {
				// 第一张（最新的）图片作封面
				String cover = bucket.imageList.isEmpty() ? null : "file://" + bucket.imageList.get(0).getImagePath();
				holder.setImageUrl(R.id.albumSelect_item_ivCover, cover)
						.setText(R.id.albumSelect_item_tvName, bucket.bucketName)
						.setText(R.id.albumSelect_item_tvCount, bucket.count + "张");
			}
		});
		lvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes buckets directly.
				ImageBucket bucket = buckets.get(position);
				// A copy of the folder's list, so changes on the next screen leave the cached
				// bucket alone; the ImageItem objects are still the shared ones.
				AlbumOneAlbumActivity.dataList = new ArrayList<ImageItem>(bucket.imageList);
				// Overwrites the name from any earlier pick, so going back and choosing another
				// folder sends the new name.
				intent.putExtra("folderName", bucket.bucketName);
				intent.setClass(AlbumSelectActivity.this, AlbumOneAlbumActivity.class);
				startActivity(intent);
			}
		});
	}
}
