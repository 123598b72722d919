/*
 * Shared string key constants, each whose value equals its field name: navigation identifiers,
 * basic user profile fields, photo and account state, and lifestyle attributes. Keeping them in
 * one class lets every reader and writer use the same spelling.
 */
package com.jaltelin.love.utils;

public class Constants {

    /**
     * Navigation identifiers. Each value spells its field name exactly, including "nav_simpaty".
     */
    public final static String nav_near = "nav_near";
    public final static String nav_match = "nav_match";
    public final static String nav_simpaty = "nav_simpaty";
    public final static String nav_chat = "nav_chat";
    public final static String nav_profile = "nav_profile";
    public final static String nav_rank = "nav_rank";

    /**
     * Basic user profile keys.
     */
    public final static String username = "username";
    public final static String isVip = "isVip";
    public final static String mysex = "mysex";
    public final static String desiredsex = "desiredsex";
    public final static String age = "age";
    public final static String city = "city";

    /**
     * Keys for photo and account state.
     */
    public final static String photos = "photos";
    public final static String validate = "validate";
    public final static String photo = "photo";
    public final static String sex = "sex";
    public final static String banned = "banned";
    public final static String instruction = "instruction";
    public final static String imei = "imei";

    /**
     * Lifestyle attribute keys. Common has string mappers for numeric codes like relation.
     */
    public final static String smoke = "smoke";
    public final static String drink = "drink";
    public final static String relation = "relation";
    public final static String child = "child";
    public final static String income = "income";
    public final static String height = "height";
    public final static String weight = "weight";
}
