package co.brivalix.sdk;

/**
 * The debug build switch. A debug build may only be initialized with the test app id.
 */
public final class DebugConfig {
    private static final String TEST_APP_ID = "test-app-id";

    private DebugConfig() {
    }

    public static boolean isDebugEnabled() {
        return BuildConfig.DEBUG;
    }

    /**
     * Release builds accept any app id; debug builds only the test app id.
     */
    public static boolean isAppIdAllowed(String applicationID) {
        // In a debug build any other id, null included, is refused.
        return !isDebugEnabled() || TEST_APP_ID.equals(applicationID);
    }
}
