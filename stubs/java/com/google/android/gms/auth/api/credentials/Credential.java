package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Stand-in for Google Play Services' Credential (Smart Lock): an id with a password, or with the
 * account type of an identity provider. Parcelable, as it travels in result Intents.
 */
public class Credential implements Parcelable {
    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        @Override
        public Credential createFromParcel(Parcel in) {
            return new Credential(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Credential[] newArray(int size) {
            return new Credential[size];
        }
    };

    private final String mId;
    private final String mPassword;
    private final String mAccountType;

    /**
     * Used by the stand-ins; the app builds credentials with Builder.
     */
    public Credential(String id, String password, String accountType) {
        mId = id;
        mPassword = password;
        mAccountType = accountType;
    }

    public String getId() {
        return mId;
    }

    public String getPassword() {
        return mPassword;
    }

    /**
     * Null for an id/password credential.
     */
    public String getAccountType() {
        return mAccountType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mPassword);
        dest.writeString(mAccountType);
    }

    /**
     * Stand-in for Credential.Builder: an id and its password.
     */
    public static class Builder {
        private final String mId;
        private String mPassword;

        public Builder(String id) {
            mId = id;
        }

        public Builder setPassword(String password) {
            mPassword = password;
            return this;
        }

        public Credential build() {
            return new Credential(mId, mPassword, null);
        }
    }
}
