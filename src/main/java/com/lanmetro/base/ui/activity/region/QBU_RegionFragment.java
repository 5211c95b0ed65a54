/*
 * Shows the stored region, lets the user switch between two choices in a single-choice dialog, and
 * renders a help link whose address ends with the app's language string. Region 0 is shown as
 * global and 1 as China. changeRegion is the single path that writes the number to the database,
 * updates the name label and tells the device-icon library. init runs the stored value through
 * changeRegion, so the label and the library match storage from the start, and each pick is saved
 * as soon as it is made.
 */
package com.lanmetro.base.ui.activity.region;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zendavel.deviceicon.QnapDeviceIcon;
import com.lanmetro.base.ui.R;
import com.lanmetro.base.ui.activity.fragment.QBU_BaseFragment;
import com.lanmetro.common.library.startupwizard.QCL_RegionUtil;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

public class QBU_RegionFragment extends QBU_BaseFragment {

    /**
     * Root passed to init; changeRegion looks up the name label in it, so init must run before any
     * region change.
     */
    private View mRootView = null;
    private int mMode=0;

    /**
     * Handles clicks on the region row; any view id other than region_select is ignored.
     */
    private  View.OnClickListener listItemClickEvent = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id=view.getId();
            if(id==R.id.region_select){
                chooseRegion();
            }
        }
    };

    @Override
    protected int getIdFragmentContentLayout() {
        return R.layout.qbu_layout_region_fragment;
    }

    @Override
    protected boolean init(ViewGroup viewRoot) {
        mRootView=viewRoot;
        View view=viewRoot.findViewById(R.id.region_select);
        if(view!=null){
            view.setOnClickListener(listItemClickEvent);
        }
        Intent intent=null;
        // The hosting activity stores its launch Intent under the key "Intent"; with no arguments
        // or no such extra the mode stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            intent = bundle.getParcelable("Intent");
        }
        if(intent!=null){
            mMode = intent.getIntExtra("QBU_REGION_TYPE",0);
        }
        DebugLog.log(" mMode:"+mMode);
        changeRegion(QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity()));


        TextView linkTextView = (TextView)mRootView.findViewById(R.id.region_link);
        if (linkTextView !=null) {
            linkTextView.setMovementMethod(LinkMovementMethod.getInstance());
        }


        linkTextView = (TextView)mRootView.findViewById(R.id.region_link);
        if (linkTextView !=null) {

            String prefixURL = "https://www.vendor.example/go/how-to/faq/article/why-do-mobile-apps-and-utilities-need-to-confirm-my-current-location?lang=";
            String urlText = prefixURL + QCL_HelperUtil.getLanguageString();

            // The link text comes from a string resource and the target is the fixed prefix plus
            // the language string, wrapped as an HTML anchor so the movement method set above
            // makes it tappable.
            wrapHtmlLink(linkTextView, urlText,getActivity().getString(R.string.qbu_region_hyberlink));
        }


        return true;
    }

    private void wrapHtmlLink(TextView textView, String url, String linkName) {
        String htmlText = "<a href=\""+ url + "\">" + linkName + "</a>";
        textView.setText(Html.fromHtml(htmlText));
    }


    private void chooseRegion(){
        // List order sets the region numbers: index 0 is global and 1 is China, matching the range
        // changeRegion accepts.
        final String[] list=new String[]{getString(R.string.qbu_region_global), getString(R.string.qbu_region_china)};
        final int nPreviousRegion= QCL_RegionUtil.getCurrenttSelectRegionFromDB(getActivity());
        AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.qbu_region_setting);
        builder.setSingleChoiceItems(list, nPreviousRegion, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Picking the already stored region does nothing and leaves the dialog open; only
                // a different pick saves and closes it, while Cancel or a touch outside closes it
                // with no change.
                if(nPreviousRegion!=which){
                    changeRegion(which);
                    dialog.dismiss();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog dialog= builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void changeRegion(int nRegion){
        // Only 0 and 1 are valid; for example 2 or -1 returns before anything is stored or shown.
        if(nRegion>1 || nRegion <0){
            return;
        }

        QCL_RegionUtil.setCurrentSelectRegionToDB(getActivity(),nRegion);
        TextView textView=(TextView)mRootView.findViewById(R.id.region_name);
        if(textView!=null) {
            textView.setText(QCL_RegionUtil.isChinaByRegionNumber(nRegion) ? R.string.qbu_region_china : R.string.qbu_region_global);
        }

        // Any exception from the icon library is printed and logged, leaving the stored region and
        // label already updated.
        try {
            QnapDeviceIcon.setChina(QCL_RegionUtil.isChinaByRegionNumber(nRegion));
        }catch(Exception ex){
            ex.printStackTrace();
            DebugLog.logE("Try to set region for DeviceIconLibrary, but is not initialized yet");
        }
    }

    @Override
    protected void deinit() {

    }

    @Override
    protected void doConfigurationChanged(Configuration newConfig) {

    }

    @Override
    protected void doCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {

    }

    @Override
    protected void doPrepareOptionsMenu(Menu menu) {

    }

    @Override
    protected boolean hasFragmentOptionsMenu() {
        return true;
    }

    @Override
    protected boolean doOptionsItemSelected(MenuItem menuItem) {
        if (menuItem !=null) {
            int id = menuItem.getItemId();
            if (id == R.id.region_apply) {
                    // Nothing is saved here; the region was written when it was chosen.
                    getActivity().finish();
                return  true;
            } else {
                return false;
            }
        }else{
            return false;
        }
    }

    @Override
    public boolean processBackPressed() {
        return false;
    }

    @Override
    public String getActionBarTitleString() {
        return getString(R.string.qbu_region_setting);
    }

    @Override
    public String getActionBarSubtitleString() {
        return null;
    }

}
