package com.zendavel.mobile.qnotes3.model;

import java.io.Serializable;

/**
 * Common part of the notes server's answers: status (103 = wrong password) and message.
 */
public class BaseModel implements Serializable {
    /**
     * Left at 0 when the answer carries no status.
     */
    private int status;
    /**
     * Null when the answer carries no message.
     */
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
