/*
 * Shows one zoomable image inside a multimedia pager: it reads the "image_url" argument, loads it
 * with Glide into a TouchImageView and hides the progress wheel once loading finishes or fails.
 * Each time the page becomes visible its zoom is reset. Tapping the image calls
 * showProgressOverlay on the host, so the host activity has to be a MultiMediaViewPagerActivity.
 */
package com.zendavel.mobile.qnotes3.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pnikosis.materialishprogress.ProgressWheel;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.MultiMediaViewPagerActivity;
import com.zendavel.mobile.qnotes3.util.GlideApp;
import com.zendavel.mobile.qnotes3.util.TouchImageView;

import java.io.File;

public class ImageFragment extends Fragment {
    private String url;
    private TouchImageView mImageView;
    private ProgressWheel progressWheel;
    private float currentAngle = 0.0F;
    private Context mContext;

    @Override
    public void onAttach(@NonNull Context context) {
        // Kept so that Glide and the click cast can use the host context; the cast relies on the
        // host being a MultiMediaViewPagerActivity.
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Requires an arguments Bundle holding a non-null "image_url"; without it the startsWith
        // check below throws.
        Bundle b = getArguments();
        url = b.getString("image_url");

        View view = inflater.inflate(R.layout.image_fragment, null);
        mImageView = (TouchImageView) view.findViewById(R.id.image);

        mImageView.setOnClickListener(mShowOverlayListener);
        progressWheel = view.findViewById(R.id.progress);

        if (url.startsWith("/data")) {
            Uri imageUri = Uri.fromFile(new File(url));
            url = imageUri.toString();
        }

        // Both callbacks only hide the spinner and return false, so Glide still applies its normal
        // result or failure handling to the target.
        RequestListener<Drawable> listener = new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                progressWheel.setVisibility(View.GONE);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model,
                                           Target<Drawable> target,
                                           DataSource dataSource, boolean isFirstResource) {
                progressWheel.setVisibility(View.GONE);
                return false;
            }
        };
        if (url.startsWith("/data/")) {

            GlideApp.with(mContext).load(Uri.fromFile(new File(url)))
                    .placeholder(R.color.color_black)
                    .fitCenter()
                    .listener(listener)
                    .into(mImageView);
        } else {
            GlideApp.with(mContext).load(url).placeholder(R.color.color_black)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .fitCenter()
                    .listener(listener)
                    .into(mImageView);
        }

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isFragmentVisible_) {
        super.setUserVisibleHint(isFragmentVisible_);

        // mImageView is null until onCreateView runs, so a visibility hint that arrives before the
        // view exists is ignored.
        if (isFragmentVisible_) {
            if (mImageView != null) {
                mImageView.resetZoom();
            }
        }
    }

    /**
     * A tap on the image asks the host pager activity to show its overlay; any other host type
     * throws ClassCastException here.
     */
    private final View.OnClickListener mShowOverlayListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ((MultiMediaViewPagerActivity) mContext).showProgressOverlay();
        }
    };


}
