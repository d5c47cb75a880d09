// Stand-in for InstaTag's (custom fork, not served) TagUser: one tagged user with position and the tagged view's size.
// Its text (toString) is the JSON object GalleryPostActivity puts in a post's TaggedUser[i] field; the server's
// TaggedUser lists are read back into it under the same names.
package com.harsh.instatag;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TagUser implements Serializable {
    @SerializedName("TagId") private int tagId;
    @SerializedName("DeviceType") private int deviceType;
    @SerializedName("UserId") private String userId;
    @SerializedName("UserName") private String userName;
    @SerializedName("UserProfileImage") private String userProfileImage;
    @SerializedName("PositionX") private float positionX;
    @SerializedName("PositionY") private float positionY;
    @SerializedName("Width") private float width;
    @SerializedName("Height") private float height;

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
    public String toString() { return new Gson().toJson(this); }
}
