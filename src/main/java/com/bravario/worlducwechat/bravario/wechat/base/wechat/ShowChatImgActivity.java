/*
 * Shows the chat images exchanged with one contact, whose JID comes from the intent, as pages in a
 * ViewPager. onCreate walks that contact's messages from ChatMsgManager, keeps one path for each
 * image message (the HD file if it is on disk, otherwise the thumbnail), and opens on the page
 * that matches the intent's paths. When the opened image has no HD file, or a page showing a
 * thumbnail is selected, it sends a "compImgSending" headline through SendMsgThread with the HD
 * file name. It also shows a progress bar that a delayed HIDDEN_PROGRESSBAR message hides after 3
 * s. The handler is registered with the application, so other code can post REPLACE_THUMB_TO_HD to
 * switch downloaded paths to HD and redraw the pages.
 */
package com.bravario.worlducwechat.bravario.wechat.base.wechat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravario.worlducwechat.R;
import com.bravario.worlducwechat.bravario.util.StringUtil;
import com.bravario.worlducwechat.bravario.wechat.base.ZoomImageView;
import com.bravario.worlducwechat.bravario.wechat.comm.BravarioWechatApp;
import com.bravario.worlducwechat.bravario.wechat.model.ImageMsgInfo;
import com.bravario.worlducwechat.bravario.wechat.model.MsgInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看消息界面的图片 点击大图查看
 */
public class ShowChatImgActivity extends Activity implements ZoomImageView.OnIsSingleListener{
	/**
     * 滑动滑动viewpag时imgpath路径中的字符串replace为原来的，ps：imgpath集合中可能会有一对组路径（为了图片模糊替换）<br/>
     * 例如：/wechatImg/thumb.jpg和/wechatImg/image.jpg（thumb为imge模糊所对应的字符串）
     */
    public static final int REPLACE_THUMB_TO_HD = 1;
    /**
     * Posted 3000 ms after each HD request; it hides the progress bar whether or not the HD file
     * arrived.
     */
    public static final int HIDDEN_PROGRESSBAR = 2;
	private ViewPager viewPager;
	private ZoomImageView[] mImageView;
	private ProgressBar showimg_progressBar;
	private List<String> imgpaths = new ArrayList<String>(); // 装载图片的数据源
	private TextView showimg_text;
	private List<MsgInfo> msginfos;
	/**
	 * Index into imgpaths of the page on screen; set in onCreate and again on every page
	 * selection.
	 */
	private int current = 0;
    private String talkerJid;
	private SendMsgThread sendThread;
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REPLACE_THUMB_TO_HD:
                    // Turns each thumbnail path whose HD file is on disk into its HD path by replacing every "thumb"
                    // substring. For example, /wechatImg/thumb.jpg becomes /wechatImg/image.jpg.
                    // Any other "thumb" in the path is replaced too.
                    for (int i = 0; i < imgpaths.size(); i++) {
                        String imgpath = imgpaths.get(i).replaceAll("thumb", "image");
                        if (new File(imgpath).exists()) {
                            imgpaths.set(i, imgpath);
                        }
                    }
                    // Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds
                    // every page, so instantiateItem decodes the updated paths.
                    showimg_progressBar.setVisibility(View.GONE);
                    viewPager.getAdapter().notifyDataSetChanged();
                    break;
                case HIDDEN_PROGRESSBAR:
                    showimg_progressBar.setVisibility(View.GONE);
                    break;
                default:
                    break;
            };
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_img);
		viewPager = (ViewPager) findViewById(R.id.show_img_viewPager);
		showimg_progressBar = (ProgressBar) findViewById(R.id.showimg_progressBar1);
		showimg_text=(TextView)findViewById(R.id.showimg_text);
		Intent intent = getIntent();
        String compImgPath = intent.getStringExtra("compImgPath");
        String thumImgPath = intent.getStringExtra("thumImgPath");
        talkerJid = intent.getStringExtra("talker");
		BravarioWechatApp myApp=(BravarioWechatApp)getApplication();
		sendThread=SendMsgThread.getInstance();
		myApp.setShowImgActiHandler(handler);
		
		if(ChatMsgManager.getInstance().containsDataByJid(talkerJid)){
			msginfos=ChatMsgManager.getInstance().getMsgsByUserJid(talkerJid);
		}
		// Only ImageMsgInfo entries add a path, in message order, so page i is the i-th image
		// message; current stays 0 if no path matches.
		for (MsgInfo info : msginfos) {
		    if (info instanceof ImageMsgInfo) {
	            ImageMsgInfo imgMsg=(ImageMsgInfo)info;
	            File file=new File(imgMsg.getImgCompPath());
			    if (!file.exists()) {
	                //第一次显示
	                imgpaths.add(imgMsg.getImgThumPath());
	                // Thumbnails are matched against thumImgPath and HD files against compImgPath,
	                // so the opened image is found in whichever form it is stored.
	                if (thumImgPath .equals(imgMsg.getImgThumPath())) {
                        current=imgpaths.size()-1;
                    }
	            }else {
	                //已经下载好的清晰图
                    imgpaths.add(imgMsg.getImgCompPath());
                    if (compImgPath .equals(((ImageMsgInfo) info).getImgCompPath())) {
                        current=imgpaths.size()-1;
                    }
                }
            }
		}
		// getCount() returns this array's length, so the page count is fixed at the number of
		// paths collected above.
		mImageView = new ZoomImageView[imgpaths.size()];
		viewPager.setAdapter(new PagerAdapter() {
			public Object instantiateItem(ViewGroup container, int position) {
				ZoomImageView imageView = new ZoomImageView(ShowChatImgActivity.this);
				// decodeFile returns null for a file it cannot decode, and the page is then left
				// without an image.
				Bitmap bm = BitmapFactory.decodeFile(imgpaths.get(position));
				imageView.setImageBitmap(bm);
				container.addView(imageView);
				setListener(imageView);
				mImageView[position] = imageView;
				return imageView;
			}
			
			// Reporting every item as gone makes the pager recreate all pages when the data set
			// changes.
			public int getItemPosition(Object object) {  
                return POSITION_NONE;  
            }
			
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(mImageView[position]);
			}

			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return mImageView.length;
			}

		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				current = position;
				// The counter is 1-based: index 2 of 5 paths shows "3/5".
				showimg_text.setText(position+1+"/"+imgpaths.size());
				if (judgeImage(imgpaths.get(position)) !=REPLACE_THUMB_TO_HD) {
					showimg_progressBar.setVisibility(View.VISIBLE);
					// replaceAll turns a "thumb" file name into its HD name, e.g. "thumb.jpg"
					// becomes "image.jpg".
					String imgFileName = StringUtil.getPathFileName(imgpaths.get(position)).replaceAll("thumb", "image");
					handler.sendEmptyMessageDelayed(HIDDEN_PROGRESSBAR,3000);
					
			        // Sent each time a thumbnail page is selected, so returning to the same page
			        // sends the request again.
			        sendThread.sendNormalMsg(talkerJid, "compImgSending", imgFileName, org.jivesoftware.smack.packet.Message.Type.headline);
				}else {
				    showimg_progressBar.setVisibility(View.GONE);
                }
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
        viewPager.setCurrentItem(current,true);
		// Set here for the starting page: current 0 with 4 paths shows "1/4".
		showimg_text.setText(current+1+"/"+imgpaths.size());
		//先发通知 请求图
		File file=new File(compImgPath);
		if (file.exists()) {
		    showimg_progressBar.setVisibility(View.GONE);
		}else {
		    handler.sendEmptyMessageDelayed(HIDDEN_PROGRESSBAR, 3000);
		    String imgFileName = StringUtil.getPathFileName(compImgPath);
		    org.jivesoftware.smack.packet.Message notifi=new org.jivesoftware.smack.packet.Message();
            notifi.setTo(talkerJid);
            notifi.setSubject("compImgSending");
            notifi.setBody(imgFileName);
            notifi.setType(org.jivesoftware.smack.packet.Message.Type.headline);
            // sendNormalMsg appends the token and client, so the subject sent is
            // "compImgSending;<TOKEN>;<CLIENT>".
            sendThread.sendNormalMsg(talkerJid, "compImgSending",
                    imgFileName, org.jivesoftware.smack.packet.Message.Type.headline);
		}
	}

	/**
	 * Only the path's ending counts: "/a/image.jpg" gives REPLACE_THUMB_TO_HD (1), and
	 * "/a/thumb.jpg" gives 0.
	 */
	public int judgeImage(String imagePath) {
	    //1 是明图 0 是模糊图
		return imagePath.endsWith("image.jpg") ? REPLACE_THUMB_TO_HD : 0;
	}

	@Override
	public void onSingleClick() {
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		// Plays no enter animation and zoom_out as the exit animation.
		overridePendingTransition(0, R.anim.zoom_out);
	}
	public void setListener(ZoomImageView imageView) {
		imageView.setOnIsSingleListener(this);
	}

}
