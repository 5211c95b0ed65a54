package com.zendavel.mobile.qnotes3.model;

import com.google.gson.annotations.SerializedName;
import java.util.ArrayList;

/**
 * One site (NAS, cloud or default account) with its notebooks: the target of the notebook list. Two are equal when their connection ids are.
 */
public class Account {
    /**
     * Gson reads this list from notebook_list. The other fields use their own names as JSON keys.
     */
    @SerializedName("notebook_list")
    private ArrayList<Notebook> notebookList;
    private String accountMountId;
    /**
     * Null for the user's own site. equals and hashCode depend on this field alone.
     */
    private String accountConnectionId;
    private String accountName;
    private String accountType;
    private String accountUserSite;

    public ArrayList<Notebook> getNotebookList() {
        return notebookList;
    }

    public void setNotebookList(ArrayList<Notebook> notebookList) {
        this.notebookList = notebookList;
    }

    public String getAccountMountId() {
        return accountMountId;
    }

    public void setAccountMountId(String accountMountId) {
        this.accountMountId = accountMountId;
    }

    public String getAccountConnectionId() {
        return accountConnectionId;
    }

    public void setAccountConnectionId(String accountConnectionId) {
        this.accountConnectionId = accountConnectionId;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public void setAccountType(String accountType) {
        this.accountType = accountType;
    }

    public String getAccountUserSite() {
        return accountUserSite;
    }

    public void setAccountUserSite(String accountUserSite) {
        this.accountUserSite = accountUserSite;
    }

    @Override
    public boolean equals(Object o) {
        // the user's own site has no connection id: two of them are the same site (FunctionUtils.containsSite)
        return o instanceof Account && java.util.Objects.equals(accountConnectionId, ((Account) o).accountConnectionId);
    }

    @Override
    public int hashCode() {
        // Agrees with equals. Every account without a connection id hashes to 0 and counts as the
        // same site.
        return accountConnectionId == null ? 0 : accountConnectionId.hashCode();
    }
}
