package com.taltazo.tittle.support.aws;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

/**
 * Cognito developer-authenticated identity: the app's backend hands out the identity id and its
 * OpenID token (get_aws_token), and the credentials provider trades them for AWS credentials.
 */
public class DeveloperAuthenticationProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

    public DeveloperAuthenticationProvider(String accountId, String identityPoolId, Regions region) {
        super(accountId, identityPoolId, region);
    }

    @Override
    public String getProviderName() {
        return AWSConstants.PROVIDER_NAME;
    }

    /**
     * Takes the identity id and token the backend issued for the signed-in user.
     */
    public void setAuthUser(GetAwsTokenResponse getAwsTokenResponse) {
        update(getAwsTokenResponse.getIdentityId(), getAwsTokenResponse.getToken());
    }
}
