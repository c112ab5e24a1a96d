/*
 * Turns an image source from Html text into a Drawable sized for a TextView. Sources under the
 * editor's emoticon folder map to bundled drawables through Global.FACEMAP. Every other source is
 * read from a local cache file, and a missing file is downloaded on a background thread that then
 * signals the handler given to the constructor. Until the image can be decoded, the caller gets
 * one shared 30dp placeholder.
 */
package com.bravario.worlducwechat.bravario.wechat.base.classwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.tools.ImageHelper;
import com.bravario.worlducwechat.bravario.wechat.comm.Global;
import com.bravario.worlducwechat.bravario.wechat.comm.PhoneInfo;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义Html解析图片,这里主要处理是样式表情的图标，一般这些图片都放在本地加快显示
 */
public class MyImageGetter implements Html.ImageGetter{
	private Context context;// 上下文对象
	private Handler handler; 
	
	public MyImageGetter(Handler _handler,Context context) {
		this.context = context;
		this.handler=_handler;
	}
	@Override
	public Drawable getDrawable(String source) {
		
		if (source != null) {
			
			// 如果地址属于Html编辑器的表情图片目录，则直接加载本地表情资源
			Pattern urlPatter = Pattern.compile("http://www.campus-host.example/kindeditor401/plugins/emoticons/images/");
			Matcher m = urlPatter.matcher(source);
			if(m.find()){//判断是否为系统默认表情图片
				
				// 根据图名获取对于的Id
				String _imgname=StringUtil.getPathFileName(source);
				String imgname=StringUtil.getNameByPathName(_imgname);
				// The name left after stripping path and extension must be all digits, because it
				// becomes the Integer key into Global.FACEMAP; any other name returns null rather
				// than the placeholder.
				if(!StringUtil.isNumeric(imgname)) return null;
				int id = Global.FACEMAP.get(Integer.valueOf(imgname));
				if(id==0) return null;
				Drawable drawable = context.getResources().getDrawable(id);
				int size=PhoneInfo.dip2px(context, 20);
				drawable.setBounds(0, 0,size, size);
				return drawable;
			}else{
				//以下函数都是文本打开属于用户贴入的图片
				String imgPath=Global.IMGNAV_CACHE_PATH+StringUtil.getPathFileName(source);
				boolean isExit=new File(imgPath).exists();
				if(!isExit){//图片不在本地
					final String imgPath1=imgPath;
					// 网络获取
					String downImg=source;
					// Relative paths get the fixed app host prefixed; absolute http or https
					// addresses are downloaded as given.
					if(!source.startsWith("http:") && !source.startsWith("https:")){
						downImg="http://app.campus-host.example"+source;
					}
					
					final String downImg1=downImg;
					
					// This call does not wait: it falls through to the placeholder at once, the
					// handler gets message 222 only when the save reports success, and failures
					// are only printed.
					new Thread() {
						@Override
						public void run() {
							try {
								boolean bool=ImageHelper.saveNetImgToNative(downImg1, imgPath1, 2000);
								if(bool){
									handler.sendEmptyMessage(222);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						};
					}.start();
				}else{
					Bitmap bitmap = null;
					try{
						bitmap = BitmapFactory.decodeFile(imgPath);
					}catch(Exception e){
					}
					
					if(bitmap!=null){
						
						float dwWidth=bitmap.getWidth();
						float dwHeight=bitmap.getHeight();
						
						// Wide images shrink to screen width minus 20dp: on a 1080px screen where
						// 20dp is 60px, an 800x600 bitmap gets scale 1020/800 = 1.275 and bounds
						// 1020x765.
						if(dwWidth>500){
							int _dwWidth=PhoneInfo.getPixelWidth()-PhoneInfo.dip2px(context, 20);
							float   w_scale   =   _dwWidth/dwWidth; 
							dwWidth=(float)_dwWidth;
							dwHeight=dwHeight*w_scale ;
						}else{
							// Narrower images scale as if 500px filled the screen: on a 1080px
							// screen a 300x200 bitmap gets scale 2.16 and bounds 648x432.
							int _dwWidth=PhoneInfo.getPixelWidth();
							float   w_scale   =   _dwWidth/500f; 
							dwWidth=dwWidth*w_scale;
							dwHeight=dwHeight*w_scale ;
						}
						
						BitmapDrawable bitmapDrawable = new BitmapDrawable(context.getResources(), bitmap);
						bitmapDrawable.setBounds(0, 0,(int)dwWidth,(int)dwHeight);
						return bitmapDrawable;
					}
				}
			}
		}
		
		// 图片尚未下载或无法解码时使用一张占位图替代
		if(Global.DEFAULT_SHOW_IMG==null){
			Global.DEFAULT_SHOW_IMG=context.getResources().getDrawable(R.drawable.global_default_showimg);
			Global.DEFAULT_SHOW_IMG.setBounds(0, 0, PhoneInfo.dip2px(context, 30), PhoneInfo.dip2px(context, 30));
		}
		return Global.DEFAULT_SHOW_IMG; 
	}

}
