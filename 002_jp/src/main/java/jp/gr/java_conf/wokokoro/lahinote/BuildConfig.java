package jp.gr.java_conf.wokokoro.lahinote;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
	public final static boolean DEBUG = true;
}
