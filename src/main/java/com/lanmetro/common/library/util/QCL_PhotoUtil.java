/*
 * Decodes an image file at a path into a bitmap or drawable no larger than a requested size, and
 * maps the screen's layout size to a grid column count. decodeImageBitmap and decodeImageDrawable
 * first read only the file's bounds through decodeImageBounds and close that stream. They then
 * pick a sample size. decodeBitmap reopens the file, decodes it with getDefaultOptions plus that
 * sample size, and shrinks the result with resizeBitmap, retrying with more subsampling on
 * OutOfMemoryError. Stream helpers log or swallow failures instead of throwing.
 */
package com.lanmetro.common.library.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lanmetro.debugtools.DebugLog;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

public class QCL_PhotoUtil {
	private static final String TAG = "PhotoUtil";

    /**
     * Column counts returned by getGridNumber; small and normal screens share the NORMAL values,
     * and any size other than small, normal or large gets the XLARGE values.
     */
    public static final int GRID_NUMBER_NORMAL_PORTRAIT = 3;
    public static final int GRID_NUMBER_NORMAL_LANDSCAPE = 5;
    public static final int GRID_NUMBER_LARGE_PORTRAIT = 4;
    public static final int GRID_NUMBER_LARGE_LANDSCAPE = 6;
    public static final int GRID_NUMBER_XLARGE_PORTRAIT = 5;
    public static final int GRID_NUMBER_XLARGE_LANDSCAPE = 7;
	
	public static Bitmap decodeImageBitmap(String path, int width, int height) 
	{
	    try 
	    {
	    	InputStream stream = openFileInputStream(path);
	        if (stream == null)
	            return null;

	        // Receives width then height; the bounds pass consumes the stream, which is why it is
	        // closed here and decodeBitmap opens the file again.
	        int[] b = new int[2];
	        if(decodeImageBounds(stream, b) == false)
	        {
	        	closeFileInputStream(stream);
	        	return null;
	        }
	        
	        closeFileInputStream(stream);
	        
	        // Targets are 20% above the request and resizeBitmap makes the final cut; e.g. a
	        // 4000x3000 file asked at 800x600 gives targets 960x720, both ratios 4.17, sample size
	        // 5.
	        int sampleSize = computeSampleSize(b[0], b[1], (int)(width * 1.2), (int)(height * 1.2));
            
	        BitmapFactory.Options opt = getDefaultOptions();
	        opt.inSampleSize = sampleSize;

            return decodeBitmap(path, opt, width, height);
	    } 
	    catch (Exception e) 
	    {
	    	DebugLog.log(e);
	        return null;
	    } 
	}

	public static boolean decodeImageBounds(InputStream stream, int[] b)
	{
		BitmapFactory.Options o = new BitmapFactory.Options();
	    // Only outWidth and outHeight are filled and no pixels are allocated; b is written only
	    // when both are positive, so false means the stream held no readable image.
	    o.inJustDecodeBounds = true;
	    BitmapFactory.decodeStream(stream, null, o);
	    
	    if (o.outHeight > 0 && o.outWidth > 0)
	    {
	    	b[0] = o.outWidth;
	    	b[1] = o.outHeight;
	    	return true;
	    }
	    
	    return false;
	}
	
	public static int computeSampleSize(int width, int height, int maxWidth, int maxHeight)
	{
		// Rounds the larger shrink ratio up, so dividing each side by the result gives at most its
		// maximum; a ratio between 0 and 1 gives 1.
		int sampleSize = (int)Math.ceil( Math.max(width / (double)maxWidth, height / (double)maxHeight) );
		return sampleSize;
	}
	
	public static int computeSampleSize(BitmapFactory.Options options,
            int width, int height) {
        int w = options.outWidth;
        int h = options.outHeight;
        int candidateW = w / width;
        int candidateH = h / height;
        // Starts from the larger whole-number ratio, then steps down once per side if it would
        // make that side smaller than requested; e.g. 1000x800 for 300x300 gives 3, 1000/3=333
        // keeps it, 800/3=266 is below 300, so the result is 2.
        int candidate = Math.max(candidateW, candidateH);
        if (candidate == 0)
            return 1;
        if (candidate > 1) {
            if ((w > width) && (w / candidate) < width)
                candidate -= 1;
        }
        if (candidate > 1) {
            if ((h > height) && (h / candidate) < height)
                candidate -= 1;
        }
        Log.v(TAG, "for w/h " + w + "/" + h + " returning " + candidate + "(" + w/candidate + " / " + h/candidate);
        return candidate;
    }
	
	public static BitmapFactory.Options getDefaultOptions()
	{
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    // Decodes at the file's own pixel size in ARGB_8888, 4 bytes per pixel, without density
	    // scaling or dithering, with a 16 KB scratch buffer for the decoder.
	    o.inScaled = false;
	    o.inPreferredConfig = Bitmap.Config.ARGB_8888;
		o.inDither = false;
		o.inJustDecodeBounds = false;
		o.inPurgeable = true;
        o.inInputShareable = true;
		o.inTempStorage = new byte[16 * 1024];
		return o;
	}

	static Bitmap decodeBitmap(String path, BitmapFactory.Options o, int width, int height)
	{
        Bitmap sourceBitmap = null;
        
        // Opens its own stream, so callers set inSampleSize beforehand; null when the file cannot
        // be opened or decoded.
        InputStream decodeStream = openFileInputStream(path);
        if (decodeStream == null)
        	return null;

        try
        {
        	sourceBitmap = BitmapFactory.decodeStream(decodeStream, null, o);
	        closeFileInputStream(decodeStream);
	        
            if (sourceBitmap == null) 
            {
            	return null;
            }
            
            Bitmap resizeBitmap = resizeBitmap(sourceBitmap, width, height);
            
            // resizeBitmap returns src itself when no scaling was needed, so the source is
            // recycled only when a separate scaled copy exists.
            if (sourceBitmap != resizeBitmap) 
            {
            	sourceBitmap.recycle();
            }
            
            sourceBitmap = resizeBitmap;
        }
        catch (OutOfMemoryError ex)
        {
	        // The stream is already closed if the error came from resizeBitmap;
	        // closeFileInputStream ignores failures, so closing twice is harmless.
	        closeFileInputStream(decodeStream);
            if (sourceBitmap != null) 
            {
            	sourceBitmap.recycle();
            }
            
            // retry with a larger sample size
            o.inSampleSize++;
            sourceBitmap = decodeBitmap(path, o, width, height);
        }
        
        return sourceBitmap;
	}
	
	public static Bitmap resizeBitmap(Bitmap src, int deaiWidth, int desiHeight) throws OutOfMemoryError 
	{
		int width = src.getWidth();
		int height = src.getHeight();
		
		boolean needsResize = false;
		float p;
		// Scales by width only when the image is wider than tall and too wide; every other
		// oversized case scales by height, e.g. 1600x1200 into 800x800 gives 800x600, and
		// 1200x1600 gives 600x800.
		if (width > deaiWidth || height > desiHeight) 
		{
			needsResize = true;
			if (width > height && width > deaiWidth) {
				p = (float) deaiWidth / width;
				height = (int) (height * p);
				width = deaiWidth;
			} 
			else 
			{
				p = (float) desiHeight / height;
				width = (int) (width * p);
				height = desiHeight;
			}
		}
		
		Bitmap result = src;
		if (needsResize) 
		{
			result = Bitmap.createScaledBitmap(src, width, height, true);
		}
		
		return result;
	}

	public static InputStream openFileInputStream(String path)
	{
		try 
		{
			// A missing file is logged and returned as null, which every caller in this class
			// checks.
			return new FileInputStream(path);
		} 
		catch (FileNotFoundException e) 
		{
			DebugLog.log(e);
			return null;
		}
	}
	
	public static void closeFileInputStream(Closeable c)
	{
	    if (c != null) 
	    {
	        try 
	        {
	            c.close();
	        } 
	        catch (Throwable t) 
	        {
	            // do nothing
	        }
	    }
	}

	public static Drawable decodeImageDrawable(String path, int width, int height) 
	{
	    Bitmap sourceBitmap = null;
        InputStream decodeStream = openFileInputStream(path);
        if (decodeStream == null) 
        {
    		return null;
        }

        int[] b = new int[2];
        // When the bounds can't be read or decoding fails, sourceBitmap stays null and is still
        // wrapped in the returned drawable; only an unopenable file returns null itself.
        if(decodeImageBounds(decodeStream, b))
        {
	       	closeFileInputStream(decodeStream);
	   
	        int sampleSize = computeSampleSize(b[0], b[1], (int)(width * 1.2), (int)(height * 1.2));
	    	BitmapFactory.Options opt = getDefaultOptions();
	    	opt.inSampleSize = sampleSize;
	    	
	        sourceBitmap = decodeBitmap(path, opt, width, height);
        }
        else
        {
        	closeFileInputStream(decodeStream);
        }
        
		return new BitmapDrawable(sourceBitmap);
	}
	
	public static int getGridNumber(Context context, boolean isLandscape) {
        int layoutSize = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (isLandscape) {
            if (layoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL || layoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                return GRID_NUMBER_NORMAL_LANDSCAPE;
            } else if (layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return GRID_NUMBER_LARGE_LANDSCAPE;
            } else {
                return GRID_NUMBER_XLARGE_LANDSCAPE;
            }
        } else {
            if (layoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL || layoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
                return GRID_NUMBER_NORMAL_PORTRAIT;
            } else if (layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
                return GRID_NUMBER_LARGE_PORTRAIT;
            } else {
                return GRID_NUMBER_XLARGE_PORTRAIT;
            }
        }
    }
}
