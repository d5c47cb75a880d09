// Stand-in for socialview's (not served) Hashtagable.
package com.hendraanggrian.appcompat.socialview;

public interface Hashtagable {
    String getId();

    Integer getCount();
}
