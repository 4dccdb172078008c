// Stand-in for the IMA SDK's UiElement (not served here): the ad UI parts that can be shown.
package com.google.ads.interactivemedia.v3.api;

public enum UiElement {
    AD_ATTRIBUTION,
    COUNTDOWN
}
