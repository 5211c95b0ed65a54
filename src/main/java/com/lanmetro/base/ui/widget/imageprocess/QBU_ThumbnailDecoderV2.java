/*
 * Decodes thumbnails for the image loader, with a separate SVG path and a chain of fallbacks for
 * other files. URIs ending in ".svg" are rendered by the SVG library and returned directly. For
 * other files, when the extra object is a QBU_ImageLoadExtraSetting that asks for it, a MediaStore
 * thumbnail is tried first. Then the standard decode, the MediaStore lookup if it has not run yet,
 * a thumbnail generated from the file as video, and an embedded metadata picture run in that
 * order, each only while the result is still null. The helpers share the application context,
 * which only the two-argument constructor sets.
 */
package com.lanmetro.base.ui.widget.imageprocess;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.caverock.androidsvg.PreserveAspectRatio;
import com.caverock.androidsvg.RenderOptions;
import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;
import com.lanmetro.debugtools.DebugLog;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;

public class QBU_ThumbnailDecoderV2 extends BaseImageDecoder {

    private Context context;

    public QBU_ThumbnailDecoderV2(boolean loggingEnabled) {
        super(loggingEnabled);
    }

    public QBU_ThumbnailDecoderV2(boolean loggingEnabled, Context context) {
        this(loggingEnabled);
        this.context = context.getApplicationContext();
    }


    @Override
    public Bitmap decode(ImageDecodingInfo imageDecodingInfo) throws IOException {

        Bitmap bitmap = null;
        // Records that the MediaStore lookup has already run, so it is not repeated after the
        // standard decode fails.
        boolean isMediaStoreThumb = false;

        // This is a plain suffix match on the URI, so ".SVG", or a URI with text after the
        // extension, takes the normal path.
        if (imageDecodingInfo.getImageUri().endsWith(".svg")) {
            SVG svg;

            try {
                // A parse failure returns null at once and skips every fallback; an IOException
                // from opening the stream propagates to the caller.
                svg = SVG.getFromInputStream(getImageStream(imageDecodingInfo));
            } catch (SVGParseException ex) {
                ex.printStackTrace();
                return null;
            }

            DebugLog.log("SVG Info Path : " + imageDecodingInfo.getImageUri());
            DebugLog.log("SVG Info ImageViewSize : " + imageDecodingInfo.getTargetSize().toString());
            DebugLog.log("SVG Info SVG Size : " + svg.getDocumentWidth() + ", " + svg.getDocumentHeight());
            DebugLog.log("SVG Info SVG aspectRatio : " + svg.getDocumentAspectRatio());
            DebugLog.log("SVG Info SVG description : " + svg.getDocumentDescription());
            // The bitmap takes the view box size (or the document size when there is no view box),
            // not the target size, so the result is scaled later by the caller.
            RectF viewBox = svg.getDocumentViewBox();
            float svgWidth = viewBox != null ? viewBox.width() : svg.getDocumentWidth();
            float svgHeight = viewBox != null ? viewBox.height() : svg.getDocumentHeight();
            // The int cast truncates; e.g. a 24.7 by 24.7 view box gives a 24x24 bitmap.
            bitmap = Bitmap.createBitmap((int) svgWidth, (int) svgHeight, Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(bitmap);
            // Fills with alpha 0, so any area the SVG does not paint stays transparent.
            canvas.drawARGB(0, 255, 255, 255);

            RenderOptions options = RenderOptions.create();
            // LETTERBOX scales the drawing uniformly to fit the canvas and centres it, so a
            // document whose size differs from its view box is not distorted.
            options.preserveAspectRatio(PreserveAspectRatio.LETTERBOX);
            svg.renderToCanvas(canvas, options);
            return bitmap;
        }

        if (imageDecodingInfo.getExtraObject() instanceof QBU_ImageLoadExtraSetting) {
            QBU_ImageLoadExtraSetting settings = (QBU_ImageLoadExtraSetting) imageDecodingInfo.getExtraObject();

            if (settings.useMediaStoreThumbnail) {
                bitmap = getBitmapFromMediaStore(imageDecodingInfo);
                // 已查過 MediaStore，之後不需再查一次
                isMediaStoreThumb = true;
            }
        }
        // MediaStore 有縮圖就直接回傳
        if (bitmap != null) {
            return bitmap;
        }

        try {
            // OutOfMemoryError is caught as well, so a file too large to decode falls through to
            // the smaller thumbnail sources instead of ending the loader thread.
            bitmap = super.decode(imageDecodingInfo);
        } catch (SocketTimeoutException e) {
            DebugLog.log(e);
        } catch (IOException e) {
            DebugLog.log(e);
        } catch (OutOfMemoryError error){
            DebugLog.log(error);
        }

        if (bitmap == null && !isMediaStoreThumb) {
            // Reached when the settings were absent or did not request the MediaStore thumbnail;
            // the helper then falls back to its default source and size.
            bitmap = getBitmapFromMediaStore(imageDecodingInfo);
        }

        String path = imageDecodingInfo.getImageUri().replace("file://", "");

        // 解碼失敗時，假設內容是視訊檔
        if (bitmap == null) {
            bitmap = getBitmapAssumeFailContentIsVideo(path);
        }

        // 最後嘗試取出檔案內嵌的圖片
        if (bitmap == null) {
            bitmap = getEmbeddedImageFromFile(path);
        }

        return bitmap;
    }


    /**
     * Finds the file's MediaStore row by path and returns that row's stored thumbnail, rotated
     * when an image orientation is recorded. Without settings that enable the thumbnail,
     * sourceType stays 1 (the video table) and thumbSize keeps its default of 1. Errors are logged
     * and give null.
     */
    private Bitmap getBitmapFromMediaStore(ImageDecodingInfo imageDecodingInfo) {
            String path = imageDecodingInfo.getImageUri().replace("file://", "");
            int sourceType = 1;
            int thumbSize = 1;
        
            if (imageDecodingInfo.getExtraObject() instanceof QBU_ImageLoadExtraSetting) {
                QBU_ImageLoadExtraSetting settings = (QBU_ImageLoadExtraSetting) imageDecodingInfo.getExtraObject();
                if (settings.useMediaStoreThumbnail) {
                    sourceType = settings.sourceType;
                    thumbSize = MediaStore.Images.Thumbnails.MICRO_KIND;
                    // MICRO_KIND is kept only for image or video sources with a non-zero requested
                    // thumbSize; e.g. sourceType 0 with thumbSize 0 uses MINI_KIND.
                    if ((sourceType != 0 && sourceType != 1) || settings.thumbSize == 0) {
                        thumbSize = MediaStore.Images.Thumbnails.MINI_KIND;
                    }
                }
            }
        
            Cursor cursor = null;
            int id = -1;
            Bitmap bitmap = null;
            int orientation = 0;

            try {
                // 依來源類型選擇查詢的 MediaStore 表：0 為圖片，1 為視訊
                Uri uri = null;
                String[] projection = null;
                String selection = "";
                // Any other sourceType matches no case and neither thumbnail branch below, so the
                // result stays null.
                switch (sourceType) {
                    case 0:
                        uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                        projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.ORIENTATION };
                        selection = MediaStore.Images.Media.DATA;
                        break;
                    case 1:
                        uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                        projection = new String[]{MediaStore.Video.Media._ID};
                        selection = MediaStore.Video.Media.DATA;
                        break;
                }

                cursor = context.getContentResolver().query(uri
                        , projection, selection + "=?"
                        , new String[]{path}, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // The video _ID constant is used for both tables; both constants name the same
                    // "_id" column.
                    id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));


                    // Only the image projection includes ORIENTATION, so for videos the index is
                    // -1 and orientation stays 0.
                    int orientationColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
                    if (orientationColumnIndex != -1) {
                        orientation = cursor.getInt(orientationColumnIndex);
                    }
                }

                Bitmap thumbnail = null;
                if (id > -1) {
                    if (sourceType == 0) {
                        thumbnail = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver()
                            , id , thumbSize, null);
                    } else if (sourceType == 1) {
                        thumbnail = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver()
                            , id , thumbSize, null);
                    }
                        
                }
                if (orientation != 0) {
                    Matrix matrix = new Matrix();
                    // A non-zero orientation rotates the thumbnail, with filtering for smoother
                    // resampling; e.g. a 512x384 thumbnail with orientation 90 becomes 384x512.
                    matrix.postRotate(orientation);
                    
                    bitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(),
                                               thumbnail.getHeight(), matrix, true);
                } else {
                    bitmap = thumbnail;
                }

            } catch (Exception err) {
                DebugLog.log(err);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return bitmap;

    }
    
    private Bitmap getBitmapAssumeFailContentIsVideo(String path) {
        Bitmap bitmap = null;
        
        try {
            // Treats the file as a video and builds a micro-size thumbnail from one of its frames;
            // files that cannot be read as video give null.
            bitmap = ThumbnailUtils.createVideoThumbnail(path
                    , MediaStore.Video.Thumbnails.MICRO_KIND);

        } catch (Exception e) {
            DebugLog.log(e);
        }
        return bitmap;
    }

    private Bitmap getEmbeddedImageFromFile(String path) {
        // 取出檔案內嵌的圖片
        Bitmap bitmap = null;
        try {
            Uri uri = Uri.fromFile(new File(path));
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            BitmapFactory.Options options = new BitmapFactory.Options();

            // Opens the file through the application context. A file without embedded art leaves
            // the bitmap null, and a path that cannot be opened is logged by the catches below.
            mediaMetadataRetriever.setDataSource(context, uri);
            byte[] art = mediaMetadataRetriever.getEmbeddedPicture();

            if (null != art) {
                bitmap = BitmapFactory.decodeByteArray(art, 0, art.length, options);
            }

        } catch (IllegalArgumentException e) {
            DebugLog.log(e);
        } catch (Exception ex) {
            DebugLog.log(ex);
        }

        return bitmap;
    }

}
