/*
 * Declares a native call that plays a sound group's event on a channel.
 */
package biz.obralin.ethanolaudio;

/**
 * Bridge to the native audio library.
 */
public class AudioWrapperJNI {
    public static native void PlaySoundGroupEvent(String group, String event, int channel);
}
