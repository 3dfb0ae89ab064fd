// Stand-in for the VPN SDK's authorization bookkeeping (com.garsadex.ssl.service.auth.AuthorManager):
// the random number and rank sent with the last request, the last result, and the texts of the
// failure codes (-1 refused, -2 reply not matching the request, -3 unreadable reply, -4 no reply).
package com.garsadex.ssl.service.auth;

public class AuthorManager {

    private static final AuthorManager INSTANCE = new AuthorManager();

    public String mAuthorUserName;
    public final ParamCheck mParamCheck = new ParamCheck(0, 0);
    private int mRank;

    public static AuthorManager getInstance() {
        return INSTANCE;
    }

    public synchronized int getAuthorRank() {
        return mRank;
    }

    public synchronized void setAuthorizationResult(AuthorResult result) {
        if (result.mRank >= 0) {
            mRank = result.mRank;
        }
    }

    /** A reply whose random number or rank differs from the request's gives -2; else ret stays. */
    public synchronized int doParamCheck(ParamCheck reply, int ret) {
        if (ret < 0) {
            return ret;
        }
        if (reply.mRand != mParamCheck.mRand || reply.mRank != mParamCheck.mRank) {
            return -2;
        }
        return ret;
    }

    public String getAuthorErrorString(int ret) {
        switch (ret) {
            case -1:
                return "authorization refused by the gateway";
            case -2:
                return "authorization reply does not match the request";
            case -3:
                return "authorization reply could not be read";
            case -4:
                return "authorization server could not be reached";
            default:
                return "authorization failed (" + ret + ")";
        }
    }

    public static class AuthorResult {
        public final int mRet;
        public final int mInterval;
        public final int mRank;

        public AuthorResult(int ret, int interval, int rank) {
            mRet = ret;
            mInterval = interval;
            mRank = rank;
        }
    }

    public static class ParamCheck {
        private int mRand;
        private int mRank;

        public ParamCheck(int rand, int rank) {
            mRand = rand;
            mRank = rank;
        }

        public synchronized void setCheckInfo(int rand, int rank) {
            mRand = rand;
            mRank = rank;
        }
    }
}
