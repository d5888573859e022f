package sk.minotra;

public final class SoundConfig {
    public static int gameTrack = 1;

    public static final String[] soundFiles = {
            "/menu.mid",
            "/coin2.wav",
            "/maxScore1.wav",
            "/naraz1.wav",
            "/raketa1loop.wav",
            "/roboradi2.wav",
            "/start1.wav",
            "/superBonus1loop.wav",
            "/vrtule1loop.wav"
    };

    /**
     * Parallel to soundFiles by index; only entry 0, the MIDI menu track, has flag 0.
     */
    public static final byte[] soundLoops   =  new byte[]  {0,1,1,1,1,1,1,1,1};
    public static final byte[] soundVolumes =  new byte[] { 4,4,1,1,1,1,1,1,1, 1  };

}
