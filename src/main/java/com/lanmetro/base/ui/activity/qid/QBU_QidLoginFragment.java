/*
 * Sign-in page that builds an OAuth authorize URL for the token flow, loads it in a
 * JavaScript-enabled web view and inspects each navigation. When a navigation starts with the
 * subclass's redirect URL, the tokens are read from the URL fragment, or from the query when there
 * is no fragment, stored in the protected fields, the waiting dialog is shown and
 * onWebViewFinished lets the subclass go on. Without a network the page shows a toast and loads
 * nothing until reloadWebView is called. Back walks the web view's history before leaving the
 * page.
 */
package com.lanmetro.base.ui.activity.qid;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.widget.dialog.QBU_DialogManager;
import com.lanmetro.common.library.login.QCL_CloudUtil;
import com.lanmetro.debugtools.DebugLog;

/**
 * QID sign-in page: the account site's sign-in form in a web view. When the site sends the
 * browser back to the app's redirect URL with the tokens (access_token, refresh_token, in the
 * fragment or the query), the tokens are kept and the subclass goes on in onWebViewFinished.
 */
public abstract class QBU_QidLoginFragment extends QBU_BaseFragment {

    /**
     * Empty until a redirect with a non-empty access token arrives; subclasses read these in
     * onWebViewFinished.
     */
    protected String mAccessToken = "";
    protected String mRefreshToken = "";
    protected String mQid = "";
    /**
     * Created in init; handleRedirect sends it the show message, and hiding the dialog again is
     * left to the subclass.
     */
    protected Handler mProgressHandler = null;
    /**
     * Null before init and after deinit, which reloadWebView and processBackPressed check for.
     */
    private WebView mWebView = null;

    protected abstract String getAppId();

    protected abstract String getRedirectUrl();

    protected abstract String getQidEmail();

    protected abstract int getCloudServerSiteType();

    protected abstract void onWebViewFinished();

    /** The sign-in site; empty means the production site of the current region. */
    protected String getQidLoginUrlSite() {
        return "";
    }

    /**
     * 3 unless a subclass overrides it.
     */
    protected int getQidInfoVerion() {
        return 3;
    }

    protected void showNoNetworkAlarmfromActivity() {
        Toast.makeText(getActivity(), R.string.qbu_no_network, Toast.LENGTH_LONG).show();
    }

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_fragment_qid_login;
    }

    @Override
    protected boolean init(ViewGroup topViewGroup) {
        // Made before any page loads, so it exists by the time handleRedirect can run.
        mProgressHandler = QBU_DialogManager.getWaitingDialogHandler(getActivity(), "", false, null);
        mWebView = topViewGroup.findViewById(R.id.qbu_qid_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Every navigation the page starts passes through handleRedirect; returning true keeps the
        // web view from loading the redirect itself.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleRedirect(url);
            }
        });
        // Returns true even with no network, so the page still opens with an empty web view.
        if (!isNetworkAvailable()) {
            showNoNetworkAlarmfromActivity();
            return true;
        }
        mWebView.loadUrl(getSignInUrl());
        return true;
    }

    /** Loads the sign-in page again (after the site or the network changed). */
    public void reloadWebView() {
        if (mWebView != null) mWebView.loadUrl(getSignInUrl());
    }

    protected String getSignInUrl() {
        // A subclass override wins; otherwise the domain comes from QCL_CloudUtil.
        String site = getQidLoginUrlSite();
        if (TextUtils.isEmpty(site)) {
            site = QCL_CloudUtil.getQIDLoginDomain(getActivity(), true);
        }
        Uri.Builder builder = Uri.parse(site.contains("://") ? site : "https://" + site).buildUpon()
                .appendEncodedPath("oauth/authorize")
                .appendQueryParameter("response_type", "token")
                .appendQueryParameter("client_id", getAppId())
                .appendQueryParameter("redirect_uri", getRedirectUrl());
        String email = getQidEmail();
        // login_hint is added only for a non-empty email, so that the form can be prefilled.
        if (!TextUtils.isEmpty(email)) {
            builder.appendQueryParameter("login_hint", email);
        }
        // The built URL goes through QCL_CloudUtil.toCloudSite before it is returned for loading.
        return QCL_CloudUtil.toCloudSite(builder.build().toString());
    }

    /** True when url is the redirect with tokens, which are then taken and handed on. */
    protected boolean handleRedirect(String url) {
        String redirect = getRedirectUrl();
        // A match is a plain prefix test against the redirect URL; an empty redirect never
        // matches, so with no redirect every page loads normally.
        if (url == null || TextUtils.isEmpty(redirect) || !url.startsWith(redirect)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String fragment = uri.getEncodedFragment();
        Uri params = fragment != null ? Uri.parse("?" + fragment) : uri;
        String accessToken = params.getQueryParameter("access_token");
        if (TextUtils.isEmpty(accessToken)) {
            DebugLog.log("[QidLogin] redirect without access token");
            // The redirect is still swallowed, so the web view does not try to load it, but
            // nothing is stored and onWebViewFinished is not called.
            return true;
        }
        mAccessToken = accessToken;
        String refreshToken = params.getQueryParameter("refresh_token");
        // A missing refresh token is stored as empty rather than null.
        mRefreshToken = refreshToken == null ? "" : refreshToken;
        if (mProgressHandler != null) {
            mProgressHandler.sendEmptyMessage(QBU_DialogManager.MSG_SHOW_WAITING_DIALOG);
        }
        // Both tokens are stored before this call, so the subclass can read them here.
        onWebViewFinished();
        return true;
    }

    @SuppressWarnings("deprecation")
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_sign_in_with_qid);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

    @Override
    public boolean processBackPressed() {
        // Each Back press steps one page back in the web view for as long as it has history,
        // before the activity handles Back.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void deinit() {
        // Stops any load in progress and drops the reference, so later reloads and Back presses do
        // nothing.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView = null;
        }
    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return false;
    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {
    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem item) {
        return false;
    }
}
