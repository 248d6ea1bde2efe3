/*
 * Drives an HTML end card shown after an ad. It loads the card's page into a web view, injects the
 * card's data and metadata as JavaScript globals, and exposes a callback object the page calls
 * back into. It also counts down a timeout that closes the card and moves to the next creative.
 * open must run before showEndcard and countdown, because it fetches the view and creates the
 * callbacks they use. showEndcard turns the page into a scene texture, hooks gaze hits and starts
 * a fresh close-analytics event, while the countdown value is shared with page calls that reset
 * it, hence the lock.
 */
package co.brivalix.endcard;

import android.app.Activity;
import android.util.JsonReader;

import co.brivalix.ads.AdUnit;
import co.brivalix.events.EventListener;
import co.brivalix.events.EventType;
import co.brivalix.gaze.HoverState;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.render.WebTexture;
import co.brivalix.sdk.render.WebViewSurface;
import co.brivalix.sdk.scene.SphereScene;
import co.brivalix.vast.VastAd;
import co.brivalix.vast.extensions.EndcardData;
import co.brivalix.vast.extensions.VastCreativeSource;
import co.brivalix.vast.extras.AppMetaData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class Endcard implements SphereScene.HitListener
{
	private EndcardData endcardData;
	private AppMetaData appMetaData;
	private VastCreativeSource adMetadata;
	public WebViewSurface webView;
	public WebTexture texture;
	private WebViewSurface.WebViewHandle webViewHandle;
	private Object lock = new Object();
	/**
	 * Seconds until the card times out; set from the card's duration in open and by resetTimeout,
	 * and lowered by countdown.
	 */
	private float secondsLeft;
	private EndcardEvent endcardEvent;
	/**
	 * While true, countdown leaves secondsLeft untouched; set by disableTimeout and cleared by
	 * resetTimeout.
	 */
	private boolean disabled = false;
	private EndcardJavascriptCallbacks javascriptCallbacks;
	/**
	 * Current page-reported gaze rectangle, written by GazeTargetListener and null while the page
	 * reports no target.
	 */
	HoverState gazeTarget;
	
	public AdUnit adUnit;
	
	public Endcard(AdUnit adUnit, Activity activity, EndcardData endcardData, AppMetaData appMetaData, VastCreativeSource adMetadata, EventListener listener)
	{
		this.endcardData = endcardData;
		this.appMetaData = appMetaData;
		this.adMetadata = adMetadata;
		this.webViewHandle = WebViewSurface.create(activity, listener);

		this.adUnit = adUnit;
	}

	/**
	 * Makes text usable inside a single-quoted JavaScript literal and drops newlines. Backslashes
	 * are doubled first so that the backslash added before each quote is not doubled again.
	 * Example: it's a\b becomes it\'s a\\b.
	 */
	private String escapeJs(String js)
	{
		return js
			.replace("\\","\\\\")
			.replaceAll("'","\\\\'")
			.replaceAll("\n","")
		;
	}

	/**
	 * Reads only the top level of a JSON object into a map: strings, numbers (as Double), booleans
	 * and nulls are kept, and nested arrays and objects are skipped. Example:
	 * {"a":1,"b":"x","c":[2]} gives a=1.0 and b="x". Null input gives an empty map.
	 */
	private Map<String,Object> parseJson(String jsonString)
	{
		Map<String,Object> dataMap = new HashMap<String,Object>();
		if(jsonString == null)
			return dataMap;
		ByteArrayInputStream bais = new ByteArrayInputStream(jsonString.getBytes());
		JsonReader jsonReader = new JsonReader(new InputStreamReader(bais));

		try
		{
			jsonReader.beginObject();
			while(jsonReader.hasNext())
			{
				String key = jsonReader.nextName();
				switch(jsonReader.peek())
				{
					case STRING:
						dataMap.put(key, jsonReader.nextString());
					break;
					case NUMBER:
						dataMap.put(key, jsonReader.nextDouble());
					break;
					case BOOLEAN:
						dataMap.put(key, jsonReader.nextBoolean());
					break;
					case NULL:
						jsonReader.nextNull();
						dataMap.put(key, null);
					break;
					case BEGIN_ARRAY:
					case END_ARRAY:
					case BEGIN_OBJECT:
					case END_OBJECT:
					case NAME:
					case END_DOCUMENT:
					default:
						//Nested values are not kept
						jsonReader.skipValue();
				}
			}
		}
		catch(IOException e)
		{
			//Return what has been read so far
		}
		finally
		{
			// Closing the reader also ends the underlying stream; a failure here is ignored
			// because the map is already filled.
			try
			{
				jsonReader.close();
			}
			catch(IOException io)
			{
			}
		}
		return dataMap;
	}

	public HoverState getGazeTarget()
	{
		return gazeTarget;
	}

	/**
	 * Gives the scene the page's current gaze target, or null when the page reports none.
	 */
	@Override
	public HoverState resolveHit()
	{
		return getGazeTarget();
	}

	//The page is not placed in the scene, so a hit on the sphere has no position on the page
	@Override
	public void onHitEnter(float x, float y)
	{
	}

	@Override
	public void onHitExit(float x, float y)
	{
	}
	
	/**
	 * Never cleared, so the timeout path runs at most once per Endcard, even after resetTimeout.
	 */
	private boolean timeoutFired = false;
	
	/**
	 * Called with elapsed seconds per step, and the subtraction is locked against resetTimeout.
	 * When secondsLeft reaches zero the card closes once: Timeout is reported, the removal sensor
	 * is stopped through Destroy, and NextCreative fires. Example: with 3 s left and dt 0.5, the
	 * sixth call fires. javascriptCallbacks is set in open, so open must come first.
	 */
	public void countdown(float dt)
	{
		if(!disabled)
		{
			synchronized(this.lock)
			{
				secondsLeft -= dt;
			}
			if(secondsLeft <= 0 && !timeoutFired)
			{
				this.timeoutFired = true;
				notifyClosed(EndcardEvent.CloseReason.Timeout);
				javascriptCallbacks.Destroy();
				adUnit.eventBus.fire(EventType.NextCreative);	
			}
		}
	}
	
	/**
	 * Restarts the countdown from the given whole seconds and re-enables it; the page reaches this
	 * through ResetEndcardTimeoutSecs.
	 */
	public void resetTimeout(int timeout)
	{
		synchronized(this.lock)
		{
			this.secondsLeft = timeout;
		}
		this.disabled = false;
	}
	
	/**
	 * awaitView waits for the web view handle to yield its view. The callback object is exposed
	 * under the name Endcard before loadPage, and the injected scripts run after it, ending with
	 * the card's own extraJs.
	 */
	public void open(AdUnit adUnit, VastAd vastAd)
	{
		webView = this.webViewHandle.awaitView();
		
		
		// The notifier collects push-notification tracker URLs from vastAd and uses the playlist
		// ad's context for notification analytics.
		EndcardNotifier notifier = new EndcardNotifier(appMetaData,this.adMetadata, this.adUnit.getPlaylist().getVastAd().getContext(),vastAd);

		
		javascriptCallbacks = new EndcardJavascriptCallbacks(adUnit,notifier,this);
		
		// Page gaze reports update this card's gazeTarget through GazeTargetListener.
		javascriptCallbacks.OnGazeTargetNotification.addListener(new GazeTargetListener(this));
		
		webView.exposeJsObject(javascriptCallbacks,"Endcard");
		
		if(webView != null)
		{
			// The timeout starts from the card's configured duration each time the card opens.
			this.secondsLeft = this.endcardData.duration;
			BrivalixSDK.Log.info("Opening URL:"+this.endcardData.url);
			webView.loadPage(this.endcardData.url);
		}
		else
		{
			BrivalixSDK.Log.info("no endcard passed");
		}
		
		if(this.endcardData.jsonData != null)
		{
			// The JSON text goes in as an escaped single-quoted string and is parsed in the page
			// into window.EndcardData.
			String js = "window.EndcardData = JSON.parse('"+escapeJs(this.endcardData.jsonData)+"');";
			webView.evaluateJs(js);
		}
		
		if(this.adMetadata != null)
		{
			String meta = this.adMetadata.getXml();
			if(meta != null)
			{
				// The ad metadata XML is stored unparsed as the string window.AdMetadata.
				String js = 
					"(function(){ "+
						"window.AdMetadata = '"+escapeJs(meta)+"'; "+
					"})();"
				;
				
				webView.evaluateJs(js);
				
			}
		}
		if(this.endcardData.extraJs != null)
			webView.evaluateJs(this.endcardData.extraJs);
	}

	/**
	 * Forwards to the current close event; before showEndcard there is none and the call does
	 * nothing, and EndcardEvent drops repeats of the same reason.
	 */
	public void notifyClosed(EndcardEvent.CloseReason closeEventType)
	{
		if(this.endcardEvent != null)
		{
			this.endcardEvent.close(closeEventType);
		}
	}

	public EndcardData getEndcardData()
	{
		return endcardData;
	}

	/**
	 * Runs after open. EndcardShown listeners receive the top-level fields of the card's JSON
	 * data. A new EndcardEvent is made here, so reasons reported during an earlier showing can be
	 * reported again.
	 */
	public void showEndcard()
	{
		Map<String,Object> data = parseJson(endcardData.jsonData);

		adUnit.eventBus.fire(EventType.EndcardShown, new Object[]{ data });

		endcardEvent = new EndcardEvent(this.endcardData.url,this.adUnit);

		//The page's gaze target (SetCurrentGazeTarget) is hovered by the gaze cursor
		adUnit.getScene().findNode(SphereScene.class).addHitListener(this);

		//On the GL thread (AdUnit.handleAdItem): the page is painted into an external texture from now on
		webView.createTexture();
		texture = new WebTexture(webView);
		webView.redraw();
		
		// The page may define window.OnEndcardShown to react when it becomes visible; a page
		// without it only logs a message.
		this.webView.evaluateJs("if(window.OnEndcardShown != null){window.OnEndcardShown();}else{console.log('No Callback');}");
	}

	/**
	 * Freezes the countdown without changing secondsLeft; used once an install is chosen, and by
	 * the page.
	 */
	public void disableTimeout()
	{
		this.disabled = true;
	}

}
