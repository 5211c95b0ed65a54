// Stand-in for the vendor's server-profile sharing library: what an app registers with it.
package com.zendavel.shareserverinfo.controller;

import android.content.Context;

import com.zendavel.shareserverinfo.ShareServerProfileCallback;

public class ShareServerProfileConfiguration {
    final Context context;
    final ShareServerProfileCallback callback;

    private ShareServerProfileConfiguration(Builder builder) {
        context = builder.context;
        callback = builder.callback;
    }

    public static class Builder {
        private final Context context;
        private ShareServerProfileCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCallback(ShareServerProfileCallback callback) {
            this.callback = callback;
            return this;
        }

        public ShareServerProfileConfiguration build() {
            return new ShareServerProfileConfiguration(this);
        }
    }
}
