package com.facebook;

/**
 * Stand-in for the Facebook SDK's Profile: the logged-in person's id and name, set by
 * LoginManager from the Facebook account in AccountManager.
 */
public final class Profile {
    private static Profile sCurrent;

    private final String mId;
    private final String mName;

    public Profile(String id, String name) {
        mId = id;
        mName = name;
    }

    /**
     * The logged-in person's profile, or null after log out or before any login.
     */
    public static synchronized Profile getCurrentProfile() {
        return sCurrent;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }
}
