/*
 * Reads the output sample rate and frames per buffer from the system AudioManager into static
 * fields, which stay 0 until init runs.
 */
package biz.obralin.ethanolaudio;

import android.content.Context;
import android.media.AudioManager;

/**
 * Reads the device's output sample rate and buffer size for native audio.
 */
public class ESPAndroidAudioManager {
    public static int sampleRate;
    public static int framesPerBuffer;

    public static void init(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        String rate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        String frames = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        // A missing property falls back to the default here; a value that is not a number makes
        // parseInt throw NumberFormatException.
        sampleRate = rate != null ? Integer.parseInt(rate) : 44100;
        framesPerBuffer = frames != null ? Integer.parseInt(frames) : 256;
    }
}
