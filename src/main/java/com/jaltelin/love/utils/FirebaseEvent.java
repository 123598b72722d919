/*
 * Holds the strings used for Firebase Analytics logging in three static nested holder classes:
 * Properties for parameter keys, Values for parameter values, and Events for event names. Every
 * constant's value equals its field name, except InterstitialSidebar, whose value ends in s.
 * Nothing here has state or methods.
 */
package com.jaltelin.love.utils;

public class FirebaseEvent {

    /**
     * Parameter key names. Firebase limits parameter names to letters, digits and underscores,
     * starting with a letter and at most 40 characters; every key here fits.
     */
    public static class Properties {
        /**
         * Describe action when it occurred
         */
        public static final String on_activity = "on_activity";
        public static final String on_fragment = "on_fragment";

        /**
         * Parameter keys for account and profile details.
         */
        public static final String account = "account";

        public static final String my_sex = "my_sex";
        public static final String desired_sex = "desired_sex"; //what is you desired gender
        public static final String age = "age";
        public static final String username = "username";
        public static final String imei = "imei";
        public static final String picture = "picture";
        public static final String error = "error";

        /**
         * Parameter key "limit", kept apart from the profile keys above.
         */
        public static final String limit = "limit";

        //Show Profil Picture information
        public static final String showed_sex = "showed_sex";
        public static final String showed_imei = "showed_imei";

        /**
         * Parameter keys that describe an ad display.
         */
        public static final String ad_name = "ad_name";
        public static final String ad_timer = "ad_timer";
        public static final String ad_cycling = "ad_cycling";

    }

    /**
     * Short strings grouped as parameter values rather than keys.
     */
    public static class Values {
        public static final String visit = "visit";
        public static final String ilike = "ilike";
        public static final String likeme = "likeme";
        public static final String rank = "rank";
    }

    /**
     * Event names. Firebase requires letters, digits and underscores, starting with a letter, at
     * most 40 characters, so new names should follow the same form.
     */
    public static class Events {

        //gdpr
        public static final String show_consent = "show_consent";
        //auth
        public static final String forgot = "forgot";
        public static final String create_profile = "create_profile";
        public static final String update_profile = "update_profile";

        public static final String login = "login";
        public static final String logout = "logout";
        public static final String delete_account = "delete_account";

        //picture
        public static final String update_profile_image = "update_profile_image";

        //main
        public static final String report_user = "report_user";
        public static final String like = "like";
        public static final String dislike = "dislike";
        /**
         * Send private chat request to user
         */
        public static final String send_chat = "send_chat";
        public static final String send_chat_image = "send_chat_image";
        /**
         * Super Like
         */
        public static final String superlike = "superlike";

        //login
        public static final String set_firebaseid = "set_firebaseid";
        /**
         * Login events for the Firebase id, remote config and position.
         */
        public static final String set_firebaseRemoteCfg = "set_firebaseRemoteCfg";
        public static final String set_position = "set_position";

        //new, returning User
        public static final String new_user = "new_user";
        /**
         * Paired with new_user above.
         */
        public static final String returning_user = "returning_user";

        public static final String app_closed = "app_closed";
        public static final String app_rating = "app_rating";

        public static final String settings_change = "settings_change";
        //app
        public static final String RewardSuperlike = "RewardSuperlike";

        //screen
        /**
         * Full screen interstitial ads
         */
        public static final String InterstitialSymp = "InterstitialSymp";
        /**
         * Interstitial event names, one per interstitial field in AdmobID.
         */
        public static final String InterstitialMatch = "InterstitialMatch";
        public static final String InterstitialFind = "InterstitialFind";
        public static final String InterstitialRank = "InterstitialRank";
        public static final String InterstitialNear = "InterstitialNear";
        /**
         * The logged value is "InterstitialSidebars", so analytics queries must use that spelling
         * rather than the field name.
         */
        public static final String InterstitialSidebar = "InterstitialSidebars";

        public static final String InterstitialProfile = "InterstitialProfile";

        //show screen
        public static final String find_show = "find_show";
        /**
         * Screen-view events, each named after a screen with a _show suffix.
         */
        public static final String settings_show = "settings_show";
        public static final String profile_show = "profile_show";
        public static final String nearest_show = "nearest_show";
        public static final String chat_show = "chat_show";
        public static final String details_show = "details_show";
        public static final String login_show = "login_show";
        public static final String match_show = "match_show";
        public static final String rank_show = "rank_show";
        public static final String sympathy_show = "sympathy_show";
        public static final String updateapp_show = "updateapp_show";
        public static final String signup_show = "signup_show";
    }
}
