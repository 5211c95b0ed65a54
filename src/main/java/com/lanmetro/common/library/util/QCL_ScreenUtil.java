/*
 * Static helpers for an Activity's screen and system bars: real display size and diagonal,
 * orientation, status, action and navigation bar sizes read from resources, window and system UI
 * flags for translucent, full-screen and immersive layouts, and margins or padding that keep views
 * clear of those bars. Version gates come from QCL_AndroidVersion, and canOverlaySystemBar is the
 * Jelly Bean gate the margin and dimmed-mode methods check first. Device facts come from
 * QCL_AndroidDevice.hasNavigationBar and isTable, while bar sizes come from getStatusBarHeight,
 * getNavigationBarWidth and getNavigationBarHeight. Most methods taking an Activity return false
 * or -1 for null instead of throwing.
 */
package com.lanmetro.common.library.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MarginLayoutParamsCompat;

import com.lanmetro.common.library.R;
import com.lanmetro.debugtools.DebugLog;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class QCL_ScreenUtil {
    private static final String TAG = "QCL_ScreenUtil";

    /**
     * get the real SCREEN width
     */
    public static int getScreenWidth(final Activity activity) {
        if (activity == null) return (-1);
        // Metrics give the size the display reports to apps, which can leave out system
        // decoration; the version branches below replace it with the full panel size, and any
        // reflection failure keeps the metrics value.
        int screenWidth = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        // From ICS up to before JB MR1 the raw size comes from getRawWidth and getRawHeight found
        // by name; JB MR1 and later use getRealSize; older versions keep the metrics value.
        if (QCL_AndroidVersion.isICSOrLater() && !QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Method method = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) method.invoke(display);
                method = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) method.invoke(display);
            } catch (Exception e) {
            }
        } else if (QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Method method = Display.class.getMethod("getRealSize", Point.class);
                Point outPoint = new Point();
                method.invoke(display, outPoint);
                screenWidth = outPoint.x;
                screenHeight = outPoint.y;
            } catch (Exception e) {
            }
        }

        return screenWidth;
    }

    /**
     * get the real SCREEN height
     */
    public static int getScreenHeight(final Activity activity) {
        // Same lookup as getScreenWidth, returning the height; -1 for a null activity.
        if (activity == null) return (-1);
        int screenHeight = 0;
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        if (QCL_AndroidVersion.isICSOrLater() && !QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Method method = Display.class.getMethod("getRawWidth");
                screenWidth = (Integer) method.invoke(display);
                method = Display.class.getMethod("getRawHeight");
                screenHeight = (Integer) method.invoke(display);
            } catch (Exception e) {
            }
        } else if (QCL_AndroidVersion.isJellyBeanMR1OrLater()) {
            try {
                Method method = Display.class.getMethod("getRealSize", Point.class);
                Point outPoint = new Point();
                method.invoke(display, outPoint);
                screenWidth = outPoint.x;
                screenHeight = outPoint.y;
            } catch (Exception e) {
            }
        }

        return screenHeight;
    }
	
	/**
	 * Uses only the display metrics, without the real-size reflection of getScreenWidth and
	 * getScreenHeight; index 0 is width, index 1 is height.
	 */
	public static int[] getScreenSize(WindowManager wm)
	{
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		
		int[] size = new int[2];
		size[0] = dm.widthPixels;
		size[1] = dm.heightPixels;
		return size;
	}
	
	public static double getScreenInch(WindowManager wm)
	{
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		// First estimate divides pixels by the per-axis physical dpi in float arithmetic.
		double x = Math.pow(dm.widthPixels/dm.xdpi, 2);
		double y = Math.pow(dm.heightPixels/dm.ydpi, 2);
		        
		double screenInches = Math.sqrt(x+y);

		// Second estimate divides by densityDpi in integer arithmetic, e.g. 1080x1920 at 480 gives
		// 2 and 4, diagonal sqrt(20) ≈ 4.47; the larger of the two estimates is returned.
		x = Math.pow(dm.widthPixels/dm.densityDpi, 2);
        y = Math.pow(dm.heightPixels/dm.densityDpi, 2);
        double screenInches2 = Math.sqrt(x+y);

        screenInches = screenInches > screenInches2?screenInches:screenInches2;	
		return screenInches;
	}
	
	public static void hideSoftInput(Context context, IBinder iBinder)
	{
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
	    // Hides the keyboard only when the input method reports it is accepting text; otherwise it
	    // just logs. The binder is the window token the keyboard is removed from.
	    if(imm.isAcceptingText())
	    {
	    	DebugLog.log("Software Keyboard was shown");
	    	imm.hideSoftInputFromWindow(iBinder,0);
	    }
	    else 
	    {
	    	DebugLog.log("Software Keyboard was not shown");
	    }
	}

    public static boolean isLandscapeMode(final Activity activity) {
        if (activity == null) return (false);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int deviceWidth = displayMetrics.widthPixels;
        int deviceHeight = displayMetrics.heightPixels;
        // A square display counts as portrait.
        return (deviceWidth > deviceHeight);
    }

    public static boolean isLandscapeMode(final Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Reads the configured orientation rather than comparing pixel sizes.
        return (config.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public static boolean canSystemBarBeTranslucent() {
        // True on KitKat and later, where the translucent status and navigation flags exist.
        return QCL_AndroidVersion.isKitKatOrLater();
    }

    public static boolean isStatusBarTranslucentEnabled(final Activity activity) {
        if (activity == null || !QCL_AndroidVersion.isKitKatOrLater()) return (false);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        return ((layoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0);
    }

    public static boolean enableStatusBarTranslucent(final Activity activity, boolean enable) {
        // Returns false without touching the window when unsupported, true after the flag is added
        // or cleared; the navigation variant below follows the same rule.
        if (activity == null || !QCL_AndroidVersion.isKitKatOrLater()) return (false);
        if (enable)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        return (true);
    }

    public static boolean isNavigationBarTranslucentEnabled(final Activity activity) {
        if (activity == null || !QCL_AndroidVersion.isKitKatOrLater()) return (false);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        return ((layoutParams.flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION) != 0);
    }

    public static boolean enableNavigationBarTranslucent(final Activity activity, boolean enable) {
        if (activity == null || !QCL_AndroidVersion.isKitKatOrLater()) return (false);
        if (enable)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        return (true);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Looks up the platform's own dimension resource by name; 0 when the name is not found or
        // the lookup throws.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            }
        }
        return result;
    }

    public static int getActionBarHeight(Context context) {
        int result = 0;
        TypedArray ta = null;
        try {
            // Tries the library's actionBarSize attribute first and falls back to the platform
            // attribute if that throws; 0 when the dimension can't be resolved, and the array is
            // recycled either way.
            ta = context.getTheme().obtainStyledAttributes(new int[] { R.attr.actionBarSize });
        } catch (Exception e) {
            DebugLog.log(e);
            ta = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
        }
        if (ta == null) return (0);
        try {
            result = (int) ta.getDimension(0, 0);
        } catch (UnsupportedOperationException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        ta.recycle();
        return (result);
    }

    public static int getNavigationBarHeight(Context context, boolean isPortrait) {
        int result = 0;
        // Portrait and landscape heights are separate platform resources; 0 when the resource does
        // not exist.
        String identifierName = isPortrait?"navigation_bar_height":"navigation_bar_height_landscape";
        int resourceId = context.getResources().getIdentifier(identifierName, "dimen", "android");
        if (resourceId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            }
        }
        return result;
    }

    public static int getNavigationBarWidth(Context context) {
        int result = 0;
        String identifierName = "navigation_bar_width";
        int resourceId = context.getResources().getIdentifier(identifierName, "dimen", "android");
        if (resourceId > 0) {
            try {
                result = context.getResources().getDimensionPixelSize(resourceId);
            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isNavigationBarOnRightSide(final Activity activity) {
        // True only with a navigation bar, in landscape, where isTable is false.
        if (!QCL_AndroidDevice.hasNavigationBar(activity)) return (false);
        if (!isLandscapeMode(activity)) return (false);
        if (QCL_AndroidDevice.isTable(activity)) return (false);
        // now is smart phone with navigation bar in landscape mode.
        return (true);
    }

    public static boolean addPaddingForStatusBarHeight(Context context, ViewGroup viewGroup, boolean needToSet) {
        // A defaultHeight of -1 leaves the layout height untouched and changes only the top
        // padding.
        return addPaddingForStatusBarHeight(context, viewGroup, needToSet, -1);
    }

    public static boolean addPaddingForStatusBarHeight(Context context, ViewGroup viewGroup, boolean needToSet, int defaultHeight) {
        if (context == null || viewGroup == null) return (false);
        int toolbarPaddingTop = getStatusBarHeight(context);
        ViewGroup.LayoutParams params = viewGroup.getLayoutParams();
        if (defaultHeight > 0) {
            // The height grows by the status bar so the area below the padding keeps
            // defaultHeight, e.g. 56 px with a 24 px bar gives height 80 and top padding 24; with
            // needToSet false the height is 56 and the padding 0. Any existing top padding is
            // replaced.
            params.height = defaultHeight + (needToSet?toolbarPaddingTop:0);
            viewGroup.setLayoutParams(params);
        }
        viewGroup.setPadding(viewGroup.getPaddingLeft(), (needToSet?toolbarPaddingTop:0), viewGroup.getPaddingRight(), viewGroup.getPaddingBottom());
        return (true);
    }

    public static boolean setMarginForNavigationBarOnRightSide(Activity activity, ViewGroup viewGroup, boolean needToSet) {
        return setMarginForNavigationBarOnRightSide(activity, viewGroup, needToSet, 0);
    }

    /**
     * If no position support for navigationBar in portrait mode, so in the case, we don't need to set margin for side of right
     */
    public static boolean setMarginForNavigationBarOnRightSide(Activity activity, ViewGroup viewGroup, boolean needToSet, int defaultRightMargin) {
        if (activity == null || viewGroup == null || !canOverlaySystemBar() || !QCL_AndroidDevice.hasNavigationBar(activity) || QCL_AndroidDevice.isTable(activity)) return (false);
        // The layout params must be MarginLayoutParams, or this cast throws ClassCastException.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        // The end margin is the navigation bar width only when needToSet is true and the activity
        // is in landscape; otherwise it is defaultRightMargin, 0 from the short overload.
        MarginLayoutParamsCompat.setMarginEnd(params, (needToSet&&isLandscapeMode(activity))?getNavigationBarWidth(activity):defaultRightMargin);
        viewGroup.setLayoutParams(params);
        return (true);
    }

    public static boolean setMarginForNavigationBarOnLeftRight(Activity activity, ViewGroup viewGroup, boolean needToSet, int defaultLeftMargin, int defaultRightMargin) {
        if (activity == null || viewGroup == null || !canOverlaySystemBar() || !QCL_AndroidDevice.hasNavigationBar(activity) || QCL_AndroidDevice.isTable(activity)) return (false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();
        // With needToSet false both start and end margins become 0, ignoring the defaults.
        MarginLayoutParamsCompat.setMarginStart(params, !needToSet?0:(defaultLeftMargin));
        MarginLayoutParamsCompat.setMarginEnd(params, !needToSet?0:(defaultRightMargin));
        viewGroup.setLayoutParams(params);
        return (true);
    }

    public static boolean changeMarginRightBottomForNavigationBar(Activity activity, ViewGroup viewGroup) {
        return (changeMarginRightBottomForNavigationBar(activity, viewGroup, 0, 0));
    }

    public static boolean changeMarginRightBottomForNavigationBar(Activity activity, ViewGroup viewGroup, int defaultRightMargin, int defaultBottomMargin) {
        // Unlike the side-margin helpers above, this also runs where isTable is true, and there it
        // always takes the bottom-margin branch.
        if (activity == null || viewGroup == null || !canOverlaySystemBar() || !QCL_AndroidDevice.hasNavigationBar(activity)) return (false);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) viewGroup.getLayoutParams();

        boolean isLandscape = isLandscapeMode(activity);
        // In landscape, where isTable is false, the bar is taken to be on the right: the right
        // margin is its width and the bottom margin gets the default. Otherwise the bottom margin
        // is the bar height for the current orientation and the right margin gets the default.
        if (!QCL_AndroidDevice.isTable(activity) && isLandscape) {
            params.rightMargin = getNavigationBarWidth(activity);
            params.bottomMargin = defaultBottomMargin;
        } else {
            params.rightMargin = defaultRightMargin;
            params.bottomMargin = getNavigationBarHeight(activity, !isLandscape);
        }

        viewGroup.setLayoutParams(params);
        return (true);
    }

    public static boolean isFullScreen(final Activity activity) {
        // Returns false below KitKat even when the flag is set, while enableFullScreen sets the
        // flag on any version.
        if (activity == null || !QCL_AndroidVersion.isKitKatOrLater()) return (false);
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        return ((layoutParams.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    public static boolean enableFullScreen(final Activity activity, boolean enable) {
        if (activity == null) return (false);
        if (enable)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return (true);
    }

    public static boolean canOverlaySystemBar() {
        return (QCL_AndroidVersion.isJellyBeanOrLater());
    }

    public static boolean enableSystemBarDimmedMode(Activity activity, boolean enable) {
        if (activity == null || !canOverlaySystemBar()) return (false);
        // Enabling lays content out behind both the status and navigation bars without hiding
        // them; disabling leaves only LAYOUT_STABLE.
        int dimmedMode = enable ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(dimmedMode);
        return (true);
    }

    public static boolean enableSystemBarDimmedModeHasNaviBar(Activity activity, boolean enable) {
        if (activity == null || !canOverlaySystemBar()) return (false);
        // Omits LAYOUT_HIDE_NAVIGATION, so content lays out behind the status bar only.
        int dimmedMode = enable ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN : View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(dimmedMode);
        return (true);
    }

    public static boolean fullscreenOnSystemBarDimmedMode(Activity activity, boolean enable) {
        if (activity == null || !canOverlaySystemBar()) return (false);
        // The layout flags stay set in both states so content does not move when bars show or
        // hide. Enabling also hides the status and navigation bars and dims bar items. On KitKat
        // and later it adds IMMERSIVE, so the bars stay hidden while the user interacts until they
        // swipe them back.
        int dimmedMode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|(enable ?
                View.SYSTEM_UI_FLAG_LOW_PROFILE|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|((QCL_AndroidVersion.isKitKatOrLater()) ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0) :
                0);
        activity.getWindow().getDecorView().setSystemUiVisibility(dimmedMode);
        return (true);
    }

    public static boolean fullscreenOnSystemBarDimmedModeHasNaviBar(Activity activity, boolean enable) {
        if (activity == null || !canOverlaySystemBar()) return (false);
        // Omits LAYOUT_HIDE_NAVIGATION, so content is not laid out under the navigation bar even
        // though enabling still hides it.
        int dimmedMode = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | (enable ?
                View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | ((QCL_AndroidVersion.isKitKatOrLater()) ? View.SYSTEM_UI_FLAG_IMMERSIVE : 0)
                : 0);
        activity.getWindow().getDecorView().setSystemUiVisibility(dimmedMode);
        return (true);
    }

    public static int getScreenLayoutSize(final Context context) {
        Configuration config = context.getResources().getConfiguration();
        // The masked value is returned as is, including values none of the branches match; logging
        // is the only side effect.
        int layoutSize = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        if (layoutSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            DebugLog.log("QCL_ScreenUtil - Screen layout size is small");
        } else if (layoutSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            DebugLog.log("QCL_ScreenUtil - Screen layout size is normal");
        } else if (layoutSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            DebugLog.log("QCL_ScreenUtil - Screen layout size is large");
        } else if (layoutSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            DebugLog.log("QCL_ScreenUtil - Screen layout size is xlarge");
        } else {
            DebugLog.log("QCL_ScreenUtil - Screen layout size is undefined");
        }
        return(layoutSize);
    }

    public static View getToolbarNavigationIcon(Toolbar toolbar) {
        // When the toolbar has no description, a temporary "navigationIcon" is set so the icon
        // button can be found by content description, and it is reset to null afterwards.
        boolean hadContentDescription = !TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String contentDescription = !hadContentDescription ? "navigationIcon" : toolbar.getNavigationContentDescription().toString();
        toolbar.setNavigationContentDescription(contentDescription);
        final ArrayList<View> potentialViews = new ArrayList<View>();
        //find the view based on it's content description, set programmatically or with android:contentDescription
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navIcon = null;
        // The first match is taken; with none, navIcon stays null.
        if (potentialViews.size() > 0) {
            navIcon = potentialViews.get(0);
        }
        if (!hadContentDescription) {
            toolbar.setNavigationContentDescription(null);
            return (navIcon);
        }
        //Find the view from children of Toolbar that has the same drawable as the navigation icon
        for (int i = 0, iEnd = toolbar.getChildCount(); i < iEnd; ++i) {
            final View curView = toolbar.getChildAt(i);
            if (curView instanceof ImageButton) {
                final ImageButton imgBtn = (ImageButton) curView;
                if (imgBtn.getDrawable() == toolbar.getNavigationIcon()) {
                    return (imgBtn);
                }
            }
        }
        return (null);
    }

}
