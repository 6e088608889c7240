// Stand-in for the in-app billing v3 helper classes (IabHelper sample code, not served):
// Security, the signature check of purchase data. No real key is known here, so the check stays
// closed: it passes only for the (data, signature) pairs a test recorded through
// IabHelper.recordPurchase.
package com.obsavel.billing.util;

import java.util.HashSet;
import java.util.Set;

public class Security {
    private static final Set<String> signedPairs = new HashSet<>();

    public static synchronized boolean verifyPurchase(String base64PublicKey, String signedData,
                                                      String signature) {
        if (signedData == null || signature == null) {
            return false;
        }
        return signedPairs.contains(signature + "\n" + signedData);
    }

    static synchronized void register(String signedData, String signature) {
        signedPairs.add(signature + "\n" + signedData);
    }

    static synchronized void clear() {
        signedPairs.clear();
    }
}
