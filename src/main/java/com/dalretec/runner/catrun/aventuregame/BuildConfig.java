package com.dalretec.runner.catrun.aventuregame;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
