/*
 * Full-screen pager for browsing photos, opened with a photos list and a starting index, num, in
 * its extras. Each page shows a quick thumbnail while a higher-resolution copy loads behind a
 * progress ring; entries whose imgurl is not an http URL are treated as local files. Selecting a
 * page updates the counter. For remote photos it also starts a GetPhotoInfo task, which fetches
 * details through PhotoAlbumService and lets ParseData fill in the description and comment count.
 * The photoid and photoInfo fields follow the current page and feed the details screen, and
 * tapping a photo toggles the top and bottom bars.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.util.ToastTool;
import com.bravario.worlducwechat.bravario.wechat.view.RoundProgressView;

import java.util.List;
import java.util.Map;

/**
 * 
 * @Description 图片展示界面
 */
public class PhotoAlbumShowActivity extends Activity {

	private ViewPagerFixed viewPager; 
	private RelativeLayout topview;//上部分布局
	private RelativeLayout bottomview;//下部分布局
	
	private TextView showimg_text;//文字
	private LinearLayout llbtnBack; // 返回按钮
	private LinearLayout photoalbum_showimg_details;//跳转到展示详情界面
	

    /**
     * Each entry needs an imgurl and, for http URLs, a photoid, matching the photo maps built by
     * PhotoAlbumService.getAlbumPhotos.
     */
    private List<Map<String,Object>> photos;// 图片（包括URL和本地地址）
    private int num;//获得第几个图片开始展示

    /**
     * Holds the details last parsed, which is what the details screen receives. It keeps an
     * earlier page's data until the next response replaces it.
     */
    private PhotoInfo photoInfo;
    /**
     * Empty for local images, and that blocks the details screen.
     */
    private String photoid;
    
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private TextView tv_describe;
    private TextView tv_comments;
    
    /**
     * Only the tap listener flips this flag, and infoViewShow applies it to both bars and the
     * counter.
     */
    private boolean mIsShow = false; //是否显示上下信息栏

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photoalbum_activity_showimg);

		viewPager = (ViewPagerFixed) findViewById(R.id.show_img_viewPager);
		topview = (RelativeLayout)findViewById(R.id.rl_imagetop);
		bottomview = (RelativeLayout)findViewById(R.id.rl_imagebottom);
		tv_describe=(TextView)findViewById(R.id.tv_describe);
		tv_comments=(TextView)findViewById(R.id.tv_comments);
		llbtnBack = (LinearLayout)findViewById(R.id.show_img_llbtnBack);
		// Alpha 100 out of 255 makes the bar backgrounds partly see-through over the image.
		topview.getBackground().setAlpha(100);
		bottomview.getBackground().setAlpha(100);
		

		imageLoader=ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
    	.showImageForEmptyUri(R.drawable.photoalbum_default_notimage) //URI为空时显示的图片
        .showImageOnFail(R.drawable.photoalbum_default_showimg_fail)
        .showImageOnLoading(R.drawable.photoalbum_default_transparency) //加载图片时的图片   
        .resetViewBeforeLoading(true)  //设置图片在加载前是否重置、复位
        .cacheOnDisk(true)  //设置下载的图片是否缓存在SD卡中
        .imageScaleType(ImageScaleType.EXACTLY)  //设置图片以如何的编码方式显示
        .bitmapConfig(Bitmap.Config.RGB_565)  //设置图片的解码类型
        .displayer(new FadeInBitmapDisplayer(300))  //是否图片加载好后渐入的动画时间
        .build(); //构建完成	
		
		showimg_text= (TextView) findViewById(R.id.showimg_text);
		photoalbum_showimg_details=(LinearLayout) findViewById(R.id.photoalbum_showimg_details);
		photoalbum_showimg_details.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Local images that are not yet uploaded have an empty photoid, so no details can
				// be requested for them.
				if (StringUtil.isTrimEmpty(photoid)) {
					ToastTool.showToast("最近上传的照片暂时无法查看详情，请重新进入相册重试", PhotoAlbumShowActivity.this);
				}else{
					Intent intent=new Intent(PhotoAlbumShowActivity.this, PhotoDetailsActivity.class);
	    			intent.putExtra("photoid", photoid);
	    			intent.putExtra("photoinfo", photoInfo);
	    			startActivity(intent);
				}
			}
		});
		
		llbtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoAlbumShowActivity.this.finish(); // 返回照片界面
			}
		});

       /*-------------获得资源--------*/
	    num = getIntent().getExtras().getInt("num");
	    // Both reads dereference getExtras(), so the intent must carry a bundle with num and a
	    // serializable list of photo maps.
	    photos= (List<Map<String, Object>>) getIntent().getExtras().getSerializable("photos");
		/* 设置viewPager */
		viewPager.setAdapter(new PagerAdapter() {

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				View layout = getLayoutInflater().inflate(
						R.layout.photoalbum_showimg_item_pager,
						container, false);
				final ImageView thumbImg = (ImageView) layout
						.findViewById(R.id.photoalbum_showimg_ivThumb);
				PhotoView hdImage = (PhotoView) layout
						.findViewById(R.id.photoalbum_showimg_ivShowImg);
				final RoundProgressView progressBar = (RoundProgressView) layout
						.findViewById(R.id.photoalbum_showimg_pbCircle);
				
                String imgurl=photos.get(position).get("imgurl").toString();

				// Remote photos show the c0 URL as a thumbnail first, then load the h0 variant
				// into the zoomable view. The thumbnail is hidden once that load either completes
				// or fails.
				if (imgurl.startsWith("http")) {
					imageLoader.displayImage(imgurl, thumbImg);
					String imgHD=imgurl.replaceFirst("c0", "h0");
					imageLoader.displayImage(imgHD, hdImage, options, new SimpleImageLoadingListener(){
	    				@Override
	    				public void onLoadingStarted(String imageUri, View view) {
	    					progressBar.setVisibility(View.VISIBLE);
	    				}
						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
							thumbImg.setVisibility(View.GONE);							
						}
						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							ToastTool.showLongToast("图片载入失败", PhotoAlbumShowActivity.this);
							progressBar.setVisibility(View.GONE);
							thumbImg.setVisibility(View.GONE);
						}
	    			}, new ImageLoadingProgressListener() {
							@Override
							public void onProgressUpdate(String imageUri, View view,
									int current, int total) {
								// The ring's maximum is reset on every update from the loader's
								// reported total, so it needs no size up front.
								progressBar.setMax(total);
								progressBar.setProgress(current);
					}
	    		});
				}else {
					// Local paths get the file scheme so the loader reads them from storage; they
					// skip the thumbnail step.
					imageLoader.displayImage("file://" + imgurl, hdImage, options);
					thumbImg.setVisibility(View.GONE);
				}
				container.addView(layout, 0);
				
				//点击空白处隐藏信息栏并且保持是否显示信息栏的状态
				hdImage.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
					@Override
					public void onViewTap(View view, float x, float y) {
						if (mIsShow) {
							infoViewShow(View.GONE);
							mIsShow = false;
						} else {
							infoViewShow(View.VISIBLE);
							mIsShow = true;
						}
					}
				});
				return layout;

			}

			/**
			 * 需要重写一下，当调用notifyDataSetChanged()的时候，保证View不被缓存
			 */
			@Override
			public int getItemPosition(Object object) {
				return POSITION_NONE;
			}
			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the inflated layout itself, so the pager's key object
				// and the page view are the same object.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return photos.size();
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				getImageInfo(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// getImageInfo is also called directly because the listener does not fire when num equals
		// the pager's current page, as with 0.
		viewPager.setCurrentItem(num, true);
		getImageInfo(num);

	}

	private void getImageInfo(int position) {
		// The counter is 1-based: position 0 of 12 photos shows 1/12.
		showimg_text.setText((position+1) + "/" + photos.size());

		// Resets the description and comment count before the request, so the previous page's
		// values never show while loading or after a failure.
		tv_describe.setVisibility(View.GONE);
		tv_comments.setText("评论  0");
		if (photos.get(position).get("imgurl").toString().startsWith("http")) {
			photoid=photos.get(position).get("photoid").toString();
			new GetPhotoInfo().execute();
		}else {
			photoid="";
		}
	}
	
	/**
	 * 解析数据
	 */
	private void ParseData(String result){
		// Only a flag of 1 updates the views; otherwise the values reset by getImageInfo stay,
		// though photoInfo is still replaced.
		Gson gson = new Gson();
		photoInfo = gson.fromJson(result, PhotoInfo.class);
		if (photoInfo!=null) {
			if (photoInfo.flag == 1) {
				if (!StringUtil.isTrimEmpty(photoInfo.data.Description)) {
					tv_describe.setVisibility(View.VISIBLE);
					tv_describe.setText(photoInfo.data.Description);
				} else {
					tv_describe.setVisibility(View.GONE);
				}
				tv_comments.setText("评论  " + photoInfo.data.Comments);
			}
		}
	}
	
	/**
	 * Reads photoid when the task runs. An exception turns into a null result, and onPostExecute
	 * skips it.
	 */
	class GetPhotoInfo extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			PhotoAlbumService service = new PhotoAlbumService();
			String result = null;
			try {
				result = service.GetPhotoInfoById(photoid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				ParseData(result);
			}
		}
	}
	
    /**
     * Sets one visibility on both bars and the page counter together.
     */
    private void infoViewShow(int show) {
    	topview.setVisibility(show);
    	bottomview.setVisibility(show);
    	showimg_text.setVisibility(show);
    }
}
