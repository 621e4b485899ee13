package com.taltazo.tittle.support.aws;

/**
 * Fixed bucket, host and upload folder used when building S3 upload targets.
 */
public class AWSConstants {

    /*
     * bucket_name is the name of your bucket where the upload
     * will take place.
     */
    public static final String BUCKET_NAME = "example-bucket";

    /*
     * host is the amazon s3 host of the bucket.
     */
    public static final String AWS_S3_HOST = "http://example-bucket.example/";

    public static final String PROVIDER_NAME = "login.spinr.tittlelight";

    /**
     * Package-private, so only code in this package such as AWSUtil reads the pool id.
     */
    static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";

    /*
    * target_folder defines the path where you would like to save
    * the uploaded pic in your bucket.
    */
    public static final String AWS_UPLOAD_PATH = "avatars/";

}
