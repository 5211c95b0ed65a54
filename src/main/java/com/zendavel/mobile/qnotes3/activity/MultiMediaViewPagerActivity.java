/*
 * Builds a pager over the parcelled media list, one ImageFragment a page, each given its entry's
 * photoUrl. The title follows the selected page, and the thumbnail strip, built from
 * MediaScrollViewAdapter views, jumps to a page when tapped. The download button goes through the
 * permissions dispatcher before startDownloadService, which saves the current page's image on a
 * worker thread and reports back with a toast. mediaList is set once in onCreate and read by every
 * callback.
 */
package com.zendavel.mobile.qnotes3.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanmetro.debugtools.DebugLog;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.application.AppController;
import com.zendavel.mobile.qnotes3.fragment.ImageFragment;
import com.zendavel.mobile.qnotes3.model.MultiMediaInfo;
import com.zendavel.mobile.qnotes3.model.Parameter;
import com.zendavel.mobile.qnotes3.service.DownloadUtil;
import com.zendavel.mobile.qnotes3.util.DisplayUtil;
import com.zendavel.mobile.qnotes3.util.MediaScrollViewAdapter;
import com.zendavel.mobile.qnotes3.util.MutiMediaViewPager;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Full-screen viewer of a note's images: one ImageFragment page for each entry of the MEDIA_LIST
 * extra (NotesParser.getMultiMediaInfo of the note's content), opened on the POSITION extra. Over
 * the pages: the image's title, a download button and a strip of thumbnails; a tap on the image
 * shows or hides them.
 */
public class MultiMediaViewPagerActivity extends BaseActionBarActivity {
    public static final String MEDIA_LIST = "media_list";
    public static final String POSITION = "position";

    private ArrayList<MultiMediaInfo> mediaList;
    private MutiMediaViewPager viewPager;
    private View overlay;
    private View strip;
    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_media_view_pager);
        mediaList = getIntent().getParcelableArrayListExtra(MEDIA_LIST);
        viewPager = findViewById(R.id.media_pager);
        overlay = findViewById(R.id.media_overlay);
        strip = findViewById(R.id.media_strip);
        title = findViewById(R.id.media_title);

        viewPager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                Bundle b = new Bundle();
                b.putString(Parameter.IMAGE_URL, mediaList.get(position).photoUrl);
                ImageFragment fragment = new ImageFragment();
                fragment.setArguments(b);
                return fragment;
            }

            @Override
            public int getCount() {
                return mediaList.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                title.setText(mediaList.get(position).photoTitle);
            }
        });

        MediaScrollViewAdapter adapter = new MediaScrollViewAdapter(mediaList, this);
        // The listener reads the page index back from the tag that the loop below sets on each
        // thumbnail.
        adapter.setOnItemClickListener(v -> viewPager.setCurrentItem((Integer) v.getTag()));
        LinearLayout items = findViewById(R.id.media_strip_items);
        // Thumbnails are 64 dp squares, converted to pixels for the layout params.
        int size = (int) DisplayUtil.convertDpToPixel(64, this);
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, items);
            item.setTag(i);
            items.addView(item, new LinearLayout.LayoutParams(size, size));
        }

        int position = getIntent().getIntExtra(POSITION, 0);
        viewPager.setCurrentItem(position, false);
        // Set here as well: when POSITION is 0 the pager is already on that page, so
        // onPageSelected does not run for it.
        title.setText(mediaList.get(position).photoTitle);
        // The click goes through the permissions dispatcher rather than straight to
        // startDownloadService; onRequestPermissionsResult below hands the answer back to it.
        findViewById(R.id.media_download).setOnClickListener(
                v -> MultiMediaViewPagerActivityPermissionsDispatcher.startDownloadServiceWithCheck(this));
    }

    /** Shows or hides the title, the download button and the thumbnails. */
    public void showProgressOverlay() {
        // Both views take the value derived from the overlay, so they are always shown or hidden
        // together.
        int visibility = overlay.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        overlay.setVisibility(visibility);
        strip.setVisibility(visibility);
    }

    /** Saves the image on the page to the Downloads folder, in the background. */
    void startDownloadService() {
        String url = mediaList.get(viewPager.getCurrentItem()).photoUrl;
        String segment = Uri.parse(url).getLastPathSegment();
        // Keeps the part after any slash left in the decoded segment: a segment written a%2Fb.png
        // decodes to a/b.png and gives b.png.
        String name = segment == null ? "" : new File(segment).getName();
        // An empty name, or one naming the current or parent directory, is no file name in
        // Downloads, so the download stops with an error toast.
        if (name.isEmpty() || name.equals(".") || name.equals("..")) {
            Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_LONG).show();
            return;
        }
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name);
        Toast.makeText(this, R.string.media_downloading, Toast.LENGTH_SHORT).show();
        // The copy runs off the UI thread; the result toast is posted back to it with
        // runOnUiThread.
        new Thread(() -> {
            boolean saved = save(url, target);
            runOnUiThread(() -> Toast.makeText(this, saved ? getString(R.string.media_download_done, target.getName())
                    : getString(R.string.unknown_error), Toast.LENGTH_LONG).show());
        }).start();
    }

    private boolean save(String url, File target) {
        target.getParentFile().mkdirs();
        // Addresses starting with http are fetched through DownloadUtil with the app's login
        // session; anything else is read as a local file at the URI's path. Both streams close
        // when the block ends.
        try (InputStream in = url.startsWith("http")
                ? DownloadUtil.getAndGetConnection(url, AppController.getInstance().getLoginSession()).getInputStream()
                : new FileInputStream(Uri.parse(url).getPath());
             OutputStream out = new FileOutputStream(target)) {
            IOUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            DebugLog.log("[startDownloadService] " + e);
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the permission answer to the dispatcher that asked for it at the download
        // button.
        MultiMediaViewPagerActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
