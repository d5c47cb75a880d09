// Stand-in for InstaTag's (custom fork, not served) TagUser: one tagged user with position and the tagged view's size.
package com.harsh.instatag;

import java.io.Serializable;

public class TagUser implements Serializable {
    private int tagId, deviceType;
    private String userId, userName, userProfileImage;
    private float positionX, positionY, width, height;

    public int getTagId() { return tagId; }
    public void setTagId(int tagId) { this.tagId = tagId; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getUserProfileImage() { return userProfileImage; }
    public void setUserProfileImage(String userProfileImage) { this.userProfileImage = userProfileImage; }
    public float getPositionX() { return positionX; }
    public void setPositionX(float positionX) { this.positionX = positionX; }
    public float getPositionY() { return positionY; }
    public void setPositionY(float positionY) { this.positionY = positionY; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    public int getDeviceType() { return deviceType; }
    public void setDeviceType(int deviceType) { this.deviceType = deviceType; }

    @Override
    public String toString() { return "TagUser{" + userName + "@" + positionX + "," + positionY + "}"; }
}
