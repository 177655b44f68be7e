/*
 * Holds one record as plain mutable state with a getter and setter per field. It implements
 * Serializable so it can travel as an Intent extra. Every field type is serializable, so the whole
 * object graph can be written.
 */
package com.telvivia.eask.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A search result or baike entry, passed between screens as a Serializable extra: name the id,
 * email the title, phone the content, address the source or page url, age the type (-1 baike),
 * tags the image urls.
 */
public class UserProfile implements Serializable {

    private String name;
    private String email;
    private String phone;
    private String address;
    private int age;
    /**
     * No serialVersionUID is declared, so Java computes one from the class's shape, and adding or
     * renaming a field makes earlier serialized forms unreadable.
     */
    private ArrayList<String> tags;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show in this object.
     */
    public ArrayList<String> getTags() {
        return tags;
    }

    public void setTags(ArrayList<String> tags) {
        this.tags = tags;
    }
}
