/*
 * Fetches pictures from URLs and caches them as JPEG files in the app's private file storage,
 * under a name the caller chooses. It then publishes them into the StaticData maps imgDrawableMap
 * and userImgMap. Lookups check the private file list first and download only when no file with
 * that name exists, so a name is fetched at most once until deleteFiles clears storage. All file
 * access goes through StaticData.mainContext, which must be set before use. Network calls block
 * the calling thread, and failures show up as null drawables, except that saveContentsImage throws
 * IOException.
 */
package knp.link.cover.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Random;

import knp.link.cover.R;

public class ImgManager {

	private StaticData mData = StaticData.GetInstance();	
	
	/**
	 * Returns null when the file is missing, since that raises an IOException here;
	 * createFromStream can also give null for data it cannot decode.
	 */
	public BitmapDrawable loadContentsImg(String fileName){
		BitmapDrawable drawble = null;
		FileInputStream is;
		try {
			is = mData.mainContext.openFileInput(fileName);
			drawble = (BitmapDrawable) Drawable.createFromStream(is, "");
			is.close();
		} catch (IOException e) {
			System.gc();
		}
		return drawble;   
	}

	
	/**
	 * Sizes the read buffer from Content-Length, e.g. 20480 bytes for a 20480-byte picture. An
	 * unknown length (-1) uses the default buffer. On OutOfMemoryError it runs the collector and
	 * retries once with a fresh stream; any Exception makes the result null.
	 */
	public BitmapDrawable downContentsImageFromURL(String strImageURL){
		int nSize;
		BitmapDrawable drawable = null;
		try {
			URL url = new URL(strImageURL);
			URLConnection conn = url.openConnection();
			// Only the connect phase has a 2000 ms limit; reading has none.
			conn.setConnectTimeout(2000);
			conn.connect();

			nSize = conn.getContentLength();
			BufferedInputStream bis = null;
			try {
				// content length is unknown (-1) for chunked responses
				bis = nSize > 0 ? new BufferedInputStream(conn.getInputStream(), nSize)
						: new BufferedInputStream(conn.getInputStream());
				drawable = (BitmapDrawable) Drawable.createFromStream(bis, "");
				if (bis != null) bis.close();
			} catch (OutOfMemoryError e) {
				System.gc();
				// The first stream is partly read: it is closed, and the retry reads the picture
				// anew.
				if (bis != null) bis.close();
				bis = new BufferedInputStream(url.openStream());
				drawable = (BitmapDrawable) Drawable.createFromStream(bis, "");
				bis.close();
			}
		} catch (Exception e) {
			drawable = null;
		}
		return drawable;
	}

	/**
	 * Writes the bitmap as JPEG at quality 80, replacing any file with the same name; JPEG stores
	 * no transparency. Always returns true, and write errors reach the caller as IOException.
	 */
	public boolean saveContentsImage(Bitmap image, String imgID) throws IOException{
		FileOutputStream fosthumb;
		BufferedOutputStream out;

		fosthumb = mData.mainContext.openFileOutput(imgID, Context.MODE_PRIVATE);
		out = new BufferedOutputStream(fosthumb);
		try {
			image.compress(CompressFormat.JPEG, 80, out);
			out.flush();
		} finally {
			// Closing in finally releases the file even when compress or flush throws.
			out.close();
		}

		return true;
	}
	/**
	 * Prefetch only: it downloads and saves when no file named draw_id exists, and returns and
	 * publishes nothing.
	 */
	public void getAndSaveContentsImgs(String draw_id, String Url){
		String fileList[] = mData.mainContext.fileList();
		boolean isNull= true;

		// A linear scan of all private files, so its cost grows with the number of cached
		// pictures.
		for(int i=0;i<fileList.length;++i){
			if(fileList[i].equals(draw_id)){
				isNull = false;
				break;
			}
		}

		if(isNull){
			BitmapDrawable bitmapDrawable = downContentsImageFromURL(Url);
			if(bitmapDrawable!=null){
				try {
					saveContentsImage(bitmapDrawable.getBitmap(),draw_id);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// getAndSaveUserImgs
	public void getAndSaveUserImgs(String userId, int contentType, String imgUrl){
		// User pictures are cached under "user" plus the id, e.g. id "42" is stored as "user42",
		// in the same file space as content pictures.
		BitmapDrawable bitmapDrawable = loadContentsImg("user"+ userId);
		switch (contentType) {
		// FACEBOOK builds the picture URL from userId, while TWITTER downloads imgUrl; any other
		// type only uses a cached file.
		case StaticData.FACEBOOK:
			if(bitmapDrawable==null){
				 bitmapDrawable = (BitmapDrawable) getPictureForFacebookId(userId);
				 if(bitmapDrawable!=null){
					try {
						saveContentsImage(bitmapDrawable.getBitmap(),"user" + userId);
					} catch (IOException e) {
						e.printStackTrace();
					}
				 }
			 }
			break;
		case StaticData.TWITTER:
				if(bitmapDrawable==null){
					bitmapDrawable = (BitmapDrawable) getPictureTwitterId(imgUrl);
					if(bitmapDrawable!=null){
						try {
							saveContentsImage(bitmapDrawable.getBitmap(),"user" + userId);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
					
			break;
		}
		// Keeps an existing map entry, unlike the one-argument overload, which always replaces it.
		if(bitmapDrawable!=null&&!mData.userImgMap.containsKey(userId)){
			 mData.userImgMap.put(userId,bitmapDrawable);
		 }
	}
	/**
	 * Always treats userId as a Facebook id when the picture is not cached.
	 */
	public void getAndSaveUserImgs(String userId){
		BitmapDrawable bitmapDrawable = loadContentsImg("user"+ userId);
		
				 if(bitmapDrawable==null){
					 bitmapDrawable = (BitmapDrawable) getPictureForFacebookId(userId);
					 if(bitmapDrawable!=null){
						try {
							saveContentsImage(bitmapDrawable.getBitmap(),"user" + userId);
						} catch (IOException e) {
							e.printStackTrace();
						}
					 }
				 }
		
		if(bitmapDrawable!=null){
			 mData.userImgMap.put(userId,bitmapDrawable);
		 }
		
	}
	
	/**
	 * Returns null when the stream cannot be opened, and may also return null for data that cannot
	 * be decoded, which is logged.
	 */
	public static Drawable getPictureTwitterId(String userImgUrl) {
		InputStream is;
		try {
			is = new URL(userImgUrl).openStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Drawable picture = Drawable.createFromStream(is, "twitter-pictures");
		try {
			is.close();
		} catch (IOException e) {
		}
		if(picture==null){
			Log.e("bb", "pictureisNull");
		}
		return picture;
	}

	/**
	 * Same flow as getPictureTwitterId, but the URL is built from the id instead of being passed
	 * in.
	 */
	public static Drawable getPictureForFacebookId(String facebookId) {
		InputStream is;
		try {
			is = new URL("https://graph.facebook.com/"
					+ facebookId + "/picture").openStream();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Drawable picture = Drawable.createFromStream(is, "facebook-pictures");
		try {
			is.close();
		} catch (IOException e) {
		}
		if(picture==null){
			Log.e("bb", "pictureisNull");
		}
		return picture;
	}

	public boolean getContentsSingleImg(int position, String key, String Url){
		BitmapDrawable drawable = null;
		boolean isChild = false;
		// With an empty Url nothing is looked up and false is returned, even if a file for key is
		// cached.
		if(!Url.equals("")){
			BitmapDrawable bitmapDrawable = getContentsImgs(key,Url);
			if(bitmapDrawable!=null){			
				drawable = bitmapDrawable;	
			}
		}
		if(drawable!=null){
			isChild = true;
			// True is returned only when a drawable was stored in imgDrawableMap under key.
			mData.imgDrawableMap.put(key, drawable);
		}
		return isChild;
	}

	/**
	 * On a cache hit it returns the loaded file without touching the network. On a miss it
	 * downloads, saves and returns the picture, and returns null when the download fails or the
	 * save throws.
	 */
	public BitmapDrawable getContentsImgs(String draw_id, String Url){
		BitmapDrawable bitmapDrawable;
		String fileList[] = mData.mainContext.fileList();

		for(int i=0;i<fileList.length;++i){
			if(fileList[i].equals(draw_id)){
				return loadContentsImg(draw_id);
			}
		}

		bitmapDrawable = downContentsImageFromURL(Url);

		if(bitmapDrawable!=null){
			try {
				saveContentsImage(bitmapDrawable.getBitmap(),draw_id);
				return bitmapDrawable;
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	public void deleteFiles(){
		String fileList[] = mData.mainContext.fileList();
		for(int i=0;i<fileList.length;++i){
			// Deletes every file in the app's private file storage, both content and user
			// pictures, so later lookups download again.
			mData.mainContext.deleteFile(fileList[i]);

		}
	}
	/**
	 * When settingImg is true it returns one of five default pictures chosen uniformly: nextInt(5)
	 * yields 0 to 4, matching the array indices. Otherwise it returns null.
	 */
	public BitmapDrawable loadNullBitmap(){
		BitmapDrawable drawble = null;
		
		if (mData.settingImg) {
            int res_id;
			Random rnd = new Random();
			int rndVal = rnd.nextInt(5);
            int id[] = {R.drawable.default_image0, R.drawable.default_image1, R.drawable.default_image2, R.drawable.default_image3, R.drawable.default_image4};
            
            res_id = id[rndVal];
            drawble = (BitmapDrawable)mData.mainContext.getResources().getDrawable(res_id);
        }
		
		return drawble;   
	}
	
}
