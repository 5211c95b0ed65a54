package com.zendavel.helpdesk.base.basic;

import java.util.ArrayList;

/**
 * One message of a ticket's conversation, with the names of the files attached to it.
 */
public class ReplyRecord {
    public String author = "";
    public String content = "";
    public String createdDate = "";
    /**
     * Never null as created; ReplyHolder calls isEmpty on it.
     */
    public ArrayList<String> attachmentNames = new ArrayList<>();
}
