// Stand-in for the native audio library, as a Robolectric shadow of AudioWrapperJNI: it records the sounds played.
package nativeengine;

import biz.obralin.ethanolaudio.AudioWrapperJNI;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioWrapperJNI.class)
public class ShadowAudioWrapperJNI {
    @Implementation
    protected static void PlaySoundGroupEvent(String group, String event, int channel) {
        ShadowAlravanJNI.sounds.add(group + "/" + event);
    }
}
