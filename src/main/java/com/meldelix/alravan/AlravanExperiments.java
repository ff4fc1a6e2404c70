/*
 * Static pass-through to the native getExperiment, so it needs the native library loaded first.
 */
package com.meldelix.alravan;

/**
 * Experiment values, as native code holds them from experiments.json; 0 when absent.
 */
public class AlravanExperiments {
    public static int getExperiment(String name) {
        return AlravanJNI.getExperiment(name);
    }
}
