package com.zendavel.tutkcontroller.exception;

/** The cloud service kept answering a request with a 5xx status. */
public class CloudHttp5XxException extends Exception {
    public CloudHttp5XxException() {
        super();
    }
}
