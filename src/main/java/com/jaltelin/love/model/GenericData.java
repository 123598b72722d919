/*
 * Holds one user's profile fields. Each field is read and written through a plain Get/Set pair,
 * except platform, which has only a setter here. The same object shape carries the profile both
 * ways: filled in for SetNewUser and filled from the GetSex reply.
 */
package com.jaltelin.love.model;

/**
 * A user's own profile: what SetNewUser sends and what GetSex returns.
 */
public class GenericData {

    private String imei;
    private String phonemodel;
    private String language;
    private String platform;
    private String user;
    /**
     * The photo is held as a string here, unlike Download, which holds a decoded Bitmap.
     */
    private String foto;
    private String email;
    /**
     * Stored and returned as the plain string it was given.
     */
    private String password;
    /**
     * The int fields default to 0 until set, so an unset age, sex or habit reads as 0.
     */
    private int age;
    private int mySex;
    private int desiredSex;
    /**
     * The application keeps a matching flag, photoApproved, which its setValidate method writes.
     */
    private boolean validate;
    /**
     * Compared with the application's vip flag, which setIsVip writes.
     */
    private boolean isVip;
    private String city;
    /**
     * An int count, like the one PrivatePhotosActivity stores in the application after each list
     * load.
     */
    private int photos;
    private boolean banned;
    private int smoke;
    private int drink;
    private int child;
    private int income;
    private int instruction;
    private int relation;
    private int height;
    private int weight;


    public String GetImei() {
        return imei;
    }

    public void SetImei(String imei) {
        this.imei = imei;
    }

    public String GetPhonemodel() {
        return phonemodel;
    }

    public void SetPhonemodel(String phonemodel) {
        this.phonemodel = phonemodel;
    }

    public String GetLanguage() {
        return language;
    }

    public void SetLanguage(String language) {
        this.language = language;
    }

    public void SetPlatform(String platform) {
        this.platform = platform;
    }

    public String GetUser() {
        return user;
    }

    public void SetUser(String user) {
        this.user = user;
    }

    public String GetFoto() {
        return foto;
    }

    public void SetFoto(String foto) {
        this.foto = foto;
    }

    public String GetEmail() {
        return email;
    }

    public void SetEmail(String email) {
        this.email = email;
    }

    public String GetPassword() {
        return password;
    }

    public void SetPassword(String password) {
        this.password = password;
    }

    public int GetAge() {
        return age;
    }

    public void SetAge(int age) {
        this.age = age;
    }

    public int GetMySex() {
        return mySex;
    }

    public void SetMySex(int mySex) {
        this.mySex = mySex;
    }

    public int GetDesiredSex() {
        return desiredSex;
    }

    public void SetDesiredSex(int desiredSex) {
        this.desiredSex = desiredSex;
    }

    public boolean GetValidate() {
        return validate;
    }

    public void SetValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean GetIsVip() {
        return isVip;
    }

    public void SetIsVip(boolean isVip) {
        this.isVip = isVip;
    }

    public String GetCity() {
        return city;
    }

    public void SetCity(String city) {
        this.city = city;
    }

    public int GetPhotos() {
        return photos;
    }

    public void SetPhotos(int photos) {
        this.photos = photos;
    }

    public boolean GetBanned() {
        return banned;
    }

    public void SetBanned(boolean banned) {
        this.banned = banned;
    }

    public int GetSmoke() {
        return smoke;
    }

    public void SetSmoke(int smoke) {
        this.smoke = smoke;
    }

    public int GetDrink() {
        return drink;
    }

    public void SetDrink(int drink) {
        this.drink = drink;
    }

    public int GetChild() {
        return child;
    }

    public void SetChild(int child) {
        this.child = child;
    }

    public int GetIncome() {
        return income;
    }

    public void SetIncome(int income) {
        this.income = income;
    }

    public int GetInstruction() {
        return instruction;
    }

    public void SetInstruction(int instruction) {
        this.instruction = instruction;
    }

    public int GetRelation() {
        return relation;
    }

    public void SetRelation(int relation) {
        this.relation = relation;
    }

    public int GetHeight() {
        return height;
    }

    public void SetHeight(int height) {
        this.height = height;
    }

    public int GetWeight() {
        return weight;
    }

    public void SetWeight(int weight) {
        this.weight = weight;
    }
}
