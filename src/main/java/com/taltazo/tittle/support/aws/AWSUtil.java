/*
 * Keeps one shared AWS setup for S3 uploads. init builds a developer-authenticated Cognito
 * provider, a caching credentials provider over it and an S3 client over that, all held in static
 * fields. getTransferUtility, getObjectUrl and setAuthUser all reach those statics, so init must
 * run with a context before any of them; until then the client and provider are null. setAuthUser
 * hands a token response to the developer provider, which backs the credentials provider.
 */
package com.taltazo.tittle.support.aws;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Singleton. A utility class to handle the AWS S3Client and TransferUtility.
 */
public class AWSUtil {

    private static AWSUtil awsUtil;

    /**
     * The S3 client.
     */
    private static AmazonS3Client sS3Client;

    private TransferUtility mTransferUtility;

    private static CognitoCachingCredentialsProvider sCredProvider;

    private static DeveloperAuthenticationProvider developerProvider;


    private AWSUtil() {
    }

    /**
     * Each static is built only if still null, so a second init reuses the existing client and
     * providers and only replaces the holder object.
     */
    private AWSUtil(Context ctx) {
        if (developerProvider == null) {
            developerProvider = new DeveloperAuthenticationProvider(null, AWSConstants.COGNITO_POOL_ID, Regions.US_EAST_1);
        }

        if (sCredProvider == null) {
            sCredProvider = new CognitoCachingCredentialsProvider(
                    ctx.getApplicationContext(),
                    developerProvider,
                    Regions.US_EAST_1);
        }

        if (sS3Client == null) {
            sS3Client = new AmazonS3Client(sCredProvider);
            sS3Client.setRegion(Region.getRegion(Regions.US_WEST_2));
        }
    }

    public static AWSUtil getInstance() {
        if (awsUtil == null) {
            synchronized (AWSUtil.class) {
                if (awsUtil == null) {
                    awsUtil = new AWSUtil();
                }
            }
        }
        return awsUtil;
    }

    public synchronized void init(Context ctx) {
        awsUtil = new AWSUtil(ctx);
    }

    /**
     * Gets an instance of a S3 transfer utility.
     *
     * @return the shared transfer utility
     */
    public TransferUtility getTransferUtility(Context ctx) {
        // Cached per holder object, so once init has replaced the holder, the next call builds a
        // fresh utility.
        if (mTransferUtility == null) {
            mTransferUtility = new TransferUtility(sS3Client, ctx.getApplicationContext());
        }

        return mTransferUtility;
    }

    /**
     * The address of an object in the upload bucket, on the S3 client's endpoint.
     */
    public String getObjectUrl(String key) {
        return sS3Client.getResourceUrl(AWSConstants.BUCKET_NAME, key);
    }

    public void setAuthUser(GetAwsTokenResponse getAwsTokenResponse) {
        developerProvider.setAuthUser(getAwsTokenResponse);
    }

}
