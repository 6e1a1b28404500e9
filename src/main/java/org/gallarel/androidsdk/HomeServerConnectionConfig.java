package org.gallarel.androidsdk;

import android.net.Uri;

import org.gallarel.androidsdk.rest.model.login.Credentials;
import org.gallarel.androidsdk.ssl.Fingerprint;

import java.util.ArrayList;
import java.util.List;

/** Where the homeserver is, and once logged in, with which credentials. */
public class HomeServerConnectionConfig {
    private final Uri mHsUri;
    private final Uri mIdentityServerUri;
    private Credentials mCredentials;
    private final List<Fingerprint> mAllowedFingerprints;
    private final boolean mPin;

    public HomeServerConnectionConfig(Uri hsUri) {
        this(hsUri, null, null, new ArrayList<>(), false);
    }

    public HomeServerConnectionConfig(Uri hsUri, Uri identityServerUri, Credentials credentials,
                                      List<Fingerprint> allowedFingerprints, boolean pin) {
        if (hsUri == null || !("http".equals(hsUri.getScheme()) || "https".equals(hsUri.getScheme()))) {
            throw new RuntimeException("Invalid home server URI: " + hsUri);
        }
        mHsUri = hsUri;
        mIdentityServerUri = identityServerUri;
        mCredentials = credentials;
        mAllowedFingerprints = allowedFingerprints != null ? allowedFingerprints : new ArrayList<>();
        mPin = pin;
    }

    public Uri getHomeserverUri() {
        return mHsUri;
    }

    public Uri getIdentityServerUri() {
        return mIdentityServerUri != null ? mIdentityServerUri : mHsUri;
    }

    public Credentials getCredentials() {
        return mCredentials;
    }

    public void setCredentials(Credentials credentials) {
        mCredentials = credentials;
    }

    public List<Fingerprint> getAllowedFingerprints() {
        return mAllowedFingerprints;
    }

    public boolean shouldPin() {
        return mPin;
    }
}
