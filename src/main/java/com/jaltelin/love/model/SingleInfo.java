package com.jaltelin.love.model;

/**
 * One profile answer to save: the user, the property name and its value.
 */
public class SingleInfo {
    public String imei;
    public String property;
    public int value;

    public SingleInfo() {
    }

    public SingleInfo(String imei, String property, int value) {
        this.imei = imei;
        this.property = property;
        this.value = value;
    }
}
