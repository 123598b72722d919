/*
 * Immutable holder for one user's settings: four notification switches, the user's imei, an age
 * range and a maximum distance. The constructor sets every field once, and the class only reads
 * them back through its getters.
 */
package com.jaltelin.love.model;

/**
 * A user's settings: the notification switches, the age range and the maximum distance.
 */
public class SettingsIO {
    private final boolean general;
    private final boolean newLike;
    private final boolean newMess;
    private final boolean email;
    private final String imei;
    private final int minAge;
    private final int maxAge;
    private final int maxDist;

    /**
     * The four booleans are positional, so a caller that swaps general, newLike, newMess or email
     * compiles cleanly but stores the wrong switch. The ints are kept exactly as passed, with no
     * check that minAge is at most maxAge.
     */
    public SettingsIO(boolean general, boolean newLike, boolean newMess, boolean email, String imei,
                      int minAge, int maxAge, int maxDist) {
        this.general = general;
        this.newLike = newLike;
        this.newMess = newMess;
        this.email = email;
        this.imei = imei;
        this.minAge = minAge;
        this.maxAge = maxAge;
        this.maxDist = maxDist;
    }

    public boolean GetGeneral() {
        return general;
    }

    public boolean GetNewLike() {
        return newLike;
    }

    public boolean GetNewMess() {
        return newMess;
    }

    public boolean GetEmail() {
        return email;
    }

    public String GetImei() {
        return imei;
    }

    public int GetMinAge() {
        return minAge;
    }

    public int GetMaxAge() {
        return maxAge;
    }

    public int GetMaxDist() {
        return maxDist;
    }
}
