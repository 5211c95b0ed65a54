package com.zendavel.helpdesk.base.basic;

import java.util.ArrayList;

/**
 * A ticket with its conversation: the replies in the order they were written, the first one being
 * the description the ticket was opened with. caseClosedDate is empty while the ticket is open.
 */
public class TicketDetail {
    public String caseId = "";
    public String caseNo = "";
    public String subject = "";
    public String status = "";
    /**
     * Filled from the answer's "closed_at"; optString turns a missing value into "".
     */
    public String caseClosedDate = "";
    public ArrayList<ReplyRecord> replyRecordList = new ArrayList<>();
}
