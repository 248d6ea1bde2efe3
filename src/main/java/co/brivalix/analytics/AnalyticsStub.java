package co.brivalix.analytics;

/**
 * Empty class.
 */
public class AnalyticsStub {
}
