// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), not served from Maven Central: a plain player that keeps
// its state and decodes nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {
    public final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.userAgent = userAgent;
    }
}
