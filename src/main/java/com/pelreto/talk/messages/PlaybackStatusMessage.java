package com.pelreto.talk.messages;

import com.pelreto.talk.Participant;

/**
 * Expresses the status of the currently playing clip in addition to those
 * that are available.
 * 
 *
 */
public class PlaybackStatusMessage extends MediaMessage {
    /**
     * A well-known message type id for reporting the current playstate of a clip.
     */
    public final static int ID = 50000;
    
    /**
     * Index in the playlist that is to be displayed subject to other criteria 
     * like an empty list.
     */
    private int playlistId = -1;
    
    /**
     * The nano-time that the server is CURRENTLY playing back. This is not to
     * be confused with "now", rather it may refer to the same timeline as
     * playlistId refers. If the playlistId refers to another timeline for
     * whatever reason, it is not set and the URI for the content provides the
     * reference timeline or, some other contextual timeline.
     */
    private long mediaTimeNanos = -1;
    
    /**
     * Index of the audio to play subject to server side constraints
     */
    private int audioStreamId = -1;
    
    /**
     * Index of the subtitle to play subject to server side constraints
     */
    private int subtitleStreamId = -1;
    
    /**
     * Flag that may be ignored.
     */
    private boolean subtitleDisplay = false;
    
    /**
     * Playback rate as a ratio to normal speed of 1.0. No other constraints.
     */
    private float rate;

    /**
     * Duration of the media
     */
    private long mediaDuration;
    
    /**
     * Corresponds to a value between 0.0 and string-specific max value. 
     * There must be no additional limit imposed on the float value. 
     * Note that clients can also programmatically modify this value or it may
     * change due to some other constraint in the server domain. Note that
     * algorithms should exist in the client to check and clip this value 
     * (1-sided).
     */
    private float gain = -1;
    
    /**
     * Flags that may be set but ignored. Setting these from publishing 
     * stations is useless. This should be LEFT at a default value unless
     * you know what you are doing.
     */
    private int flags = MediaMessage.FLAG_NONE;
    
    public PlaybackStatusMessage()
    {
        this(null, ID);
    }
    
    public PlaybackStatusMessage(Participant from)
    {
        this(from, ID);
    }
    
    protected PlaybackStatusMessage(Participant from, int msgID)
    {        
        // The payload is 44 bytes. It holds seven ints (playlistId, audio, subtitle, display flag,
        // rate, gain, flags) and two longs (mediaTimeNanos, mediaDuration).
        super(from, msgID, 7*4 + 2*8);        
    }
    
    public int getPlaylistId() {
        return playlistId;
    }
    
    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * @return nanosecond value representative of what is CURRENTLY being played back
     */
    public long getMediaTimeNanos() {
        return mediaTimeNanos;
    }

    /**
     * @param mediaTimeNanos Set the timeline value
     */
    public void setMediaTimeNanos(long mediaTimeNanos) {
        this.mediaTimeNanos = mediaTimeNanos;
    }

    /**
     * Don't over-think this. It's a stream -mapping- value.
     * 
     * @return the audio stream for the playback
     */
    public int getAudioStreamId() {
        return audioStreamId;
    }

    /**
     * Don't over-think this. 
     * 
     * @param audioStreamId The stream for audio-playback
     */
    public void setAudioStreamId(int audioStreamId) {
        this.audioStreamId = audioStreamId;
    }

    /**
     * Don't over-think this. It's a stream -mapping- value.
     * 
     * @return the subtitle stream id playing
     */
    public int getSubtitleStreamId() {
        return subtitleStreamId;
    }

    /**
     * Don't over-think this. 
     * 
     * @param subtitleStreamId The stream to be rendered
     */
    public void setSubtitleStreamId(int subtitleStreamId) {
        this.subtitleStreamId = subtitleStreamId;
    }

    /**
     * @return True if the subtitling is to be displayed. This is informative.
     */
    public boolean isSubtitleDisplay() {
        return subtitleDisplay;
    }

    public void setSubtitleDisplay(boolean subtitleDisplay) {
        this.subtitleDisplay = subtitleDisplay;
    }
    
    /**
     * @return speed as a ratio to full-rate of 1.0
     */
    public float getRate() {
        return rate;
    }

    /**
     * @param rate Sets the rate for playback. There are NO BOUNDS enforced. Clients should decide
     * what upper and lower bounds are acceptable.
     */
    public void setRate(float rate) {
        this.rate = rate;
    }

    /**
     * @return The duration of the media
     */
    public long getMediaDuration() {
      return mediaDuration;
    }
    
    /**
     * @param duration duration of the media
     */
    public void setMediaDuration(long duration) {
      mediaDuration = duration;
    }
    
    /**
     * @return A value that is meant to refer to amplitude gain where the 
     * an implementation resolves this value. Better yet, this can
     * be applied to an amplitude multiplier.
     */
    public float getGain() {
        return gain;
    }
    
    /**
     * @param gain The gain to be set. There are no min/max constraints imposed or in place by default
     * in the client.
     */
    public void setGain(float gain) {
        this.gain = gain;
    }
    
    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    protected void read() throws IndexOutOfBoundsException
    {
        super.read();
        int temp=0;
        playlistId = readINT();
        // The layout differs from PlayMediaMessage. There is no end time, and rate and
        // mediaDuration sit between the display flag and gain.
        mediaTimeNanos = readLONG();        
        audioStreamId = readINT();
        subtitleStreamId = readINT();
        temp = readINT();
        // Rate arrives as rate * 10000 truncated to an int. It is decoded below, after all fields
        // are read.
        int inRate = readINT();
        mediaDuration = readLONG();
        int inGain = readINT();
        flags = readINT();
        
        // Translations
        rate = MediaMessage.scaleITOF(inRate);
        // Any nonzero int is treated as true.
        subtitleDisplay = intASBOOL(temp);
        gain = MediaMessage.scaleITOF(inGain);
    }
    
    @Override
    protected void write() throws IndexOutOfBoundsException
    {
        super.write();        
        // An unset rate is 0.0 and encodes as 0. A rate or gain beyond ±214748 throws here, after
        // the header but before any payload field is written.
        int outRate = MediaMessage.scaleFTOI(rate);
        int outSubtitleDisplay = BasicMessage.boolASINT(subtitleDisplay);
        int outGain = MediaMessage.scaleFTOI(gain);
        
        // The order must match read(): playlistId, mediaTimeNanos, audio, subtitle, display flag,
        // rate, mediaDuration, gain, flags.
        writeINT(playlistId);
        writeLONG(mediaTimeNanos);
        writeINT(audioStreamId);
        writeINT(subtitleStreamId);
        writeINT(outSubtitleDisplay);
        writeINT(outRate);
        writeLONG(mediaDuration);
        writeINT(outGain);
        writeINT(flags);
    }
    
}
