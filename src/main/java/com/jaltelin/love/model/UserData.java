/*
 * Mutable row model that a list adapter can fill in stages: the id and text come from the
 * constructor or setters, the date and thumbnail arrive later, and a flag records progress.
 */
package com.jaltelin.love.model;

import android.graphics.Bitmap;

/**
 * One row of a user list or chat: the user id, a text, a timestamp and the thumbnail once loaded.
 */
public class UserData {

    private String imei;
    private String user;
    private String data;
    /**
     * Stays null until SetFoto is called, so code that draws the row must handle a missing bitmap.
     */
    private Bitmap foto;
    /**
     * Starts false and changes only through SetRequested, so a caller can mark a row before its
     * thumbnail arrives and skip asking again.
     */
    private boolean requested;

    public UserData() {
    }

    public UserData(String imei, String user) {
        this.imei = imei;
        this.user = user;
    }

    public String GetImei() {
        return imei;
    }

    public void SetImei(String imei) {
        this.imei = imei;
    }

    public String GetUser() {
        return user;
    }

    public void SetUser(String user) {
        this.user = user;
    }

    public String GetData() {
        return data;
    }

    public void SetData(String data) {
        this.data = data;
    }

    public Bitmap GetFoto() {
        return foto;
    }

    public void SetFoto(Bitmap foto) {
        this.foto = foto;
    }

    public boolean GetRequested() {
        return requested;
    }

    public void SetRequested(boolean requested) {
        this.requested = requested;
    }
}
