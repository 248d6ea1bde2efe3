/*
 * Turns a chosen user action from the ad's metadata into store intents. runCreativeAction starts
 * them right away, while showNotification posts a system notification that opens them later,
 * either through BrivalixService with analytics data or directly as an activity. The constructor
 * gathers the ad's push-notification tracker URLs, which ride along on every intent sent to the
 * service. Both public methods resolve the action through findCreative and print any failure
 * instead of throwing.
 */
package co.brivalix.endcard;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import co.brivalix.ads.AdContext;
import co.brivalix.analytics.AdvertisingIdClient;
import co.brivalix.analytics.AnalyticsHeader;
import co.brivalix.analytics.EventPayload;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.BrivalixService;
import co.brivalix.vast.Tracker;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.extensions.MetaDataNode;
import co.brivalix.vast.extensions.VastCreativeSource;
import co.brivalix.vast.extras.AppMetaData;
import co.brivalix.vast.extras.IntentGroup;
import co.brivalix.vast.extras.IntentSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class EndcardNotifier
{
	private VastCreativeSource adMetadata;
	private ArrayList<String> clickedPushUrls;
	private ArrayList<String> dismissedPushUrls;
	private AppMetaData appMetaData;
	private AdContext adContext;
	
	public EndcardNotifier(
		AppMetaData appMetaData, VastCreativeSource adMetadata, 
		AdContext adContext, VastAd vastAd)
	{
		this.appMetaData = appMetaData;
		this.adMetadata = adMetadata;
		this.adContext = adContext;
		
		dismissedPushUrls = new ArrayList<String>();
		clickedPushUrls = new ArrayList<String>();
		
		// A null ad leaves both URL lists empty.
		if(vastAd != null)
		{
			for(Tracker trackingPoint : vastAd.getTrackers())
			{
				//pushNotificationClicked + pushNotificationDismissed will go into the intent
				if(trackingPoint.event.equals("pushNotificationClicked"))
					clickedPushUrls.add(trackingPoint.url);
				else if(trackingPoint.event.equals("pushNotificationDismissed"))
					dismissedPushUrls.add(trackingPoint.url);
					
			}			
		}
		
	}
	
	/**
	 * With no user actions in the metadata, the app's own metadata node is used whatever i is.
	 * Otherwise i picks a user action, and an index out of range gives null. Example: with two
	 * actions, i = 2 gives null, so nothing is started or posted.
	 */
	private MetaDataNode findCreative(int i)
	{
		MetaDataNode targetCreative = null;
		if(this.adMetadata == null || this.adMetadata.getUserActions() == null || this.adMetadata.getUserActions().size() == 0)
		{
			targetCreative = this.appMetaData.getMetaData();
		}
		else
		{
			List<MetaDataNode> creatives = this.adMetadata.getUserActions();
			if(i >= 0 && i < creatives.size())
			{
				targetCreative = creatives.get(i);
			}
		}
		return targetCreative;
		
	}
	
	/**
	 * Starts the target's intents in the ad context; a missing target or intent group does
	 * nothing, and any throwable is printed.
	 */
	public void runCreativeAction(int i)
	{
		try
		{
			MetaDataNode targetCreative = findCreative(i);
			if(targetCreative != null && targetCreative.getTarget() != null)
				targetCreative.getTarget().startIntents(BrivalixSDK.GetAdContext());
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
	}
	

	/**
	 * Gives the service what it reads along with the command: a header with the app and session
	 * ids, and the configured analytics URL, compression flag and server key. It also adds both
	 * tracker URL lists, the ad context, and the advertising id when tracking info is available.
	 */
	private void addAnalyticsExtras(Intent intent)
	{
		intent.putExtra(BrivalixService.EXTRA_ANALYTICS_HEADER, new AnalyticsHeader(
				BrivalixSDK.GetAppID(), 
				BrivalixSDK.GetSessionID(), 
				-1
			));
		
		intent.putExtra(BrivalixService.EXTRA_ANALYTICS_SETTINGS, new EventPayload( 
				BrivalixSDK.GetCurrentConfiguration().getAnalyticsUrl(),
				BrivalixSDK.GetCurrentConfiguration().useCompression(),
				BrivalixSDK.GetCurrentConfiguration().getServerPublicKey()
			));
		intent.putStringArrayListExtra(BrivalixService.EXTRA_PUSH_CLICKED, clickedPushUrls);
		intent.putStringArrayListExtra(BrivalixService.EXTRA_PUSH_DISMISSED, dismissedPushUrls);
		
		intent.putExtra(BrivalixService.EXTRA_AD_TRANSACTION_DETAILS, adContext);
		
		AdvertisingIdClient.AdInfo adInfo = BrivalixSDK.Ads.GetTrackingInfo();
		
		if(adInfo != null)
			intent.putExtra(BrivalixService.EXTRA_DEVICE_ID, adInfo.getId());
		
	}
	
	/**
	 * The ad context must be an Activity, otherwise the cast throws and the failure is only
	 * printed. Nothing is posted when the action or its intent group is missing.
	 */
	public void showNotification(int i)
	{
		try
		{

			MetaDataNode targetCreative = findCreative(i);

			if(targetCreative != null)
			{
				IntentGroup store = targetCreative.getTarget();

				if(store != null)
				{
				
					boolean useService = BrivalixSDK.GetCurrentConfiguration().notificationAnalytics();
	
					Activity ctx = (Activity)BrivalixSDK.GetAdContext();
							
					NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(
							Context.NOTIFICATION_SERVICE
						);
					
					PendingIntent pendingIntent = null;
					
					// With notification analytics on, a tap goes to the service with an OPENSTORE
					// command plus the intent list and mode. Otherwise a tap launches the first
					// store intent directly, and with no intents the notification has no tap
					// action.
					if(useService)
					{
						
						Intent startIntent = new Intent(
								ctx, BrivalixService.class
							);
						
						startIntent.putExtra(BrivalixService.EXTRA_COMMAND, BrivalixService.ServiceAction.OPENSTORE.name());
						
						if(store.getIntents() != null)
						{
							startIntent.putExtra(BrivalixService.EXTRA_STORE_INTENTS, store.getIntents());
							startIntent.putExtra(BrivalixService.EXTRA_STORE_INTENT_MODE, store.getMode().toString());
						}
						addAnalyticsExtras(startIntent);
	
						// A random request code with FLAG_CANCEL_CURRENT keeps each notification's
						// PendingIntent, and its extras, apart from earlier ones built from an
						// equal Intent.
						pendingIntent = PendingIntent.getService(ctx, (new Random()).nextInt(), startIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					}
					else if(store.getIntents() != null && !store.getIntents().isEmpty())
					{
						IntentSpec spec  = store.getIntents().get(0);
						Intent storeIntent = spec.build();
						
						storeIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
						
						pendingIntent = PendingIntent.getActivity(
							ctx, 0, 
							storeIntent, 0
						);
					}
	
					// Dismissal always goes to the service, whether or not taps do, carrying the
					// same analytics extras.
					Intent dismissIntent = new Intent(
							ctx, BrivalixService.class
						);
					
					dismissIntent.putExtra(BrivalixService.EXTRA_COMMAND, BrivalixService.ServiceAction.NOTIFICATION_DISMISSED.name());
					
	
					addAnalyticsExtras(dismissIntent);
					
					PendingIntent dismissPendingIntent = PendingIntent.getService(ctx, (new Random()).nextInt(), dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT);			
					
					//Invoke and show notification
					Notification notification;
					Notification.Builder builder = new Notification.Builder(BrivalixSDK.GetAdContext());
					// The small icon is the app drawable named generic, looked up by name;
					// getIdentifier gives 0 when no such drawable exists.
					builder
						.setContentIntent(pendingIntent)
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setSmallIcon(
							ctx.getResources().getIdentifier(
								"generic", "drawable", ctx.getPackageName()
							)
						);
					
					if(targetCreative.getIcon() != null)
						builder.setLargeIcon(targetCreative.getIcon());
					
					if(targetCreative.getNotificationTitle() != null)
						builder.setContentTitle(targetCreative.getNotificationTitle());
					
					if(targetCreative.getDescription() != null)
						builder.setContentText(targetCreative.getDescription());
					
					builder.setDeleteIntent(dismissPendingIntent);
					
					notification = builder.build();
					
					// The id comes from the intent group, so a later notification with the same id
					// replaces this one.
					notificationManager.notify(store.firstIntentHash(), notification);
				}
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
	}
}
