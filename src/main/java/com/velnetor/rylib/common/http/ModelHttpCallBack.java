/*
 * Turns a raw HTTP response body into the subclass's declared type T and passes it to onSuccess
 * through UiThreadRunner.runOnUiThread. If T is String, the body is passed unparsed; any other T
 * is parsed with the shared Gson.
 */
package com.velnetor.rylib.common.http;

import com.velnetor.rylib.common.helper.GsonProvider;
import com.velnetor.rylib.common.helper.UiThreadRunner;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * modelhttp请求返回
 */
public abstract class ModelHttpCallBack<T> implements HttpCallBack<T> {

    @Override
    public void parseNetworkResponse(final String response) {

        // Works only when the direct superclass is ModelHttpCallBack with a concrete class
        // argument, e.g. new ModelHttpCallBack<Foo>() {}; otherwise one of the casts here fails.
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        Class<T> genericParame = (Class<T>) type;
        if (genericParame == String.class) {
            UiThreadRunner.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onSuccess((T) response);
                }
            });
        } else {
            final T result = GsonProvider.getGson().fromJson(response, genericParame);
            UiThreadRunner.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    onSuccess(result);
                }
            });
        }

    }

    @Override
    public void onSuccess(T t) {
    }

}
