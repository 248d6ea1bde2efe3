/*
 * Turns a VAST XML stream into a list of VastAd objects. buildDocument parses the stream into a
 * DOM, parse finds the top-level VAST element and checks its version, and parseAds wraps each
 * InLine or Wrapper element found under an Ad element. Every failure surfaces as an exception
 * carrying a numeric code: 100 when the XML cannot be built, 101 when there is no VAST tag, 102
 * for an unsupported version and 303 when no ad is found.
 */
package co.brivalix.vast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class VastParser {
	public static final String TAG_NAME = "VAST";
	public static final float MAX_VERSION = 3.0f;
	
	public static List<VastAd> parse(InputStream stream) throws VASTException {
		Document document = buildDocument(stream);
		NodeList nodes = document.getChildNodes();
		
		// Only direct children of the document are examined, and the first element named VAST is
		// used.
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			
			if ( node.getNodeName().equals(TAG_NAME)) {
				// A missing version attribute reads as 0, which passes the check below. A
				// non-numeric one throws.
				float version = DurationParser.getFloatAttr(node, "version");
				
				// For example, "3.0" is accepted and "4.0" is rejected with code 102.
				if ( version > MAX_VERSION ) {
					throw new VASTException("Unsupported VAST version " + version, 
							null, 102);
				}
				
				return parseAds(node);
			}
		}
		
		throw new VastRequester.VastRequestException("VAST tag not found in response", 
				101);
	}
	
	private static List<VastAd> parseAds(Node root) throws VASTException {
		
		List<VastAd> result = new ArrayList<VastAd>();
		
		NodeList nodes = root.getChildNodes();
		
		for (int i = 0; i < nodes.getLength(); i++) {
			Node adNode = nodes.item(i);
		
			if ( adNode.getNodeName().equals("Ad")) {
				NodeList elements = adNode.getChildNodes();
				
				// Each InLine or Wrapper child produces its own VastAd, so an Ad holding both
				// yields two entries. Each entry also receives the enclosing Ad node.
				for (int j = 0; j < elements.getLength(); j++) {
					Node element = elements.item(j);
					
					String vastType = element.getNodeName();
					if ( vastType.equals("InLine") || vastType.equals(WrapperAd.WRAPPER_TAG) ) {
						result.add( new VastAd(element, adNode) );
					}
				}
			} else if ( adNode.getNodeName().equals("Error")) {
				// top-level error elements are ignored
			}
		}
		
		// Reached when there are no Ad elements, or when none of them has an InLine or Wrapper
		// child.
		if ( result.size() == 0 ) {
			throw new VastRequester.VastRequestException("No Ad", 303);
		}
				
		return result;
	}
	
	private static Document buildDocument(InputStream stream) throws VASTException {
		DocumentBuilderFactory domFactory = DocumentBuilderFactory
				.newInstance();
		domFactory.setNamespaceAware(false);
		domFactory.setValidating(false);

		try {
			// A parser that rejects a feature throws ParserConfigurationException, which is
			// ignored here, so the builder is still created with the remaining settings.
			domFactory.setFeature("http://xml.org/sax/features/namespaces", false);
			domFactory.setFeature("http://xml.org/sax/features/validation", false);
		} catch (ParserConfigurationException e) { }
		
		// external entities are not resolved where the parser allows turning them off
		try {
			domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) { }
		
		DocumentBuilder builder;
		Document result = null;

		try {
			builder = domFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new VASTException("Vast parse error", e, 100);
		}

		try {
			// SAX and IO failures are both printed and rethrown with code 100, the same code used
			// when the builder cannot be created.
			result = builder.parse(stream);
		} catch (SAXException e) {
			e.printStackTrace();
			throw new VASTException("Vast parse error", e, 100);
		} catch (IOException e) {
			e.printStackTrace();
			throw new VASTException("Vast parse error", e, 100);
		}
		
		return result;
	}
	
}
