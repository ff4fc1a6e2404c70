/*
 * Shared constants; the timeout state is negative, so setLoadingState never treats it as loading.
 */
package biz.obralin.toonrunner;

public class Constants {
    /** Loading state shown when data did not arrive in time. */
    public static final int LOADING_STATE_TIMEDOUT = -2;
}
