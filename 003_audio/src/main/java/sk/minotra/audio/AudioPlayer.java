package sk.minotra.audio;

import javax.microedition.media.Controllable;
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
                // States are only -1 or 0, so this matches only when channel 0 is playing, and
                // stops it before the new lists replace the old.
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

    public final boolean play(int trackIndex, int volume) {
        // Silence counts as success: false is returned only when a player cannot be built or
        // started.
        if (!this.enabled || !this.loaded) {
            return true;
        }
        if ((this.flags[0] & 1) != 0) {
            return true;
        }
        if (this.volumes[0] == 0) {
            return true;
        }
        // A state of 0 marks a started player; -1 marks the channel idle. An idle channel gets a
        // fresh player, while a started one is only stopped and restarted.
        if (this.playStates[0] != 0) {
            this.stopChannel(0);
            this.players[0] = this.createPlayer(this.players[0], this.resourceNames[0], this.mimeIndices[0]);
        } else {
            try {
                this.players[0].stop();
            }
            catch (Throwable throwable) {
                // empty catch block
            }
        }
        if (this.players[0] == null) {
            return false;
        }
        // A loop count of -1 repeats playback indefinitely.
        this.players[0].setLoopCount(-1);
        try {
            VolumeControl vc = (VolumeControl)((Controllable)this.players[0]).getControl("VolumeControl");
            if (vc != null) {
                vc.setLevel(this.volumes[0]);
            }
            this.players[0].start();
        }
        catch (Throwable e) {
            // Leaving the channel at -1 makes the next play build a new player.
            this.playStates[0] = -1;
            return false;
        }
        this.playStates[0] = 0;
        return true;
    }

    public final void stopAll() {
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
            int n = this.players[channel].getState();
            // 300 = PREFETCHED, 400 = STARTED
            if (n == 300 || n == 400) {
                this.players[channel].stop();
            }
        }
        catch (Throwable t) {
            // empty catch block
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
            this.stopAll();
        }
    }

    public final void stopUnlessActive(boolean active) {
        if (!active) {
            this.stopAll();
        }
    }
}
