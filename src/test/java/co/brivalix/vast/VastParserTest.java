package co.brivalix.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import co.brivalix.ads.AdContext;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.SDKConfig;
import co.brivalix.vast.creative.VastInlineAd;
import co.brivalix.vast.extensions.BrivalixPrecard;
import co.brivalix.vast.extensions.SkipButtonEvent;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class VastParserTest {
    /**
     * One InLine ad whose values drive the expected numbers below: a 20 s Linear with a 25% skip
     * offset, a webm and an mp4 media file, two Tracking events, a SkipButton creative extension
     * and a BrivalixScene extension.
     */
    private static final String INLINE = "<VAST version=\"3.0\"><Ad id=\"in-1\"><InLine>"
            + "<AdSystem version=\"1.0\">Sys</AdSystem><Impression>http://t.example/imp</Impression>"
            + "<Creatives><Creative id=\"c1\"><Linear skipoffset=\"25%\"><Duration>00:00:20.000</Duration>"
            + "<TrackingEvents><Tracking event=\"start\">http://t.example/start</Tracking>"
            + "<Tracking event=\"pushNotificationClicked\">http://t.example/push</Tracking></TrackingEvents>"
            + "<MediaFiles><MediaFile type=\"video/webm\">http://cdn.example/v.webm</MediaFile>"
            + "<MediaFile type=\"video/mp4\"> http://cdn.example/v.mp4 </MediaFile></MediaFiles></Linear>"
            + "<CreativeExtensions><CreativeExtension><SkipButton offset=\"3\"/></CreativeExtension></CreativeExtensions>"
            + "</Creative></Creatives><Extensions><Extension>"
            + "<BrivalixScene name=\"SceneCache\">http://scenes.example/s.isf</BrivalixScene>"
            + "</Extension></Extensions></InLine></Ad></VAST>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static List<VastAd> parse(String xml) throws VASTException {
        return VastParser.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    private static String wrapper(String id, String follow, String uri) {
        return "<VAST version=\"2.0\"><Ad id=\"" + id + "\"><Wrapper followAdditionalWrappers=\"" + follow + "\">"
                + "<VASTAdTagURI><![CDATA[" + uri + "]]></VASTAdTagURI>"
                + "<Extensions><Extension><LikeButton offset=\"6\"/></Extension></Extensions>"
                + "</Wrapper></Ad></VAST>";
    }

    private void serve(String name, String xml) throws Exception {
        Files.write(new File(folder.getRoot(), name).toPath(), xml.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void inlineAdHasCreativeMediaTrackingAndExtensions() throws Exception {
        List<VastAd> ads = new ArrayList<VastAd>(parse(INLINE));
        VastAd ad = ads.get(0);
        ad.validate();
        VastResponse response = new VastResponse(ads, "p", new AdContext("p"));
        VastInlineAd linear = (VastInlineAd) ad.inline.creatives.get(0);

        assertEquals("in-1", ad.adId);
        // The expected URL is the mp4 file, without the spaces around it in the XML, although the
        // webm file is listed first.
        assertEquals("http://cdn.example/v.mp4", linear.mediaUrl);
        // A Duration of 00:00:20.000 is 20000 ms.
        assertEquals(20000, linear.duration);
        // A skipoffset of 25% of the 20000 ms duration gives 5000 ms.
        assertEquals(5000, linear.skipOffset);
        assertEquals(2, ad.getTrackers().size());
        // getScene returns the BrivalixScene extension, whose content is the element's text.
        assertEquals("http://scenes.example/s.isf", response.getScene().content);
        // The SkipButton found inside CreativeExtensions comes back as a SkipButtonEvent whose
        // offset is the float 3.
        assertEquals(3f, ((SkipButtonEvent) ad.findElement("SkipButton")).offset, 0f);
        // An ad read directly as InLine has passed through no wrappers.
        assertEquals(0, response.getFirstAdWrapperCount());
    }

    @Test
    public void wrappersAreFollowedToTheInlineAdUnlessTheyForbidIt() throws Exception {
        // The SDK gets the sample config before any wrapper URL is fetched.
        BrivalixSDK.OnNewConfig(SDKConfig.loadSampleConfig());
        AdServiceStandIn server = new AdServiceStandIn(0, folder.getRoot()).start();
        try {
            serve("inline.xml", INLINE);
            // followAdditionalWrappers is false, but its target is the InLine ad, not another
            // wrapper.
            serve("last.xml", wrapper("w2", "false", "http://127.0.0.1:${port}/inline.xml"));
            // The chain is w1, parsed from the string, then w2 from last.xml, then the InLine ad
            // from inline.xml.
            List<VastAd> ads = new ArrayList<VastAd>(parse(wrapper("w1", "true", server.getBaseUrl() + "last.xml")));
            VastAd ad = ads.get(0);
            ad.validate();
            VastResponse response = new VastResponse(ads, "p", new AdContext("p"));

            // Both wrappers, w1 and w2, are counted before the InLine ad.
            assertEquals(2, response.getFirstAdWrapperCount());
            assertEquals("http://cdn.example/v.mp4", ((VastInlineAd) ad.inline.creatives.get(0)).mediaUrl);
            // The LikeButton comes from a wrapper's Extensions, yet it is found on the resolved ad
            // and read as a SkipButtonEvent with offset 6.
            assertEquals(6f, ((SkipButtonEvent) ad.findElement("LikeButton")).offset, 0f);

            // A wrapper that allows no further wrappers ends on one: no ad, with its id to exclude
            serve("first.xml", wrapper("w3", "false", "http://127.0.0.1:${port}/last.xml"));
            // w4 allows further wrappers, but first.xml holds w3, which does not, and w3 points at
            // last.xml, which is itself a wrapper; parsing still succeeds here.
            VastAd stopped = parse(wrapper("w4", "true", server.getBaseUrl() + "first.xml")).get(0);
            try {
                // The failure shows up only in validate, and it is expected to carry 303 and the
                // outermost ad id, w4, not w3.
                stopped.validate();
                fail();
            } catch (VastRequester.VastRequestException e) {
                assertEquals(303, e.errorCode);
                assertEquals("w4", e.excludeId);
            }
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void extensionsAndAdsAfterAnAdMetadataExtensionAreKept() throws Exception {
        // Newlines separate the elements, and an AdMetadata extension with nested elements comes
        // before the other extensions, followed by a second ad with an empty InLine.
        List<VastAd> ads = parse("<VAST version=\"3.0\">\n<Ad id=\"a\"><InLine>\n<Extensions>\n"
                + "<Extension><AdMetadata>\n<AdPreview>\n<Name>N</Name>\n</AdPreview>\n</AdMetadata></Extension>\n"
                + "<Extension><SkipButton offset=\"3\"/></Extension>\n"
                + "<Extension><BrivalixPrecard>\n  <URL>\n    http://cdn.example/pre.html\n  </URL>\n</BrivalixPrecard></Extension>\n"
                + "</Extensions>\n</InLine></Ad>\n<Ad id=\"b\"><InLine/></Ad>\n</VAST>");

        // Both ads come back, so reading went on past the AdMetadata block to the end of the
        // document.
        assertEquals(2, ads.size());
        assertEquals(3f, ((SkipButtonEvent) ads.get(0).findElement("SkipButton")).offset, 0f);
        BrivalixPrecard precard = (BrivalixPrecard) ads.get(0).findElement(BrivalixPrecard.ELEMENT_NAME);
        // The URL is expected without the newlines and indentation around it.
        assertEquals("http://cdn.example/pre.html", precard.url);
        assertTrue(precard.isHtml());
    }

    @Test
    public void responsesWithoutAUsableVastAdFailWithTheirCode() {
        // A root element other than VAST gives 101 as a retryable VastRequestException.
        assertCode("<NOTVAST version=\"3.0\"><Ad><InLine/></Ad></NOTVAST>", 101, true);
        // Version 4.0 gives 102 as a plain VASTException, not a retryable one.
        assertCode("<VAST version=\"4.0\"><Ad><InLine/></Ad></VAST>", 102, false);
        // An Ad with neither InLine nor Wrapper gives 303, retryable.
        assertCode("<VAST version=\"3.0\"><Ad id=\"x\"></Ad></VAST>", 303, true);
    }

    /**
     * fail is reached only if parse returns normally, and retryable is checked as being a
     * VastRequester.VastRequestException.
     */
    private static void assertCode(String xml, int code, boolean retryable) {
        try {
            parse(xml);
            fail();
        } catch (VASTException e) {
            assertEquals(code, e.errorCode);
            assertEquals(retryable, e instanceof VastRequester.VastRequestException);
        }
    }
}
