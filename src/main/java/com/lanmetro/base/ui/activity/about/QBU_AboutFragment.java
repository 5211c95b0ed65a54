/*
 * Base for an app's About screen. init wires an inflated layout, fills in the logo, version, app
 * name and an optional ICP line, and shows the default item rows; subclasses then enable more rows
 * through setAboutItemsSupported. Taps arrive in onClick, which opens links, swaps in update,
 * tutorial, feedback or test fragments, or renders a bundled HTML file into the embedded WebView
 * while hiding the item list. processBackPressed reverses that WebView state, and mTitleStrId
 * holds the page title that getActionBarTitleString reports. Subclasses supply the logo,
 * requirement file, disclaimer text, update and tutorial targets, and the license page.
 */
package com.lanmetro.base.ui.activity.about;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.base.QBU_Base;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.base.ui.activity.toolbar.QBU_Toolbar;
import com.lanmetro.base.ui.tool.Util;
import com.lanmetro.common.library.startupwizard.QCL_NewPrivacyUtil;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.common.library.util.QCL_UrlHelper;
import com.lanmetro.debugtools.DebugLog;
import com.lanmetro.debugtools.LogReporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class QBU_AboutFragment extends QBU_BaseFragment implements View.OnClickListener
{
    /**
     * Static, so taps on the version line accumulate across every instance of this fragment; init
     * resets it to zero only when log reporting is supported and the reporter is not yet enabled
     * for the configured filter.
     */
    protected static int 	 nClickCounter = 0;
    /**
     * Static logo tap count; onClick resets it after the tenth tap, so each further ten taps
     * repeat the action.
     */
    protected static int 	 nLogoClickCounter = 0;

    // about item id
    public static final int QBU_ABOUT_ITEM_SOFTWARE_UPDATE = -1000;
    /**
     * Item ids are plain negative constants, separate from view ids; setAboutItemsSupported(int)
     * translates each into its row's R.id and ignores any value it does not list.
     */
    public static final int QBU_ABOUT_ITEM_FEEDBACK = -1001;
    public static final int QBU_ABOUT_ITEM_CONTACKSUPPORT = -1002;
    public static final int QBU_ABOUT_ITEM_INTRODUCTION = -1003;
    public static final int QBU_ABOUT_ITEM_ABOUT_QNAP = -1004;
    public static final int QBU_ABOUT_ITEM_REQUIREMENT = -1005;
    public static final int QBU_ABOUT_ITEM_DISCLAIMER = -1006;
    public static final int QBU_ABOUT_ITEM_DETAILED_FUNCTION_TEACHING = -1007;
    public static final int QBU_ABOUT_ITEM_DEVICE_ICON_TEST = -1008;
    public static final int QBU_ABOUT_ITEM_LICENSE = -1009;
    public static final int QBU_ABOUT_ITEM_TERMS_OF_USE = -1010;
    public static final int QBU_ABOUT_ITEM_PRIVACY_POLICY = -1011;
    public static final int QBU_ABOUT_ITEM_HELP_REQUEST = -1013;

    /**
     * Back-stack names used only on the non-toolbar path of showSoftwareUpdate and showTutorial.
     */
    private static final String TAG_FRAGMENT_SOFTWARE_UPDATE = "SoftwareUpdateFragment";
    private static final String TAG_FRAGMENT_TUTORIAL = "TutorialFragment";

    /**
     * Shares the screen with mllAboutItem: init, showWebViewContent and processBackPressed toggle
     * them so one of the two is visible at a time.
     */
    private WebView mWebview = null;

    private LinearLayout mllAboutItem = null;

    /**
     * Title resource returned by getActionBarTitleString; changed by updateActionBarTitle and by
     * the feedback-type items in setAboutItemsSupported.
     */
    private int mTitleStrId = R.string.qbu_about;

    /**
     * Set by init; while null, setAboutItemsSupported and updateIcpUI leave the views alone, so
     * items enabled before init stay hidden.
     */
    private View rootView = null;

    /**
     * Public entry for subclasses. It must run after init so rootView is set; before that only the
     * title side effects of the feedback-type items happen. A null array throws.
     */
    public void setAboutItemsSupported(int[] itemIDs)
    {
        for(int idx = 0; idx < itemIDs.length; idx++)
        {
            setAboutItemsSupported(itemIDs[idx]);
        }
    }

    /**
     * Reads a whole file into a string. With bRawFolder the resource name is the file name cut at
     * the first dot, so "qbu_disclaimer.html" is looked up as raw resource "qbu_disclaimer" and
     * the extension is ignored; otherwise the name is opened as an asset path. Missing resources
     * and I/O errors are printed and yield null rather than an exception.
     */
    public static String loadFileFromAppFolder(Context c, String filename, boolean bRawFolder) throws IOException
    {
        String result = null;

        try
        {
            int resID = 0;
            InputStream is = null;
            if(bRawFolder)
            {
                // If no resource has that name, getIdentifier returns 0 and openRawResource throws
                // NotFoundException, which the catch below handles.
                resID = c.getResources().getIdentifier(filename.split("\\.")[0], "raw", c.getPackageName());
                is = c.getResources().openRawResource(resID);
            }
            else
            {   is = (c.getResources().getAssets()).open(filename);}

            // The buffer is sized from available(), and a single read call fills it.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);

            ByteArrayOutputStream os = new ByteArrayOutputStream();
            os.write(buffer);
            os.close();
            is.close();

            // toString decodes the bytes with the platform default charset.
            result = os.toString();

            // for China, replace 8080 to 5000
            if(result != null && !result.isEmpty() && QCL_RegionUtil.isInChina(c))
            {
                // Plain text substitution: every occurrence of 8080 anywhere in the content
                // becomes 5000, not only inside links.
                result = result.replace("8080", "5000");
            }
        }
        catch (Resources.NotFoundException e)
        {   e.printStackTrace();}
        catch (IOException e)
        {   e.printStackTrace();}

        return result;
    }

    /// Web view support
    public String getFilePathPrefixUrl()
    {
        // Asset URL prefix; getFullPathWithCountryLanguage returns bare names, so callers loading
        // from assets join the two.
        return "file:///android_asset/";
    }

    /**
     * Picks a localized HTML asset name from the default locale. Example: fileName "help" in
     * locale fr_FR returns "help_fr_FR.html" only if that file is in the asset root; otherwise it
     * returns "help_en_US.html". Chinese locales other than CN and TW, such as zh_HK, get
     * "help_zh_TW.html" without a check that it exists.
     */
    public String getFullPathWithCountryLanguage(String fileName)
    {
        String langText = Locale.getDefault().getLanguage();
        String countryText = Locale.getDefault().getCountry();
        String pathWithCountryLanguge = fileName + "_" + langText + "_" + countryText + ".html";
        try
        {
            // Lists only the top level of the assets, so files in subfolders never match.
            List<String> stringList = Arrays.asList(this.getResources().getAssets().list(""));
            if (stringList.contains(pathWithCountryLanguge))
            {
                return pathWithCountryLanguge;
            }
            else
            {
                // Also reached for zh_CN or zh_TW when their exact file is missing; those fall
                // through to the English name.
                if ((langText.equals("zh")) && !(countryText.equals("CN") || countryText.equals("TW")) )
                {
                    return fileName + "_zh_TW.html";
                }
            }
            return  fileName + "_en_US.html";
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // A failed asset listing also falls back to the English name.
        return  fileName + "_en_US.html";
    }

    /// Default implement for some of interface method
    @Override
    protected int getIdFragmentContentLayout()
    {
        // Layout that init expects to contain the about item list, the WebView and the rows named
        // in its id table.
        return R.layout.qbu_activity_about;
    }

    /**
     * Empty defaults for the base fragment's hooks; subclasses override the ones they need.
     */
    protected void doCreateOptionsMenu(Menu menu, MenuInflater inflater){}

    protected void doPrepareOptionsMenu(Menu menu){}

    /**
     * Returns true even though doCreateOptionsMenu adds nothing.
     */
    protected boolean hasFragmentOptionsMenu(){return true;}

    protected void doConfigurationChanged(Configuration newConfig){}

    public boolean doOptionsItemSelected(MenuItem item)
    {return false;}

    protected void deinit() {}

    /// Page process
    private void updateActionBarTitle(int pageTitleResId, boolean bEnableHomeAsUp)
    {
        // mTitleStrId is what getActionBarTitleString returns, so it is updated before the title
        // refresh.
        mTitleStrId = pageTitleResId;
        refreshActionBarTitle();
        setActionBarDisplayHomeAsUpEnabled(bEnableHomeAsUp);
    }

    /**
     * Shows the ICP line only when the language string is zh-cn and an ICP number is configured;
     * in every other case the line stays hidden. When shown, the version text loses its bottom
     * margin so the two lines sit together, and a tap on the line opens the ICP link through
     * onClick.
     */
    private void updateIcpUI()
    {
        if (rootView != null)
        {
            TextView textViewIcp = (TextView) rootView.findViewById(R.id.qbu_IDTV_ICP);
            textViewIcp.setVisibility(View.GONE);
            if (QCL_HelperUtil.getLanguageString().equalsIgnoreCase("zh-cn"))
            {
                String icpNumber = QCL_HelperUtil.getIcpNumber(getActivity());
                if (!icpNumber.isEmpty())
                {
                    TextView textViewVersion = (TextView) rootView.findViewById(R.id.qbu_IDTV_Version);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) textViewVersion.getLayoutParams();
                    layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin, 0);
                    textViewIcp.setText(icpNumber);
                    textViewIcp.setOnClickListener(this);
                    textViewIcp.setVisibility(View.VISIBLE);
                }
                else
                {
                    textViewIcp.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Maps one item id to its row and makes the row visible; ids not listed return early with
     * nothing changed. Feedback, contact support and help request also switch the stored title to
     * the help and feedback string and invalidate the options menu, which needs an attached
     * activity.
     */
    private void setAboutItemsSupported(int nItemId)
    {
        int linearLayout = 0;

        try
        {
            switch(nItemId)
            {
                case QBU_ABOUT_ITEM_SOFTWARE_UPDATE:
                    linearLayout = R.id.qbu_IDTV_SOFTWARE_UPDATE;
                    break;
                case QBU_ABOUT_ITEM_DETAILED_FUNCTION_TEACHING:
                    linearLayout = R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING;
                    break;
                case QBU_ABOUT_ITEM_DEVICE_ICON_TEST:
                    linearLayout = R.id.qbu_IDTV_DEVICE_ICON_TEST;
                    break;
                case QBU_ABOUT_ITEM_ABOUT_QNAP:
                    linearLayout = R.id.qbu_IDTV_ABOUT_QNAP;
                    break;
                case QBU_ABOUT_ITEM_INTRODUCTION:
                    linearLayout = R.id.qbu_IDTV_INTRODUCTION;
                    break;
                case QBU_ABOUT_ITEM_REQUIREMENT:
                    linearLayout = R.id.qbu_IDTV_REQUIREMENT;
                    break;
                case QBU_ABOUT_ITEM_DISCLAIMER:
                    linearLayout = R.id.qbu_IDTV_DISCLAIMER;
                    break;
                case QBU_ABOUT_ITEM_FEEDBACK:
                    linearLayout = R.id.qbu_IDTV_FEEDBACK;
                    mTitleStrId = getPageTitle();
                    refreshActionBarTitle();
                    getActivity().invalidateOptionsMenu();
                    break;
                case QBU_ABOUT_ITEM_CONTACKSUPPORT:
                    linearLayout = R.id.qbu_IDTV_CONTACTSUPPORT;
                    mTitleStrId = getPageTitle();
                    refreshActionBarTitle();
                    getActivity().invalidateOptionsMenu();
                    break;
                case QBU_ABOUT_ITEM_HELP_REQUEST:
                    linearLayout = R.id.qbu_IDTV_HELPREQUEST;
                    mTitleStrId = getPageTitle();
                    refreshActionBarTitle();
                    getActivity().invalidateOptionsMenu();
                    break;
                case QBU_ABOUT_ITEM_LICENSE:
                    linearLayout = R.id.qbu_IDTV_LICENSE;
                    break;
                case QBU_ABOUT_ITEM_TERMS_OF_USE:
                    linearLayout = R.id.qbu_IDTV_TERMS_OF_USE;
                    break;
                case QBU_ABOUT_ITEM_PRIVACY_POLICY:
                    linearLayout = R.id.qbu_IDTV_PRIVACY_POLICY;
                    break;
                default:
                    return;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // Only visibility changes here; init already set click listeners on every row the layout
        // contains.
        if(rootView != null)
        {
            View  view = rootView.findViewById(linearLayout);
            view.setVisibility(View.VISIBLE);
        }
    }

    // about page functions
    @Override
    public void onClick(View v)
    {
        // Dispatches on the tapped view id. Any exception from a branch, such as no activity to
        // handle a link, is caught and shown as a generic toast.
        try
        {
            int componentId = v.getId();

            // software update
            if(componentId == R.id.qbu_IDTV_SOFTWARE_UPDATE)
            {   showSoftwareUpdate();}

            // online tutorial
            else if(componentId == R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING)
            {   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getTeachLink())));}

            // tutorial
            else if(componentId == R.id.qbu_IDTV_INTRODUCTION)
            {   showTutorial();}

            // About QNAP
            else if(componentId == R.id.qbu_IDTV_ABOUT_QNAP)
            {   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getqnaplink())));}

            // versionTV
            else if(componentId == R.id.qbu_IDTV_Version)
            {
                // Three string resources control the hidden debug gesture: whether it exists,
                // whether the reporter starts by itself, and the log filter.
                boolean bIsSupportLogReport = getActivity().getString(R.string.DEBUG_LOG).equals("true");
                boolean bStartLogReporterAutomatically = getActivity().getString(R.string.DEBUG_STARTLOGAUTOMATICALLY).equals("true");
                String strLogFilter =  getActivity().getString(R.string.DEBUG_LOG_FILTER);

                if(bIsSupportLogReport)
                {
                    nClickCounter++;
                    // Fires only on exactly the seventh tap; later taps keep counting past 7 and
                    // do nothing until init resets the counter.
                    if(nClickCounter == 7)
                    {
                        boolean isEnter = false;

                        if(bStartLogReporterAutomatically)
                        {
                            // isEnter is true only when the reporter was off beforehand, so the
                            // toast appears on first entry but not when the mode was already on.
                            isEnter = !LogReporter.getLogReorterEnabled(getActivity());
                            DebugLog.setEnable(true);
                            LogReporter.setLogReorter(getActivity(), true, strLogFilter);
                        }
                        else
                        {
                            DebugLog.setEnable(true);
                            LogReporter.showLogReportUI(getActivity());

                            // enable the internal debug mode
                            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("qbu_preferences", Context.MODE_PRIVATE);
                            // Read before true is written, so isEnter reflects the earlier state
                            // of the internal debug flag.
                            isEnter = !sharedPreferences.getBoolean("diagnostic_log_enable_internal_debug_mode", false);
                            sharedPreferences.edit()
                                    .putBoolean("diagnostic_log_enable_internal_debug_mode", true)
                                    .commit();
                        }

                        if(isEnter)
                        {   Toast.makeText(getActivity().getApplicationContext(), getString(R.string.qbu_enter_debug_mode), Toast.LENGTH_LONG).show();}
                    }
                }
            }

            // feedback
            else if(componentId == R.id.qbu_IDTV_FEEDBACK)
            {
                // customer portal
                if(!useCustomerPortal(1))
                {
                    // show feedback fragment
                    gotoFeedbackPage();
                }
            }

            // Contact support
            else if(componentId == R.id.qbu_IDTV_CONTACTSUPPORT)
            {
                // customer portal
                if(!useCustomerPortal(2))
                {
                    // show Contact support fragment
                    gotoContactSupportPage();
                }
            }

            // Help request
            else if (componentId == R.id.qbu_IDTV_HELPREQUEST)
            {
                // The customer portal hook gets 1, 2 or 3 for feedback, contact support and help
                // request. The default returns false, so the built-in pages open unless a subclass
                // handles the request.
                if(!useCustomerPortal(3))
                {
                    //show Help request fragment
                    gotoHelpRequestPage();
                }
            }

            // device icon test page
            else if(componentId == R.id.qbu_IDTV_DEVICE_ICON_TEST)
            {
                // Assumes the host activity is a QBU_Toolbar; with any other activity the cast
                // throws, and the catch turns that into a toast.
                QBU_DeviceIconTestFragment deviceIconTestFragment = new QBU_DeviceIconTestFragment();
                ((QBU_Toolbar)getActivity()).replaceFragmentToMainContainer(deviceIconTestFragment,true);
            }

            else if (componentId == R.id.qbu_IDTV_ICP)
            {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QCL_UrlHelper.getIcpLink())));
            }

            // license page
            else if(componentId == R.id.qbu_IDTV_LICENSE)
            {   showLicensePage();}

            // terms of use page
            else if(componentId == R.id.qbu_IDTV_TERMS_OF_USE)
            {   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QCL_NewPrivacyUtil.getEULAlink())));}

            // privacy policy page
            else if(componentId == R.id.qbu_IDTV_PRIVACY_POLICY)
            {   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(QCL_NewPrivacyUtil.getPrivacylink())));}

            // logo
            else if(componentId == R.id.qbu_IDIV_Logo)
            {
                // At the tenth tap the "sid" string in the qnotes3_preferences file is
                // overwritten, and the counter starts over.
                nLogoClickCounter++;
                if(nLogoClickCounter == 10)
                {
                    // 10 logo clicks clear the stored SID
                    SharedPreferences sharedPreferences = getActivity().getSharedPreferences("qnotes3_preferences", Context.MODE_PRIVATE);
                    sharedPreferences.edit()
                            .putString("sid", "")
                            .commit();

                    Toast.makeText(getActivity().getApplicationContext(), "SID cleared", Toast.LENGTH_LONG).show();
                    nLogoClickCounter = 0;
                }
            }

            // requirement page
            else if( componentId == R.id.qbu_IDTV_REQUIREMENT ||
                     componentId == R.id.qbu_IDTV_DISCLAIMER) // disclaimer page
            {
                // Requirement and disclaimer share one path. Requirement uses the subclass file
                // name with an empty append string; disclaimer uses the fixed file with the
                // subclass string. Both pass a non-null append string, so both get the JavaScript
                // append step.
                String htmlFileName = componentId == R.id.qbu_IDTV_REQUIREMENT ? this.getRequirementFileName() : "qbu_disclaimer.html";
                String htmlAppend = componentId == R.id.qbu_IDTV_REQUIREMENT ? "" : this.getDisclaimerAppendString();
                int titleId = componentId == R.id.qbu_IDTV_REQUIREMENT ? R.string.qbu_requirement : R.string.qbu_disclaimer;

                showWebViewContent(htmlFileName, htmlAppend);
                // Enables home-as-up; processBackPressed turns it off again when it hides the
                // WebView.
                updateActionBarTitle(titleId, true);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity().getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Toolbar hosts get the in-app feedback fragment with type 1 and the help and feedback title.
     * Other QBU_Base hosts run their own DoFeedback, and any other activity gets nothing.
     */
    private void gotoFeedbackPage()
    {
        if (getActivity() instanceof QBU_Toolbar)
        {
            ((QBU_Toolbar)getActivity()).showFeedbackFragment(1);
            updateActionBarTitle(getPageTitle(), true);
        }
        else if (getActivity() instanceof QBU_Base)
        {
            ((QBU_Base)getActivity()).DoFeedback(getActivity());
        }
    }

    /**
     * Same as feedback but with fragment type 4; the non-toolbar fallback is the same DoFeedback
     * call.
     */
    private void gotoContactSupportPage()
    {
        if (getActivity() instanceof QBU_Toolbar)
        {
            ((QBU_Toolbar)getActivity()).showFeedbackFragment(4);
            updateActionBarTitle(getPageTitle(), true);
        }
        else if (getActivity() instanceof QBU_Base)
        {
            ((QBU_Base)getActivity()).DoFeedback(getActivity());
        }
    }

    /**
     * Type 5 fragment with the helpdesk title; only toolbar hosts respond.
     */
    private void gotoHelpRequestPage()
    {
        if (getActivity() instanceof QBU_Toolbar)
        {
            ((QBU_Toolbar)getActivity()).showFeedbackFragment(5);
            updateActionBarTitle(R.string.qbu_helpdesk, true);
        }
    }

    /**
     * A subclass fragment takes priority. A null fragment falls back to starting the activity
     * class from getSoftwareUpdateClass, and if that is also null the tap does nothing.
     */
    protected void showSoftwareUpdate()
    {
        Fragment fragment = getSoftwareUpdateFragment();
        if (null != fragment)
        {
            FragmentActivity activity = getActivity();
            if (activity instanceof QBU_Toolbar)
            {
                ((QBU_Toolbar)activity).replaceFragmentToMainContainer(fragment, true);
            }
            else
            {
                FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();

                // Get current viewGroup id
                int containerId = ((ViewGroup) getFragmentView().getParent()).getId();

                t.replace(containerId, fragment);
                t.addToBackStack(TAG_FRAGMENT_SOFTWARE_UPDATE);
                t.commit();

                // update action bar ui
                setActionBarDisplayHomeAsUpEnabled(true);
            }
            // Returning here keeps the activity fallback from also running after a fragment was
            // shown.
            return;
        }
        // rollback to activity way to handle SW update if there is no any fragment registered
        try
        {
            Class<?> swUpdateClass = getSoftwareUpdateClass();
            if(swUpdateClass != null)
            {   startActivity(new Intent(getActivity(), swUpdateClass));}
        }
        catch(Exception e)
        {
            Toast.makeText(getActivity(), "Something error happens !", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showSoftwareUpdate, using the tutorial fragment, the tutorial class and the
     * tutorial back-stack name.
     */
    protected void showTutorial()
    {
        Fragment fragment = getTutorialFragment();
        if (null != fragment)
        {
            FragmentActivity activity = getActivity();
            if (activity instanceof QBU_Toolbar)
            {
                ((QBU_Toolbar)activity).replaceFragmentToMainContainer(fragment, true);
            }
            else
            {
                FragmentTransaction t = getActivity().getSupportFragmentManager().beginTransaction();

                // Get current viewGroup id
                int containerId = ((ViewGroup) getFragmentView().getParent()).getId();

                t.replace(containerId, fragment);
                t.addToBackStack(TAG_FRAGMENT_TUTORIAL);
                t.commit();

                // update action bar ui
                setActionBarDisplayHomeAsUpEnabled(true);
            }

        }
        else
        {
            try
            {
                Class<?> tutorialClass = getTutorialClass();
                if(tutorialClass != null)
                {   startActivity(new Intent(getActivity(), tutorialClass));}
            }
            catch(Exception e)
            {
                Toast.makeText(getActivity(), "Something error happens !", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true once the content load is issued and the list is hidden. Any failure, such as
     * init not having set mWebview, returns false.
     */
    protected boolean showWebViewContent(String url, final String appendString)
    {
        boolean resultReturn = false;

        try
        {
            // Clears the previous page before the new content is loaded.
            mWebview.loadUrl("about:blank");
            mWebview.setWebChromeClient(new WebChromeClient());
            mWebview.getSettings().setJavaScriptEnabled(true);
            mWebview.getSettings().setDefaultTextEncodingName("utf-8");

            if (appendString != null)
            {
                // After each page finishes, calls the page's own AppendLicense function with
                // appendString spliced between single quotes. The loaded HTML must define that
                // function, and the string must not contain an unescaped single quote.
                mWebview.setWebViewClient(new WebViewClient()
                {
                    @Override
                    public void onPageFinished(WebView view, String url)
                    {
                        mWebview.loadUrl("javascript:AppendLicense('" + appendString + "')");
                    }
                });
            }

            // The file is always read from the raw folder, whatever the caller passes. A null
            // result from the loader is handed to loadDataWithBaseURL as is.
            mWebview.loadDataWithBaseURL(null, loadFileFromAppFolder(getActivity(), url, true), "text/html", "UTF-8", null);
            mllAboutItem.setVisibility(View.GONE);
            mWebview.setVisibility(View.VISIBLE);

            // Dark-mode settings are applied after the content load, using the base fragment's
            // mContext.
            Util.configDarkMode(mWebview.getSettings(), mContext);

            resultReturn = true;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        return  resultReturn;
    }

    /**
     * Builds an HTML fragment: a line from license_content formatted with the string nResId, then
     * one bullet per map entry with key and value joined with no separator. The template is
     * resolved through a temporary English Resources, while nResId uses the current locale.
     * Example: {"libA": " (MIT)"} gives "<br>…<br><ul type="disc"><li>libA (MIT)</li></ul>". A
     * null or empty map returns null and drops the header.
     */
    protected String initLicenseString(int nResId, Map<String, String> mapLicense)
    {
        String licenseString = null;
        Configuration configuration = getResources().getConfiguration();
        configuration.locale = new Locale("en");
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        licenseString = "<br>" + String.format(new Resources(getActivity().getAssets(), metrics, configuration).getString(R.string.license_content), getString(nResId)) + "<br>";
        if(mapLicense != null && !mapLicense.entrySet().isEmpty())
        {
            licenseString += "<ul type=\"disc\">";
            for(Map.Entry<String, String> entry : mapLicense.entrySet())
            {
                licenseString += "<li>" + entry.getKey() + entry.getValue() + "</li>";
            }
            licenseString += "</ul>";

            return licenseString;
        }

        return null;
    }

    /**
     * Chooses a tutorial page from the package name given by getVlinkAppPackageName. Each known
     * package, compared case-insensitively, maps to a fixed cid appended to the language-specific
     * base link; any other name gets the general how-to page in the same language.
     */
    private String getTeachLink()
    {
        String packageName = QCL_HelperUtil.getVlinkAppPackageName(getActivity().getApplicationContext());
        String baseLink = "https://www.zendavel.com/" + QCL_HelperUtil.getLanguageString() + "/tutorial/con_show.php?op=showone&cid=";

        // Qfile
        if (packageName.equalsIgnoreCase("com.zendavel.qfile") ||
                packageName.equalsIgnoreCase("com.zendavel.qfilehd") ||
                packageName.equalsIgnoreCase("com.fujitsu.nasexplorer") ||
                packageName.equalsIgnoreCase("com.mynasapp.genericqfile"))
            return baseLink + "17";
            // Qmusic
        if (packageName.equalsIgnoreCase("com.zendavel.qmusic"))
            return baseLink + "174";
        // Qphoto
        if (packageName.equalsIgnoreCase("com.zendavel.qphoto") ||
                packageName.equalsIgnoreCase("com.zendavel.qphotohd"))
            return baseLink + "175";
        // Qsync
        if (packageName.equalsIgnoreCase("com.zendavel.qsync")) return baseLink + "714";
        // Qmail
        if (packageName.equalsIgnoreCase("com.zendavel.qmail")) return baseLink + "288";
        // Qvideo
        if (packageName.equalsIgnoreCase("com.zendavel.qvideo")) return baseLink + "135";
        // Qget
        if (packageName.equalsIgnoreCase("com.zendavel.com.qgetpro")) return baseLink + "170";
        // Qmanager
        if (packageName.equalsIgnoreCase("com.zendavel.qmanager")) return baseLink + "177";
        // Default
        return "https://www.zendavel.com/"+ QCL_HelperUtil.getLanguageString() +"/how-to";

    }
    private String getqnaplink()
    {
        // The query uses getLanguageString(true), not the variant used for the links in
        // getTeachLink.
        return "https://www.zendavel.com/about?lang="+ QCL_HelperUtil.getLanguageString(true);
    }

    /**
     * Drawable id that init sets on the logo.
     */
    protected abstract int getLogoId();

    /**
     * Raw resource name for the requirement page; the loader uses only the part before the first
     * dot.
     */
    protected abstract String getRequirementFileName();

    /**
     * Passed to the page's AppendLicense function after the disclaimer loads.
     */
    protected abstract String getDisclaimerAppendString();

    private int getPageTitle()
    {
        // Shared by the feedback-type items, the feedback and contact pages, and
        // processBackPressed, so leaving the WebView also shows this title.
        return R.string.qbu_help_and_feedback;
    }

    protected abstract Fragment getSoftwareUpdateFragment();

    /**
     * Hook that returns true to handle a request outside the app; onClick passes 1, 2 or 3.
     */
    protected boolean useCustomerPortal(int feedbackType){return false;}

    /**
     * Activity fallback used only when getSoftwareUpdateFragment returns null; returning null
     * disables the item.
     */
    protected abstract Class<?> getSoftwareUpdateClass();


    protected abstract Fragment getTutorialFragment();

    /**
     * Activity fallback used only when getTutorialFragment returns null; returning null disables
     * the item.
     */
    protected abstract Class<?> getTutorialClass();

    /**
     * Called from onClick for the license row; subclasses decide how the license is shown.
     */
    protected abstract void showLicensePage();

    /**
     * Must run with the inflated content before the other calls. It returns false on a null group,
     * or on a missing list or WebView, and leaves the later fields unset. On success the list is
     * shown and the WebView hidden.
     */
    protected boolean init(ViewGroup viewGroup)
    {
        if(viewGroup == null)
            return false;

        // init internal resource
        rootView = viewGroup;

        mllAboutItem = (LinearLayout)viewGroup.findViewById(R.id.qbu_ll_aboutItem);
        if(mllAboutItem == null)
        {
            return false;
        }

        mWebview = (WebView)viewGroup.findViewById(R.id.qbu_webview);
        if(mWebview == null)
        {
            return false;
        }
        mWebview.setVerticalScrollBarEnabled(true);
        mWebview.setHorizontalScrollBarEnabled(true);

        // set click listener for all items
        int a[] = {R.id.qbu_IDTV_SOFTWARE_UPDATE,
                   R.id.qbu_IDTV_DETAILED_FUNCTION_TEACHING,
                   R.id.qbu_IDTV_INTRODUCTION,
                   R.id.qbu_IDTV_ABOUT_QNAP,
                   R.id.qbu_IDTV_LICENSE,
                   R.id.qbu_IDTV_TERMS_OF_USE,
                   R.id.qbu_IDTV_PRIVACY_POLICY,
                   R.id.qbu_IDTV_REQUIREMENT,
                   R.id.qbu_IDTV_DISCLAIMER,
                   R.id.qbu_IDTV_FEEDBACK,
                   R.id.qbu_IDTV_CONTACTSUPPORT,
                   R.id.qbu_IDTV_HELPREQUEST,
                   R.id.qbu_IDTV_DEVICE_ICON_TEST,
                   R.id.qbu_IDIV_Logo};

        // Rows that a given layout does not contain are skipped.
        for(int resId : a)
        {
            View v = (View)viewGroup.findViewById(resId);
            if(v != null)
            {   v.setOnClickListener(this);}
        }

        // add support feature, call setAboutItemsSupported once to decide item is supported or not.
        setAboutItemsSupported(new int[]{QBU_ABOUT_ITEM_INTRODUCTION,
                QBU_ABOUT_ITEM_ABOUT_QNAP,
                QBU_ABOUT_ITEM_REQUIREMENT,
                QBU_ABOUT_ITEM_DISCLAIMER});

        // Any failure while filling in the logo, version, name or links ends init with a toast and
        // false, after the listeners and default items were already set.
        try
        {
            ImageView logo = (ImageView)viewGroup.findViewById(R.id.qbu_IDIV_Logo);
            logo.setImageResource(getLogoId());
            TextView appVersion = (TextView)viewGroup.findViewById(R.id.qbu_IDTV_Version);
            PackageManager pm = getActivity().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getActivity().getPackageName(), 0);
            // The version line is the version label, the colon string and the package versionName.
            appVersion.setText(getString(R.string.qbu_version) + getString(R.string.qbu_colon)+ pi.versionName);
            TextView appName = (TextView)viewGroup.findViewById(R.id.qbu_IDTV_App_Name);
            ApplicationInfo ai = pm.getApplicationInfo(getActivity().getPackageName(), 0);
            String name = String.valueOf(pm.getApplicationLabel(ai));
            appName.setText(name);

            updateIcpUI();

            // website link string for qnap
            TextView tvLogoLink = (TextView)viewGroup.findViewById(R.id.qbu_about_tv_logo);
            // The link uses the same language variant as getqnaplink; LinkMovementMethod makes the
            // anchor respond to taps.
            tvLogoLink.setText( Html.fromHtml("<a href=\"http://www.zendavel.com/"+ QCL_HelperUtil.getLanguageString(true)+"\">www.qnap.com</a>", Html.FROM_HTML_MODE_LEGACY) );
            tvLogoLink.setMovementMethod(LinkMovementMethod.getInstance());  /* make link working */

            boolean bIsSupportLogReport = getActivity().getString(R.string.DEBUG_LOG).equals("true");
            String strLogFilter =  getActivity().getString(R.string.DEBUG_LOG_FILTER);
            if(bIsSupportLogReport)
            {
                // Version taps reach onClick only when the gesture is enabled, so otherwise the
                // counter never moves.
                appVersion.setOnClickListener(this);
                if(!LogReporter.isLogReorterEnabled(getActivity().getApplicationContext(), strLogFilter))
                { nClickCounter = 0; }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Toast.makeText(getActivity().getApplication(), "Something error happens !", Toast.LENGTH_LONG).show();
            return false;
        }

        mWebview.setVisibility(View.GONE);
        mllAboutItem.setVisibility(View.VISIBLE);
        return true;
    }

    @Override
    public String getActionBarTitleString()
    {
        // Returns null when detached or when mTitleStrId is not positive.
        if( getActivity() != null && mTitleStrId > 0)
        {
            return getActivity().getString(mTitleStrId);//this depends on active fragment
        }
        return null;
    }

    @Override
    public String getActionBarSubtitleString()
    {   return "";  }

    @Override
    public boolean processBackPressed()
    {
        boolean bRelease = false;
        // Consumes back only while the WebView is showing. It then returns to the list with the
        // help and feedback title and no home-as-up; otherwise it returns false and the host
        // handles back.
        if(mWebview != null && mWebview.getVisibility() == View.VISIBLE)
        {
            // hidden webview and show about item view
            mWebview.setVisibility(View.GONE);
            mllAboutItem.setVisibility(View.VISIBLE);
            updateActionBarTitle(getPageTitle(), false);

            bRelease = true;
        }

        return bRelease;
    }
}
