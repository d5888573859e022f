package sk.minotra.audio;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class AudioPlayer {
    private byte[] flags;
    private int[] volumes;
    private String[] resourceNames;
    private byte[] mimeIndices;
    private Player[] players;
    private int[] playStates;
    private int channelCount = 2;
    private boolean loaded;
    private boolean enabled = true;
    private static final String[] mimeTypes = new String[] {"audio/midi", "audio/x-wav"};

    public AudioPlayer(int maxChannels) {
        this.volumes = new int[this.channelCount];
        this.players = new Player[this.channelCount];
        this.playStates = new int[this.channelCount];
        int i = this.channelCount;
        while (i-- != 0) {
            // 70 is the starting level on VolumeControl's 0 to 100 scale.
            this.volumes[i] = 70;
            this.playStates[i] = -1;
        }
    }

    /**
     * Returns null when the stream or player cannot be created; play checks for that.
     */
    private Player createPlayer(Player existing, String resourceName, int mimeIndex) {
        try {
            existing = Manager.createPlayer(this.getClass().getResourceAsStream(resourceName), mimeTypes[mimeIndex]);
        }
        catch (Throwable e) {
            if (existing != null) {
                existing.close();
            }
            existing = null;
        }
        return existing;
    }

    public final boolean load(String[] resourceNames, byte[] mimeIndices, byte[] flags) {
        if (this.loaded) {
            int i = 0;
            while (i < this.flags.length) {
                // A state is the index of the track a channel plays, so this stops channel 0 when
                // it plays one of the old tracks, before the new lists replace the old.
                if (this.playStates[0] == i) {
                    this.playStates[0] = -1;
                    this.stopChannel(0);
                }
                ++i;
            }
            this.flags = null;
            this.loaded = false;
        }
        this.flags = flags;
        this.resourceNames = resourceNames;
        this.mimeIndices = mimeIndices;
        this.loaded = true;
        return true;
    }

    /** Plays a track at the volume given, or at its channel's level when the volume is negative. */
    public final boolean play(int trackIndex, int volume) {
        // Silence counts as success: false is returned only when a player cannot be built or
        // started.
        if (!this.enabled || !this.loaded) {
            return true;
        }
        if ((this.flags[trackIndex] & 1) != 0) {
            return true;
        }
        int channel = this.resolve(trackIndex);
        if (this.volumes[channel] == 0) {
            return true;
        }
        // A channel's state is the index of the track it plays, or -1 when it is idle. Another
        // track, or an idle channel, gets a fresh player; the same track is only stopped and
        // restarted.
        if (this.playStates[channel] != trackIndex) {
            this.stopChannel(channel);
            this.players[channel] = this.createPlayer(this.players[channel], this.resourceNames[trackIndex], this.mimeIndices[trackIndex]);
        } else {
            try {
                this.players[channel].stop();
            }
            catch (Throwable throwable) {
                // the start below goes on even when the stop fails
            }
        }
        if (this.players[channel] == null) {
            return false;
        }
        // A loop count of -1 repeats playback indefinitely.
        this.players[channel].setLoopCount(-1);
        try {
            VolumeControl vc = (VolumeControl)this.players[channel].getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(volume < 0 ? this.volumes[channel] : volume);
            }
            this.players[channel].start();
        }
        catch (Throwable e) {
            // Leaving the channel at -1 makes the next play build a new player.
            this.playStates[channel] = -1;
            return false;
        }
        this.playStates[channel] = trackIndex;
        return true;
    }

    /**
     * The channel that plays a track: one per MIME type, so the MIDI music and a WAV sound can
     * play at once.
     */
    public final int resolve(int trackIndex) {
        return this.mimeIndices[trackIndex];
    }

    /** Sets a channel's level on VolumeControl's 0 to 100 scale; 0 silences it. */
    public final void setVolume(int channel, int level) {
        this.volumes[channel] = level;
    }

    public final void stop(int trackIndex, int volume) {
        this.stopChannel(this.resolve(trackIndex));
    }

    public final boolean isPlaying() {
        int i = this.channelCount;
        while (i-- != 0) {
            if (this.playStates[i] != -1) {
                return true;
            }
        }
        return false;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final void stop() {
        int i = 0;
        while (i < this.channelCount) {
            this.stopChannel(i);
            ++i;
        }
    }

    private void stopChannel(int channel) {
        if (this.players[channel] == null) {
            return;
        }
        try {
            int state = this.players[channel].getState();
            if (state == Player.PREFETCHED || state == Player.STARTED) {
                this.players[channel].stop();
            }
        }
        catch (Throwable t) {
        }
        // Close runs even if stop threw. The slot is then nulled and set to -1, so the next play
        // recreates the player.
        this.players[channel].close();
        this.players[channel] = null;
        this.playStates[channel] = -1;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        if (!enabled) {
            this.stop();
        }
    }

    public final void stopUnlessActive(boolean active) {
        if (!active) {
            this.stop();
        }
    }
}
