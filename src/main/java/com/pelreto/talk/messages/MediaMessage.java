package com.pelreto.talk.messages;

import com.pelreto.talk.Participant;

/**
 * A marker class to indicate that overall, this message is meant to
 * handle audio/video.
 * 
 * 
 */
public abstract class MediaMessage extends BasicMessage {
    /**
     * Used to translate floats to/from ints to avoid vartype hassles in JAVA
     */
    public final static float FLOAT_SCALE_FACTOR = 10000.0f;

    /**
     * Largest negative int for mapping to float
     */
    public final static int SCALE_MININT = -214748;

    /**
     * Largest positive int for mapping to float
     */
    public final static int SCALE_MAXINT = 214748;

    /**
     * Default flag value
     */
    public final static int FLAG_NONE = 0;

    /**
     * A well-known message type id for reporting the current playstate.
     */
    private static int playbackStatusTypeId = 50000;

    /**
     * A well-known message type id for playing a given given media.
     */
    private static int playMediaTypeId = 50002;

    /**
     * A well-known message type id for setting the current stream ids for audio
     * and subtitling
     */
    private static int setMediaStreamsTypeId = 50004;

    /**
     * hole
     */
    private static int typeIdSlot6 = 50006;

    /**
     * hole
     */
    private static int typeIdSlot8 = 50008;

    /**
     * hole
     */
    private static int typeIdSlot10 = 50010;

    /**
     * hole
     */
    private static int typeIdSlot12 = 50012;

    /**
     * hole
     */
    private static int typeIdSlot14 = 50014;

    /**
     * Construct this object based upon the size of the subclass payload.
     */
    protected MediaMessage(Participant from, int typeId, int size)
    {
        // The size is the subclass payload only; BasicMessage adds its 28-byte header on top.
        super(from, typeId, size);
    }

    /**
     * Translate the floating point bounds to int in range [SCALE_MININT,
     * SCALE_MAXINT]. The SCALE_FACTOR is 1.0e4 to keep 4 decimal places;
     * anything beyond is lost in translation.
     * 
     * @param f
     *            The floating value to translate
     * @throws An IllegalArgumentException is thrown when float exceeds min/max
     *         bounds.
     * @return A value scaled as an int
     */
    public static int scaleFTOI(float f) throws IllegalArgumentException
    {
        // The bounds keep the scaled product inside int range, since 214748 * 10000 =
        // 2,147,480,000 is under 2,147,483,647. NaN fails both comparisons, passes this check, and
        // is cast to 0.
        if (f < SCALE_MININT || f > SCALE_MAXINT) throw new IllegalArgumentException();
        // The cast truncates toward zero, so only four decimals survive. For example, 1.5f gives
        // 15000 and -0.25f gives -2500.
        return (int)(f * FLOAT_SCALE_FACTOR);
    }

    /**
     * Translate the int bounds to floating point
     * 
     * @param i
     *            The int value to translate
     * @return A value scaled as a float
     */
    public static float scaleITOF(int i)
    {
        // Any int is accepted. For example, 15000 gives 1.5, and the extremes decode to about
        // ±214748.3647.
        return (i / FLOAT_SCALE_FACTOR);
    }
}
