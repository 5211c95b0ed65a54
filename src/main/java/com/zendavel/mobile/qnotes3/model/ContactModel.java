package com.zendavel.mobile.qnotes3.model;

/**
 * A user of the NAS that a note may be shared with: account, name, picture, permission and share type. Two are equal when their accounts are.
 */
public class ContactModel {
    /**
     * The account name alone decides equality and the hash.
     */
    private String account;
    private String userName;
    private String pic;
    /**
     * Both permission and type are 0 when not set.
     */
    private int permission;
    private int type;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public int getPermission() {
        return permission;
    }

    public void setPermission(int permission) {
        this.permission = permission;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        // A contact with a null account equals no other contact, not even itself. Lookups by
        // equals never find such a contact.
        return o instanceof ContactModel && account != null && account.equals(((ContactModel) o).account);
    }

    @Override
    public int hashCode() {
        return account == null ? 0 : account.hashCode();
    }
}
