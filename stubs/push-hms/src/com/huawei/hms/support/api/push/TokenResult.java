// Stand-in for HMS's token request result (com.huawei.hms.support.api.push.TokenResult). As with
// HMS, the token itself reaches the app through its PushReceiver's onToken.
package com.huawei.hms.support.api.push;

public class TokenResult {
}
