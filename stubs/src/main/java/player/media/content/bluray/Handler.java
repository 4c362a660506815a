// Stand-in for the Blu-ray player's BD-J platform: the player. It plays a disc playlist on a clock
// (media time runs in real time from start, rate 0 pauses), taking the play items and marks from
// BDMV/PLAYLIST/NNNNN.mpls under bluray.vfs.root, and sends the events a player sends.
package player.media.content.bluray;

import java.awt.Component;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.media.*;
import javax.media.protocol.DataSource;
import javax.tv.media.MediaSelectControl;
import javax.tv.media.MediaSelectListener;

import org.bluray.media.*;
import org.bluray.net.BDLocator;
import org.bluray.system.RegisterAccess;

public class Handler implements Player {
    private static final long TICKS_PER_MS = 45;

    private final List listeners = new ArrayList();
    private final List playbackListeners = new ArrayList();
    private final LinkedBlockingQueue events = new LinkedBlockingQueue();
    private final Controls controls = new Controls();
    private final Audio audio = new Audio();
    private final Subtitles subtitles = new Subtitles();
    private final SecondaryAudio secondaryAudio = new SecondaryAudio();
    private final Gain primaryGain = new PrimaryGain();
    private final Gain secondaryGain = new SecondaryGain();
    private boolean pipShown = false;

    private int state = Unrealized;
    private int playlistId = -1;
    private long[] itemStart = new long[0];   // ms on the playlist's time line
    private long[] markTime = new long[0];    // ms
    private int[] markType = new int[0];
    private long durationMs = 0;
    private float rate = 1;
    private long mediaMs = 0;                 // media time when the clock was last set
    private long wallMs = 0;                  // wall time then
    private long lastMs = 0;                  // media time of the last tick
    private Time stopTime = Clock.RESET;
    private Thread ticker;

    // ---- the clock

    public synchronized long getMediaNanoseconds() {
        return now() * 1000000L;
    }

    private synchronized long now() {
        long t = mediaMs;
        if (state == Started) {
            t += (long) ((System.currentTimeMillis() - wallMs) * rate);
        }
        return Math.min(t, durationMs);
    }

    public Time getMediaTime() {
        return new Time(getMediaNanoseconds());
    }

    public synchronized void setMediaTime(Time time) {
        mediaMs = time.getNanoseconds() / 1000000L;
        wallMs = System.currentTimeMillis();
        lastMs = mediaMs;
        updateChapter(mediaMs);
    }

    public synchronized float setRate(float r) {
        mediaMs = now();
        wallMs = System.currentTimeMillis();
        rate = r;
        post(new RateChangeEvent(this, r));
        return r;
    }

    public synchronized float getRate() {
        return rate;
    }

    /**
     * The stop time is stored with no StopTimeChangeEvent and no ClockStartedError when a stop
     * time is already set on a started clock, unlike JMF.
     */
    public void setStopTime(Time t) {
        stopTime = t;
    }

    public Time getStopTime() {
        return stopTime;
    }

    public Time getDuration() {
        return new Time(durationMs * 1000000L);
    }

    // ---- the controller

    public int getState() {
        return state;
    }

    public int getTargetState() {
        return state;
    }

    /**
     * The state changes at once and no RealizeCompleteEvent is posted, unlike JMF, where realize
     * works asynchronously and ends by posting that event.
     */
    public void realize() {
        if (state < Realized) {
            state = Realized;
        }
    }

    /**
     * The state changes at once and no PrefetchCompleteEvent is posted, unlike JMF, where prefetch
     * works asynchronously and ends by posting that event.
     */
    public void prefetch() {
        if (state < Prefetched) {
            state = Prefetched;
        }
    }

    /**
     * Starting an unrealized player goes straight to Started and posts only a StartEvent whose
     * previous state is always Prefetched; in JMF the realize and prefetch steps post their own
     * completion events first.
     */
    public synchronized void start() {
        prefetch();
        if (sound != null) {
            soundsPlayed.add(sound);
        }
        if (state == Started) {
            return;
        }
        wallMs = System.currentTimeMillis();
        lastMs = mediaMs;
        state = Started;
        post(new StartEvent(this, Prefetched, Started, Started, getMediaTime(), null));
        if (ticker == null) {
            ticker = new Thread("player clock") {
                public void run() {
                    tick();
                }
            };
            ticker.setDaemon(true);
            ticker.start();
            Thread dispatcher = new Thread("player events") {
                public void run() {
                    dispatch();
                }
            };
            dispatcher.setDaemon(true);
            dispatcher.start();
        }
    }

    public synchronized void stop() {
        if (state == Started) {
            mediaMs = now();
            state = Prefetched;
            post(new StopByRequestEvent(this, Started, Prefetched, Prefetched, getMediaTime()));
        }
    }

    /**
     * The time argument is ignored and the player starts at once; JMF's syncStart waits until the
     * time base reaches that time.
     */
    public void syncStart(Time at) {
        start();
    }

    /**
     * Only stops the clock; JMF's deallocate also posts a DeallocateEvent.
     */
    public void deallocate() {
        stop();
    }

    public synchronized void close() {
        stop();
        state = Unrealized;
        if (ticker != null) {
            ticker.interrupt();
        }
        post(new ControllerClosedEvent(this));
    }

    public Control[] getControls() {
        return new Control[] { controls, audio, subtitles, secondaryAudio, primaryGain, secondaryGain };
    }

    public Control getControl(String name) {
        try {
            Class c = Class.forName(name);
            Control[] all = getControls();
            for (int i = 0; i < all.length; i++) {
                if (c.isInstance(all[i])) {
                    return all[i];
                }
            }
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    public synchronized void addControllerListener(ControllerListener l) {
        listeners.add(l);
    }

    public synchronized void removeControllerListener(ControllerListener l) {
        listeners.remove(l);
    }

    /**
     * Never throws IncompatibleSourceException: a locator naming neither PLAYLIST: nor SOUND: is
     * ignored, and the player stays as it was.
     */
    public void setSource(DataSource source) throws IncompatibleSourceException {
        String s = source.getLocator().getRemainder();
        if (s.indexOf("PLAYLIST:") >= 0) {
            load(Integer.parseInt(s.substring(s.indexOf("PLAYLIST:") + 9).trim()));
        } else if (s.indexOf("SOUND:") >= 0) {
            sound = s.substring(s.indexOf("SOUND:") + 6).trim();
        }
    }

    /** The interactive sounds (sound.bdmv) started, by id, in order; there is no sound output. */
    public static final List soundsPlayed = new java.util.Vector();

    /** Those told of masked user operations. */
    static final List uoListeners = new java.util.Vector();

    /** A user operation of the remote (21 audio change): the disc's playlists mask it, so the listeners are told. */
    public static void userOperation(int position) {
        Object[] copy = uoListeners.toArray();
        for (int i = 0; i < copy.length; i++) {
            ((UOMaskTableListener) copy[i]).receiveUOMaskedEvent(new UOMaskedEvent(copy[i], position));
        }
    }
    private String sound;

    // ---- the rest of Player, not used by a disc application

    public Time getStartLatency() {
        return LATENCY_UNKNOWN;
    }

    /**
     * The argument is ignored and no IncompatibleTimeBaseException is thrown, unlike JMF.
     */
    public void setTimeBase(TimeBase master) {
    }

    public TimeBase getTimeBase() {
        return Manager.getSystemTimeBase();
    }

    public Time getSyncTime() {
        return getMediaTime();
    }

    /**
     * Gives back the time unchanged, with no mapping and no ClockStoppedException when the clock
     * is stopped, unlike JMF.
     */
    public Time mapToTimeBase(Time t) {
        return t;
    }

    public Component getVisualComponent() {
        return null;
    }

    public Component getControlPanelComponent() {
        return null;
    }

    public GainControl getGainControl() {
        return null;
    }

    /**
     * The controller is ignored; in JMF, addController puts it under this player's control.
     */
    public void addController(Controller c) {
    }

    public void removeController(Controller c) {
    }

    // ---- the playlist

    private synchronized void load(int id) {
        playlistId = id;
        itemStart = new long[0];
        markTime = new long[0];
        markType = new int[0];
        durationMs = 0;
        File f = new File(System.getProperty("bluray.vfs.root", "."), "BDMV/PLAYLIST/" + String.format("%05d", id) + ".mpls");
        try {
            byte[] d = new byte[(int) f.length()];
            DataInputStream in = new DataInputStream(new FileInputStream(f));
            in.readFully(d);
            in.close();
            int p = u32(d, 8) + 6;
            int items = u16(d, p);
            p += 4;
            long[] in0 = new long[items];
            itemStart = new long[items];
            long total = 0;
            for (int i = 0; i < items; i++) {
                in0[i] = u32(d, p + 14) & 0xFFFFFFFFL;
                itemStart[i] = total / TICKS_PER_MS;
                total += (u32(d, p + 18) & 0xFFFFFFFFL) - in0[i];
                p += 2 + u16(d, p);
            }
            durationMs = total / TICKS_PER_MS;
            p = u32(d, 12) + 4;
            int n = u16(d, p);
            markTime = new long[n];
            markType = new int[n];
            for (int m = 0; m < n; m++) {
                int q = p + 2 + 14 * m;
                int item = u16(d, q + 2);
                markType[m] = d[q + 1];
                markTime[m] = itemStart[item] + ((u32(d, q + 4) & 0xFFFFFFFFL) - in0[item]) / TICKS_PER_MS;
            }
        } catch (Exception e) {
            System.err.println("player: cannot read playlist " + f + ": " + e);
        }
    }

    private static int u16(byte[] d, int p) {
        return ((d[p] & 0xFF) << 8) | (d[p + 1] & 0xFF);
    }

    private static int u32(byte[] d, int p) {
        return (u16(d, p) << 16) | u16(d, p + 2);
    }

    /** PSR5 follows the chapter: the number of entry marks up to that time. */
    private synchronized void updateChapter(long t) {
        int chapter = 0;
        for (int m = 0; m < markTime.length; m++) {
            if (markType[m] == 1 && markTime[m] <= t) {
                chapter++;
            }
        }
        RegisterAccess.getInstance().setPSR(5, chapter);
    }

    /** Sends the marks and play items crossed since the last tick, and the end of the playlist. */
    private void tick() {
        while (!Thread.currentThread().isInterrupted()) {
            synchronized (this) {
                if (state == Started) {
                    long t = now();
                    for (int m = 0; m < markTime.length; m++) {
                        if (markTime[m] > lastMs && markTime[m] <= t || markTime[m] == 0 && lastMs == 0 && t > 0) {
                            post(new PlaybackMarkEvent(controls, m));
                        }
                    }
                    for (int i = 0; i < itemStart.length; i++) {
                        if (itemStart[i] > lastMs && itemStart[i] <= t || itemStart[i] == 0 && lastMs == 0 && t > 0) {
                            post(new PlaybackPlayItemEvent(controls, i));
                        }
                    }
                    updateChapter(t);
                    lastMs = t;
                    if (stopTime != Clock.RESET && t >= stopTime.getNanoseconds() / 1000000L) {   // the stop time, reached once
                        mediaMs = t;
                        state = Prefetched;
                        stopTime = Clock.RESET;
                        post(new StopAtTimeEvent(this, Started, Prefetched, Prefetched, getMediaTime()));
                    } else if (t >= durationMs) {
                        mediaMs = durationMs;
                        state = Prefetched;
                        post(new EndOfMediaEvent(this, Started, Prefetched, Prefetched, getMediaTime()));
                    }
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void post(Object event) {
        events.add(event);
    }

    private void dispatch() {
        while (true) {
            Object e;
            try {
                e = events.take();
            } catch (InterruptedException ie) {
                return;
            }
            Object[] copy;
            if (e instanceof ControllerEvent) {
                synchronized (this) {
                    copy = listeners.toArray();
                }
                for (int i = 0; i < copy.length; i++) {
                    try {
                        ((ControllerListener) copy[i]).controllerUpdate((ControllerEvent) e);
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                synchronized (this) {
                    copy = playbackListeners.toArray();
                }
                for (int i = 0; i < copy.length; i++) {
                    try {
                        if (e instanceof PlaybackMarkEvent) {
                            ((PlaybackListener) copy[i]).markReached((PlaybackMarkEvent) e);
                        } else {
                            ((PlaybackListener) copy[i]).playItemReached((PlaybackPlayItemEvent) e);
                        }
                    } catch (RuntimeException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    }

    // ---- the controls

    class Controls implements PlaybackControl, PlayListChangeControl, MediaSelectControl, UOMaskTableControl, PiPControl {
        public Component getControlComponent() {
            return null;
        }

        public void addPlaybackControlListener(PlaybackListener l) {
            synchronized (Handler.this) {
                playbackListeners.add(l);
            }
        }

        public void removePlaybackControlListener(PlaybackListener l) {
            synchronized (Handler.this) {
                playbackListeners.remove(l);
            }
        }

        public void skipToMark(int mark) {
            synchronized (Handler.this) {
                if (mark >= 0 && mark < markTime.length) {
                    setMediaTime(new Time(markTime[mark] * 1000000L));
                    post(new PlaybackMarkEvent(this, mark));
                }
            }
        }

        public boolean skipToNextMark(int type) {
            synchronized (Handler.this) {
                long t = now();
                for (int m = 0; m < markTime.length; m++) {
                    if (markType[m] == type && markTime[m] > t) {
                        skipToMark(m);
                        return true;
                    }
                }
                return false;
            }
        }

        public boolean skipToPreviousMark(int type) {
            synchronized (Handler.this) {
                long t = now() - 1000;
                for (int m = markTime.length - 1; m >= 0; m--) {
                    if (markType[m] == type && markTime[m] < t) {
                        skipToMark(m);
                        return true;
                    }
                }
                return false;
            }
        }

        public void selectPlayList(BDLocator locator) {
            synchronized (Handler.this) {
                if (state == Started) {
                    throw new ClockStartedError("the player is started");
                }
                load(locator.getPlayListId());
                int mark = locator.getMarkId();
                setMediaTime(new Time(mark > 0 && mark < markTime.length ? markTime[mark] * 1000000L : 0));
            }
        }

        public BDLocator getCurrentPlayList() {
            return new BDLocator(null, -1, playlistId);
        }

        public void addMediaSelectListener(MediaSelectListener l) {
        }

        public void removeMediaSelectListener(MediaSelectListener l) {
        }

        public void addUOMaskTableEventListener(UOMaskTableListener l) {
            uoListeners.add(l);
        }

        public void removeUOMaskTableEventListener(UOMaskTableListener l) {
            uoListeners.remove(l);
        }

        public void setDisplay(boolean on) {
            pipShown = on;
        }
    }

    /** Whether the picture-in-picture video is shown. */
    public boolean isPipShown() {
        return pipShown;
    }

    static class SecondaryAudio extends Stream implements SecondaryAudioControl {
    }

    /** An audio gain: its level and mute are kept; there is no sound to apply them to. */
    static class Gain implements GainControl {
        private float level = 1;
        private boolean mute = false;

        public Component getControlComponent() {
            return null;
        }

        public void setMute(boolean mute) {
            this.mute = mute;
        }

        public boolean getMute() {
            return mute;
        }

        public float setDB(float gain) {
            return setLevel((float) Math.pow(10, gain / 20));
        }

        public float getDB() {
            return (float) (20 * Math.log10(level));
        }

        public float setLevel(float level) {
            this.level = Math.max(0, Math.min(1, level));
            return this.level;
        }

        public float getLevel() {
            return level;
        }

        /**
         * The listener is dropped, so setLevel and setMute post no GainChangeEvent, unlike JMF's
         * GainControl.
         */
        public void addGainChangeListener(GainChangeListener listener) {
        }

        public void removeGainChangeListener(GainChangeListener listener) {
        }
    }

    static class PrimaryGain extends Gain implements PrimaryGainControl {
    }

    static class SecondaryGain extends Gain implements SecondaryGainControl {
    }

    /** A stream selection: the number of the stream selected. */
    static class Stream {
        private int stream = 1;

        public Component getControlComponent() {
            return null;
        }

        public int getCurrentStreamNumber() {
            return stream;
        }

        public void selectStreamNumber(int number) {
            stream = number;
        }
    }

    static class Audio extends Stream implements PrimaryAudioControl {
    }

    static class Subtitles extends Stream implements SubtitlingControl {
        private boolean on = false;
        private boolean pip = false;

        public boolean isSubtitlingOn() {
            return on;
        }

        public boolean setSubtitling(boolean on) {
            boolean was = this.on;
            this.on = on;
            return was;
        }

        public boolean isPipSubtitleMode() {
            return pip;
        }

        public boolean setPipSubtitleMode(boolean on) {
            boolean was = pip;
            pip = on;
            return was;
        }
    }
}
