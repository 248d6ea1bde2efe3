/*
 * Records one showing of an end card for analytics. It notes when the card opened, and on each
 * distinct close reason it fires an EndcardClosed event with the URL, reason, open time and
 * seconds open. getDataBlob gives the same fields for the most recent close.
 */
package co.brivalix.endcard;

import co.brivalix.ads.AdUnit;
import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.DataBlob;
import co.brivalix.analytics.DataBlobProvider;
import co.brivalix.analytics.TimeFormatter;
import co.brivalix.events.EventType;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EndcardEvent extends AnalyticsEvent implements DataBlobProvider
{
	private String url;
	private CloseReason closeReason;
	/**
	 * Seconds from construction to the latest close.
	 */
	private float timeToClose;
	private Date timeOpened;
	private AdUnit adUnit;
	
	/**
	 * Reasons already reported, which close skips.
	 */
	private List<CloseReason> closedReasons = new ArrayList<CloseReason>();
	
	public EndcardEvent(String url, AdUnit adUnit)
	{
		this.adUnit = adUnit;
		this.eventName = "EndcardClosed";
		this.timeOpened = new Date();
		this.url = url;
	}
	
	private boolean hasClosedFor(CloseReason reason)
	{
		return closedReasons.contains(reason);
	}
	
	
	/**
	 * closeReason is set only in close, so this reports the latest close and needs close to have
	 * run first.
	 */
	@Override
	public DataBlob getDataBlob()
	{
		DataBlob db = new DataBlob();
		
		db.name = "EndcardData";
		db.values.put("URL",url);
		db.values.put("Reason", closeReason.toString());
		db.values.put("TimeOpened",TimeFormatter.format(timeOpened));
		db.values.put("TimeToClose", timeToClose);
		
		return db;
	}

	public void close(CloseReason reason)
	{
		//Each close reason is reported only once
		if(!hasClosedFor(reason))
		{
			Date closed = new Date();
			// Milliseconds are divided by 1000 as a float: a card opened 12500 ms earlier gives
			// 12.5.
			timeToClose = (closed.getTime()-timeOpened.getTime())/1000.0f;
			// Different reasons each report once, so InstallNow then ExitBackout give two events,
			// and closeReason keeps the last.
			this.closeReason = reason;

			Map<String,Object> closeParams = new HashMap<String,Object>();
			closeParams.put("URL", url);
			closeParams.put("Reason", closeReason.toString());
			closeParams.put("TimeOpened", TimeFormatter.format(timeOpened));
			closeParams.put("TimeToClose", timeToClose);
			
			this.adUnit.eventBus.fire(
				EventType.EndcardClosed, 
				new Object[] {closeParams}
			);
			
			closedReasons.add(reason);
		}
	}

	public enum CloseReason
	{
		Timeout,
		Exit,
		InstallNow,
		InstallLater,
		ExitBackout
	}

}
