package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stand-in for Google sign-in: an account, read from the fields that the sign-in screen answered
 * with, under the keys below.
 */
public class GoogleSignInAccount {
    public static final String ID = "id";
    public static final String ID_TOKEN = "idToken";
    public static final String EMAIL = "email";
    public static final String DISPLAY_NAME = "displayName";
    public static final String GIVEN_NAME = "givenName";
    public static final String FAMILY_NAME = "familyName";
    public static final String PHOTO_URL = "photoUrl";
    public static final String SERVER_AUTH_CODE = "serverAuthCode";

    private final Bundle fields;

    GoogleSignInAccount(Bundle fields) {
        this.fields = new Bundle(fields);
    }

    public String getId() {
        return fields.getString(ID);
    }

    public String getIdToken() {
        return fields.getString(ID_TOKEN);
    }

    public String getEmail() {
        return fields.getString(EMAIL);
    }

    public String getDisplayName() {
        return fields.getString(DISPLAY_NAME);
    }

    public String getGivenName() {
        return fields.getString(GIVEN_NAME);
    }

    public String getFamilyName() {
        return fields.getString(FAMILY_NAME);
    }

    public Uri getPhotoUrl() {
        String photoUrl = fields.getString(PHOTO_URL);
        return photoUrl == null ? null : Uri.parse(photoUrl);
    }

    public String getServerAuthCode() {
        return fields.getString(SERVER_AUTH_CODE);
    }
}
