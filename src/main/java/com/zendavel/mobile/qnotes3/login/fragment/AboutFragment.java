/*
 * Customizes a shared about screen from its base class. It supplies the update and tutorial
 * fragments, the requirement page name, the logo and the license screen. Customer-portal requests
 * go through a portal object that gets device details when the host activity can provide them.
 * init hides three branding views when the host app package matches either of two listed names,
 * makes the version label clickable and sets which about items appear. The class-returning update
 * and tutorial hooks return null, while the fragment-returning ones supply instances.
 */
package com.zendavel.mobile.qnotes3.login.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.zendavel.helpdesk.QHL_CustomerPortal;
import com.zendavel.mobile.qnotes3.R;
import com.zendavel.mobile.qnotes3.activity.LicenseDeclareActivity;
import com.lanmetro.base.ui.activity.about.QBU_AboutFragment;
import com.lanmetro.base.ui.activity.userfeedback.QBU_INASDetailInfo;
import com.lanmetro.common.library.util.QCL_HelperUtil;
import com.lanmetro.debugtools.DebugLog;

public class AboutFragment extends QBU_AboutFragment {

    private static String CHANGELINE = "\\n";
    private static int nClickCounter = 0;

    @Override
    protected Fragment getSoftwareUpdateFragment() {
        return new SoftwareUpdateFragment();
    }

    @Override
    protected Fragment getTutorialFragment() {
        return new TutorialFragment();
    }

    @Override
    protected String getRequirementFileName() {
        return "requirement.html";
    }

    private String getDisplayString(int id1, int id2) {
        String sResult = "";
        try {
            sResult = "?? " + getResources().getString(id1) + getResources().getString(id2);
        } catch (Exception e) {
            DebugLog.log(e);
        }
        return sResult;
    }

    @Override
    protected int getLogoId(){
        return R.drawable.ic_about_qnote;
    }

    @Override
    protected void showLicensePage(){
        Intent intent = new Intent();
        // With CLEAR_TOP, if a license screen is already in the task, the activities above it are
        // closed and it is reused instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setClass(getContext(), LicenseDeclareActivity.class);
        startActivity(intent);
    }

    @Override
    protected Class<?> getSoftwareUpdateClass(){
        return null;
    }

    @Override
    protected Class<?> getTutorialClass(){
        return null;
    }

    @Override
    public void onClick(View v){
        super.onClick(v);
    }

    @Override
    protected boolean init(ViewGroup rootView){
         // The base setup runs first and its result is ignored. This method returns true even when
         // the block below throws and its remaining steps are skipped.
         super.init(rootView);
         try{
              if(QCL_HelperUtil.getVlinkAppPackageName(getActivity()).equalsIgnoreCase("com.fujitsu.nasexplorer") || QCL_HelperUtil.getVlinkAppPackageName(getActivity()).equalsIgnoreCase("com.mynasapp.genericqfile")){
                  rootView.findViewById(R.id.qbu_IDTV_DISCLAIMER).setVisibility(View.GONE);
                  rootView.findViewById(R.id.qbu_IDTV_ABOUT_QNAP).setVisibility(View.GONE);
                  rootView.findViewById(R.id.qbu_about_ll_logo).setVisibility(View.GONE);
              }
              // Clicks on the version label go to this fragment's onClick, which only forwards
              // them to the base handler.
              rootView.findViewById(R.id.qbu_IDTV_Version).setOnClickListener(this);
              DebugLog.isEnableDebugMode(getActivity(), false);
              setAboutItemsSupported(new int[] {-1000, -1013, -1007, -1003, -1004, -1005, -1006, -1009, -1010, -1011});
         }catch (Exception e) {
             e.printStackTrace();
         }
         return true;
    }

    @Override
    protected boolean useCustomerPortal(int portalType) {
        QHL_CustomerPortal customerPortal = new QHL_CustomerPortal(portalType);
        // Device details are copied only when the host activity implements QBU_INASDetailInfo;
        // otherwise the portal starts without them. True is returned either way.
        if(getActivity() instanceof QBU_INASDetailInfo) {
            QBU_INASDetailInfo activity = (QBU_INASDetailInfo) getActivity();
            customerPortal.setFirmware(activity.getFirmwareVersion());
            customerPortal.setNasModel(activity.getNASModel());
            customerPortal.setNasDisplay(activity.getNASDisplay());
            customerPortal.setStationName(activity.getStationName());
            customerPortal.setStationVersion(activity.getStationVersion());
        }
        customerPortal.start(getContext());
        return true;
    }

    @Override
    protected String getDisclaimerAppendString(){
        return null;
    }
}
