/*
 * Lets code outside a task push progress values into it.
 */
package com.velnetor.rylib.common.http.callback;

public interface IPublishCallback {

    void publish(Object... values);
}
