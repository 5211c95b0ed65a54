package com.lanmetro.base.wrapper.qid;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.wrapper.R;
import com.lanmetro.common.library.login.QCL_CloudUtil;

/**
 * One signed-in cloud ID (extra ACCOUNT_INFO): sign it out and remove its NAS entries (result
 * RESULT_OK), or sign it out and keep them (result 1); the ID goes back as ACCOUNT_INFO.
 */
public class QBW_QidDetailActivity extends AppCompatActivity {
    /**
     * Must differ from RESULT_OK (-1) and RESULT_CANCELED (0), since the caller tells the sign-out
     * choices apart by it.
     */
    public static final int RESULT_SIGN_OUT_KEEP_NAS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qbw_activity_qid_detail);
        // null when the extra is absent; the same value goes back in the result whichever button
        // is pressed.
        final String accountInfo = getIntent().getStringExtra("ACCOUNT_INFO");
        // the account as stored for that ID: its nickname and e-mail
        ((TextView) findViewById(R.id.qbw_qid_detail_account)).setText(QCL_CloudUtil.getNickInfo(this, accountInfo)
                + "\n" + QCL_CloudUtil.getEmailInfo(this, accountInfo));
        findViewById(R.id.qbw_qid_detail_sign_out).setOnClickListener(v -> answer(RESULT_OK, accountInfo));
        findViewById(R.id.qbw_qid_detail_sign_out_keep).setOnClickListener(v -> answer(RESULT_SIGN_OUT_KEEP_NAS, accountInfo));
    }

    /**
     * Both buttons end here; leaving by Back instead gives RESULT_CANCELED with no data.
     */
    private void answer(int result, String accountInfo) {
        Intent data = new Intent();
        data.putExtra("ACCOUNT_INFO", accountInfo);
        setResult(result, data);
        finish();
    }
}
