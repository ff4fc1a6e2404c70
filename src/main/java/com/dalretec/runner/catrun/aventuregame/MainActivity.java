/*
 * Takes all of its behavior from the splash screen activity and adds nothing of its own.
 */
package com.dalretec.runner.catrun.aventuregame;

import com.meldelix.alravan.SplashScreenActivity;

public class MainActivity extends SplashScreenActivity {
}
