/*
 * Classifies links by plain string tests: file suffixes for video or media, where media also
 * accepts .mp3, and a substring match for YouTube hosts. All matching is case-sensitive.
 */
package com.valdavio.replicapp.utils;

public class VideoUtils {

    public static boolean isVideoUrl(String url) {
        return url.endsWith(".mp4") || url.endsWith(".m4v") || url.endsWith(".m3u8");
    }

    public static boolean isMediaUrl(String url) {
        return url.endsWith(".mp3") || url.endsWith(".mp4") || url.endsWith(".m4v") || url.endsWith(".m3u8");
    }

    public static boolean isVideoYoutubeUrl(String link) {
        return link.contains("youtube") || link.contains("youtu.be");
    }
}
