// Stand-in for Google Mobile Ads (not served here): what a rewarded video gives. The stand-in's
// item is one "coins".
package com.google.android.gms.ads.reward;

public interface RewardItem {

    String getType();

    int getAmount();
}
