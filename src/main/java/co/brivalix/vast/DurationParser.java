/*
 * Static helpers that read typed values from DOM nodes and convert clock strings. Attribute
 * readers look up a named attribute and either fall back to a default or zero, or throw
 * VASTException when a present value will not parse. parseTimeMillis and formatTime convert
 * between "hh:mm:ss[.mmm]" text and milliseconds.
 */
package co.brivalix.vast;

import org.w3c.dom.Node;

public class DurationParser {
	
	/*
	 * Parse a float from the node text, return the default if it can't be 
	 * parsed.
	 */
	public static float parseFloatText(Node node, float defaultValue) {
		try {
			defaultValue = Float.parseFloat(node.getTextContent());
		} catch ( NumberFormatException e) { }
		
		return defaultValue;
	}
	
	/**
	 * Parse a float from the attributes of the node or return a default value
	 */
	public static float getFloatAttrOrDefault(Node node, 
			String name, float defaultValue) {
		
		Node attr = node.getAttributes().getNamedItem(name);
		
		if (attr != null) {
			try {
				defaultValue = Float.parseFloat(attr.getNodeValue());
			} catch ( NumberFormatException e) { }
		}
		
		return defaultValue;
	}
	
	public static long parseTimeMillis(String time) {
		// Splits on both ':' and '.', so "01:02:03.500" gives four fields: (1*3600 + 2*60 + 3) *
		// 1000 + 500 = 3723500. At least three fields are required, and a fourth is added as a raw
		// millisecond count.
		String[] parts = time.split(":|\\.");
		long h = Long.parseLong(parts[0]);
		long m = Long.parseLong(parts[1]);
		long s = Long.parseLong(parts[2]);
		long ms = parts.length >= 4 ? Long.parseLong(parts[3]) : 0;
		return ((((h * 60) + m) * 60) + s) * 1000 + ms;
	}
	
	public static Boolean getBooleanAttr(Node node, String name, Boolean defaultValue) {
		Boolean result = defaultValue;
		Node attr = node.getAttributes().getNamedItem(name);
		
		if (attr != null) {
			String value = attr.getNodeValue().toLowerCase();
			// A present attribute yields true only for "true" in any case, and false for any other
			// text. The default is returned only when the attribute is absent.
			result = value.equals("true");
		}
		
		return result;
	}
	
	public static String formatTime(int millis) {
		// Example: 3723500 gives seconds 3723, ms 500, minutes 62, hours 1, which formats as
		// "01:02:03.500". Minutes and seconds are reduced by the larger unit already counted.
		int seconds = millis / 1000;
		int ms = millis % 1000;
		
		int minutes = seconds / (60);
		int hours = minutes / 60;
		return String.format("%02d:%02d:%02d.%03d", 
				hours, minutes - (hours * 60), seconds - (minutes * 60), ms);
	}
	
	/*
	 * Get a string attribute from the given node
	 */
	public static String getStringAttr(Node node, String key) {
		
		String result = null;
		Node attr = node.getAttributes().getNamedItem(key);
		
		if (attr != null) {
			result = attr.getNodeValue();
		} 
		
		return result;
	}
	
	/*
	 * Get an integer attribute from the given node
	 */
	public static int getIntAttr(Node node, String key) throws VASTException {
		
		// A missing attribute yields 0, while a present but non-numeric one throws with the key
		// and element name. getFloatAttr below follows the same rule.
		int result = 0;
		Node attr = node.getAttributes().getNamedItem(key);
		
		try {
			if (attr != null) {
				result = Integer.parseInt(attr.getNodeValue());
			} 
		} catch (NumberFormatException e) {
			throw new VASTException("Could not parse int from " + key + " in " + node.getNodeName(), e);
		}
		
		return result;
	}
	
	public static float getFloatAttr(Node node, String key) throws VASTException {
		
		float result = 0;
		Node attr = node.getAttributes().getNamedItem(key);
		
		try {
			if (attr != null) {
				result = Float.parseFloat(attr.getNodeValue());
			} 
		} catch (NumberFormatException e) {
			throw new VASTException("Could not parse float from " + key + " in " + node.getNodeName(), e);
		}
		
		return result;
	}

}
