/*
 * Builds every tutorial page up front in the constructor, one inflated view per image resource
 * with the matching title and detail text. The decoded bitmaps are kept in the public mBitmapList
 * so the owning activity can recycle them. The PagerAdapter callbacks then only add and remove
 * these prebuilt views, and each page's key object is the view itself.
 */
package com.zendavel.mobile.qnotes3.login.naslogin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;

import java.io.InputStream;
import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> mViewLists = new ArrayList<View>();
    private String[] mTextTitle, mTextDetail;
    public  ArrayList<Bitmap> mBitmapList = new ArrayList<Bitmap>();

	/**
	 * pics must have at most three entries, because only three titles and details exist. A fourth
	 * image would throw ArrayIndexOutOfBoundsException.
	 */
	public ViewPagerAdapter(Context context,  int[] pics) {

        mTextTitle = new String[] { context.getResources().getString(R.string.tutorial_title_page1),
                                    context.getResources().getString(R.string.tutorial_title_page2),
                                    context.getResources().getString(R.string.tutorial_title_page3)};

        mTextDetail = new String[] { context.getResources().getString(R.string.tutorial_detail_page1),
                context.getResources().getString(R.string.tutorial_detail_page2),
                context.getResources().getString(R.string.tutorial_detail_page3)};

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    for (int position = 0; position < pics.length; position++) {
	        View view = inflater.inflate(R.layout.hd_widget_welcome_page, null);
            ImageView img = (ImageView)view.findViewById(R.id.img_content);
            Bitmap tempBitmap = readBitMap(context,pics[position]);
            img.setImageBitmap(tempBitmap);

            TextView textTitle = (TextView) view.findViewById(R.id.textview_introduction);
            textTitle.setText(mTextTitle[position]);

            TextView textDetail = (TextView) view.findViewById(R.id.textview_detail);
            textDetail.setText(mTextDetail[position]);
	        mViewLists.add(view);
	        // kept so the bitmaps can be recycled later
	        mBitmapList.add(tempBitmap);
	    }
	}

    /**
     * RGB_565 uses 2 bytes per pixel instead of 4, so a 1080x1920 image takes about 4 MB rather
     * than 8 MB. inSampleSize 1 keeps full resolution.
     */
    public  static  Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        opt.inSampleSize = 1;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        Bitmap bitmap = BitmapFactory.decodeStream(is,null,opt);
        return bitmap;
    }

	/**
	 * Removes the view by position from the fixed list, which matches the object that
	 * instantiateItem returned for that position.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mViewLists.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		// The page count is the number of views built in the constructor, one per image.
		return mViewLists!=null?mViewLists.size():0;
	}

	/**
	 * Re-adds the prebuilt view rather than inflating a new one, and returns it as the page key.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mViewLists.get(position), 0);
		return mViewLists.get(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity comparison works because each page key is the view itself.
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {

	}

	@Override
	public Parcelable saveState() {
		// Nothing is saved, and restoreState ignores its argument, so pages are rebuilt only from
		// the constructor.
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

}
