// Stand-in for socialview's (not served) Hashtag; toString is the id, which ArrayAdapter's filter matches.
package com.hendraanggrian.appcompat.socialview;

public class Hashtag implements Hashtagable {
    private final String id;
    private final Integer count;

    public Hashtag(String id) { this(id, null); }

    public Hashtag(String id, Integer count) {
        this.id = id;
        this.count = count;
    }

    @Override public String getId() { return id; }

    @Override public Integer getCount() { return count; }

    @Override public String toString() { return id; }
}
