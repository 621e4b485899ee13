/*
 * Carries a token and identity id for AWSUtil.setAuthUser to pass on.
 */
package com.taltazo.tittle.support.aws;

public class GetAwsTokenResponse {

    public String token;
    public String identity_id;

    public String getIdentityId() {
        return identity_id;
    }

    public String getToken() {
        return token;
    }
}
