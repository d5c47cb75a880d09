// Stand-in for socialview's (not served) Mentionable.
package com.hendraanggrian.appcompat.socialview;

public interface Mentionable {
    String getUsername();

    String getDisplayname();

    Object getAvatar();
}
