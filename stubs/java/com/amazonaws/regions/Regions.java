// Stand-in for the AWS SDK's Regions enum: only the region the app names.
package com.amazonaws.regions;

/**
 * AWS regions the app refers to, each with its region name.
 */
public enum Regions {
    US_EAST_1("us-east-1");

    private final String mName;

    Regions(String name) {
        mName = name;
    }

    /**
     * Returns the region name, e.g. "us-east-1".
     */
    public String getName() {
        return mName;
    }
}
