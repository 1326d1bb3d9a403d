/*
 * Holds the figures for one profile view: counters as long or int, money amounts as double, an
 * optional age as Integer, identity strings, a Gender, an Image, an int array and an isOneself
 * flag. Every method is a plain getter or setter without checks or derived values. Unset
 * primitives read as 0 or false and unset objects as null.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.Gender;

public class UserProfilePage {
    private long scratchesCount;
    private long invitationsCount;
    private long nutsEarned;
    /**
     * Money values are doubles, so a caller that adds or compares them can meet binary rounding,
     * for example 0.1 + 0.2 gives 0.30000000000000004; compare against cashbackMinimumAmount with
     * that in mind.
     */
    private double cashEarned;
    private double cashbackBalance;
    private double cashbackMinimumAmount;
    /**
     * Boxed Integer, so an age that was never given stays null; auto-unboxing it to int in that
     * state throws NullPointerException.
     */
    private Integer age;
    private String city;
    private String facebookId;
    private Gender gender;
    private Image image;
    private int dailyNuts;
    /**
     * friendsInvited is an int while invitationsCount above is a long; they are separate fields
     * and nothing here keeps them equal.
     */
    private int friendsInvited;
    private int goodiesRedeemed;
    private boolean isOneself;
    /**
     * Stored and returned by reference with no length check, so its size is whatever the setter
     * was given, and editing the returned array changes this object.
     */
    private int[] registeredAt;
    private int remainingUpdateNutsBonus;
    private String nickname;

    public long getScratchesCount() {
        return scratchesCount;
    }

    public void setScratchesCount(long scratchesCount) {
        this.scratchesCount = scratchesCount;
    }

    public long getInvitationsCount() {
        return invitationsCount;
    }

    public void setInvitationsCount(long invitationsCount) {
        this.invitationsCount = invitationsCount;
    }

    public long getNutsEarned() {
        return nutsEarned;
    }

    public void setNutsEarned(long nutsEarned) {
        this.nutsEarned = nutsEarned;
    }

    public double getCashEarned() {
        return cashEarned;
    }

    public void setCashEarned(double cashEarned) {
        this.cashEarned = cashEarned;
    }

    public double getCashbackBalance() {
        return cashbackBalance;
    }

    public void setCashbackBalance(double cashbackBalance) {
        this.cashbackBalance = cashbackBalance;
    }

    public double getCashbackMinimumAmount() {
        return cashbackMinimumAmount;
    }

    public void setCashbackMinimumAmount(double cashbackMinimumAmount) {
        this.cashbackMinimumAmount = cashbackMinimumAmount;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public Gender getGender() {
        return gender;
    }

    public void setGender(Gender gender) {
        this.gender = gender;
    }

    public Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public int getDailyNuts() {
        return dailyNuts;
    }

    public void setDailyNuts(int dailyNuts) {
        this.dailyNuts = dailyNuts;
    }

    public int getFriendsInvited() {
        return friendsInvited;
    }

    public void setFriendsInvited(int friendsInvited) {
        this.friendsInvited = friendsInvited;
    }

    public int getGoodiesRedeemed() {
        return goodiesRedeemed;
    }

    public void setGoodiesRedeemed(int goodiesRedeemed) {
        this.goodiesRedeemed = goodiesRedeemed;
    }

    /**
     * The field isOneself yields the bean property oneself through isOneself/setOneself; the
     * setter sits after the registeredAt accessors but pairs with this getter.
     */
    public boolean isOneself() {
        return isOneself;
    }

    public int[] getRegisteredAt() {
        return registeredAt;
    }

    public void setRegisteredAt(int[] registeredAt) {
        this.registeredAt = registeredAt;
    }

    public void setOneself(boolean isOneself) {
        this.isOneself = isOneself;
    }

    public int getRemainingUpdateNutsBonus() {
        return remainingUpdateNutsBonus;
    }

    public void setRemainingUpdateNutsBonus(int remainingUpdateNutsBonus) {
        this.remainingUpdateNutsBonus = remainingUpdateNutsBonus;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

}
