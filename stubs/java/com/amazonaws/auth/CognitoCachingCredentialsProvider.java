// Stand-in for the AWS SDK's CognitoCachingCredentialsProvider: Cognito can't be reached here, so it
// only keeps the pool id, region and the app context that the local S3 stand-in stores files under.
package com.amazonaws.auth;

import android.content.Context;

import com.amazonaws.regions.Regions;

/**
 * Holds the identity pool and region an S3 client is built with; no credentials are fetched.
 */
public class CognitoCachingCredentialsProvider {

    private final Context mContext;
    private final String mIdentityPoolId;
    private final Regions mRegion;

    public CognitoCachingCredentialsProvider(Context context, String identityPoolId, Regions region) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mIdentityPoolId = identityPoolId;
        mRegion = region;
    }

    /**
     * The application context; the local S3 stand-in keeps its objects in its files dir.
     */
    public Context getContext() {
        return mContext;
    }

    public String getIdentityPoolId() {
        return mIdentityPoolId;
    }

    public Regions getRegion() {
        return mRegion;
    }
}
