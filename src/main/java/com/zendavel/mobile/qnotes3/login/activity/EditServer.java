/*
 * Lets the user fill in or change a server profile and save it. createIntent packs an optional
 * QCL_Server, an add flag and an origin code into an Intent. onCreate reads them back and fills
 * the form from one QCL_Server object, creating an empty one if none was passed. save() checks the
 * host and user, writes the form back into that same object, chooses a port, makes sure the shared
 * server controller exists, then adds or updates the profile and closes with RESULT_OK.
 */
package com.zendavel.mobile.qnotes3.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanmetro.base.wrapper.loginmanager.controller.QBW_ServerController;
import com.lanmetro.common.library.datastruct.QCL_Server;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.login.common.CommonResource;
import com.zendavel.mobile.qnotes3.login.common.ServerRuntimeDataManager;

/**
 * Adds a NAS by hand (or from a LAN search result) or edits a saved one: name, address, port,
 * user, password, remember password, secure connection. Answers RESULT_OK once saved.
 */
public class EditServer extends AppCompatActivity {
    private static final String EXTRA_SERVER = "server";
    private static final String EXTRA_ADD = "add_server";
    private static final String EXTRA_FROM = "edit_from";

    private QCL_Server mServer;
    private boolean mAdd;
    private EditText mName, mHost, mPort, mUser, mPassword;
    private CheckBox mSsl, mRemember;
    private TextView mError;

    /** server: the profile to edit or the search result to start from (null = empty); add: save it as a new profile. */
    public static Intent createIntent(Context context, QCL_Server server, boolean add, int from) {
        Intent intent = new Intent(context, EditServer.class);
        // A null server is left out of the Intent, so getParcelableExtra in onCreate returns null
        // and the form starts from a new empty QCL_Server.
        if (server != null) intent.putExtra(EXTRA_SERVER, server);
        intent.putExtra(EXTRA_ADD, add);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_server);
        mServer = getIntent().getParcelableExtra(EXTRA_SERVER);
        // The fallback (true when no server came in) applies only to Intents built without
        // createIntent, because createIntent always sets this extra.
        mAdd = getIntent().getBooleanExtra(EXTRA_ADD, mServer == null);
        // Created after the add flag is read, so the flag's default still sees whether a server
        // was passed; from here on mServer is never null.
        if (mServer == null) mServer = new QCL_Server();
        mName = findViewById(R.id.edit_server_name);
        mHost = findViewById(R.id.edit_server_host);
        mPort = findViewById(R.id.edit_server_port);
        mUser = findViewById(R.id.edit_server_username);
        mPassword = findViewById(R.id.edit_server_password);
        mSsl = findViewById(R.id.edit_server_ssl);
        mRemember = findViewById(R.id.edit_server_remember);
        mError = findViewById(R.id.edit_server_error);
        mName.setText(mServer.getName());
        mHost.setText(mServer.getHost());
        mPort.setText(mServer.getPort());
        mUser.setText(mServer.getUsername());
        mPassword.setText(mServer.getPassword());
        // SSL is ticked only for the exact string "1". Remember is ticked unless the value is
        // exactly "0", so a null or unset value shows ticked.
        mSsl.setChecked("1".equals(mServer.getSSL()));
        mRemember.setChecked(!"0".equals(mServer.getDoRememberPassword()));
        findViewById(R.id.edit_server_save).setOnClickListener(v -> save());
    }

    private void save() {
        // Host, user and port are trimmed. The password further down is not, so its leading and
        // trailing spaces are kept.
        String host = mHost.getText().toString().trim();
        String user = mUser.getText().toString().trim();
        String port = mPort.getText().toString().trim();
        // Host is checked before user, so only one error shows at a time; on failure nothing is
        // written to mServer and the screen stays open.
        if (host.isEmpty()) {
            mError.setText(R.string.edit_server_no_host);
            return;
        }
        if (user.isEmpty()) {
            mError.setText(R.string.no_username);
            return;
        }
        String name = mName.getText().toString().trim();
        // A blank name falls back to the trimmed host text, so the profile always has a name to
        // list.
        mServer.setName(name.isEmpty() ? host : name);
        mServer.setHost(host);
        mServer.setUsername(user);
        mServer.setPassword(mPassword.getText().toString());
        mServer.setSSL(mSsl.isChecked() ? "1" : "0");
        mServer.setRememberPassword(mRemember.isChecked() ? "1" : "0");
        // A typed port also goes into the system SSL port or the plain system port, depending on
        // the SSL box. With no typed port and none stored, the port becomes 443 with SSL or 8080
        // without. With no typed port and one already stored, the stored port is kept as is.
        if (!port.isEmpty()) {
            mServer.setPort(port);
            if (mSsl.isChecked()) mServer.setSystemSSLPort(port);
            else mServer.setSystemPort(port);
        } else if (TextUtils.isEmpty(mServer.getPort())) {
            mServer.setPort(mSsl.isChecked() ? "443" : "8080");
        }
        // The update branch below calls getServerController() directly, so the controller must
        // exist before the add/update choice.
        if (ServerRuntimeDataManager.getServerController() == null) {
            ServerRuntimeDataManager.setServerController(new QBW_ServerController(this));
        }
        // A profile with no unique id is added as new even when opened for editing, since there is
        // no id to update it by.
        if (mAdd || TextUtils.isEmpty(mServer.getUniqueID())) {
            CommonResource.addServerAndRelateInfo(this, mServer);
        } else {
            ServerRuntimeDataManager.getServerController().updateServer(mServer.getUniqueID(), mServer);
        }
        // The result is set before finish() so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }
}
