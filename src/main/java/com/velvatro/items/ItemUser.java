/*
 * Holds a user's id, name, email, mobile number and referral id. The values are set only through a
 * constructor and read through getters, since there are no setters, and the class implements
 * Serializable.
 */
package com.velvatro.items;

import java.io.Serializable;

public class ItemUser implements Serializable {

    private String id;
    private String name;
    private String refid;
    private String mobile;
    private String email;


    public ItemUser(String id, String name, String email, String mobile, String refid) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.mobile = mobile;
        this.refid = refid;
    }

    /**
     * This constructor leaves email null, so getEmail returns null for a user built this way.
     */
    public ItemUser(String id, String name, String refid, String mobile) {
        this.id = id;
        this.name = name;
        this.refid = refid;
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getMobile() {
        return mobile;
    }

    public String getReferalID() {
        return refid;
    }
}
