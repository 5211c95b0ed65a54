// Stand-in for the vendor's server-profile sharing library: no other app shares profiles here,
// so it only keeps the app's registration and never calls back.
package com.zendavel.shareserverinfo.controller;

public class ShareServerProfileController {
    private static final ShareServerProfileController INSTANCE = new ShareServerProfileController();
    private ShareServerProfileConfiguration configuration;

    public static ShareServerProfileController getInstance() {
        return INSTANCE;
    }

    public synchronized void init(ShareServerProfileConfiguration configuration) {
        this.configuration = configuration;
    }
}
