/*
 * Forwards reported SDK exceptions to the SDK analytics logger as error events. Per-exception
 * settings from the SDK configuration can turn off remote reporting for chosen exception types.
 */
package co.brivalix.errorhandling;

import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;

import java.util.Map;

public class AnalyticsErrorHandler extends ErrorHandler {

	Map<String, ErrorConfig> configs;
	
	public AnalyticsErrorHandler(SDKConfig config) {
		super(config);
		configs = config.getErrorConfigs();
	}
	
	private void reportToAnalytics(SDKException e) {
		ErrorEvent event = new ErrorEvent(e);
		if(BrivalixSDK.Analytics != null) {
			BrivalixSDK.Analytics.logEvent(event);
		}
	}
	
	@Override
	protected void onError(SDKException e) {
		// The lookup is keyed by simple class name. An exception with no entry is still reported,
		// and only an entry with logRemote false suppresses it.
		ErrorConfig config = configs.get(e.getClass().getSimpleName());
		if(config == null) {
			reportToAnalytics(e);
		}
		else if(config.logRemote) {
			reportToAnalytics(e);
		}
	}
}
