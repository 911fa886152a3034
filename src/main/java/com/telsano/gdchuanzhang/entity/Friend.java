/*
 * Holds one entry of the follow or fans lists kept in CacheData: an int Id, a long FollowTime and
 * six strings. Each is reached through a plain getter and setter that stores or returns the value
 * unchanged.
 */
package com.telsano.gdchuanzhang.entity;

public class Friend { // 关注和粉丝
    /**
     * A long, unlike the int Id, so it holds values beyond 32 bits; when unset it reads 0.
     */
    private long FollowTime;
    private int Id;
    private String NickName, Business, Motto, url, Letter, Type;

    public int getId() {
        return Id;
    }

    public void setId(int id) {
        Id = id;
    }

    public long getFollowTime() {
        return FollowTime;
    }

    public void setFollowTime(long followTime) {
        FollowTime = followTime;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getBusiness() {
        return Business;
    }

    public void setBusiness(String business) {
        Business = business;
    }

    public String getMotto() {
        return Motto;
    }

    public void setMotto(String motto) {
        Motto = motto;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLetter() {
        return Letter;
    }

    public void setLetter(String letter) {
        Letter = letter;
    }

    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }
}
