/*
 * Event carrying whether native library loading succeeded, posted by InitializationTask.
 */
package com.meldelix.alravan.events;

public class NativeLibrariesLoadedEvent {
    public final boolean successful;

    public NativeLibrariesLoadedEvent(boolean successful) {
        this.successful = successful;
    }
}
