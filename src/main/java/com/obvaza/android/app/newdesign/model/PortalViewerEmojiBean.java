package com.obvaza.android.app.newdesign.model;

/**
 * A reaction emoji a portal viewer can send.
 */
public class PortalViewerEmojiBean {
    private int id;
    /**
     * Non-null until setEmojiName is given null.
     */
    private String emojiName = "";

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getEmojiName() { return emojiName; }

    public void setEmojiName(String emojiName) { this.emojiName = emojiName; }
}
