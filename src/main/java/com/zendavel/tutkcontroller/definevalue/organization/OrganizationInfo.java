/*
 * Holds one organization's fields as strings with empty defaults, plus its member list. Only the
 * id and the member list can be read back; every other field is only set.
 */
package com.zendavel.tutkcontroller.definevalue.organization;

import java.util.ArrayList;

/** An organization of the signed-in cloud account, with its members, as the account service lists it. */
public class OrganizationInfo {
    private String organization_id = "";
    private String name = "";
    private String country = "";
    private String phone = "";
    private String size = "";
    private String website = "";
    /**
     * Timestamps are kept as unparsed strings.
     */
    private String created_at = "";
    private String updated_at = "";
    /**
     * Starts as an empty list, but setUsers stores whatever is passed, null included, so getUsers
     * can return null after that.
     */
    private ArrayList<OrganizationUser> users = new ArrayList<>();

    public String getOrganization_id() {
        return organization_id;
    }

    public void setOrganization_id(String organization_id) {
        this.organization_id = organization_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * Returns the stored list itself, so adding to it changes this organization's members.
     */
    public ArrayList<OrganizationUser> getUsers() {
        return users;
    }

    public void setUsers(ArrayList<OrganizationUser> users) {
        this.users = users;
    }
}
