/*
 * Keeps each signup answer in a LiveData created once with the ViewModel and never replaced.
 * Observers attached through a getter therefore see every later set call. Each setter goes through
 * setValue, so it must run on the main thread; int values are boxed into Integer.
 */
package com.jaltelin.love.model;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The answers of the signup steps, shared by the step fragments and SignupActivity.
 */
public class UserDataViewModel extends ViewModel {
    /**
     * Before its setter is called, each field's getValue() returns null. An Integer field must be
     * checked for null before unboxing, or the unboxing throws.
     */
    private final MutableLiveData<String> username = new MutableLiveData<>();
    private final MutableLiveData<Integer> usersex = new MutableLiveData<>();
    private final MutableLiveData<Integer> age = new MutableLiveData<>();
    private final MutableLiveData<Integer> desiredsex = new MutableLiveData<>();
    private final MutableLiveData<String> photo = new MutableLiveData<>();
    private final MutableLiveData<String> email = new MutableLiveData<>();
    private final MutableLiveData<String> password = new MutableLiveData<>();

    /**
     * Returns the mutable instance itself, so a caller can also post or set values directly,
     * bypassing these setters.
     */
    public MutableLiveData<String> getUsername() {
        return username;
    }

    public void setUsername(String value) {
        username.setValue(value);
    }

    public MutableLiveData<Integer> getUsersex() {
        return usersex;
    }

    public void setUsersex(int value) {
        usersex.setValue(value);
    }

    public MutableLiveData<Integer> getAge() {
        return age;
    }

    public void setAge(int value) {
        age.setValue(value);
    }

    public MutableLiveData<Integer> getDesiredsex() {
        return desiredsex;
    }

    public void setDesiredsex(int value) {
        desiredsex.setValue(value);
    }

    public MutableLiveData<String> getPhoto() {
        return photo;
    }

    public void setPhoto(String value) {
        photo.setValue(value);
    }

    public MutableLiveData<String> getEmail() {
        return email;
    }

    public void setEmail(String value) {
        email.setValue(value);
    }

    public MutableLiveData<String> getPassword() {
        return password;
    }

    public void setPassword(String value) {
        password.setValue(value);
    }
}
