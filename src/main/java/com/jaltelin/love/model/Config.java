/*
 * Holds the values of the server configuration row. Each Set* writes one field, and the get*
 * methods read them, several under different names. AnalyticsApplication.setConfig copies eight of
 * these values into the app state. The api, updateOn and lastVersion fields are read through
 * getApiPath, getPackageName and getMinVersionCode.
 */
package com.jaltelin.love.model;

/**
 * The server configuration row that GetConfiguration reads for the bootstrap.
 */
public class Config {

    private int rating;
    private int onext;
    private int rankIndex;
    private int rankDeley;
    private int matchIndex;
    private int matchDeley;
    private int superlike;
    private int lastVersion;
    private int skip;
    private int maxMessage;
    private int maxAttach;
    private String api;
    private String updateOn;


    public void SetRating(int rating) {
        this.rating = rating;
    }

    public void SetOnext(int onext) {
        this.onext = onext;
    }

    public void SetRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public void SetRankDeley(int rankDeley) {
        this.rankDeley = rankDeley;
    }

    public void SetMatchIndex(int matchIndex) {
        this.matchIndex = matchIndex;
    }

    public void SetMatchDeley(int matchDeley) {
        this.matchDeley = matchDeley;
    }

    public void SetSuperlike(int superlike) {
        this.superlike = superlike;
    }

    public void SetLastVersion(int lastVersion) {
        this.lastVersion = lastVersion;
    }

    public void SetSkip(int skip) {
        this.skip = skip;
    }

    public void SetMaxMessage(int maxMessage) {
        this.maxMessage = maxMessage;
    }

    public void SetMaxAttach(int maxAttach) {
        this.maxAttach = maxAttach;
    }

    public void SetApi(String api) {
        this.api = api;
    }

    public void SetUpdateOn(String updateOn) {
        this.updateOn = updateOn;
    }

    /**
     * Returns the api field under the name used by callers.
     */
    public String getApiPath() {
        return api;
    }

    /**
     * Returns the updateOn field.
     */
    public String getPackageName() {
        return updateOn;
    }

    /**
     * Returns the lastVersion field.
     */
    public int getMinVersionCode() {
        return lastVersion;
    }

    public int getRating() {
        return rating;
    }

    /**
     * The application stores this value as its ad interval.
     */
    public int getOnext() {
        return onext;
    }

    public int getRankIndex() {
        return rankIndex;
    }

    public int getMatchIndex() {
        return matchIndex;
    }

    public int getSuperlike() {
        return superlike;
    }

    public int getSkip() {
        return skip;
    }

    public int getMaxMessage() {
        return maxMessage;
    }

    public int getMaxAttach() {
        return maxAttach;
    }
}
