package com.jalvatia.ads;

/**
 * The public ad objects (AdView, InterstitialAd, MoreGameAd) that own an ad engine.
 */
public interface AdContainer {
}
