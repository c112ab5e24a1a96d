/*
 * Wraps one inflated list-item layout for an adapter's getView: get() creates a holder when no
 * recycled view is passed, and otherwise reads the existing holder back from the view's tag.
 * getView caches child lookups by id, so each id is searched once per holder. The chainable
 * setters return this and fill children with text, visibility, adapters and images. Images load
 * through Universal Image Loader (setImageUrl) or xUtils BitmapUtils (setHeadImgUrl), or are built
 * locally as a three-layer stacked drawable.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.GlobalSet;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

public class ViewHolder {
	
	/**
	 * Child views keyed by resource id, filled lazily by getView so repeated binds skip
	 * findViewById.
	 */
	private SparseArray<View> mViews;
	/**
	 * Adapter position currently bound to this holder; get() overwrites it whenever the row is
	 * recycled.
	 */
	private int mPosition;
	private View mConvertView;
	private Context context;
	private BitmapUtils bitmapUtils;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	
	public int getPosition() {
		return mPosition;
	}

	public void setPosition(int mPosition) {
		this.mPosition = mPosition;
	}

	/**
	 * Inflates with attachToRoot false so the list attaches the row itself, and tags the row with
	 * this holder so get() can recover it. Each new holder builds its own BitmapUtils, caching
	 * under Global.BRAVARIO_USER_PATH + "/photoalbum", plus its own display options.
	 */
	public ViewHolder(Context context, ViewGroup parent, int layoutId,
			int position) {
		bitmapUtils =new BitmapUtils(context,Global.BRAVARIO_USER_PATH+"/photoalbum");
		this.mPosition = position;
		this.mViews = new SparseArray<View>();
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent,
				false);
		mConvertView.setTag(this);
		this.context=context;
		imageLoader=ImageLoader.getInstance();
		// Separate placeholders for an empty URI, a load or decode failure and loading in
		// progress; disk caching is on, and RGB_565 stores 2 bytes per pixel instead of the 4 of
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.photoalbum_default_notimage)
        .showImageOnFail(R.drawable.photoalbum_default_showimg_fail)// 设置图片加载或解码过程中发生错误显示的图片
        .showImageOnLoading(R.drawable.photoalbum_default_showimg)// 设置图片在下载期间显示的图片                                              
        .cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
	}

	/**
	 * Precondition: a non-null convertView must be a row produced by getConvertView of a
	 * ViewHolder, because its tag is cast back without a check.
	 */
	public static ViewHolder get(Context context, View convertView,
			ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		holder.mPosition = position;
		return holder;

	}

	public View getConvertView() {
		return mConvertView;
	}


	/**
	 * The cast is unchecked, so the caller's declared type must match the real view class, or a
	 * ClassCastException appears at the call site.
	 */
	public <T extends View> T getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		return (T) view;
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		return this;
	}

	public ViewHolder SetVisibility(int viewId,int Visibility) {
		View view = getView(viewId);
		view.setVisibility(Visibility);
		return this;
	}
	/**
	 * Passes the child view, the holder's context and uid to GlobalSet.setIntoIndex, which decides
	 * what the view does.
	 */
	public ViewHolder setClick(final int  uid,int viewId) {
		View img = getView(viewId);
		GlobalSet.setIntoIndex(img, context, uid);
		return this;
	}
	public ViewHolder setImageResourse(int viewId, int resId) {
		ImageView img = getView(viewId);
		img.setImageResource(resId);
		return this;
	}
	
	public ViewHolder setGridViewAdapter(int viewId, BaseAdapter adapter) {
		GridView gridView = getView(viewId);
		gridView.setAdapter(adapter);
		return this;
	}

	/**
	 * 设置相册壁纸 
	 * @param viewId
	 * @param url
	 * @return
	 */
	public ViewHolder setImageUrl(int viewId, final String url) {
		ImageView img = getView(viewId);
		imageLoader.displayImage(url, img, options);
		return this;
	}
	
	
	public ViewHolder setHeadImgUrl(int viewId, final String url) {
		ImageView img = getView(viewId);
		// The shared BitmapUtils is reconfigured on every call before display: the same avatar
		// drawable covers loading and failure, bitmaps are capped at 80x80, and at most 4 threads
		// load.
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.touxiang2);
		bitmapUtils.configDefaultLoadingImage(R.drawable.touxiang2);
		bitmapUtils.configDefaultBitmapMaxSize(80, 80);
		bitmapUtils.configDiskCacheEnabled(true);
		bitmapUtils.configMemoryCacheEnabled(true);
		bitmapUtils.configDefaultShowOriginal(false);
		bitmapUtils.configThreadPoolSize(4);
	    // The 1000L forces long arithmetic: 1000*60*60*24*30 = 2,592,000,000 ms (30 days), which
	    // exceeds the int maximum of 2,147,483,647.
	    bitmapUtils.configDefaultCacheExpiry(1000L*60*60*24*30);
		bitmapUtils.display(img, url);		
		return this;
	}
	/**
	 * 设置条目分界线
	 * @param viewId
	 * @param postion
	 * @return
	 */
	public ViewHolder setBorderShow(int viewId,int postion) {
		View border = getView(viewId);
		// Only position 0 hides the divider; every later row shows it.
		if(postion==0){
			border.setVisibility(View.GONE);
		}else{
			border.setVisibility(View.VISIBLE);
		}
		return this;
	}
	/**
	 * 设置微场景头像  
	 * @param viewId
	 * @param navUrl
	 * @return
	 */
	public ViewHolder setImageLayerDrawable(int viewId, final String navUrl) {
		ImageView img = getView(viewId);
		Drawable[] layers =new Drawable[3];
		// All three layers use the same source. An empty URL uses the default head image, and
		// createFromPath returns null for an unreadable file, which the loop below replaces.
		if(StringUtil.isEmpty(navUrl)){
			layers[0] = context.getResources().getDrawable( R.drawable.photoalbum_default_headimg_show);
			layers[1] = context.getResources().getDrawable( R.drawable.photoalbum_default_headimg_show);
			layers[2] = context.getResources().getDrawable( R.drawable.photoalbum_default_headimg_show);
		}else{	
			layers[0] = Drawable.createFromPath(navUrl);
			layers[1] = Drawable.createFromPath(navUrl);
			layers[2] = Drawable.createFromPath(navUrl);
		}
		for (int i = 0; i < layers.length; i++) {
			if (layers[i] == null) {
				layers[i] = context.getResources().getDrawable( R.drawable.photoalbum_default_headimg_show);
			}
		}
		// Alpha values out of 255 (100, 150, 255) make the back layers progressively fainter than
		// the front one.
		layers[0].setAlpha(100);
        layers[1].setAlpha(150);
        layers[2].setAlpha(255);
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		// Layer 0 is 4dp narrower on each side, layer 1 is 2dp in on the left, top and right, and
		// layer 2 is pushed down 4dp. Each layer is therefore offset from the others inside the
		// same bounds.
		layerDrawable.setLayerInset(0, PhoneInfo.dip2px(context,4), 0,
				 PhoneInfo.dip2px(context,4), 0);
		layerDrawable.setLayerInset(1, PhoneInfo
				.dip2px(context,2), PhoneInfo.dip2px(context,2),
				 PhoneInfo.dip2px(context,2), 0);
		layerDrawable.setLayerInset(2, 0,  PhoneInfo
				.dip2px(context,4),0, 0);
		img.setImageDrawable(layerDrawable);
		return this;
	}
	/**
	 * 设置图片控件的可见性  
	 * @param viewId
	 * @param visibility  属性  
	 * @return
	 */
	public ViewHolder setImageVisibility(int viewId,final int visibility) {
		ImageView img = getView(viewId);
		img.setVisibility(visibility);
		return this;
	}
	public ViewHolder setImageDrawable(int viewId, Drawable layerDrawable) {
		ImageView img = getView(viewId);
		img.setImageDrawable(layerDrawable);
		return this;
	}
	public ViewHolder setImageBitmap(int viewId, Bitmap bitmap) {
		ImageView img = getView(viewId);
		img.setImageBitmap(bitmap);
		return this;
	}
}
