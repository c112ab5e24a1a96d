/*
 * Wraps the photo service's album and photo endpoints. Each method builds a form parameter list
 * that starts with an op name plus the shared NetUtils token and client values. It posts that list
 * through NetUtils.postRequestThrows and unwraps the CommonData envelope that JSONHelper parses.
 * Read calls turn the envelope's data string into PhotoAlbumInfo objects or map lists for the UI,
 * while write calls return the envelope flag as an int; GetPhotoInfoById alone hands back the raw
 * response. The class holds no state, and every network or parse failure surfaces as a thrown
 * exception.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import com.bravario.worlducwechat.bravario.wechat.base.tools.JSONHelper;
import com.bravario.worlducwechat.bravario.wechat.base.tools.PictureUtil;
import com.bravario.worlducwechat.bravario.wechat.comm.NetUtils;
import com.bravario.worlducwechat.bravario.wechat.model.CommonData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoAlbumService {

	/**
	 * Fetches up to 100 albums for uid. The envelope's data field is itself a JSON object whose
	 * Albums value is read as a string and parsed again into an array. A missing key in any album
	 * makes getString or getInt throw, which aborts the whole list rather than skipping that
	 * album.
	 */
	public List<PhotoAlbumInfo> getAlbumLists(int uid) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "album_user_list"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("uid", uid + ""));
		params.add(new BasicNameValuePair("count", "100"));
		String data = NetUtils.postRequestThrows("http://app.photoservice.example/mobileAPI/Read/Album.ashx", params, "");
		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		JSONObject dataObj = new JSONObject(customer.getData());
		JSONArray infos = new JSONArray(dataObj.getString("Albums"));
		List<PhotoAlbumInfo> photoAlbumInfos = new ArrayList<PhotoAlbumInfo>();
		for (int i = 0; i < infos.length(); i++) {
			JSONObject object = infos.getJSONObject(i);
			PhotoAlbumInfo albumInfo = new PhotoAlbumInfo();
			albumInfo.setAlbumId(object.getString("AlbumId"));
			// HeadPic is a server-relative path, so the host prefix is added for the display URL,
			// while PictureUtil derives the nav image from the bare path.
			albumInfo.setHeadimg("http://app.photoservice.example"
					+ object.getString("HeadPic"));
			albumInfo.setDescribe(object.getString("Description"));
			albumInfo.setName(object.getString("AlbumName"));
			albumInfo.setNumber(object.getString("ImagesCount"));
			albumInfo
					.setHeadimgNav(PictureUtil.getImgNavPathByNetImg(object.getString("HeadPic")));
			// Privacy codes 0 to 3 map to fixed display labels, and any other value leaves
			// permissions unset. CreatPhotoAlbum repeats the same mapping, so both must change
			// together.
			int privacy = object.getInt("Privacy");
			if (privacy == 0)
				albumInfo.setPermissions("全站用户可见");
			if (privacy == 1)
				albumInfo.setPermissions("相同网络用户及好友可见");
			if (privacy == 2)
				albumInfo.setPermissions("仅好友可见");
			if (privacy == 3)
				albumInfo.setPermissions("仅自己可见");
			photoAlbumInfos.add(albumInfo);
		}
		return photoAlbumInfos;
	}
	
	/**
	 * Loads one page of an album's photos, which the server groups into dated entries. Each result
	 * map holds a formatted time, a photos list of maps keyed photoid, posttime, imgurl and
	 * ischeck, and the total page count. The page count is copied into every group so a caller can
	 * read it from any entry. Returns null when the envelope parses to null.
	 */
	public List<Map<String,Object>> getAlbumPhotos(String albumid,int page,int count) throws Exception
	{
		List<Map<String,Object>> maps = new ArrayList<Map<String,Object>>();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op","get_album_photoes"));
		params.add(new BasicNameValuePair("token",NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client",NetUtils.CLIENT));
		params.add(new BasicNameValuePair("albumid",albumid));
		params.add(new BasicNameValuePair("count",count+""));
		params.add(new BasicNameValuePair("page",page+""));
		String data=NetUtils.postRequestThrows("http://app.photoservice.example/mobileAPI/Read/Photo.ashx", params, "");
		CommonData customer=JSONHelper.parseObject(data,CommonData.class);
		if (customer != null) {
			JSONObject dataobject = new JSONObject(customer.getData());
			int pagecount = dataobject.getInt("Page_Count");
			JSONArray infos = new JSONArray(dataobject.getString("PhotoList"));
			for(int i = 0; i < infos.length(); i++) {
				Map<String,Object> map = new HashMap<String, Object>();
				JSONObject object = infos.getJSONObject(i);
				JSONArray photos=new JSONArray(object.getString("Photoes"));
				ArrayList<Map<String, Object>> photosmap=new ArrayList<Map<String,Object>>();
				for(int n = 0; n < photos.length(); n++) {
					JSONObject object2 = photos.getJSONObject(n);
					Map<String,Object> map2=new HashMap<String, Object>();
					map2.put("photoid", object2.getString("PhotoId"));
					map2.put("posttime", object2.getString("PostTime"));
					// FilePath goes under the c0 folder. PhotoAlbumShowActivity swaps the first c0
					// in this URL for h0 to load the copy it shows in the zoomable view, so this
					// segment must stay the first c0.
					map2.put("imgurl", "http://app.photoservice.example/uploadImage/photo/c0/"+object2.getString("FilePath"));
					// Every photo starts with ischeck set to false, which gives callers a
					// per-photo selection flag.
					map2.put("ischeck", false);
					photosmap.add(map2);
				}
				String DTime=object.getString("DTime");
				// DTime is split on hyphens, and the first three parts get the year, month and day
				// suffixes in order. A two-part value yields only the year and month labels, and
				// any parts beyond the third are dropped.
				String[] strings=DTime.split("-");
				String Time="";
				for (int z = 0; z < strings.length; z++) {
					if (z==0)
						Time+=strings[z]+"年";
					if (z==1)
						Time+=strings[z]+"月";
					if (z==2)
						Time+=strings[z]+"日";
				}
				map.put("time", Time);
				map.put("photos", photosmap);
				map.put("pagecount", pagecount);
				maps.add(map);
			}
		} else {
			maps=null;
		}

		return maps;
	}
	
	/**
	 * When the flag is "1", builds the PhotoAlbumInfo locally from the submitted name, description
	 * and permission, plus the AlbumId the server returns, with a count of "0" and no head image.
	 * Any other flag returns null. album_permission must be a numeric code, or Integer.parseInt
	 * throws after the server has already created the album.
	 */
	public PhotoAlbumInfo CreatPhotoAlbum(String album_name,String album_describe,String album_permission) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "album_add"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("title", album_name));
		params.add(new BasicNameValuePair("desc", album_describe));
		params.add(new BasicNameValuePair("visible", album_permission));
		String data = NetUtils.postRequestThrows("http://app.photoservice.example/mobileAPI/Write/Album.ashx", params, "");
		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		PhotoAlbumInfo info;
		if (customer.getFlag().equals("1")) {
			info=new PhotoAlbumInfo();
			JSONObject object=new JSONObject(customer.getData());
			info.setAlbumId(object.getString("AlbumId"));
			info.setDescribe(album_describe);
			info.setName(album_name);
			info.setNumber("0");
			int privacy = Integer.parseInt(album_permission);
			if (privacy == 0)
				info.setPermissions("全站用户可见");
			if (privacy == 1)
				info.setPermissions("相同网络用户及好友可见");
			if (privacy == 2)
				info.setPermissions("仅好友可见");
			if (privacy == 3)
				info.setPermissions("仅自己可见");
		}else {
			info=null;
		}
		return info;
	}
	
	/**
	 * Returns one photo's details as unparsed JSON; PhotoAlbumShowActivity parses it with Gson
	 * into PhotoInfo.
	 */
	public String GetPhotoInfoById(String id) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "get_photo_info"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("photoid", id));
		String data = NetUtils.postRequestThrows("http://app.photoservice.example/mobileAPI/Read/Photo.ashx", params, "");
		return data;
	}
	
	/**
	 * Write calls return the envelope flag as an int and leave the success check to callers. A
	 * non-numeric flag makes Integer.parseInt throw.
	 */
	public int DelectPhotoAlbum(String album_id) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "album_delete"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("albumid", album_id));
		
		String data = NetUtils.postRequestThrows("http://app.photoservice.example/mobileAPI/Write/Album.ashx", params, "");
		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		return Integer.parseInt(customer.getFlag());
	}

	/**
	 * Uses the same title, desc and visible parameters as CreatPhotoAlbum, adds the target
	 * albumid, and returns the flag.
	 */
	public int EditPhotoAlbum(String album_id,String album_name,String album_describe,String album_permission) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		params.add(new BasicNameValuePair("op", "album_edit"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("albumid", album_id));
		params.add(new BasicNameValuePair("title", album_name));
		params.add(new BasicNameValuePair("desc", album_describe));
		params.add(new BasicNameValuePair("visible", album_permission));
		String data = NetUtils.postRequestThrows("http://app.photoservice.example/mobileAPI/Write/Album.ashx", params, "");
		CommonData customer = JSONHelper.parseObject(data, CommonData.class);

		return Integer.parseInt(customer.getFlag());
	}
	
	/**
	 * photoids is sent as a single string, so the caller must format any batch of several photos.
	 */
	public int DelectSelectPhoto(String photoids) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "photoes_delete"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("photoids", photoids));
		
		String data = NetUtils.postRequestThrows("http://app.photoservice.example/mobileAPI/Write/Photo.ashx", params, "");
		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		return Integer.parseInt(customer.getFlag());
	}
	
	/**
	 * Uses the same photo write endpoint as DelectSelectPhoto and differs only in its op and the
	 * added albumid.
	 */
	public int MoveSelectPhoto(String photoids,String albumid) throws Exception {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("op", "photoes_move"));
		params.add(new BasicNameValuePair("token", NetUtils.TOKEN));
		params.add(new BasicNameValuePair("client", NetUtils.CLIENT));
		params.add(new BasicNameValuePair("photoids", photoids));
		params.add(new BasicNameValuePair("albumid", albumid));
		
		String data = NetUtils.postRequestThrows("http://app.photoservice.example/mobileAPI/Write/Photo.ashx", params, "");
		CommonData customer = JSONHelper.parseObject(data, CommonData.class);
		return Integer.parseInt(customer.getFlag());
	}
}
