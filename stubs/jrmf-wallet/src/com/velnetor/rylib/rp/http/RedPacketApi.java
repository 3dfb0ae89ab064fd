// Stand-in for the red-packet wallet's HTTP API (com.velnetor.rylib.rp.http.RedPacketApi): the
// wallet is a payment service and is not rebuilt. It answers as the wallet does for a user who has
// no wallet account: every request is refused with a "no account" answer (respstat other than
// "0000"), so no verification code is sent and no payment password is reset. Only a test's own call
// to setAnswersForTest makes it give other answers.
package com.velnetor.rylib.rp.http;

import com.velnetor.rylib.rp.http.model.MobileTokenResponse;

public class RedPacketApi {

    static final String NO_ACCOUNT_STAT = "1001";
    static final String NO_ACCOUNT_MSG = "No wallet account";

    private static MobileTokenResponse codeAnswerForTest;
    private static Object resetAnswerForTest;

    private RedPacketApi() {
    }

    /** Asks for the verification code of a payment-password reset, sent to the phone given. */
    public static MobileTokenResponse getResetPwdCode(String userId, String token, String realName, String idCard,
                                                      String phone) {
        return codeAnswerForTest != null ? codeAnswerForTest : noAccount();
    }

    /** Resets the payment password with the token and code of an earlier code request. */
    public static Object resetPwd(String userId, String token, String mobileToken, String phone, String verifyCode,
                                  String password) {
        return resetAnswerForTest != null ? resetAnswerForTest : noAccount();
    }

    /**
     * For tests only: the answers the two requests give from now on; null restores the "no account"
     * answer.
     */
    public static void setAnswersForTest(MobileTokenResponse codeAnswer, Object resetAnswer) {
        codeAnswerForTest = codeAnswer;
        resetAnswerForTest = resetAnswer;
    }

    private static MobileTokenResponse noAccount() {
        MobileTokenResponse response = new MobileTokenResponse();
        response.respstat = NO_ACCOUNT_STAT;
        response.respmsg = NO_ACCOUNT_MSG;
        return response;
    }
}
