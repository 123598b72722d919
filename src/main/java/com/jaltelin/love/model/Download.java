package com.jaltelin.love.model;

import android.graphics.Bitmap;

/**
 * An image fetched from the server and the user id it belongs to.
 */
public class Download {

    private Bitmap foto;
    private String imei;


    public Bitmap GetFoto() {
        return foto;
    }

    public void SetFoto(Bitmap foto) {
        this.foto = foto;
    }

    public String GetImei() {
        return imei;
    }

    public void SetImei(String imei) {
        this.imei = imei;
    }
}
