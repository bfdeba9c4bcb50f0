package com.lanriro.prototypewithdesign.model;

/**
 * A contact, also used for a photo or video: address holds the file path, phone the date taken
 * and name the display name.
 */
public class Contact {

    private String name;
    private String phone;
    private String address;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
