/*
 * Reads and rebuilds FLV video tags by filling in the variable header hooks that FlvTag leaves
 * empty. While FlvTag's constructor reads a tag, it calls readVariableTagHeader after the 11 fixed
 * bytes. That method decodes the first body byte into codec (low nibble) and frame type (high
 * nibble), and for AVC four more bytes into packet type and composition time. It returns those
 * bytes so the parent adds them to the header and takes them off the body size. When writing,
 * getVariableHeaderBytes encodes the same fields again for getHeaderBytes, and setMediaFrame
 * supplies the body and timestamp.
 */
package com.allemex.core.media.format.flv;

import com.allemex.core.media.format.MediaFrame;
import com.allemex.core.media.format.MediaInputStream;
import com.allemex.core.media.utils.ByteUtils;

import java.io.IOException;

/**
 * FLV file format video tag representation.
 * 
 */
public class FlvVideoTag extends FlvTag implements Cloneable {

    /**
     * Frame type
     */
    public enum FrameType {
        Unknown,
        KeyFrame,
        InterFrame,
        DisposableInterFrame,
        GeneratedKeyFrame,
        VideoInfo,
    }

    /**
     * Constants are matched to the 4-bit codec ids by the switches below, not by ordinal; for
     * example SorensenH263 has ordinal 1 but id 2.
     */
    public enum Codec {
        Unknown,
        SorensenH263,
        ScreenVideo,
        On2VP6,
        On2VP6Alpha,
        ScreenVideo2,
        AVC,
    }

    /**
     * Mapped by switch to the byte values 0, 1 and 2, so SequenceHeader (ordinal 1) stands for
     * value 0.
     */
    public enum AvcPacketType {
        Unknown,
        SequenceHeader,
        NALU,
        EndOfSequence,
    }

    /** Codec */
    private Codec codec;

    /** Frame type */
    private FrameType frameType;

    /** AVC packet type */
    private AvcPacketType avcPacketType;

    /** AVC composition time */
    private int avcCompositionTime;

    public FlvVideoTag() {
    }

    /**
     * The parent constructor calls readVariableTagHeader before this body runs; the fields it sets
     * keep their values because they have no initializers.
     */
    public FlvVideoTag(MediaInputStream in) throws IOException, FlvException {
        super(in);
    }

    /**
     * Only codec and frame type go back to Unknown; the AVC packet type and composition time keep
     * their values.
     */
    @Override
    public void reset() {
        super.reset();
        codec = Codec.Unknown;
        frameType = FrameType.Unknown;
    }

    /**
     * Decodes one byte, for example 0x17: low nibble 7 gives AVC and high nibble 1 gives KeyFrame.
     * The returned array's length is what FlvTag subtracts from the body size.
     */
    @Override
    protected byte[] readVariableTagHeader(MediaInputStream in) throws IOException, FlvException {
        byte[] vHeader;

        // Get the video info
        int frameSettings = in.read();
        // Calculate the codec
        switch ((frameSettings & 0xf)) {
            case 2:
                this.codec = Codec.SorensenH263;
                break;
            case 3:
                this.codec = Codec.ScreenVideo;
                break;
            case 4:
                this.codec = Codec.On2VP6;
                break;
            case 5:
                this.codec = Codec.On2VP6Alpha;
                break;
            case 6:
                this.codec = Codec.ScreenVideo2;
                break;
            case 7:
                this.codec = Codec.AVC;
                break;
            default:
                this.codec = Codec.Unknown;
                break;
        }

        // Calculate frame type
        switch ((frameSettings & 0xf0) >> 4) {
            case 1:
                this.frameType = FrameType.KeyFrame;
                break;
            case 2:
                this.frameType = FrameType.InterFrame;
                break;
            case 3:
                this.frameType = FrameType.DisposableInterFrame;
                break;
            case 4:
                this.frameType = FrameType.GeneratedKeyFrame;
                break;
            case 5:
                this.frameType = FrameType.VideoInfo;
                break;
            default:
                this.frameType = FrameType.Unknown;
                break;
        }

        // Non-AVC tags carry a single extra header byte, so the body shrinks by 1; AVC tags below
        // shrink it by 5.
        if (codec != Codec.AVC) {
            vHeader = new byte[] {
                (byte) frameSettings
            };
        } else {
            byte[] avcHeader = new byte[4];
            // The four AVC bytes are the packet type followed by a 24-bit composition time in
            // bytes 1 to 3.
            in.readFully(avcHeader, 0, 4);

            // AVC Packet Type
            switch (avcHeader[0]) {
                case 0:
                    this.avcPacketType = AvcPacketType.SequenceHeader;
                    break;
                case 1:
                    this.avcPacketType = AvcPacketType.NALU;
                    break;
                case 2:
                    this.avcPacketType = AvcPacketType.EndOfSequence;
                    break;
                default:
                    this.avcPacketType = AvcPacketType.Unknown;
                    break;
            }

            // AVC Composition Time
            this.avcCompositionTime = ByteUtils.bytesToInt24(avcHeader, 1, true);
            // Keeps the raw bytes as read, so a tag that has only been read returns its original
            // header bytes from getHeader.
            vHeader = new byte[] {
                (byte) frameSettings, avcHeader[0], avcHeader[1], avcHeader[2], avcHeader[3]
            };
        }

        return vHeader;
    }

    @Override
    public byte[] getVariableHeaderBytes() {
        byte[] buffer = null;

        // The length matches what readVariableTagHeader returns, so getHeaderBytes builds a
        // 16-byte header for AVC and a 12-byte header otherwise.
        if (codec == Codec.AVC) {
            buffer = new byte[5];
        } else {
            buffer = new byte[1];
        }

        // Despite its name, this local holds the codec id for the low nibble; it is the inverse of
        // the first switch in readVariableTagHeader.
        int frameType;
        switch (codec) {
            case SorensenH263:
                frameType = 2;
                break;
            case ScreenVideo:
                frameType = 3;
                break;
            case On2VP6:
                frameType = 4;
                break;
            case On2VP6Alpha:
                frameType = 5;
                break;
            case ScreenVideo2:
                frameType = 6;
                break;
            case AVC:
                frameType = 7;
                break;
            default:
                frameType = -1;
                break;
        }

        int frameSet;
        switch (this.frameType) {
            case KeyFrame:
                frameSet = 1 << 4;
                break;
            case InterFrame:
                frameSet = 2 << 4;
                break;
            case DisposableInterFrame:
                frameSet = 3 << 4;
                break;
            case GeneratedKeyFrame:
                frameSet = 4 << 4;
                break;
            case VideoInfo:
                frameSet = 5 << 4;
                break;
            default:
                frameSet = -1 << 4;
                break;
        }
        // For example, AVC with KeyFrame gives 7 | 0x10 = 0x17, the same byte that was read.
        buffer[0] = (byte) (frameType | frameSet);

        if (codec == Codec.AVC) {
            int aFrameSet;

            switch (avcPacketType) {
                case SequenceHeader:
                    aFrameSet = 0;
                    break;
                case NALU:
                    aFrameSet = 1;
                    break;
                case EndOfSequence:
                    aFrameSet = 2;
                    break;
                // Unknown is written as 1, the NALU value, so a read value of 3 or more comes back
                // as 1.
                default:
                    aFrameSet = 1;
                    break;
            }

            buffer[1] = (byte) aFrameSet;

            // Only NALU packets get the composition time in bytes 2 to 4; other AVC packets leave
            // those three bytes at zero from the new array.
            if (avcPacketType == AvcPacketType.NALU) {
                ByteUtils.intToBytes24(avcCompositionTime, buffer, 2, true);
            }
        }

        return buffer;
    }

    /**
     * Empty by default; getBody and getBodySize call this only when no body bytes are held, for
     * example after invalidateBody.
     */
    @Override
    public byte[] getBodyBytesInternal() {
        return new byte[0];
    }

    /**
     * Returns the codec used.
     *
     * @return Returns the codec.
     */
    public Codec getCodec() {
        return codec;
    }

    /**
     * Returns frame type.
     *
     * @return Returns the frame type.
     */
    public FrameType getFrameType() {
        return frameType;
    }

    /**
     * Returns the AVC packet type.
     *
     * @return Returns the AVC packet type
     */
    public AvcPacketType getAvcPacketType() {
        return avcPacketType;
    }

    /**
     * Sets the AVC packet type
     *
     * @param avcPacketType
     *            AVC packet type
     */
    public void setAvcPacketType(AvcPacketType avcPacketType) {
        this.avcPacketType = avcPacketType;
    }

    /**
     * Returns the AVC composition time.
     *
     * @return Returns the AVC composition time
     */
    public int getAvcCompositionTime() {
        return avcCompositionTime;
    }

    /**
     * Sets the AVC composition time.
     *
     * @param avcCompositionTime
     *            AVC composition time
     */
    public void setAvcCompositionTime(int avcCompositionTime) {
        this.avcCompositionTime = avcCompositionTime;
    }

    public void setCodec(Codec codec) {
        this.codec = codec;
    }

    public void setFrameType(FrameType frameType) {
        this.frameType = frameType;
    }

    /**
     * Takes the first getSize bytes of the frame's array. setBody shares the array when it is used
     * whole and copies it otherwise. The long timestamp is cast to int, and setTimeStamp clears
     * the cached header, so the next getHeader rebuilds it with the new body size.
     */
    public void setMediaFrame(MediaFrame frame) {
        setBody(frame.getBytes(), 0 , frame.getSize());
        setTimeStamp((int) frame.getTimestamp());
    }


    /**
     * Rebuilt headers always start with 9, whatever the inherited type field holds; the parent's
     * equals and hashCode still use that field.
     */
    @Override
    public byte getType() {
        return TYPE_VIDEO;
    }

    @Override
    public FlvVideoTag clone() {
        // The parent's clone already copies both byte arrays; the enum and int fields are copied
        // by value.
        return (FlvVideoTag) super.clone();
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Builds on the parent hash of body, size, header, timestamp and type, then mixes in the
        // four video fields, treating null enums as 0.
        int result = super.hashCode();
        result = prime * result + avcCompositionTime;
        result = prime * result + ((avcPacketType == null) ? 0 : avcPacketType.hashCode());
        result = prime * result + ((codec == null) ? 0 : codec.hashCode());
        result = prime * result + ((frameType == null) ? 0 : frameType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        // The parent accepts any FlvTag, so this check rejects a plain FlvTag before the cast.
        if (!(obj instanceof FlvVideoTag))
            return false;
        FlvVideoTag other = (FlvVideoTag) obj;
        if (avcCompositionTime != other.avcCompositionTime)
            return false;
        if (avcPacketType == null) {
            if (other.avcPacketType != null)
                return false;
        } else if (!avcPacketType.equals(other.avcPacketType))
            return false;
        if (codec == null) {
            if (other.codec != null)
                return false;
        } else if (!codec.equals(other.codec))
            return false;
        if (frameType == null) {
            if (other.frameType != null)
                return false;
        } else if (!frameType.equals(other.frameType))
            return false;
        return true;
    }

}
