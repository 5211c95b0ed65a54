/*
 * Keeps one LiveData string for the connection method in an AndroidViewModel, which survives
 * configuration changes. The getter hands out the mutable instance, so any caller can both observe
 * and change it.
 */
package com.zendavel.mobile.qnotes3.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

public class ConnectionMethodViewModel  extends AndroidViewModel {

    private MutableLiveData<String> connectionMethod;

    public ConnectionMethodViewModel(Application application) {
        super(application);
        connectionMethod = new MutableLiveData<>();
    }

    public MutableLiveData<String> getConnectionMethod(){
        return connectionMethod;
    }
}
