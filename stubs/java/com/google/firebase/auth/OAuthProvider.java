/* Stand-in for Firebase Authentication (not served): a sign-in provider such as google.com. */
package com.google.firebase.auth;

public class OAuthProvider {
    final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    /**
     * This stub takes any provider id, even null or empty, without a check; the Firebase library
     * throws on an empty one.
     */
    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
