// Stand-in for the red-packet wallet SDK's entry point (com.velnetor.rylib.JrmfClient): the wallet
// is a payment service and is not rebuilt. It answers as the wallet does for a user who has no
// wallet account: a red packet tapped in a chat does not open, nor does the wallet, and the user is
// told that there is no wallet account. Only a test's own call to setAccountForTest gives the user
// an account; the wallet's screens are not part of this stand-in, so even then nothing opens.
package com.velnetor.rylib;

import android.app.Activity;
import android.widget.Toast;

public class JrmfClient {

    static final String NO_ACCOUNT = "No wallet account";

    private static boolean hasAccount;

    private JrmfClient() {
    }

    /** Opens the red packet of a private chat. */
    public static void openSingleRp(Activity activity, String userId, String token, String userName, String userIcon,
                                    String rpId) {
        refuseWithoutAccount(activity);
    }

    /** Opens the red packet of a group (or chat room). */
    public static void openGroupRp(Activity activity, String userId, String token, String userName, String userIcon,
                                   String rpId) {
        refuseWithoutAccount(activity);
    }

    /** Opens the user's wallet. */
    public static void intentWallet(Activity activity) {
        refuseWithoutAccount(activity);
    }

    /** For tests only: whether the current user has a wallet account (false unless a test sets it). */
    public static void setAccountForTest(boolean account) {
        hasAccount = account;
    }

    private static void refuseWithoutAccount(Activity activity) {
        if (!hasAccount && activity != null) {
            Toast.makeText(activity, NO_ACCOUNT, Toast.LENGTH_SHORT).show();
        }
    }
}
