// Stand-in for Facebook login's AccessToken: the token of a signed-in account, which the
// me-request answers with.
package com.facebook;

public class AccessToken {
    final String mUserId;
    final String mName;
    final String mEmail;

    /**
     * The library's token holds no name or email.
     */
    public AccessToken(String userId, String name, String email) {
        mUserId = userId;
        mName = name;
        mEmail = email;
    }
}
