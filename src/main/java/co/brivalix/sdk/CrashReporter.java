package co.brivalix.sdk;

/**
 * Logs uncaught exceptions through the SDK's error receiver while an ad is shown. uninstall puts
 * back the handler that was in place before install.
 */
public final class CrashReporter {
    private static Thread.UncaughtExceptionHandler previousHandler;
    private static boolean installed = false;

    private CrashReporter() {
    }

    public static synchronized void install() {
        // Repeated installs are no-ops, so the handler saved first is never overwritten by the
        // SDK's own.
        if (installed)
            return;
        // Read before ErrorReciver.install runs, so uninstall can put back the handler from before
        // install.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        BrivalixSDK.ErrorReciver.install();
        installed = true;
    }

    public static synchronized void uninstall() {
        if (!installed)
            return;
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        previousHandler = null;
        installed = false;
    }
}
