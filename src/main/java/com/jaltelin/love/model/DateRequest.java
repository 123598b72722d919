/*
 * Holds one user's id and three counts. The counts are kept as strings, so a caller must parse
 * them before doing any arithmetic.
 */
package com.jaltelin.love.model;

/**
 * The unseen counts that GetAccess returns for a user: likes, messages and visits, as strings.
 */
public class DateRequest {

    /**
     * The id of the user these counts belong to.
     */
    private String imei;
    private String numLike;
    private String numMess;
    private String numVisit;


    public String GetImei() {
        return imei;
    }

    public void SetImei(String imei) {
        this.imei = imei;
    }

    public String GetNumLike() {
        return numLike;
    }

    public void SetNumLike(String numLike) {
        this.numLike = numLike;
    }

    public String GetNumMess() {
        return numMess;
    }

    public void SetNumMess(String numMess) {
        this.numMess = numMess;
    }

    public String GetNumVisit() {
        return numVisit;
    }

    public void SetNumVisit(String numVisit) {
        this.numVisit = numVisit;
    }
}
