/*
 * Static UI helpers shared across screens: dp-to-pixel conversion, swipe-refresh toggling, a
 * storage-usage bar filled from a UserAPI call, tag rows with a size-based cap, and profile
 * pictures loaded with Glide. A group of dark-mode helpers reads the current configuration or the
 * stored theme setting from the AppController singleton, and uses it to force WebView dark
 * rendering and to choose the status-bar icon colour. adjustUI installs an insets listener that
 * pads a layout clear of the system bars and cutout, and refreshes the status-bar appearance each
 * time insets arrive.
 */
package com.zendavel.mobile.qnotes3.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.api.UserAPI;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.model.Loginid;
import com.zendavel.mobile.qnotes3.model.TagInfo;
import com.lanmetro.debugtools.DebugLog;

import java.util.ArrayList;

public class UiUtils {

    /**
     * Scales by the display density; for example, 16 dip at density 2.0 gives 32 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Both branches post to the view's queue, but turning off waits 500 ms. A true call made soon
     * after a false call runs first, so calling false and then true within 500 ms still ends with
     * the spinner off.
     */
    public static void setSwipeRefreshLayoutRefreshing(final SwipeRefreshLayout swipeRefreshLayout, final boolean refreshing) {
        if(refreshing) {
            swipeRefreshLayout.post(new Runnable() { //runnable on main thread
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            });
        } else {
            swipeRefreshLayout.postDelayed(new Runnable() { //runnable on main thread delay 500 ms
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(refreshing);
                }
            }, 500);
        }
    }

    public static void getUserUsage(Context context, final ProgressBar progressBar, final TextView textView) {
        // 120 serves as the MB cap in the label and, via the literal below, as the bar maximum.
        final int percent = 120;

        UserAPI.loginid(context, new APICallback() {
            @Override
            public void onSuccess(String response) {
                // The usage string is converted by FunctionUtils.splitUsageInMB to fill the bar
                // against a maximum of 120, and the label shows the raw string followed by "/
                // 120MB". Any parse failure is shown as a long toast with the exception text, and
                // onError does nothing, so on failure the bar and text keep their previous values.
                try {
                    Gson gson = new Gson();
                    Loginid data = gson.fromJson(response,Loginid.class);

                    progressBar.setMax(120);
                    progressBar.setProgress(FunctionUtils.splitUsageInMB(data.getUser_usage()));
                    textView.setText(data.getUser_usage()+"/ "+ percent + "MB");
                } catch (IllegalStateException e) {
                    Toast.makeText(context, "IllegalStateException= " + e, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Toast.makeText(context, "Exception= " + e, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError(String msg) {

            }
        });
    }


    /**
     * Clears the layout first so that repeated calls do not stack views. Each tag gets one
     * inflated view, and tags past the limit show "..." instead of a name; for example, 8 tags on
     * a phone give 5 names followed by three "..." views. Views are inflated with no parent, hence
     * the suppressed lint warning.
     */
    @SuppressLint("InflateParams")
    public static void setTagView(Context context, LinearLayout tagLayout, ArrayList<TagInfo> tags){
        tagLayout.removeAllViews();
        View view;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView tagName;

        for(int i = 0; i< tags.size() ; i++){
            view = inflater.inflate(R.layout.adapter_tag_in_note, null);
            tagName = view.findViewById(R.id.tag_name);
            // The limit is looked up again on every pass of the loop.
            if(i < getTagLimit(context)){
                tagName.setText(tags.get(i).getTag_name());
            }else{
                tagName.setText("...");
            }

            tagLayout.addView(view);
        }
    }


    /**
     * Allows 7 named tags when FunctionUtils.isTablet says tablet, otherwise 5.
     */
    private static int getTagLimit(Context context){
        if (FunctionUtils.isTablet(context)){
            return 7;
        }else{
            return 5;
        }
    }

    /**
     * When AppController holds a non-empty picture URL, the image is loaded as a bitmap,
     * center-cropped and wrapped in a circular RoundedBitmapDrawable, with the default admin icon
     * as the placeholder. Otherwise that icon itself is loaded.
     */
    public static void setUserPic(Context context, ImageView adminProfilePic) {
        if (!TextUtils.isEmpty(AppController.getInstance().getUserProfilePic())) {
            GlideApp.with(context)
                    .asBitmap()
                    .load(AppController.getInstance().getUserProfilePic())
                    .placeholder(R.drawable.ic_menu_default_admin)
                    .centerCrop()
                    .into(new BitmapImageViewTarget(adminProfilePic) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Set the circle user profile image
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            adminProfilePic.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            GlideApp.with(context)
                    .load(R.drawable.ic_menu_default_admin)
                    .placeholder(R.drawable.ic_menu_default_admin)
                    .into(adminProfilePic);
        }

    }

    /**
     * Same URL check as setUserPic, but the image is shown without cropping or rounding, and the
     * settings profile icon serves as both placeholder and fallback.
     */
    public static void setUserPicForSetting(Context context, ImageView adminProfilePic) {
        if (!TextUtils.isEmpty(AppController.getInstance().getUserProfilePic())) {
            GlideApp.with(context)
                    .load(AppController.getInstance().getUserProfilePic())
                    .placeholder(R.drawable.ic_settings_account_profile)
                    .into(adminProfilePic);
        } else {
            GlideApp.with(context)
                    .load(R.drawable.ic_settings_account_profile)
                    .placeholder(R.drawable.ic_settings_account_profile)
                    .into(adminProfilePic);
        }
    }

    /**
     * Resolves the attribute against the theme, then passes the resolved data as the style
     * resource to obtainStyledAttributes. It reads index 0 as a colour, returning -1 (opaque
     * white) when none is found.
     */
    public static int resolvedColorAttr(int attr, Context context) {
        TypedValue typedValue = new TypedValue();
        context.getTheme().resolveAttribute(attr, typedValue, true);
        int finalColor = typedValue.data;
        TypedArray arr =  context.obtainStyledAttributes(finalColor, new int[]{attr});
        int textColor = arr.getColor(0, -1);
        return textColor;
    }

    /**
     * A null context reports day mode; otherwise the night bits of the current uiMode decide.
     */
    public static boolean checkNightMode(Context context) {
        if (context != null) {
            return (context.getResources().getConfiguration().uiMode
                    & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        }
        return false;
    }

    /**
     * Maps the stored theme setting 0→1, 1→2 and 2→-1, with any other value also giving 1;
     * configDarkMode treats only 1 as light.
     */
    public static int getDarkModeValue() {
        int selectValue;
        switch (AppController.getInstance().getDarkThemeSetting()) {
            case 0:
                selectValue = 1;
                break;
            case 1:
                selectValue = 2;
                break;
            case 2:
                selectValue = -1;
                break;
            default:
                selectValue = 1;
                break;
        }
        return selectValue;
    }

    /**
     * On Android Q and above, WebView dark rendering follows the current configuration's night
     * mode. Below Q it follows the stored setting: only value 1 turns it off, so both 2 and -1
     * force dark on. When the WebView lacks the FORCE_DARK feature, nothing is applied and a toast
     * says so.
     */
    public static void configDarkMode(WebSettings setting, Context context) {

        int switchModeValue;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkNightMode(context)) {
                switchModeValue = WebSettingsCompat.FORCE_DARK_ON;
            } else {
                switchModeValue = WebSettingsCompat.FORCE_DARK_OFF;
            }
        } else {
            if (getDarkModeValue() == 1) {
                switchModeValue = WebSettingsCompat.FORCE_DARK_OFF;
            } else {
                switchModeValue = WebSettingsCompat.FORCE_DARK_ON;
            }
        }

        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            // A failure while applying is logged and shown as the generic error toast rather than
            // thrown.
            try {
                WebSettingsCompat.setForceDark(setting, switchModeValue);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, context.getString(R.string.an_error_has_occurred), Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(context, context.getString(R.string.web_view_not_support_dark_mode), Toast.LENGTH_LONG).show();
        }
    }

    public static void showErrorToast(Context context) {
        if (context != null) {
            Toast.makeText(context, context.getString(R.string.an_error_has_occurred), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walks the base-context chain until it reaches an Activity. It returns null once it hits a
     * context that is not a ContextWrapper, as happens for an application context.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The listener runs on every insets dispatch, so the status-bar icons are refreshed each time,
     * for instance after a night-mode change. The padding replaces any padding the layout already
     * had, rather than adding to it.
     */
    public static void adjustUI(View mainLayout) {
        ViewCompat.setOnApplyWindowInsetsListener(mainLayout, (view, windowInsets) -> {
            Activity activity = findActivity(view.getContext());
            if (activity != null) {
                changeStatusByConfiguration(activity);
            }
            Insets insets = windowInsets.getInsets(
                    WindowInsetsCompat.Type.systemBars()
                            | WindowInsetsCompat.Type.displayCutout());
            // Apply the insets paddings to the view.
            view.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            // Return CONSUMED so the window insets are not passed down to descendant views.
            return WindowInsetsCompat.CONSUMED;
        });
    }

    /**
     * Light status-bar appearance (dark icons) is requested only outside night mode; a null
     * activity or window leaves the bar unchanged.
     */
    public static void changeStatusByConfiguration(final Activity activity) {
        if (activity != null) {
            final Window window = activity.getWindow();
            if (window != null) {
                WindowInsetsControllerCompat windowInsetsController = new WindowInsetsControllerCompat(window, window.getDecorView());
                DebugLog.log("0911 isNightMode(activity) : " + isNightMode(activity));
                windowInsetsController.setAppearanceLightStatusBars(!isNightMode(activity));
            }
        }
    }

    /**
     * Applies the same null-safe uiMode test as checkNightMode.
     */
    public static boolean isNightMode(Context context) {
        if (context == null) {
            return false;
        }
        return (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

}
