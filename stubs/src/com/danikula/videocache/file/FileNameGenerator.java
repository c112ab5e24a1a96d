// Stand-in for AndroidVideoCache's FileNameGenerator, written for this project: the name of the
// cache file kept for a video URL.
package com.danikula.videocache.file;

public interface FileNameGenerator {

    String generate(String url);
}
