/*
 * Settings for the session manager, built through the nested Builder: the application context, the
 * authentication API, whether redirects are supported and the login status listener.
 */
package com.lanmetro.base.wrapper.loginmanager.datastruct;

import android.content.Context;

import com.lanmetro.base.wrapper.loginmanager.QBW_AuthenticationAPI;
import com.lanmetro.base.wrapper.loginmanager.QBW_LoginStatusListener;

/** How QBW_SessionManager is set up: the context, the login API, redirect support, the listener. */
public class QBW_SessionManagerConfiguration {
    private final Context context;
    private final QBW_AuthenticationAPI authAPI;
    private final boolean supportRedirect;
    private final QBW_LoginStatusListener statusListener;

    private QBW_SessionManagerConfiguration(Builder builder) {
        context = builder.context;
        authAPI = builder.authAPI;
        supportRedirect = builder.supportRedirect;
        statusListener = builder.statusListener;
    }

    public Context getContext() { return context; }
    public QBW_AuthenticationAPI getAuthAPI() { return authAPI; }
    public boolean isSupportRedirect() { return supportRedirect; }
    public QBW_LoginStatusListener getStatusListener() { return statusListener; }

    public static class Builder {
        private final Context context;
        private QBW_AuthenticationAPI authAPI;
        /**
         * Stays false unless setSupportRedirect is called.
         */
        private boolean supportRedirect;
        private QBW_LoginStatusListener statusListener;

        /**
         * Keeps only the application context, so a passed Activity is not held; a null context
         * stays null instead of throwing.
         */
        public Builder(Context context) { this.context = context == null ? null : context.getApplicationContext(); }
        public Builder setAuthenticationAPI(QBW_AuthenticationAPI api) { this.authAPI = api; return this; }
        public Builder setSupportRedirect(boolean supportRedirect) { this.supportRedirect = supportRedirect; return this; }
        public Builder seLoginStatusListener(QBW_LoginStatusListener listener) { this.statusListener = listener; return this; }
        /**
         * Copies the builder's current values, so the builder can be changed and built again for
         * another configuration.
         */
        public QBW_SessionManagerConfiguration build() { return new QBW_SessionManagerConfiguration(this); }
    }
}
