package com.solnonia.paging;

/**
 * Load state of one server-side list (friends, blacklist, mentors). The list is pending until the
 * server sends it with its version; the version is sent back with the next sync request, and
 * reset makes the list pending again so it is asked for anew.
 */
public final class PageState {
    private long version;
    private boolean pending = true;

    /** True while the list still has to be requested. */
    public final boolean isPending() {
        return this.pending;
    }

    /** The version of the list the client holds, sent with a sync request. */
    public final long getPage() {
        return this.version;
    }

    /** Records the version that came with the list; the list is then loaded. */
    public final void setVersion(long version) {
        this.version = version;
        this.pending = false;
    }

    public final void reset() {
        this.version = 0L;
        this.pending = true;
    }
}
