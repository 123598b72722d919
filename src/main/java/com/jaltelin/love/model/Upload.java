package com.jaltelin.love.model;

/**
 * An image to send to the server for a user.
 */
public class Upload {

    private byte[] image;
    private String imei;


    public byte[] GetImage() {
        return image;
    }

    public void SetImage(byte[] image) {
        this.image = image;
    }

    public String GetImei() {
        return imei;
    }

    public void SetImei(String imei) {
        this.imei = imei;
    }
}
