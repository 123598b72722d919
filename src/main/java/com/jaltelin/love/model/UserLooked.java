/*
 * Mutable bean for another user's profile, filled field by field through setters as the reply is
 * read. The photo is held as an already decoded Bitmap.
 */
package com.jaltelin.love.model;

import android.graphics.Bitmap;

/**
 * Another user's profile as the server sends it: photo, name, city and the profile answers.
 */
public class UserLooked {

    /**
     * The strings and foto start as null until their setters run.
     */
    private String imei;
    private String username;
    private String city;
    private Bitmap foto;
    /**
     * Each profile answer is an int code that defaults to 0. An unset answer therefore reads the
     * same as an answer whose code is 0, and a reader cannot tell them apart.
     */
    private int age;
    /**
     * Sex and desired sex are kept as separate codes, so the two can be compared when matching
     * users.
     */
    private int sex;
    private int desiredsex;
    private int relation;
    private int height;
    private int weight;
    private int instruction;
    private int income;
    private int child;
    private int smoke;
    private int drink;


    /**
     * The getters return the fields directly with no defaults applied, so callers receive null or
     * 0 for anything that was never set.
     */
    public String GetImei() {
        return imei;
    }

    public void SetImei(String imei) {
        this.imei = imei;
    }

    public String GetUsername() {
        return username;
    }

    public void SetUsername(String username) {
        this.username = username;
    }

    public String GetCity() {
        return city;
    }

    public void SetCity(String city) {
        this.city = city;
    }

    public Bitmap GetFoto() {
        return foto;
    }

    public void SetFoto(Bitmap foto) {
        this.foto = foto;
    }

    public int GetAge() {
        return age;
    }

    public void SetAge(int age) {
        this.age = age;
    }

    public int GetSex() {
        return sex;
    }

    public void SetSex(int sex) {
        this.sex = sex;
    }

    public int GetDesiredsex() {
        return desiredsex;
    }

    public void SetDesiredsex(int desiredsex) {
        this.desiredsex = desiredsex;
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

    public int GetInstruction() {
        return instruction;
    }

    public void SetInstruction(int instruction) {
        this.instruction = instruction;
    }

    public int GetIncome() {
        return income;
    }

    public void SetIncome(int income) {
        this.income = income;
    }

    public int GetChild() {
        return child;
    }

    public void SetChild(int child) {
        this.child = child;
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
}
