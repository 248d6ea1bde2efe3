/*
 * Represents a billable event parsed from XML: when it fires, which URLs to ping, and the billing
 * fields for the analytics report. trackProgress receives playback timing. The first time the
 * configured offset is reached, it pings every URL, sends the billing query string and sets fired,
 * so later calls do nothing.
 */
package co.brivalix.vast.extensions;

import co.brivalix.ads.AdTiming;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.vast.CallbackPinger;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TrackingEvent extends VastElement {
    public static final String ELEMENT_NAME = "BillableEvent";
    private boolean fired = false;
    public List<String> urls = new ArrayList<String>();
    public float percentOffset;
    public float timeOffset;
    private boolean charged;
    private boolean reportedExternally;
    public String billingData;
    private String verificationId;


    public TrackingEvent(Node billableElement) {
        NodeList nodes = billableElement.getChildNodes();
        for (int i = 0;i<nodes.getLength();i++) {
            Node node = nodes.item(i);
            switch(node.getNodeName()){
                case "OccursAt":
                    String offsetStr = node.getTextContent().trim();
                    // "25%" gives percentOffset 0.25 and timeOffset -1, while "12.5" gives
                    // timeOffset 12.5 seconds and percentOffset -1. Non-numeric text makes
                    // parseFloat throw out of the constructor.
                    if (offsetStr.contains("%")) {
                        percentOffset = Float.parseFloat(offsetStr.replace("%", ""))/100f;
                        timeOffset = -1;
                    } else {
                        timeOffset = Float.parseFloat(offsetStr);
                        percentOffset = -1;
                    }
                    break;
                case "URL":
                    urls.add(node.getTextContent().trim());
                    break;
                case "BillingData":
                    NodeList dataNodes = node.getChildNodes();
                    for (int dnIdx = 0; dnIdx < dataNodes.getLength(); dnIdx++) {
                        Node dataNode = dataNodes.item(dnIdx);
                        switch (dataNode.getNodeName()) {
                            case "ic":
                                // Only the exact text "1" counts as true.
                                charged = dataNode.getTextContent().trim().equals("1");
                                break;
                            case "ie":
                                reportedExternally = dataNode.getTextContent().trim().equals("1");
                                break;
                            case "data":
                                billingData = dataNode.getTextContent().trim();
                                break;
                            case "iv":
                                verificationId = dataNode.getTextContent().trim();
                                break;
                        }
                    }
                    break;
            }
        }
    }

    private String buildQueryString() {
        // Example: charged, not external, data "abc" and iv "v1" give "?ic=1&ie=0&data=abc&iv=v1".
        // Values are concatenated as they are, so a missing one appears as "null".
        String result = "?";
        result += charged ? "ic=1&" : "ic=0&";
        result += reportedExternally ? "ie=1&" : "ie=0&";
        result += "data="+ billingData+"&";
        result += "iv="+ verificationId;
        return result;
    }

    public void trackProgress(AdTiming timing) {
        if (!fired) {
            // Fires once progress reaches or passes the offset: percentOffset 0.25 fires at 0.25
            // or 0.3 but not at 0.2. With no OccursAt, both offsets stay 0, so the time branch
            // fires on the first call.
            if (timeOffset < 0) { // percent offset is set
                if (!(timing.getProgressRatio() < percentOffset)) {
                    firePing();
                }
            } else { // time offset is set
                if (!(timing.getOffsetSeconds() < timeOffset)) {
                    firePing();
                }
            }
        }
    }

    private void firePing() {
        for (String url : urls) {
            CallbackPinger.ping(url);
        }
        BrivalixSDK.Analytics.sendBillingEvent(buildQueryString());
        // fired is set last, so an exception from a ping or the billing send leaves it false and
        // the next trackProgress call tries again.
        fired = true;
    }

    public boolean isFired() {
        return fired;
    }

    @Override
    public String getType() {
        return ELEMENT_NAME;
    }
}
