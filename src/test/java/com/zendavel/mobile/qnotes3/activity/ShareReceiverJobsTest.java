package com.zendavel.mobile.qnotes3.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.TextView;

import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.editor.NotesParser;
import com.zendavel.mobile.qnotes3.sync.NotesTestSite;
import com.zendavel.mobile.qnotes3.util.TouchImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.NotesServer;

/**
 * Content shared from other apps, and the media viewer, against the stand-in notes server.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareReceiverJobsTest {
    private NotesTestSite site;

    @Before
    public void setUp() throws Exception {
        site = NotesTestSite.loggedIn();
    }

    @After
    public void tearDown() {
        site.stop();
    }

    private static byte[] png() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Test
    public void mediaViewerOpensOnAnImageOfTheNoteAndShowsIt() throws Exception {
        NotesServer.Section sec = site.server.addSection(site.store, site.store.defaultNbId, "Trips");
        NotesServer.Note note = site.server.addNote(site.store, sec.id, "Beach", null);
        note.files.put("beach.png", png());
        String content = "{\"type\":\"doc\",\"content\":[{\"type\":\"paragraph\",\"content\":[{\"type\":\"image\","
                + "\"attrs\":{\"src\":\"/" + note.id + "/image/beach.png\"}}]}]}";

        Intent intent = new Intent(site.app, MultiMediaViewPagerActivity.class)
                .putParcelableArrayListExtra(MultiMediaViewPagerActivity.MEDIA_LIST, new NotesParser().getMultiMediaInfo(content, null))
                .putExtra(MultiMediaViewPagerActivity.POSITION, 0);
        MultiMediaViewPagerActivity viewer = Robolectric.buildActivity(MultiMediaViewPagerActivity.class, intent).setup().get();

        assertEquals("beach.png", ((TextView) viewer.findViewById(R.id.media_title)).getText().toString());
        TouchImageView image = viewer.findViewById(R.id.image);
        site.pump(() -> image.getDrawable() instanceof BitmapDrawable);
        // the 40 x 30 image of the note, fitted to the page
        assertEquals(image.getDrawable().getIntrinsicWidth() * 3, image.getDrawable().getIntrinsicHeight() * 4);
    }
}
