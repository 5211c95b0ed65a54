/*
 * Decodes images for Universal Image Loader, falling back to video thumbnails for local files when
 * the normal decode yields nothing. decode tries the base decoder first. Next comes the media
 * store's micro thumbnail looked up by file path, then one generated from the file itself.
 * Finally, any result with odd dimensions is swapped for a generic video icon. The fallbacks and
 * the icon swap read the context given to the two-argument constructor.
 */
package com.zendavel.mobile.qnotes3.login.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.zendavel.mobile.qnotes3.R;
import com.lanmetro.debugtools.DebugLog;

import java.io.IOException;

public class LocalUriThumbnailDecoder extends BaseImageDecoder {
	private Context context;
	public LocalUriThumbnailDecoder(boolean loggingEnabled) {
		super(loggingEnabled);
	}
	
	public LocalUriThumbnailDecoder(boolean loggingEnabled,Context context) {
		this(loggingEnabled);
		this.context=context;
	}
	
	
	@Override
	public Bitmap decode(ImageDecodingInfo decodingInfo) 
			throws IOException {
		 Bitmap bm=null;
		try {
			bm= super.decode(decodingInfo);
		} catch (IOException e) {	
			DebugLog.log(e);
		}
		String fullPath=decodingInfo.getImageUri().replace("file://", "");
		
		
		// fall back to the media store's video thumbnail
		if (bm==null) {
			try {
				Cursor cursor = context.getContentResolver()
					.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] {MediaStore.Video.Media._ID},
					MediaStore.Video.Media.DATA+"=? ",
					new String[] {fullPath}, null);
		
				// -1 marks "no matching row"; only an id read from a found row leads to a
				// thumbnail request.
				int id=-1;
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						id=cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
					}
					cursor.close();
				}
			
				if (id > -1) {
					bm= MediaStore.Video.Thumbnails
						.getThumbnail(context.getContentResolver(), id,
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
					}
			} catch (Exception e) {
				DebugLog.log(e);
			}
		}
		
		// Last fallback, generating a micro thumbnail from the file directly. It may still be
		// null, and decode then returns null.
		if (bm==null)
			bm=ThumbnailUtils.createVideoThumbnail(fullPath, MediaStore.Video.Thumbnails.MICRO_KIND);
		
		
		// replace unusable thumbnails with the generic video icon
		if (bm!=null) {
			// A width of 1, a width over 1000 or a height over 2000 counts as unusable; for
			// example, a 1200x800 result is replaced by the icon.
			if (bm.getWidth()==1 
					|| 
					bm.getWidth()>1000
					||
					bm.getHeight()>2000
					) {
				
				bm=BitmapFactory.decodeResource(context.getResources(), 
						R.drawable.qbu_ic_filetype_video);
			}
		}
		return bm;
	}
	
	
    /**
     * Draws bmp2, scaled to bmp1's size, on top of a copy of bmp1, releases the scaled overlay,
     * then scales the result to the decoding target size. Any exception along the way yields null.
     */
    public static Bitmap bitmapOverlay(Bitmap bmp1, Bitmap bmp2, ImageDecodingInfo decodingInfo) {
    	Bitmap bmOverlay=null;
    	try {
    		bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
    		bmp2 =Bitmap.createScaledBitmap(bmp2, bmp1.getWidth(), bmp1.getHeight(), false);
    		Canvas canvas = new Canvas(bmOverlay);
    		canvas.drawBitmap(bmp1, 0, 0, null);
    		canvas.drawBitmap(bmp2, 0, 0, null);
    		bmp2.recycle();
    		bmOverlay=Bitmap.createScaledBitmap(bmOverlay, decodingInfo.getTargetSize().getWidth(), decodingInfo.getTargetSize().getHeight(), false);
    	} catch (Exception e) {
    		DebugLog.log(e);
    		bmOverlay=null;
    	}
        return bmOverlay;
    }

}
