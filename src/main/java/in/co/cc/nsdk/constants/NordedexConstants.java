package in.co.cc.nsdk.constants;

public class NordedexConstants {

    /** False in a release build. */
    public static final boolean DEBUG = false;
}
