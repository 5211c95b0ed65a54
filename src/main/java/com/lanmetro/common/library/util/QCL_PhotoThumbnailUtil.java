/*
 * Produces resized, rotation-corrected copies of JPEG and PNG files and loads bitmaps from raw
 * resources. make asks getScaleImageOptions for decode options, and that method reads the photo's
 * dimensions through getImageOptions without loading pixels. make then decodes at the reduced
 * size, rotates by the EXIF angle from getOrientation, writes the file in the original's format
 * and copies the original's modification time. canThumbnail decides by extension which files reach
 * that point.
 */
package com.lanmetro.common.library.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for creating photo thumbnails
 * 
 */
public class QCL_PhotoThumbnailUtil 
{
	public static final String THUMBNAIL_FOLDER 		= ".@__thumb";
	public static final String THUMBNAIL_100 			= "s100";
	public static final String THUMBNAIL_400 			= "default";
	public static final String THUMBNAIL_800 			= "s800";
	/**
	 * These three extensions, compared case-insensitively, are the only ones canThumbnail accepts;
	 * only png selects PNG output in make.
	 */
	public static final String THUMBNAIL_EXTENSION_PNG 	= "png";
	public static final String THUMBNAIL_EXTENSION_JPG 	= "jpg";
	public static final String THUMBNAIL_EXTENSION_JPEG = "jpeg";

	/**
	 * Get image information
	 * @param context	Context information
	 * @param thisPhotoPath	Photo path
	 * @return	null : Unable to get image information<br>Other : image information
	 */
	private static BitmapFactory.Options getImageOptions(Context context, String thisPhotoPath)
	{
		if ( context == null || thisPhotoPath == null || thisPhotoPath.length() <= 0 )
			return null;
		
		if ( !canThumbnail( thisPhotoPath ) )
			return null;
		
		//Open file
		////////////////////////////////////////////////////////////////////////////////////
		File photoFile = new File( thisPhotoPath );
		// Directories and missing paths give null before any stream is opened.
		if ( !photoFile.exists() || !photoFile.isFile() )
			return null;
		
		ContentResolver resolver = context.getContentResolver();
		InputStream photoInputStream;
		try 
		{
			photoInputStream = resolver.openInputStream( Uri.fromFile( photoFile ) );
		}
		catch ( FileNotFoundException e )
		{
			e.printStackTrace();
			Log.d("ThumbnailDebug", "Image not found.");
			return null;
		}
		
		//Prepare options for BitmapFactory.decodeStream(...)
		////////////////////////////////////////////////////////////////////////////////
		BitmapFactory.Options options = new BitmapFactory.Options(); 
		// With inJustDecodeBounds set, decoding only fills outWidth and outHeight and returns no
		// bitmap, so the image's pixels are never loaded here.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream( photoInputStream, null, options );
		
		try 
		{
			photoInputStream.close();
		}
		catch ( IOException e )
		{
			e.printStackTrace();
		}
		
		return options;
	}

	private static BitmapFactory.Options getScaleImageOptions( Context context, String originalPhotoFullPath, int thisPhotoSize )
	{
		BitmapFactory.Options photoOptions = getImageOptions(context, originalPhotoFullPath);
		if ( photoOptions == null )
			return null;
		
		// The target size is matched against the shorter side. For a 4000x3000 photo and
		// thisPhotoSize 400, minPhotoSize is 3000 and thisScale is about 0.133.
		int minPhotoSize = ( photoOptions.outWidth > photoOptions.outHeight ) ? photoOptions.outHeight : photoOptions.outWidth;
		float thisScale = (float)thisPhotoSize / (float)minPhotoSize;
		// Images are only shrunk: when the shorter side is already at or below the target, no
		// density is set and the image decodes at full size.
		if ( thisScale < 1 )
		{
			//Create the scale of photo
			photoOptions.inDensity = 100000;
			// Decoding scales by inTargetDensity / inDensity; in the example that is 13333 /
			// 100000, giving roughly 533x400. The large inDensity keeps the integer truncation of
			// the target small.
			photoOptions.inTargetDensity = (int) ( (float) photoOptions.inDensity * thisScale );
		}
		// Must be cleared so the decode in make returns pixels; otherwise the options object still
		// carries the bounds-only setting.
		photoOptions.inJustDecodeBounds = false;	
		return photoOptions;
	}
	
	/**
	 * Get Photo orientation
	 * @param fullPath		Photo path
	 * @return				Orientation
	 */
	public static int getOrientation( String fullPath )
	{
		if ( fullPath == null || fullPath.length() <= 0 )
			return 0;

		String fileNameArray[] = fullPath.split("\\.");
		// The extension is the text after the last dot; a path with no dot yields the whole path,
		// which matches neither jpg nor jpeg.
		String fileNameExtension = fileNameArray[fileNameArray.length-1];
		if ( "jpg".equalsIgnoreCase( fileNameExtension ) || "jpeg".equalsIgnoreCase( fileNameExtension ) )
		{
			int orientation = 0;
			try 
			{
				ExifInterface exif18 = new ExifInterface( fullPath );
				orientation = exif18.getAttributeInt( ExifInterface.TAG_ORIENTATION, -1 );
			} 
			catch (IOException e1) 
			{
				e1.printStackTrace();
			}
			
			// A missing tag, a read failure (orientation stays 0) and any value other than the
			// three rotations, such as the mirrored ones, all give 0 degrees.
			if ( orientation == -1 )
				return 0;
			if ( orientation == ExifInterface.ORIENTATION_ROTATE_180 ) 
				return 180;
			else if ( orientation == ExifInterface.ORIENTATION_ROTATE_90 ) 
				return 90;
			else if ( orientation == ExifInterface.ORIENTATION_ROTATE_270 ) 
				return 270;
		}
		return 0;
	}
	
	/**
	 * Check whether this file can be thumbnail processing or not
	 * @param fullPath		Full path of this file
	 * @return				true : Can be thumbnail<br>false : cannot be thumbnail processing
	 */
	public static boolean canThumbnail( String fullPath )
	{
		if ( fullPath == null || fullPath.length() <= 0 )
			return false;
		
		String fileNameArray[] = fullPath.split("\\.");
		String fileNameExtension = fileNameArray[fileNameArray.length-1];

		// Extensions shorter than three characters are rejected before the name comparison.
		if ( fileNameExtension == null || fileNameExtension.length() < "jpg".length() )
			return false;
		
		if ( fileNameExtension.equalsIgnoreCase( THUMBNAIL_EXTENSION_JPG ) || 
				fileNameExtension.equalsIgnoreCase( THUMBNAIL_EXTENSION_JPEG ) ||
				fileNameExtension.equalsIgnoreCase( THUMBNAIL_EXTENSION_PNG ) )
			return true;
		
		return false;
	}

	/**
	 * Get largest value of photo width or height
	 * @param context		Context
	 * @param fullPath		Photo full path
	 * @return				-1 : unable to get photo information<br>Other : value of photo
	 */
	public static int getMaxImageSide( Context context, String fullPath )
	{
		// Returns the larger dimension; for a 4000x3000 photo that is 4000.
		BitmapFactory.Options photoOption = getImageOptions( context, fullPath );
		if ( photoOption == null )
			return -1;
		else
			return photoOption.outWidth > photoOption.outHeight ? photoOption.outWidth : photoOption.outHeight;
	}

	/**
	 * Make a thumbnail photo from original file
	 * @param context				Context information
	 * @param originalPhotoFullPath		Original photo full path
	 * @param newPhotoFullPath			New photo full path
	 * @param thisPhotoSize				New photo size
	 * @return			false : API fail<br>true : success
	 */
	public static boolean make( Context context, String originalPhotoFullPath, String newPhotoFullPath, int thisPhotoSize )
	{
		if ( context == null || originalPhotoFullPath == null || originalPhotoFullPath.length() <= 0 ||
				newPhotoFullPath == null || newPhotoFullPath.length() <= 0 || thisPhotoSize <= 0 )
			return false;
		
		BitmapFactory.Options photoOptions = getScaleImageOptions( context, originalPhotoFullPath, thisPhotoSize );
		if ( photoOptions == null )
			return false;
		
		//Open file
		////////////////////////////////////////////////////////////////////////////////////
		File sourcePhotoFile = new File( originalPhotoFullPath );
		if ( !sourcePhotoFile.exists() || !sourcePhotoFile.isFile() )
			return false;
		
		ContentResolver resolver = context.getContentResolver();
		InputStream photoInputStream;
		try 
		{
			photoInputStream = resolver.openInputStream( Uri.fromFile( sourcePhotoFile ) );
		}
		catch ( FileNotFoundException e ) 
		{
			e.printStackTrace();
			Log.d("ThumbnailDebug", "Image not found.");
			return false;
		}
		
		// Decodes at the size chosen by getScaleImageOptions.
		Bitmap pic = BitmapFactory.decodeStream( photoInputStream, null, photoOptions );
		
		//Check image orientation
		//////////////////////////////////////////////////////////////////////
		int orientation = QCL_PhotoThumbnailUtil.getOrientation( originalPhotoFullPath );
		// Rotation builds a new bitmap turned by the EXIF angle, so with 90 or 270 the width and
		// height swap. The unrotated bitmap is recycled only once the rotated one exists.
		if ( orientation > 0 )
		{
			Matrix matrix = new Matrix();
			matrix.postRotate( orientation );
			
			Bitmap newBitMap = Bitmap.createBitmap( pic, 0, 0, pic.getWidth(),
					pic.getHeight(), matrix, true);
			if ( newBitMap != null )
			{
				pic.recycle();
				pic = newBitMap;
			}
		}

		try 
		{
			photoInputStream.close();
		}
		catch ( IOException e ) 
		{
			e.printStackTrace();
		}

		try
		{
			//Create file
			//////////////////////////////////////////////////////////////////////
			String fileNameArray[] = originalPhotoFullPath.split("\\.");
			String fileNameExtension = fileNameArray[fileNameArray.length-1];
			
			File newPhotoFile = new File( newPhotoFullPath );
			FileOutputStream fos = new FileOutputStream( newPhotoFile );

			// Output format follows the original's extension: png writes PNG, and jpg or jpeg
			// writes JPEG, both at quality 100.
			boolean result = pic.compress( (fileNameExtension != null && THUMBNAIL_EXTENSION_PNG.equalsIgnoreCase( fileNameExtension )) ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG
					, 100, fos );
			
			// A failed compress is only logged; the method carries on and returns true.
			if ( !result )
				Log.d("ThumbnailDebug", "Fail to bitmap compress");
	
			try 
			{
				fos.close();
			}
			catch ( IOException e )
			{
				e.printStackTrace();
			}

			pic.recycle();
			
			//Reset "File last modified time"
			////////////////////////////////////////////////////////////////////
			 File theOriginalFile = new File( originalPhotoFullPath );
			 long origFileLastModify = theOriginalFile.lastModified();
			 // The thumbnail gets the original file's modification time, so both files carry the
			 // same timestamp.
			 if ( !newPhotoFile.setLastModified( origFileLastModify ) )
				 Log.d("ThumbnailDebug", "Fail to setLastModified");
		}
		catch ( Exception e )
		{
			e.printStackTrace();
			Log.d("ThumbnailDebug", "Fail to scale file");
			return false;
		}
		
		return true;
	}

	public static Bitmap loadBitMapFromResID( Context context, int resID )
	{
		BitmapFactory.Options thisOptions = new BitmapFactory.Options();
		// RGB_565 stores 2 bytes per pixel with no alpha, half the memory of the default
		// ARGB_8888.
		thisOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		thisOptions.inPurgeable = true;
		thisOptions.inInputShareable = true;
		
		Bitmap bm = BitmapFactory.decodeStream( context.getResources().openRawResource(resID),
                null,thisOptions );
        return bm;
	}
	
	public static Bitmap loadBitMapFromResIDWithSize( Context context, int resID, int maxWidth, int maxHeight )
	{
		BitmapFactory.Options thisOptions = new BitmapFactory.Options();
		thisOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		thisOptions.inPurgeable = true;
		thisOptions.inInputShareable = true;
		
		thisOptions.inJustDecodeBounds = true;
		// Each decode opens the raw resource again because the bounds-only pass reads through its
		// stream.
		BitmapFactory.decodeStream( context.getResources().openRawResource(resID), null, thisOptions );
		int sampleSize = 1;
		// Halves the decoded size until it fits, and a limit of 0 or less disables that side. For
		// a 1000x800 image with limits of 300x300, sampleSize goes 1, 2, 4, giving 250x200.
		while ( ( maxWidth > 0 && thisOptions.outWidth / sampleSize > maxWidth ) ||
				( maxHeight > 0 && thisOptions.outHeight / sampleSize > maxHeight ) )
			sampleSize *= 2;
		thisOptions.inSampleSize = sampleSize;
		// Cleared so the second decode returns the downsampled pixels.
		thisOptions.inJustDecodeBounds = false;
		
		Bitmap bm = BitmapFactory.decodeStream( context.getResources().openRawResource(resID),
                null,thisOptions );
        return bm;
	}
}
