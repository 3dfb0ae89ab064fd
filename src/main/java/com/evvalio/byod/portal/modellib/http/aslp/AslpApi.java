package com.evvalio.byod.portal.modellib.http.aslp;

/***
 * ASLP Api
 */
public class AslpApi {

    /***
     *  调用ASLP接口
     * @param aslpServer 服务器地址
     * @param sourceAppId 来源应用ID
     * @param appId 应用ID
     * @param builderId aslp地址中应用ID后的部分
     * @param params Json格式的参数
     * @param authorization Authorization
     * @param callback 异步回调
     */
    public static void callAslp(String aslpServer, String sourceAppId, String appId, String builderId, String params, String authorization, AslpCallback callback) {
        // Values are appended unencoded, so params or authorization containing '&' or '=' will
        // split into extra form fields.
        StringBuilder sb = new StringBuilder();
        sb
                .append(aslpServer)
                .append("/r/jd?")
                .append("cmd=")
                .append("API_CALL_ASLP")
                .append("&sourceAppId=")
                .append(sourceAppId)
                .append("&aslp=")
                .append("aslp://").append(appId).append("/").append(builderId)
                .append("&params=")
                .append(params)
                .append("&authentication=")
                .append(authorization);
        // The URL is split at its first "?" by the task and posted, so aslpServer itself must not
        // contain "?".
        new AslpRequestTask(callback).execute(sb.toString());
    }
}
