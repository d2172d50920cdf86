// Stand-in for the AppsFlyer Android SDK 4.x (com.appsflyer, a vendor AAR): the properties holder,
// here only the crypt types AppsFlyerLib.setUserEmails hashes the emails with.
package com.appsflyer;

public class AppsFlyerProperties {

    public enum EmailsCryptType {
        NONE(null),
        SHA1("SHA-1"),
        MD5("MD5"),
        SHA256("SHA-256");

        private final String mAlgorithm;

        EmailsCryptType(String aAlgorithm) {
            mAlgorithm = aAlgorithm;
        }

        /** The MessageDigest algorithm, or null for NONE (the email is kept as given). */
        String getAlgorithm() {
            return mAlgorithm;
        }
    }
}
