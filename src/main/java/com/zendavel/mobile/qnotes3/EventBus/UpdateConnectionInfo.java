/*
 * Has no fields or methods; an instance conveys only its type.
 */
package com.zendavel.mobile.qnotes3.EventBus;

public class UpdateConnectionInfo{
}
