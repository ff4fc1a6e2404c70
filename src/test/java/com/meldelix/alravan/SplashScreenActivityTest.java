package com.meldelix.alravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bunny.ui.MyGamePlayActivity;
import com.dalretec.runner.catrun.aventuregame.MainActivity;

import org.junit.Test;

import testsupport.GameTestBase;

public class SplashScreenActivityTest extends GameTestBase {
    @Test
    public void launchReachesTheGameScreen() {
        MainActivity splash = launch(new Intent()).get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MyGamePlayActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
