/*
 * Bridges the end card page to the SDK: the @JavascriptInterface methods are what the page can
 * call on its Endcard object. Through them the page logs analytics, runs or postpones an install
 * action, exits, moves to the next creative, reports its gaze target and controls the timeout.
 * DoActionNow arms headset-removal detection, and a later removal runs the chosen action through
 * KillProcessListener; Destroy stops the accelerometer watcher. Page calls arrive on the web
 * view's own thread rather than the UI thread.
 */
package co.brivalix.endcard;

import android.webkit.JavascriptInterface;

import co.brivalix.ads.AdExitReason;
import co.brivalix.ads.AdUnit;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.DataBlob;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.events.EventType;
import co.brivalix.events.ListenerList;
import co.brivalix.sdk.BrivalixSDK;
import math.Vector4;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndcardJavascriptCallbacks
{
	private static final boolean BAILOUT = true;
	AdUnit _adUnit;
	/**
	 * Action index chosen by the first DoActionNow; read by Exit and KillProcessListener.
	 */
	int _downloadNowIndex = 0;
	/**
	 * Version number the page reads through GetAPIVersion.
	 */
	private static final int JS_API_VERSION = 4;
	private EndcardNotifier _notifier;
	/**
	 * Set by the first DoActionNow; after that, DoActionNow does nothing and Exit takes its
	 * backout path.
	 */
	private boolean _hasShownRemoveDialog = false;
	
	private RemovalSensorListener _cardboardRemovalListener;
	private Endcard _endcard;

	public EndcardJavascriptCallbacks(AdUnit ad, EndcardNotifier notifier, Endcard endcard)
	{
		this._adUnit = ad;
		this._notifier = notifier;
		this._endcard = endcard;
	}
	
	@JavascriptInterface
	public int GetAPIVersion()
	{
		return JS_API_VERSION;
	}
	
	/**
	 * Turns each array object into a DataBlob on the event. The "type" key becomes the blob's
	 * name, and string, integer, floating and boolean values are copied; nested objects, arrays
	 * and JSON nulls are dropped. Example: {"type":"Tap","n":2,"meta":{}} gives name Tap with n=2.
	 * A non-object element throws JSONException.
	 */
	private void ExtractDatablobs(AnalyticsEvent analyticsEvent, JSONArray datablobs) throws JSONException
	{
		for (int i = 0; i < datablobs.length(); i++)
		{
			JSONObject obj = datablobs.getJSONObject(i);
			
			DataBlob db = new DataBlob();
			
			Iterator<String> it = obj.keys();
			
			while(it.hasNext())
			{
				String key = it.next();
				
				if (key.equals("type"))
				{
					db.name = obj.getString(key); //store the pretty type name
				}
				else
				{
					Object o = obj.get(key);
					
					if (o instanceof String)
					{
						db.values.put(key, o);
					}
					else if(o instanceof Integer || o instanceof Long)
					{
						db.values.put(key, o);
					}
					else if (o instanceof Float || o instanceof Double)
					{
						db.values.put(key, o);
					}
					else if(o instanceof Boolean)
					{
						db.values.put(key, o);
					}
				}
			}
			
			analyticsEvent.dataBlobs.add(db);
		}
	}
	

	/**
	 * Expects {"Event":name,"Dependencies":[strings],"Datablobs":[objects]}, where only Event is
	 * required. Any parse error, including a missing Event, goes to HandleError and nothing is
	 * logged.
	 */
	@JavascriptInterface
	public void SendAnalyticsMessage(String jsonString)
	{
		AnalyticsEvent event = new AnalyticsEvent();

		try
		{
			JSONObject message = new JSONObject(jsonString);

			event.eventName = message.getString("Event");

			JSONArray deps = message.optJSONArray("Dependencies");

			if (deps != null)
			{
				for (int i = 0; i < deps.length(); i++)
				{
					event.dependencies.add(deps.getString(i));
				}
			}

			JSONArray datablobs = message.optJSONArray("Datablobs");
			if (datablobs != null)
			{
				ExtractDatablobs(event, datablobs);
			}

			BrivalixSDK.Analytics.logEvent(event);
		}
		catch (JSONException e)
		{
			BrivalixSDK.HandleError(new SDKException("Error in Javascript SendAnalyticsMessage",e));
		}
	}

	/**
	 * Stops and drops the accelerometer watcher if one was made; repeat calls do nothing.
	 */
	public void Destroy()
	{
		if(_cardboardRemovalListener != null)
		{
			_cardboardRemovalListener.stop();
			_cardboardRemovalListener = null;
		}
		
	}
	
	
	@JavascriptInterface
	public void DoActionLater(int i, boolean exitPlayer)
	{
		DoActionLater(i,exitPlayer,true);		
	}
	
	@JavascriptInterface
	public void DoActionLaterWithoutAnalytics(int i, boolean exitPlayer)
	{
		DoActionLater(i,exitPlayer,false);		
	}
	/**
	 * Shared path for postponed actions. It fires EndcardDownloadLater and posts a notification
	 * for action i. It reports InstallLater only when logAnalytics is set, and when exitPlayer is
	 * set it stops the sensor and leaves the ad unit as finished.
	 */
	public void DoActionLater(int i, boolean exitPlayer, boolean logAnalytics)
	{
		this._adUnit.eventBus.fire(EventType.EndcardDownloadLater);
		_notifier.showNotification(i);
		
		if(logAnalytics)
			this._endcard.notifyClosed(EndcardEvent.CloseReason.InstallLater);
		
		if(exitPlayer)
		{
			Destroy();
			this._adUnit.exitAdUnit(AdExitReason.AD_FINISHED);
		}
		
	}
	
	@JavascriptInterface
	public void DownloadLater()
	{
		// Action 0, leaving the player, with analytics.
		DoActionLater(0, true, true);
	}
	
	@JavascriptInterface
	public void NextCreative()
	{
		this._adUnit.eventBus.fire(EventType.NextCreative);
	}
	
	/**
	 * After an install-now choice, exiting instead posts that action as a notification and reports
	 * ExitBackout rather than Exit. Either way the exit-button event fires and the ad unit is
	 * left.
	 */
	@JavascriptInterface
	public void Exit()
	{
		if (_hasShownRemoveDialog)
		{
			DoActionLaterWithoutAnalytics(_downloadNowIndex, true);
			this._endcard.notifyClosed(EndcardEvent.CloseReason.ExitBackout);
		}
		else
			this._endcard.notifyClosed(EndcardEvent.CloseReason.Exit);
		
		this._adUnit.eventBus.fire(EventType.EndcardExitButton);
		Destroy();
		this._adUnit.exitAdUnit(AdExitReason.AD_FINISHED);

	}
	

	@JavascriptInterface
	public void DoActionNow(int actionIndex)
	{
		DoActionNow(actionIndex,true);			
	}
	
	@JavascriptInterface
	public void DoActionNowWithoutAnalytics(int actionIndex)
	{
		DoActionNow(actionIndex,false);
	}
	
	/**
	 * Acts only on the first call, keeping the chosen index for when the headset comes off. It
	 * freezes the timeout, marks the ad finished and arranges onComplete for the next activity
	 * resume. It watches for removal with the platform's detector when there is one, otherwise
	 * with an accelerometer listener made at most once.
	 */
	public void DoActionNow(int actionIndex, boolean logAnalytics)
	{
		if(!_hasShownRemoveDialog)
		{
			_downloadNowIndex = actionIndex;
			_hasShownRemoveDialog = true;
			
			this._endcard.disableTimeout();
			
			this._adUnit.eventBus.fire(EventType.EndcardDownloadNow);
			
			this._adUnit.setAdResult(AdExitReason.AD_FINISHED);
			
			_adUnit.eventBus.addListener(EventType.OnActivityResumed, new ResumeListener(this));
			
			if(logAnalytics)
				this._endcard.notifyClosed(EndcardEvent.CloseReason.InstallNow);
			
			KillProcessListener killProcess = new KillProcessListener(this,_notifier);

			if(BrivalixSDK.GetVRPlatform().hasRemovalDetector())
			{
				BrivalixSDK.GetVRPlatform().getRemovalDetector().addListener(
					killProcess
				);
			}
			else
			{
				if(_cardboardRemovalListener == null)
					_cardboardRemovalListener = new RemovalSensorListener(BrivalixSDK.GetAdContext(), killProcess);
			}

		}
	}
	
	
	@JavascriptInterface
	public void DownloadNow()
	{
		DoActionNow(0);
	}
	
	/**
	 * isOver false clears the card's gaze target; otherwise the rectangle x, y, w, h is sent to
	 * listeners as one Vector4.
	 */
	@JavascriptInterface
	public void SetCurrentGazeTarget(boolean isOver,float x,float y,float w,float h)
	{
		if(!isOver)
			this.OnGazeTargetNotification.dispatch(new Object[] {null});
		else
			this.OnGazeTargetNotification.dispatch(new Object[] {new Vector4(x,y,w,h)});
	}
	
	/**
	 * Listeners get a one-element array holding the Vector4 or null; open adds the card's
	 * GazeTargetListener.
	 */
	public final ListenerList OnGazeTargetNotification = new ListenerList();
	
	/**
	 * This and ResetEndcardTimeoutSecs do nothing when no card was given.
	 */
	@JavascriptInterface
	public void DisableEndcardTimeout()
	{
		if(_endcard != null)
		{
			_endcard.disableTimeout();
		}
	}
	
	@JavascriptInterface
	public void ResetEndcardTimeoutSecs(int secsLeft)
	{
		if(_endcard != null)
		{
			_endcard.resetTimeout(secsLeft);
		}
	}
	
}
