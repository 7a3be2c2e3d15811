// Stand-in for the MoPub ads SDK's error codes (ad service, not served here).
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL
}
