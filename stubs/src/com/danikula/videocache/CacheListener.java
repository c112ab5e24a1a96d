// Stand-in for AndroidVideoCache's CacheListener, written for this project: only the members the
// app implements.
package com.danikula.videocache;

import java.io.File;

/** Told, on the main thread, how much of a URL is cached while the proxy fetches it. */
public interface CacheListener {

    void onCacheAvailable(File cacheFile, String url, int percentsAvailable);
}
