/*
 * Keeps the app-wide state in one Application object. onCreate stores the object in a static
 * field, opens the prefs file "Phonesex", reads the saved device id, takes the API path from
 * resources, and starts Firebase from resource strings if no Firebase app exists yet. After that,
 * the rest of the app reads and writes fields through the three static accessors. Only the device
 * id is written to prefs. Every other value lives in memory only, so it starts at the defaults
 * shown here each time the process starts, until setConfig or the setters replace it.
 */
package com.jaltelin.love;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.jaltelin.love.model.Config;

/**
 * The application and the one store of the app's state: the server configuration, the device id
 * and the user's own profile. The code reads it through getInstance(), getConfig() and
 * getSettings(), often under two names for one value; each value lives in one field, and every
 * name reads or writes that field.
 */
public class AnalyticsApplication extends Application {

    /**
     * Assigned at the start of onCreate, so the static accessors return null until the platform
     * has created the application.
     */
    private static AnalyticsApplication instance;

    /**
     * Opened in onCreate, so contains and setImei depend on onCreate having run first.
     */
    private SharedPreferences prefs;

    /**
     * Read from prefs at startup. It is null on a first run until setImei stores a value.
     */
    private String imei;
    private String apiPath;
    private String appTheme = "red";
    private String appPackage;
    private String firebaseToken;
    private boolean messagePicMandatory;
    /**
     * Only setConfig sets this, and nothing here clears it. Once a configuration is accepted it
     * stays accepted for the life of the process.
     */
    private boolean configLoaded;
    /**
     * These defaults are in effect until setConfig copies the server's values in. isEmpty tells
     * the two cases apart.
     */
    private int rating = 5;
    private int adInterval = 5;
    private int rankIndex = 10;
    private int matchIndex = 10;
    private int superlike = 3;
    private int skip;
    private int maxMessage = 20;
    private int maxAttach = 5;

    private boolean vip;
    private boolean photoApproved;
    private boolean banned;
    private int credits;
    private int level;
    private int photos;
    private String email;

    private String username;
    private int desiredSex;
    private int mySex;
    private int age;
    private String city;
    private int height;
    private int weight;
    private int child;
    private int drink;
    private int smoke;
    private int income;
    private int instruction;
    private int relation;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        prefs = getSharedPreferences("Phonesex", MODE_PRIVATE);
        imei = prefs.getString("IMEI", null);
        // Starts from the resource string. setApiPath can replace it in memory only, so the
        // resource value returns after a restart.
        apiPath = getString(R.string.api_path);
        // Firebase starts from the placeholder options in resources (no google-services plug-in).
        if (FirebaseApp.getApps(this).isEmpty()) {
            // The emptiness check matters because initializeApp throws if a default Firebase app
            // already exists, for example one created by an earlier startup path in the same
            // process.
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(getString(R.string.google_app_id))
                    .setApiKey(getString(R.string.google_api_key))
                    .setProjectId(getString(R.string.project_id))
                    .setGcmSenderId(getString(R.string.gcm_defaultSenderId))
                    .build());
        }
    }

    public static AnalyticsApplication getInstance() {
        return instance;
    }

    public static AnalyticsApplication getConfig() {
        return instance;
    }

    public static AnalyticsApplication getSettings() {
        return instance;
    }

    /**
     * True until a server configuration has been accepted.
     */
    public boolean isEmpty() {
        // Reads the flag that setConfig sets. The field values themselves are not checked, because
        // the defaults are real numbers.
        return !configLoaded;
    }

    /**
     * Takes the values of the server's configuration row, once accepted.
     */
    public void setConfig(Config config) {
        // Copies eight values. onext lands in adInterval. The row's api, updateOn, lastVersion and
        // the two delay values are not taken here.
        rating = config.getRating();
        adInterval = config.getOnext();
        rankIndex = config.getRankIndex();
        matchIndex = config.getMatchIndex();
        superlike = config.getSuperlike();
        skip = config.getSkip();
        maxMessage = config.getMaxMessage();
        maxAttach = config.getMaxAttach();
        // Set last, so isEmpty turns false only after every value above has been copied.
        configLoaded = true;
    }

    /**
     * Looks in the prefs file, not in the in-memory fields. For example, contains("IMEI") is true
     * only after setImei has saved an id, or if one was saved in an earlier run.
     */
    public boolean contains(String key) {
        return prefs.contains(key);
    }

    // The device id, kept in prefs "Phonesex" under "IMEI".
    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
        // The field is updated before the prefs write, so getImei returns the new id at once.
        // apply() writes to disk in the background.
        prefs.edit().putString("IMEI", imei).apply();
    }

    public void setUserId(String imei) {
        // Goes through setImei, so the id is persisted by this name as well.
        setImei(imei);
    }

    // The server configuration.
    public String getAPIPath() {
        return apiPath;
    }

    public void setApiPath(String apiPath) {
        this.apiPath = apiPath;
    }

    public String getAppTheme() {
        return appTheme;
    }

    public void setDefaultTheme(String appTheme) {
        this.appTheme = appTheme;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public void setFirebaseToken(String firebaseToken) {
        this.firebaseToken = firebaseToken;
    }

    public boolean isMessagePicMandatory() {
        return messagePicMandatory;
    }

    public void setMessagePicMandatory(boolean messagePicMandatory) {
        this.messagePicMandatory = messagePicMandatory;
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;
    }

    public int getAdInterval() {
        return adInterval;
    }

    /**
     * The server calls this value onext. Here it is stored as adInterval and read back through
     * getAdInterval.
     */
    public void setOnext(int adInterval) {
        this.adInterval = adInterval;
    }

    public int getRankindex() {
        return rankIndex;
    }

    public void setRankIndex(int rankIndex) {
        this.rankIndex = rankIndex;
    }

    public int getMatchindex() {
        return matchIndex;
    }

    public void setMatchIndex(int matchIndex) {
        this.matchIndex = matchIndex;
    }

    public int getSuperlike() {
        return superlike;
    }

    public void setSuperlike(int superlike) {
        this.superlike = superlike;
    }

    public void setSkip(int skip) {
        this.skip = skip;
    }

    public int getMaxMessage() {
        return maxMessage;
    }

    public void setMaxMessage(int maxMessage) {
        this.maxMessage = maxMessage;
    }

    public int getMaxAttach() {
        return maxAttach;
    }

    public void setMaxAttach(int maxAttach) {
        this.maxAttach = maxAttach;
    }

    // The account, as the server reports it.
    public boolean getIsVip() {
        return vip;
    }

    public void setIsVip(boolean vip) {
        this.vip = vip;
    }

    public void setPremium(boolean vip) {
        // setIsVip and setPremium both write the same vip flag, which four getters read.
        this.vip = vip;
    }

    public boolean isPremium() {
        return vip;
    }

    public boolean isAdFree() {
        // Returns vip, so a VIP account and an ad-free account are the same state.
        // PhoneSexActivity, for example, skips its banner when getIsVip is true.
        return vip;
    }

    public boolean isPhotoApproved() {
        return photoApproved;
    }

    public void setPhotoApproved(boolean photoApproved) {
        this.photoApproved = photoApproved;
    }

    public void setValidate(boolean photoApproved) {
        // setPhotoApproved, setValidate and setVerified are three names for one write to
        // photoApproved.
        this.photoApproved = photoApproved;
    }

    public void setVerified(boolean photoApproved) {
        this.photoApproved = photoApproved;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public int getCredits() {
        return credits;
    }

    public int getAdScore() {
        // getCredits, getAdScore, getScore and getUserScore all return the same credits value.
        return credits;
    }

    public int getScore() {
        return credits;
    }

    public int getUserScore() {
        return credits;
    }

    public int getUserLevel() {
        return level;
    }

    public int getPhotos() {
        return photos;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public void setPhotoCount(int photos) {
        this.photos = photos;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    // The user's own profile.
    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setNickname(String username) {
        // setUsername and setNickname both write username.
        this.username = username;
    }

    public int getDesiredsex() {
        return desiredSex;
    }

    public int getDesiredSex() {
        return desiredSex;
    }

    public void setDesiredSex(int desiredSex) {
        this.desiredSex = desiredSex;
    }

    public int getUsersex() {
        return mySex;
    }

    public int getMySex() {
        return mySex;
    }

    public void setMySex(int mySex) {
        this.mySex = mySex;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setLocality(String city) {
        // setCity and setLocality both write city.
        this.city = city;
    }

    public int getHeight() {
        return height;
    }

    public int getHeights() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public int getDrink() {
        return drink;
    }

    public void setDrink(int drink) {
        this.drink = drink;
    }

    public int getSmoke() {
        return smoke;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getInstruction() {
        return instruction;
    }

    public void setInstruction(int instruction) {
        this.instruction = instruction;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public void hideSoftKeyboard(Activity activity) {
        // The window token comes from the focused view, so this does nothing when no view in the
        // activity has focus.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            hideSoftKeyboard(focus);
        }
    }

    public void hideSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for a plain hide. The view only supplies the window whose keyboard should
        // close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void hideKeyboard(View view) {
        hideSoftKeyboard(view);
    }
}
