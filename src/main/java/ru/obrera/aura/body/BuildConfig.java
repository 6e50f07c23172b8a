package ru.obrera.aura.body;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
