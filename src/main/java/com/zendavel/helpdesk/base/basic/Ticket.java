package com.zendavel.helpdesk.base.basic;

/**
 * One support ticket of the signed-in account as the ticket list shows it.
 */
public class Ticket {
    /**
     * caseId goes into request paths; caseNo is what the list shows.
     */
    public String caseId = "";
    public String caseNo = "";
    public String subject = "";
    public String status = "";
    public String createdDate = "";
}
