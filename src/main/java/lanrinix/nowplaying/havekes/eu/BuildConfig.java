package lanrinix.nowplaying.havekes.eu;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
