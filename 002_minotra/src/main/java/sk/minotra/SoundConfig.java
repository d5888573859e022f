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
     * Parallel to soundFiles by index: each sound's MIME type index for AudioPlayer (0 MIDI, only
     * the menu track; 1 WAV) and its flags, where flag 1 keeps the sound from playing.
     */
    public static final byte[] soundMimeIndices =  new byte[]  {0,1,1,1,1,1,1,1,1};
    public static final byte[] soundFlags =  new byte[] { 4,4,1,1,1,1,1,1,1, 1  };

}
