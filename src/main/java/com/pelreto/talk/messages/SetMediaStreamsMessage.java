package com.pelreto.talk.messages;

import com.pelreto.talk.Participant;

/**
 * Sets the render streams of the current seek position and after. Note that if the mapping does
 * not exist or the render platform does not support this particular mapping, the current values are used.
 * The current values are available from PlaybackStatusMessage message.
 * 
 *
 */
public class SetMediaStreamsMessage extends MediaMessage {
    /**
     * A well-known message type id for setting the audio and subtitle streams.
     */
    public static final int ID = 50004;

    /**
     * Index of the audio to play subject to server side constraints
     */
    private int audioStreamId=-1;

    /**
     * Index of the subtitle to play subject to server side constraints
     */
    private int subtitleStreamId=-1;

    /**
     * Flag that may be ignored.
     */
    private boolean subtitleDisplay=false;

    /**
     * Constructs default message set to the type ID
     */
    public SetMediaStreamsMessage()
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
    public SetMediaStreamsMessage(Participant from)
    {
        this(from, ID);
    }

    /**
     * The msgID parameter lets subclasses reuse this layout under another type ID.
     */
    protected SetMediaStreamsMessage(Participant from, int msgID)
    {
        // The payload is 12 bytes: audioStreamId, subtitleStreamId and the subtitle flag, each as
        // an int. With the header, the total is 40.
        super(from, msgID, 3*4);
    }

    /**
     * Don't over-think this.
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
     * Don't over-think this.
     * 
     * @return the subtitle stream id to play or -1 if undefined
     */
    public int getSubtitleStreamId() {
        return subtitleStreamId;
    }

    /**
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

    /**
     * @param subtitleDisplay Set true if subtitles are to be rendered
     */
    public void setSubtitleDisplay(boolean subtitleDisplay) {
        this.subtitleDisplay = subtitleDisplay;
    }

    @Override
    protected void read() throws IndexOutOfBoundsException
    {
        super.read();
        int temp = 0;        
        // The order must match write(): audio, subtitle, then flag.
        audioStreamId = readINT();
        subtitleStreamId = readINT();
        // Any nonzero flag value reads back as true.
        temp = readINT();

        // Translations
        subtitleDisplay = intASBOOL(temp);
    }

    @Override
    protected void write() throws IndexOutOfBoundsException
    {
        super.write();
        // The boolean goes out as 1 for true and 0 for false.
        int outSubtitleDisplay = BasicMessage.boolASINT(subtitleDisplay);
        writeINT(audioStreamId);
        writeINT(subtitleStreamId);
        writeINT(outSubtitleDisplay);
    }

}
