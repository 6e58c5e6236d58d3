package com.pelreto.talk.messages;

import com.pelreto.talk.Participant;

/**
 * An advanced playmedia for taking a section of an already queued or playing
 * identified playlist item and playing back a slice of it with some additional
 * parameters for audio volume, streams, etc.
 * 
 *
 */
public class PlayMediaMessage extends MediaMessage {
    /**
     * A well-known message type id for playing a given given media.
     */
    public static final int ID = 50002;

    /**
     * Index in the playlist that is to be displayed subject to other criteria
     * like an empty list.
     */
    private int playlistId = -1;

    /**
     * The nano-time that playback should start
     */
    private long startNanos = -1;

    /**
     * The nano-time that playback should end
     */
    private long endNanos = -1;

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
     * Corresponds to a value between 0.0 and string-specific max value. There
     * must be no additional limit imposed on the float value. Note that clients
     * can also programmatically modify this value or it may change due to some
     * other constraint in the server domain. Note that algorithms should exist
     * in the client to check and clip this value (1-sided).
     */
    private float gain = -1;

    /**
     * Flags that may be set but ignored. Setting these from publishing stations
     * is useless.
     */
    private int flags = FLAG_NONE;

    /**
     * Mark at which this playback should start. A mark is meant to
     * be spot on, however, there may be some latency. Think of this as an
     * immediate command to the renderer to jump to this mark. Depending on the
     * clip length and the mark index, this may be rejected (especially seeking
     * before the current position.)
     */
    private int startMark = -1;

    /**
     * Constructs default message set to the type ID
     */
    public PlayMediaMessage()
    {
        // With a null origin, the from address and port stay 0.
        this(null, ID);
    }

    /**
     * A side constructor for specialized things
     * 
     * @param from
     *            Station or GUI where this message was created or null/empty if
     *            client local
     */
    public PlayMediaMessage(Participant from)
    {
        this(from, ID);
    }

    protected PlayMediaMessage(Participant from, int msgID)
    {
        // The payload is 44 bytes. It holds seven ints (playlistId, audioStreamId,
        // subtitleStreamId, subtitle flag, gain, flags, startMark) and two longs (startNanos,
        // endNanos). Keep this in step with read() and write().
        super(from, msgID, 7 * 4 + 2 * 8);
    }

    /**
     * @return a shared value useful for all clips including those that this
     *         message does not know about
     */
    public int getPlaylistId() {
        return playlistId;
    }

    /**
     * @param playlistId
     */
    public void setPlaylistId(int playlistId) {
        this.playlistId = playlistId;
    }

    /**
     * @return nanosecond value to start playing back now based upon the current
     *         playback state.
     */
    public long getStartNanos() {
        return startNanos;
    }

    /**
     * @param startNanos The start position in nanoseconds since the full range is a long. Note that this depends upon the clip being open and playable.
     */
    public void setStartNanos(long startNanos) {
        this.startNanos = startNanos;
    }

    /**
     * @return nanosecond value to stop playing back now based upon the current
     *         playback state.
     */
    public long getEndNanos() {
        return endNanos;
    }

    /**
     * @param endNanos The end position in nanoseconds since the full range is a long. Note that this depends upon the clip being open and playable.
     */
    public void setEndNanos(long endNanos) {
        this.endNanos = endNanos;
    }

    /**
     * Don't over-think this. It's a stream -mapping- value.
     * 
     * @return the audio stream id to play
     */
    public int getAudioStreamId() {
        return audioStreamId;
    }

    /**
     * Don't over-think this.
     * 
     * @param audioStreamId
     *            An audio stream id to select. Note that it may not exist so this
     *            may be -1 and this is informative. Think of this as a mapping
     *            key.
     */
    public void setAudioStreamId(int audioStreamId) {
        this.audioStreamId = audioStreamId;
    }

    /**
     * Don't over-think this. It's a stream -mapping- value.
     * 
     * @return the subtitle stream id to play
     */
    public int getSubtitleStreamId() {
        return subtitleStreamId;
    }

    /**
     * Don't over-think this.
     * 
     * @param subtitleStreamId
     *            The stream id of the subtitle to select. Note that it may not
     *            exist so this may be -1 and this is informative as a key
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
     * @return A value that is meant to refer to amplitude gain where the
     *         internal implementation resolves this value. Better yet, this can
     *         be applied to an amplitude multiplier.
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
    
    /**
     * @return The internal mark for this playlist item that the renderer 
     * should attempt to LITERALLY get to right away.
     */
    public int getStartMark() {
      return startMark;
    }
    
    /**
     * @param mark The mark the renderer should jump to as it starts playing.
     */
    public void setStartMark(int mark) {
      startMark = mark;
    }

    @Override
    protected void read() throws IndexOutOfBoundsException
    {
        super.read();
        int temp = 0;
        // The order must match write() field for field; any shift misreads every following value.
        playlistId = readINT();
        startNanos = readLONG();
        endNanos = readLONG();
        audioStreamId = readINT();
        subtitleStreamId = readINT();
        // The subtitle flag travels as an int, and any nonzero value reads back as true.
        temp = readINT();
        // Gain travels as gain * 10000 truncated to an int. The -1 default goes out as -10000 and
        // returns as -1.0.
        int inGain = readINT();
        flags = readINT();
        startMark = readINT();

        // Translations
        subtitleDisplay = intASBOOL(temp);
        gain = MediaMessage.scaleITOF(inGain);
    }

    @Override
    protected void write() throws IndexOutOfBoundsException
    {
        super.write();
        int outSubtitleDisplay = BasicMessage.boolASINT(subtitleDisplay);
        // setGain imposes no bounds, so this conversion is where a gain beyond ±214748 fails with
        // IllegalArgumentException. By then super.write() has already written the header, but no
        // payload field has been written yet.
        int outGain = MediaMessage.scaleFTOI(gain);
        // The write order must match read(): playlistId, startNanos, endNanos, audio, subtitle,
        // display flag, gain, flags, startMark.
        writeINT(playlistId);
        writeLONG(startNanos);
        writeLONG(endNanos);
        writeINT(audioStreamId);
        writeINT(subtitleStreamId);
        writeINT(outSubtitleDisplay);
        writeINT(outGain);
        writeINT(flags);
        writeINT(startMark);
    }
}
