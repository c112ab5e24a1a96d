/*
 * Serializable holder for one photo record and a status flag, passed between screens as the
 * "photoinfo" intent extra and read field by field in PhotoDetailsActivity.
 */
package com.bravario.worlducwechat.bravario.wechat.base.photoalbum;

import java.io.Serializable;

public class PhotoInfo implements Serializable{
	
	private static final long serialVersionUID = 1139470984L;
	public Data data;
	public int flag;

	public PhotoInfo(Data data, int flag) {
		super();
		this.data = data;
		this.flag = flag;
	}

	public PhotoInfo() {
		super();
	}

	@Override
	public String toString() {
		return "PhotoInfo1 [data = " + data + ", flag = " + flag + "]";
	}

	/**
	 * Data is a non-static inner class, so each instance keeps a reference to its PhotoInfo;
	 * serializing it therefore also needs the outer class to be Serializable.
	 */
	public  class Data implements Serializable {
		private static final long serialVersionUID = 1139470984L;
		public String PhotoId;
		public String AlbumId;
		public String Views;
		public String PostTime;
		public String ImagesCount;
		public String FilePath;
		public String Description;
		public String Comments;
		public String Title;
		/**
		 * Read as 0 to 3 by the detail screen's permission label; other values give an empty
		 * label.
		 */
		public int Privacy;

		public Data(String photoId, String albumId, String views,
				String postTime, String imagesCount, String filePath,
				String description, String comments, String title, int privacy) {
			super();
			PhotoId = photoId;
			AlbumId = albumId;
			Views = views;
			PostTime = postTime;
			ImagesCount = imagesCount;
			FilePath = filePath;
			Description = description;
			Comments = comments;
			Title = title;
			Privacy = privacy;
		}

		public Data() {
			super();
		}
	}
}
