package com.facebook;

import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken: the token string, the permissions it was asked
 * with and its expiry (null: never expires). The current one is set by LoginManager.
 */
public final class AccessToken {
    private static AccessToken sCurrent;

    private final String mToken;
    private final Set<String> mPermissions;
    private final Date mExpires;

    public AccessToken(String token, Set<String> permissions, Date expires) {
        mToken = token;
        mPermissions = Collections.unmodifiableSet(new HashSet<>(permissions));
        mExpires = expires == null ? null : new Date(expires.getTime());
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    /**
     * Null clears it (log out).
     */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    public Set<String> getPermissions() {
        return mPermissions;
    }

    /**
     * True once the expiry date has passed.
     */
    public boolean isExpired() {
        return mExpires != null && !new Date().before(mExpires);
    }
}
