/*
 * Mutable holder pairing an animated popup type with an optional reward. The one-argument
 * constructor sets only the type, so the reward stays null until setReward is called.
 */
package com.raldeno.android.models;

import com.raldeno.android.enums.AnimatedPopupType;

public class AnimatedPopupDescription {

    private AnimatedPopupType animatedPopupType;

    /**
     * Boxed Integer, so a reward that was never set reads as null rather than 0.
     */
    private Integer reward;

    public AnimatedPopupDescription() {
    }

    public AnimatedPopupDescription(AnimatedPopupType animatedPopupType) {
        this.animatedPopupType = animatedPopupType;
    }

    public AnimatedPopupType getAnimatedPopupType() {
        return animatedPopupType;
    }

    public void setAnimatedPopupType(AnimatedPopupType animatedPopupType) {
        this.animatedPopupType = animatedPopupType;
    }

    public Integer getReward() {
        return reward;
    }

    public void setReward(Integer reward) {
        this.reward = reward;
    }
}
