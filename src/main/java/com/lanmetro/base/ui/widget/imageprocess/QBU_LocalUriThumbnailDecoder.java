/*
 * Decodes a thumbnail for a local file URI by trying several sources in order. It first uses the
 * image loader's standard decode, then the MediaStore video thumbnail found by matching the file
 * path, then a thumbnail generated from the video file itself, and finally a picture embedded in
 * the file's metadata. Each step runs only while the bitmap is still null, and failures are logged
 * rather than thrown. The MediaStore and metadata steps use the stored application context, which
 * only the two-argument constructor sets.
 */
package com.lanmetro.base.ui.widget.imageprocess;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class QBU_LocalUriThumbnailDecoder extends BaseImageDecoder {

    /**
     * Holds getApplicationContext() rather than the context passed in, so the decoder keeps a
     * long-lived context; it stays null when the one-argument constructor is used.
     */
    private Context context;

    public QBU_LocalUriThumbnailDecoder(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    public QBU_LocalUriThumbnailDecoder(boolean loggingEnabled , Context context) {
        this(loggingEnabled);
        this.context = context.getApplicationContext();
    }


    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {

        Bitmap bitmap = null;

        try {
            // Failures of the standard decode are logged and leave the bitmap null, so the
            // fallbacks below still run.
            bitmap = super.decode(imageDecodingInfo);
        } catch (SocketTimeoutException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        }

        String path = imageDecodingInfo.getImageUri().replace("file://" , "");

        if(bitmap == null) {
            Cursor cursor = null;
            // Stays -1 when the query finds no matching row, which skips the thumbnail lookup
            // below.
            int id = -1;

            try {
                cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        , new String[]{MediaStore.Video.Media._ID}, MediaStore.Video.Media.DATA + "=? "
                        , new String[]{path}, null);
                if(cursor != null && cursor.moveToFirst()) {
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                }

                if(id > -1) {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver()
                            , id, MediaStore.Video.Thumbnails.MICRO_KIND, null);
                }

            } catch (Exception err) {
                DebugLog.log(err);
            } finally {
                if(cursor != null) {
                    // Closing in finally releases the cursor even when the query or the thumbnail
                    // lookup throws.
                    cursor.close();
                }
            }
        }

        if(bitmap == null) {
            try {
                // Generates a micro-size thumbnail straight from the video file, which covers
                // files that MediaStore has not indexed.
                bitmap = ThumbnailUtils.createVideoThumbnail(path
                        , MediaStore.Video.Thumbnails.MICRO_KIND);

            } catch (Exception e) {
                DebugLog.log(e);
            }
        }

        if(bitmap == null) {
            try {
                Uri uri = Uri.fromFile(new File(path));
                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                BitmapFactory.Options options = new BitmapFactory.Options();

                mediaMetadataRetriever.setDataSource(context , uri);
                byte[] art = mediaMetadataRetriever.getEmbeddedPicture();

                if(null != art) {
                    // Embedded art, such as cover art in an audio file, is decoded and returned at
                    // once; when there is none, the bitmap stays null and null is returned.
                    return BitmapFactory.decodeByteArray(art , 0 , art.length , options);
                }

            } catch (IllegalArgumentException e) {
                DebugLog.log(e);
            }catch (Exception ex) {
                DebugLog.log(ex);
            }

        }

        return bitmap;

    }

    /**
     * 將 overlay 縮放至 source 的尺寸後疊加在 source 上，再縮放至目標尺寸。
     * @param source 縮圖
     * @param overlay 要加到縮圖上的圖
     * @param imageDecodingInfo 此圖檔的解碼資訊
     */
    public static Bitmap bitmapOverlay(Bitmap source, Bitmap overlay, ImageDecodingInfo imageDecodingInfo) {
        try {
            // The result bitmap takes the source's size and config, so drawing both layers at the
            // origin covers it exactly. The overlay is stretched without filtering to match; e.g.
            // a 40x40 overlay on a 200x150 source becomes 200x150. Only the intermediate overlay
            // is recycled, and any exception returns null.
            Bitmap ret = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
            Bitmap ovr = Bitmap.createScaledBitmap(overlay, source.getWidth(), source.getHeight(), false);

            Canvas canvas = new Canvas(ret);
            canvas.drawBitmap(source, 0f, 0f, null);
            canvas.drawBitmap(ovr, 0f, 0f, null);
            ovr.recycle();
            return Bitmap.createScaledBitmap(ret, imageDecodingInfo.getTargetSize().getWidth(), imageDecodingInfo.getTargetSize().getHeight(), false);

        } catch (Exception ex) {
            DebugLog.log(ex);
            return null;
        }

    }
}
