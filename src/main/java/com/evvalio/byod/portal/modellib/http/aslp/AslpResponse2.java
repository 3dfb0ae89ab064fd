/*
 * Result of one ASLP request. It holds either a response body with its HTTP status, or an
 * AslpError after a failed request, in which case the body stays null and the status 0.
 */
package com.evvalio.byod.portal.modellib.http.aslp;

/***
 * ASLP 返回数据对象
 *
 */
public class AslpResponse2 {


    private String body;
    private int statusCode;
    private AslpError error;

    /***
     * 请求返回正常则返回此构造方法
     */
    public AslpResponse2(String body, int statusCode) {
        this.body = body;
        this.statusCode = statusCode;
    }

    /***
     * 请求失败则返回此构造方法
     */
    public AslpResponse2(AslpError error) {
        this.error = error;
    }


    public String getBody() {
        return body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public AslpError getError() {
        return error;
    }
}
