package com.zendavel.tutkcontroller.exception;

/** The cloud service answered a request with a 4xx status and no body. */
public class CloudHttp4XxException extends Exception {
    public CloudHttp4XxException() {
        super();
    }
}
