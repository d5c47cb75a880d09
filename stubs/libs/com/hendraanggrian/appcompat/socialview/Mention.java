// Stand-in for socialview's (not served) Mention; toString is the username, which ArrayAdapter's filter matches.
package com.hendraanggrian.appcompat.socialview;

public class Mention implements Mentionable {
    private final String username, displayname;
    private final Object avatar;

    public Mention(String username, String displayname, Object avatar) {
        this.username = username;
        this.displayname = displayname;
        this.avatar = avatar;
    }

    @Override public String getUsername() { return username; }

    @Override public String getDisplayname() { return displayname; }

    @Override public Object getAvatar() { return avatar; }

    @Override public String toString() { return username; }
}
