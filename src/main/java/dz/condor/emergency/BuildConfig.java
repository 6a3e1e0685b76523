package dz.condor.emergency;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
