/*
 * start() marks the recorder busy and runs record() on a new thread, which reads microphone chunks
 * until stopRecording is set. update(), on the render thread, sets that flag from the loudness
 * that thread publishes in level. After recording, quiet ends are trimmed, the voice is resampled
 * higher and played back, and the listener gets startRecording, then startPlayback if any voice
 * remained, then finished, or failedToRecord if the microphone fails. busy is cleared only in
 * those posted final callbacks, so start() does nothing until the previous round has ended.
 */
package com.fenlavex.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.utils.ShortArray;
import com.fenlavex.interfaces.VoiceListener;
import com.fenlavex.moy6.Game;

//Records what the player says and plays it back pitched up, so that the pet repeats it.
//The microphone and the speaker are used on a thread of their own; the listener is called on the render thread
public class VoiceRecorder extends BaseClass {
    /**
     * A chunk of 1024 samples at 22050 Hz lasts about 46 ms, so level is refreshed roughly 21
     * times a second.
     */
    protected static final int SAMPLE_RATE = 22050, CHUNK = 1024;
    protected static final float PITCH = 1.6f;
    /**
     * Threshold on the 16-bit sample amplitude (up to 32767), used both to detect speech and to
     * trim the quiet ends.
     */
    protected static final int VOICE_LEVEL = 2000;
    protected static final float MAX_RECORD_TIME = 6f, SILENCE_TIME = 0.8f;

    VoiceListener listener;

    //Shared with the audio thread
    volatile boolean recording, stopRecording;
    /**
     * Peak amplitude of the most recent chunk, written by the audio thread and read by update().
     */
    volatile int level;

    //Render thread
    float recordT, silenceT;
    /**
     * Touched only on the render thread, by start() and by the posted runnables.
     */
    boolean busy, heard;

    public VoiceRecorder(Game game) {
        super(game);
    }

    public void setListener(VoiceListener listener) {
        this.listener = listener;
    }

    public void start() {
        if (busy) return;
        busy = true;
        recording = stopRecording = heard = false;
        recordT = silenceT = 0;
        level = 0;
        m.MUSIC_VOLUME = 0;

        // A separate thread is needed because reading the recorder and writing to the audio device
        // both block.
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }).start();
    }

    //Decides when the player is done talking: after a pause once the voice was heard, or at the longest recording
    public void update(float delta) {
        // Nothing is counted before the recorder has opened or after a stop has been requested.
        if (!recording || stopRecording) return;

        recordT += delta;
        if (level > VOICE_LEVEL) {
            heard = true;
            silenceT = 0;
        } else {
            silenceT += delta;
        }

        // E.g. speech at 1.0 s followed by quiet from 1.2 s stops at 2.0 s; if no speech is ever
        // heard, recording stops at 6 s.
        if (recordT >= MAX_RECORD_TIME || (heard && silenceT >= SILENCE_TIME)) stopRecording = true;
    }

    void record() {
        AudioRecorder recorder;
        try {
            recorder = Gdx.audio.newAudioRecorder(SAMPLE_RATE, true);
        } catch (Exception e) {
            failed();
            return;
        }

        ShortArray samples = new ShortArray();
        short[] chunk = new short[CHUNK];
        // Set only once the recorder exists, so update() starts timing from the moment samples are
        // actually read.
        recording = true;
        post(new Runnable() {
            @Override
            public void run() {
                listener.startRecording();
            }
        });

        try {
            while (!stopRecording) {
                // Each read waits for a full chunk, so the stop flag is checked only between
                // chunks and up to one extra chunk is recorded.
                recorder.read(chunk, 0, CHUNK);
                samples.addAll(chunk);
                level = peak(chunk);
            }
        } catch (Exception e) {
            recorder.dispose();
            failed();
            return;
        }
        recorder.dispose();
        recording = false;

        play(pitchUp(trim(samples)));
    }

    void play(short[] voice) {
        // If every sample was quiet, trimming leaves nothing, and only finished is posted.
        if (voice.length > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.startPlayback();
                }
            });
            // With sound off, startPlayback is still posted but nothing is heard.
            if (g.soundOn) {
                AudioDevice device = Gdx.audio.newAudioDevice(SAMPLE_RATE, true);
                device.writeSamples(voice, 0, voice.length);
                device.dispose();
            }
        }

        post(new Runnable() {
            @Override
            public void run() {
                // Cleared only after playback has been written, on the render thread, so the next
                // start() cannot overlap this round.
                busy = false;
                listener.finished();
            }
        });
    }

    void failed() {
        recording = false;
        post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                listener.failedToRecord();
            }
        });
    }

    void post(Runnable runnable) {
        Gdx.app.postRunnable(runnable);
    }

    int peak(short[] chunk) {
        int peak = 0;
        // Each short is widened to int before Math.abs, so -32768 gives 32768 instead of
        // overflowing.
        for (short s : chunk) peak = Math.max(peak, Math.abs(s));
        return peak;
    }

    //Only the part from the first to the last loud sample
    short[] trim(ShortArray samples) {
        // end is exclusive; both loops stop when they meet, so a recording with no loud sample
        // yields an empty array.
        int start = 0, end = samples.size;
        while (start < end && Math.abs(samples.get(start)) <= VOICE_LEVEL) start++;
        while (end > start && Math.abs(samples.get(end - 1)) <= VOICE_LEVEL) end--;

        short[] voice = new short[end - start];
        // Copies straight from the backing array, starting at the first loud sample.
        System.arraycopy(samples.items, start, voice, 0, voice.length);
        return voice;
    }

    //Plays the samples faster, which makes the voice higher
    short[] pitchUp(short[] voice) {
        // Output length is the input divided by PITCH, e.g. 22050 samples become 13781; played at
        // the same rate, it is 1.6 times faster and higher.
        short[] pitched = new short[(int) (voice.length / PITCH)];
        for (int i = 0; i < pitched.length; i++) {
            float pos = i * PITCH;
            int index = (int) pos;
            // Linear interpolation between neighbours, e.g. i = 3 gives pos 4.8, so the sample is
            // 80% of the way from voice[4] to voice[5].
            float fraction = pos - index;
            // Clamped so the final output sample never reads past the end of the input.
            int next = Math.min(index + 1, voice.length - 1);
            pitched[i] = (short) (voice[index] + (voice[next] - voice[index]) * fraction);
        }
        return pitched;
    }
}
