package com.lanmetro.customerportallibrary.qid;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.lanmetro.customerportallibrary.R;

/**
 * The customer portal's QID sign-in page: a frame whose content (the sign-in fragment) the
 * subclass puts in through switchContent; the intent's extras describe the portal page to open.
 */
public class QCP_QidLogin extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qcp_activity_qid_login);
        // On recreation the fragment manager restores the fragment itself; replacing it again
        // would add a second copy.
        if (savedInstanceState == null) {
            switchContent(null);
        }
    }

    /**
     * Null is ignored; otherwise whatever is in content_frame is replaced.
     */
    public void switchContent(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
    }
}
