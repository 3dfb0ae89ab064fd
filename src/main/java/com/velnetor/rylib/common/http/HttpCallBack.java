/*
 * Splits a response into two steps, parse then deliver, so an implementation turns text into T
 * before onSuccess sees it.
 */
package com.velnetor.rylib.common.http;

/**
 * Callback of a request whose answer is turned into a T: the raw body goes to
 * parseNetworkResponse, which hands the result to onSuccess.
 */
public interface HttpCallBack<T> {

    void parseNetworkResponse(String response);

    void onSuccess(T t);
}
