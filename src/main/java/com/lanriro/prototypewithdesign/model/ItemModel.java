/*
 * A plain mutable holder for one chat row, whose fields stay false, null and 0 until they are set.
 * Weather answers fill title, temperature, condition and description, while contact answers put
 * the name and number in condition.
 */
package com.lanriro.prototypewithdesign.model;

import android.view.animation.Animation;

/**
 * One chat message. visible is false for what the user said and true for the assistant's answer.
 * position 1 makes a tap call the number in the message, 2 send it an SMS.
 */
public class ItemModel {

    private boolean visible;
    private String condition;
    private String title;
    private String temperature;
    private String icon;
    /**
     * Weather answers store an icon image URL here rather than text.
     */
    private String description;
    private Animation animation;
    private int position;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Animation getAnimation() {
        return animation;
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
