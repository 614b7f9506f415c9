package com.pelrofen.idcardscan.sdk;

import android.graphics.Bitmap;

/**
 * 一帧的识别结果：正面（号码、姓名、性别、民族、出生、住址、头像）或背面（有效期限、签发机关）。
 */
public class ResultData {
    private boolean isFront;
    private String id;
    private String name;
    private String sex;
    private String national;
    private String birthday;
    private String address;
    private String validity;
    private String issueauthority;
    private Bitmap headPhoto;
    private Bitmap trimPhoto;

    public boolean isFront() {
        return isFront;
    }

    public void setIsFront(boolean isFront) {
        this.isFront = isFront;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setNational(String national) {
        this.national = national;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public void setIssueauthority(String issueauthority) {
        this.issueauthority = issueauthority;
    }

    public void setHeadPhoto(Bitmap headPhoto) {
        this.headPhoto = headPhoto;
    }

    public void setTrimPhoto(Bitmap trimPhoto) {
        this.trimPhoto = trimPhoto;
    }
}
