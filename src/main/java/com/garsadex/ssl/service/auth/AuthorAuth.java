/*
 * Sends an encrypted plist authorization request to the VPN server and turns the server's
 * encrypted reply into an AuthorManager.AuthorResult. The login path (doRequestAuth, then
 * parseSubResult) and the periodic path (timerCheck) build the same body with formatAuthorReqXml,
 * encrypt it through AuthNativesManager and post it with key_ver and the configured cipher.
 * formatAuthorReqXml records the random code and rank in AuthorManager's parameter check before
 * sending, and parseAuthInfoResult later passes the values the server echoes back to doParamCheck,
 * so a request must be built before its reply is parsed. Every parsed result, failures included,
 * is stored in AuthorManager.
 */
package com.garsadex.ssl.service.auth;

import android.os.Bundle;
import android.text.TextUtils;

import com.garsadex.ssl.common.DeviceIDManger;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.logger.Log;
import com.garsadex.ssl.service.utils.xml.XmlReader;

import java.util.HashMap;
import java.util.Map;

public final class AuthorAuth extends Authentication {

    public static final String TAG = "AuthorizationAuth";
    public static final String AUTHOR_CHECK_URL = "/por/check_emm.csp";
    public static final String AUTH_URL = "/por/emm_auth.csp";
    public static final String KEY_VER = "2";

    /**
     * The five placeholders are filled in order by formatAuthorReqXml: mobile id, auth rank,
     * escaped user name, escaped device name and random code; the two %d slots need int arguments,
     * so rank and random code must stay ints.
     */
    private static final String AUTHOR_REQ_XML =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<plist version=\"1.0\">\n" + 
        "<dict>\n" + 
        "<key>mobileid</key>\n" + 
        "<string>%s</string>\n" + 
        "<key>auth_rank</key>\n" + 
        "<integer>%d</integer>\n" +
        "<key>user_name</key>\n" + 
        "<string>%s</string>\n" +
        "<key>dev_name</key>\n" + 
        "<string>%s</string>\n" + 
        "<key>random</key>\n" + 
        "<integer>%d</integer>\n" + 
        "</dict></plist>";
    
    @Override
    protected String doRequestAuth(
        String url, Bundle param) {
        String al_url = url + AUTH_URL + getUrlSuffix();
        Map<String, String> m_param = new HashMap<String, String>();
        m_param.put("key_ver", KEY_VER);
        String reqxml = formatAuthorReqXml();
        String sEncryptoReqXml = AuthNativesManager.getInstance().nEncryptoData(reqxml);
        m_param.put("auth_info", sEncryptoReqXml);
        SystemConfiguration conf = SystemConfiguration.getInstance();    
        String cipher = conf.getAuthCipher();
        String reply;
        try {
            // A request that throws is logged and turned into a null reply instead of propagating.
            reply = AuthNativesManager.getInstance().nRequetAuthorCheck(al_url, m_param, "POST", cipher);
        } catch (Exception e) {
            Log.warn(TAG, "Network exception.", e);
            reply = null;
        }
        return reply;
    }

    /**
     * 构造授权参数
     * 
     * @return 授权参数
     */
    private String formatAuthorReqXml() {
        String mobileid = DeviceIDManger.getInstance().getMobileId();
        int rank = AuthorManager.getInstance().getAuthorRank();
        String username = AuthorManager.getInstance().mAuthorUserName;
        String devName = DeviceIDManger.getInstance().getDeviceName();
        int randCode = DeviceIDManger.getInstance().getRandCode();
        // A missing user name is sent as an empty element, because String.format would otherwise
        // write the text "null" into the XML.
        if (username == null) {
            username = "";
        }                
        // The random code and rank sent in this request are recorded here so that doParamCheck can
        // later be handed the values echoed in the reply.
        AuthorManager.getInstance().mParamCheck.setCheckInfo(randCode, rank);
        return String.format(AUTHOR_REQ_XML, mobileid, rank, escapeXml(username), escapeXml(devName), randCode);
    }

    // User and device names are free text; keep them from breaking the XML body.
    private static String escapeXml(String text) {
        // Null passes through unchanged, and String.format then writes it as the text null.
        if (text == null) {
            return null;
        }
        // "&" must be replaced first. Otherwise the entities added by the later replaces get
        // escaped again, e.g. "<" becomes "&lt;" and then "&amp;lt;".
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
 
    private void checkNullThrow(Object object)
            throws ObjectNullException {
        if (object == null) {
            throw new ObjectNullException();
        }
    }

    /**
     * Lets a failed lookup in either parser jump straight to its single catch block instead of
     * needing a separate branch after each step.
     */
    private static class ObjectNullException extends Exception {
    }
    
    @Override
    protected void parseSubResult(String reply) {
        try { 
            Map<String, Object> result = XmlReader.parse(reply);
            checkNullThrow(result);
        
            @SuppressWarnings("unchecked") 
            Map<String, Object> authResult = (Map<String, Object>) result.get("Auth");
            checkNullThrow(authResult);
        
            // AuthInfo holds the encrypted result; when it is missing or empty, "" is parsed
            // instead, which makes parseAuthInfoResult report -3.
            String authinfo = (String) authResult.get("AuthInfo");
            String sDecryptoAuthInfo = "";
            if (!TextUtils.isEmpty(authinfo)) {
                sDecryptoAuthInfo = AuthNativesManager.getInstance().nDecryptoData(authinfo);        
            }        
            AuthorManager.AuthorResult authorResult = parseAuthInfoResult(sDecryptoAuthInfo);
            // Only a negative code changes this authentication's outcome: mResult becomes 0 and
            // mMessage gets AuthorManager's text for that code, while zero or positive codes leave
            // both untouched.
            if (authorResult.mRet < 0) {
                mResult = 0;
                mMessage = AuthorManager.getInstance().getAuthorErrorString(authorResult.mRet);
            }

        } catch (Exception e) {
            Log.error(TAG, e.getMessage());
        }    
    }

    /**
     * 定时授权检查
     * 
     * @return 检查结果
     */
    public AuthorManager.AuthorResult timerCheck() {
        // Uses the check endpoint and getBaseUrl() instead of the login endpoint and a passed url,
        // but sends the same encrypted body as doRequestAuth.
        String al_url = getBaseUrl() + AUTHOR_CHECK_URL + getUrlSuffix();
        Map<String, String> m_param = new HashMap<String, String>();
        m_param.put("key_ver", KEY_VER);
        String reqxml = formatAuthorReqXml();
        String sEncryptoReqXml = AuthNativesManager.getInstance().nEncryptoData(reqxml);
        m_param.put("auth_info", sEncryptoReqXml);

        // 网络请求
        String repXml;
        SystemConfiguration conf = SystemConfiguration.getInstance();    
        String cipher = conf.getAuthCipher();
        try {
            repXml = AuthNativesManager.getInstance().nRequetAuthorCheck(al_url, m_param, "POST", cipher);                              
        } catch (Exception e) { // 网络请求失败
            Log.warn(TAG, "Network exception.", e);
            // A network failure returns -4 with interval and rank -1 without calling
            // parseAuthInfoResult, so it is not stored in AuthorManager.
            return new AuthorManager.AuthorResult(-4, -1, -1);
        }
        
        // 解析授权结果
        String sDecryptoAuthInfo = AuthNativesManager.getInstance().nDecryptoData(repXml);
        return parseAuthInfoResult(sDecryptoAuthInfo);
    }
    
    /**
     * 解析授权结果
     * 
     * @param authInfo 授权结果
     * @return 授权结果
     */
    public AuthorManager.AuthorResult parseAuthInfoResult(String authInfo) {
        // -3 marks a reply that could not be parsed. Fields parsed before a failure keep their
        // values, but ret is reset to -3 in the catch.
        int ret = -3;
        int interval = -1;
        int authRank = -1;
        try {                      
            Map<String, Object> rMap = XmlReader.parse(authInfo);
            checkNullThrow(rMap);
            @SuppressWarnings("unchecked")
            Map<String, Object> rAuthResult = (Map<String, Object>) rMap.get("auth");
            checkNullThrow(rAuthResult);
            // Each field is a string parsed as an int; a missing field means parseInt(null), which
            // throws NumberFormatException and lands in the catch.
            ret = Integer.parseInt((String) rAuthResult.get("ret"));
            interval = Integer.parseInt((String) rAuthResult.get("interval"));
            authRank = Integer.parseInt((String) rAuthResult.get("rank"));  
            int rand = Integer.parseInt((String) rAuthResult.get("random")); 
            // The echoed random code and rank go to doParamCheck together with the server's code,
            // and its return value replaces ret.
            ret = AuthorManager.getInstance().doParamCheck(new AuthorManager.ParamCheck(rand, authRank), ret);
            
        } catch (Exception e) {
            ret = -3;
            Log.error(TAG, e.getMessage());
        }
        
        // 将授权结果保存到授权管理类中
        AuthorManager.AuthorResult rAuthorResult = new AuthorManager.AuthorResult(ret, interval, authRank);            
        // Stored even on failure, so AuthorManager holds the latest parsed outcome.
        AuthorManager.getInstance().setAuthorizationResult(rAuthorResult);
        return rAuthorResult;
    }

    public AuthorAuth() {
        super(10);
    }    
}
