/*
 * Holds AdMob ad unit identifier strings as public constants, grouped by format: five banner
 * units, one rewarded unit and seven interstitial units.
 */
package com.jaltelin.love.utils;

public class AdmobID {
    public final static String BannerEvaluate = "YOUR_BANNER_EVALUATE_AD_UNIT_ID";
    public final static String BannerPrivateChat = "YOUR_BANNER_PRIVATE_CHAT_AD_UNIT_ID";
    public final static String BannerPrivatePhoto = "YOUR_BANNER_PRIVATE_PHOTO_AD_UNIT_ID";
    public final static String BannerProfile = "YOUR_BANNER_PROFILE_AD_UNIT_ID";
    public final static String BannerTemplateList = "YOUR_BANNER_TEMPLATE_LIST_AD_UNIT_ID";

    /**
     * The only rewarded unit. FirebaseEvent.Events has an event constant of the same name.
     */
    public final static String RewardSuperlike = "YOUR_REWARD_SUPERLIKE_AD_UNIT_ID";

    /**
     * Each interstitial field has a same-named event constant in FirebaseEvent.Events. The sidebar
     * one logs a value that ends in an extra s.
     */
    public final static String InterstitialFind = "YOUR_INTERSTITIAL_FIND_AD_UNIT_ID";
    public final static String InterstitialSymp = "YOUR_INTERSTITIAL_SYMP_AD_UNIT_ID";
    public final static String InterstitialMatch = "YOUR_INTERSTITIAL_MATCH_AD_UNIT_ID";
    public final static String InterstitialRank = "YOUR_INTERSTITIAL_RANK_AD_UNIT_ID";
    public final static String InterstitialNear = "YOUR_INTERSTITIAL_NEAR_AD_UNIT_ID";
    public final static String InterstitialSidebar = "YOUR_INTERSTITIAL_SIDEBAR_AD_UNIT_ID";
    public final static String InterstitialProfile = "YOUR_INTERSTITIAL_PROFILE_AD_UNIT_ID";
}
