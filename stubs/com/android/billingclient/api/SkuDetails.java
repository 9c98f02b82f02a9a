// Stand-in for Play Billing's SkuDetails: a product the store offers.
package com.android.billingclient.api;

public class SkuDetails {
    SkuDetails() {}
}
