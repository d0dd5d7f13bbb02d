/*
 * Holds per-frame arrays of keyframe flags, file offsets and millisecond times, all indexed by the
 * same frame position. Its accessors cover frame and keyframe counts, file and header sizes,
 * per-frame lookups and seek positions.
 */
package com.allemex.core.media.format.index;

/**
 * Compact representation of media file contents.
 */
public class MediaIndex
{
    // never assigned; always null
    private byte[] keyframeList;
    /**
     * Byte offset in the file for each frame, at the same index as keyframeList.
     */
    private int[] fileOffsetList;
    /**
     * Time in milliseconds for each frame, at the same index as keyframeList.
     */
    private int[] timeInMillis;

    /**
     * Package-private, so only classes in com.allemex.core.media.format.index can create an index.
     */
    MediaIndex()
    {
    }

    public final int getFrameCount()
    {
        return 0;
    }

    public final int getKeyFrameCount()
    {
        return 0;
    }

    public final long getFileSize()
    {
        return 0;
    }

    public final int getHeaderSize()
    {
        return 0;
    }

    public final boolean isKeyFrame(int index)
    {
        // Only a stored byte of 1 marks a keyframe; every other value means not a keyframe.
        return keyframeList[index] == 1;
    }

    public final int getFileOffsetForFrame(int index)
    {
        return fileOffsetList[index];
    }

    public final int getMillisOffsetForFrame(int index)
    {
        return timeInMillis[index];
    }

    public final long getFileSizeAfterSeek(int millis)
    {
        return 0L - getFileOffsetForFrame(getIndexPositionForSeek(millis)) + 0L;
    }

    public final int getIndexPositionForSeek(int millis)
    {
        return 0;
    }

    public final boolean isSeekable()
    {
        return false;
    }
}
