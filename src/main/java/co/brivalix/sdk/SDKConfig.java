/*
 * Loads, parses and caches the SDK's remote configuration: ad, analytics and error channel
 * settings, ad cache limits and an app-specific JSON block. Instances come from four paths: an
 * all-defaults instance, one of two built-in JSON documents, the copy cached on disk, or an HTTP
 * GET to a config server whose base address a file in the cache directory can override. Parsing
 * walks the text with a streaming JsonReader, handing the root "SDKConfig" object to one parser
 * per channel, each of which skips names it does not handle; a second org.json pass then keeps
 * "AppChannel" as text. A downloaded body is cached only after it parses, so loadFromCache reads
 * back the last download that parsed. Expiry is tracked through validUntil and a refresh flag,
 * both read by needsRefresh.
 */
package co.brivalix.sdk;

import android.util.Base64;
import android.util.JsonReader;
import android.util.JsonToken;

import co.brivalix.analytics.AnalyticsEvent;
import co.brivalix.analytics.EventConfig;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.errorhandling.ErrorConfig;
import co.brivalix.localstore.CacheLocation;
import co.brivalix.vast.DurationParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Each field keeps its initializer default unless the parsed JSON names it. The two private
 * constructors are reached only through the static factories below.
 */
public class SDKConfig
{
	public static final int HTTP_OK = 200;
	public static final int HTTP_MAX_OK = 299;
	public static final int HTTP_INVALID_APP_ID = 412;

	private static final String PLACEHOLDER_H = "";
	private static final String PLACEHOLDER_I = "";
	private static final String PLACEHOLDER_J = "";
	private static final String PLACEHOLDER_K ="";

	/**
	 * Default base address for buildUrl, which appends the app id with no separator, so this value
	 * carries its own trailing slash.
	 */
	private static final String DEFAULT_CONFIG_URL = "https://config.vrsdk.example/analytics/config/";
	/**
	 * Name of the file shared by writeCache and loadFromCache. It is joined to CacheLocation's
	 * directory by plain concatenation, so that directory path has to supply the separator.
	 */
	private static final String CACHE_FILE_NAME = "configcache";
	/**
	 * Arguments are base URL, app id and SDK version. For example, app id "abc" and version V give
	 * the base followed by "abc?version=" and V.
	 */
	private static final String CONFIG_URL_FORMAT = "%s%s?version=%s";

	/**
	 * Set only when "ValidFor" is parsed. While it is null, needsRefresh returns true.
	 */
	public Date validUntil;
	
	// General
	private boolean refreshNotRequested = true;
	/**
	 * Accepts either a JSON boolean or a string in the config. See the "Use Compression" case in
	 * parseRootSection.
	 */
	private boolean useCompression = true;
	/**
	 * Raw key bytes decoded from Base64. This is null when the key is absent or could not be
	 * decoded.
	 */
	private byte[] serverPublicKey;
	/**
	 * Holds the response code of the download that produced this config. The default, built-in and
	 * cached paths all store HTTP_OK.
	 */
	public final int statusCode;
	/**
	 * Full config text, reread by the parsing constructor to pull out "AppChannel". createDefault
	 * leaves it null.
	 */
	private String rawJson;

	private String adUrl;
	/**
	 * Stays 0 unless the ad section gives "MaxWrapperDepth".
	 */
	private int maxWrapperDepth;
	/**
	 * Both constructors set 10 before parsing, so a config without "MaxVastRetries" still reports
	 * 10.
	 */
	private int maxVastRetries;
	/**
	 * Stays null unless the ad section has a "Data Blobs" array, and an explicit JSON null resets
	 * it to null.
	 */
	private List<String> dataBlobs;
	private String sceneUrl;
	/**
	 * Read as a double and narrowed to float, so 0.75 stays 0.75 but long decimals lose precision.
	 */
	private float adViewThreshold = 0.75f;
    private boolean sendAdAnalyticsEvents;
	private float maxBufferingTime = 10;
	private int adPreloadThreshold = 35;
	private String endcardGazeJs = null;

	/**
	 * Stored with the fixed analytics query suffix removed; see parseAnalyticsSection.
	 */
	private String analyticsUrl;
	private boolean notificationAnalytics = true;
	/**
	 * Keyed by event name. A later entry with the same name replaces an earlier one.
	 */
	private HashMap<String,EventConfig> eventConfigs;
	
	private String errorUrl;
	/**
	 * Keyed by error name, filled the same way as eventConfigs.
	 */
	private HashMap<String,ErrorConfig> errorConfigs;

	/**
	 * 512 * 1024 = 524288 bytes unless "VideoEndPrebufferSize" overrides it.
	 */
	private int videoEndPrebufferSize = 512*1024;

	// maximum size of the ad video cache in bytes
	// default 50MB
	private int adVideoCacheMaxSize = 50 * 1024 * 1024;

	// whether to use caching for video files, default on
	private boolean adVideoCacheEnabled = true;

	// how long cached ads stay valid, default one week
	private long cachedAdsValidForMs = 7l * 24l * 60l * 60l * 1000l;

	// whether the local ad cache is used
	private boolean localAdCacheEnabled = true;

	// ad ids excluded from the local ad cache
	private List<String> localAdCacheExcludeAdIds = new ArrayList<String>();

	/**
	 * Holds "{}" in a default instance, the serialized "AppChannel" object after a successful
	 * parse, or null when that object could not be read.
	 */
	private String appChannelJson;

	private boolean useFast360Player = false;

	private String globalResourceUrl = "https://s3-us-west-2.amazonaws.com/static.vrsdk.example/GlobalResourceStore.zip";

	private String fallbackUrl;
	
	/**
	 * Single checked type for parse failures, wrapping the IOException or IllegalStateException
	 * the reader raised.
	 */
	public static class ConfigParseException extends co.brivalix.errorhandling.SDKException
	{
		private static final long serialVersionUID = 971933398990536612L;

		public ConfigParseException(String message) {
			super(message);
		}

		public ConfigParseException(String message, Throwable throwable) {
			super(message, throwable);
		}
	}

	/**
	 * Thrown by download when the server answers 412, before any body is read.
	 */
	public static class InvalidAppIdException extends co.brivalix.errorhandling.SDKException
	{
		private static final long serialVersionUID = 1074258342556685090L;

		public InvalidAppIdException(String message) {
			super(message);
		}

		public InvalidAppIdException(String message, Throwable throwable) {
			super(message, throwable);
		}
	}

	/**
	 * Used only by createDefault. The URLs are empty strings and rawJson and validUntil stay null,
	 * so needsRefresh reports true from the start.
	 */
	private SDKConfig()
	{
		this.statusCode = HTTP_OK;
		adUrl = "";
		analyticsUrl = "";
		errorUrl = "";
		fallbackUrl = "";
		eventConfigs = new HashMap<String, EventConfig>();
		errorConfigs = new HashMap<String, ErrorConfig>();
		this.maxVastRetries = 10;
		appChannelJson = "{}";
	}

	/**
	 * The reader must sit before the top-level object. Only its "SDKConfig" member is parsed, and
	 * every other top-level key is skipped whole. statusCode is stored as given and never checked
	 * here.
	 */
	private SDKConfig(JsonReader reader, String rawJson, int statusCode) throws ConfigParseException
	{
		this.statusCode = statusCode;
		this.rawJson = rawJson;
		this.eventConfigs = new HashMap<String,EventConfig>();
		this.errorConfigs = new HashMap<String, ErrorConfig>();
		this.maxVastRetries = 10;

		try
		{
			reader.beginObject();
			while(reader.hasNext())
			{
				// The SDKConfig case hands the reader to parseRootSection, which consumes the
				// whole nested object before the loop reads the next name.
				switch(reader.nextName())
				{
					case "SDKConfig":
						parseRootSection(reader);
						break;
					default:
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		}
		catch(IOException e)
		{
			// An IOException at the top level is rethrown with its message, so callers get one
			// checked type.
			throw new ConfigParseException("Could not parse root config: " + e.getMessage(), e);
		}


		// This is a second pass over the same text with org.json. It keeps the "AppChannel" object
		// as raw JSON, since the streaming pass above skips it. Any failure sets appChannelJson to
		// null, as it is for a null rawJson.
		try {
			// Works on the same text as the streaming pass, so both passes see the same document.
			JSONObject object = new JSONObject(this.rawJson);

			appChannelJson =
					object
							.getJSONObject("SDKConfig")
							.getJSONObject("AppChannel")
							.toString();

		} catch (Throwable t) {

			BrivalixSDK.Log.info("Could not find App specific config");
			appChannelJson = null;
		}
	}

	/**
	 * Builds a config from a fixed document. "MaxWrapperDepth" there is the string "6", which
	 * nextInt still reads as 6. "Use Encryption" falls to the default case and is skipped, and
	 * "LogLevelOverride" changes the global log level as a side effect.
	 */
	public static SDKConfig loadTestConfig() throws ConfigParseException
	{
		// load a default JSON doc
		String jsonString = "{\n" +
				"  \"SDKConfig\": {\n" +
				"    \"AdChannel\": {\n" +
				"      \"URL\": \"http://ads.vrsdk.example/service/request-vast.php?pubid=\",\n" +
				"      \"MaxWrapperDepth\": \"6\",\n" +
				"      \"SendAdAnalyticsEvents\": true\n" +
				"    },\n" +
				"    \"Use Encryption\": \"False\",\n" +
				"    \"Use Compression\": \"True\",\n" +
				"    \"LogLevelOverride\": 5,\n" +
				"\n" +
				"\n" +
				"    \"AppChannel\" : \n" +
				"    {\n" +
				"    \t\"Use_IAP\" : true,\n" +
				"    \t\"Obj\" : \n" +
				"    \t{\n" +
				"    \t\t\"data 1\" : 1,\n" +
				"    \t\t\"data 2\" : 2.2\n" +
				"    \t}\n" +
				"    },\n" +
				"\n" +
				"    \"AnalyticsChannel\": {\n" +
				"      \"URL\": \"https://receiver.vrsdk.example/analytics/signal/vrsdk?ic=1&ie=0\",\n" +
				"      \"Events\": [\n" +
				"        {\n" +
				"          \"Data Blobs\": [],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"AdView\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"AdViewFinished\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"ComfortData\",\n" +
				"            \"Device\",\n" +
				"            \"PerformanceData\",\n" +
				"            \"GameState\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"ComfortWidget\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"ComfortData\",\n" +
				"            \"HMDRemoval\",\n" +
				"            \"PerformanceData\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"HMDRemoval\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"Device\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"SessionStart\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"SessionData\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"SessionEnd\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"AdEventData\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"AdEvent\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"ErrorEventData\",\n" +
				"            \"GameState\",\n" +
				"            \"Device\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"Error\"\n" +
				"        }\n" +
				"      ]\n" +
				"    },\n" +
				"    \"ValidFor\": \"00:15:00\",\n" +
				"    \"ErrorChannel\": {\n" +
				"      \"URL\": \"errors.vrsdk.example\",\n" +
				"      \"Errors\": [\n" +
				"        {\n" +
				"          \"Log Odds\": \"0.2\",\n" +
				"          \"Log Remote\": \"True\",\n" +
				"          \"Data Blobs\": [\n" +
				"            \"Blob W\"\n" +
				"          ],\n" +
				"          \"Name\": \"Error A\",\n" +
				"          \"Log Local\": \"False\"\n" +
				"        }\n" +
				"      ]\n" +
				"    },\n" +
				"    \"SceneURL\": \"http://test.vrsdk.example/test_export.isf\",\n" +
				" \"GlobalResourceURL\" : \"\t\n" +
				"https://s3-us-west-2.amazonaws.com/static.vrsdk.example/GlobalResourceStore.zip\"    \n" +
				"  }\n" +
				"}";

		// rawJson is the same string as the one the reader reads, so the AppChannel pass sees
		// identical text.
		JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(jsonString.getBytes(StandardCharsets.UTF_8))));

		// Because the document has "ValidFor", validUntil is set, and the result does not need a
		// refresh until that period has passed.
		return new SDKConfig(reader, jsonString, HTTP_OK);
	}

	/**
	 * Same document and parse path as loadTestConfig, so the resulting settings match.
	 */
	public static SDKConfig loadSampleConfig() throws ConfigParseException
	{
		// load a default JSON doc
		String jsonString = "{\n" +
				"  \"SDKConfig\": {\n" +
				"    \"AdChannel\": {\n" +
				"      \"URL\": \"http://ads.vrsdk.example/service/request-vast.php?pubid=\",\n" +
				"      \"MaxWrapperDepth\": \"6\",\n" +
				"      \"SendAdAnalyticsEvents\": true\n" +
				"    },\n" +
				"    \"Use Encryption\": \"False\",\n" +
				"    \"Use Compression\": \"True\",\n" +
				"    \"LogLevelOverride\": 5,\n" +
				"\n" +
				"\n" +
				"    \"AppChannel\" : \n" +
				"    {\n" +
				"    \t\"Use_IAP\" : true,\n" +
				"    \t\"Obj\" : \n" +
				"    \t{\n" +
				"    \t\t\"data 1\" : 1,\n" +
				"    \t\t\"data 2\" : 2.2\n" +
				"    \t}\n" +
				"    },\n" +
				"\n" +
				"    \"AnalyticsChannel\": {\n" +
				"      \"URL\": \"https://receiver.vrsdk.example/analytics/signal/vrsdk?ic=1&ie=0\",\n" +
				"      \"Events\": [\n" +
				"        {\n" +
				"          \"Data Blobs\": [],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"AdView\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"AdViewFinished\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"ComfortData\",\n" +
				"            \"Device\",\n" +
				"            \"PerformanceData\",\n" +
				"            \"GameState\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"ComfortWidget\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"ComfortData\",\n" +
				"            \"HMDRemoval\",\n" +
				"            \"PerformanceData\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"HMDRemoval\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"Device\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"SessionStart\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"SessionData\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"SessionEnd\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"AdEventData\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"AdEvent\"\n" +
				"        },\n" +
				"        {\n" +
				"          \"Data Blobs\": [\n" +
				"            \"ErrorEventData\",\n" +
				"            \"GameState\",\n" +
				"            \"Device\"\n" +
				"          ],\n" +
				"          \"Enabled\": \"True\",\n" +
				"          \"Name\": \"Error\"\n" +
				"        }\n" +
				"      ]\n" +
				"    },\n" +
				"    \"ValidFor\": \"00:15:00\",\n" +
				"    \"ErrorChannel\": {\n" +
				"      \"URL\": \"errors.vrsdk.example\",\n" +
				"      \"Errors\": [\n" +
				"        {\n" +
				"          \"Log Odds\": \"0.2\",\n" +
				"          \"Log Remote\": \"True\",\n" +
				"          \"Data Blobs\": [\n" +
				"            \"Blob W\"\n" +
				"          ],\n" +
				"          \"Name\": \"Error A\",\n" +
				"          \"Log Local\": \"False\"\n" +
				"        }\n" +
				"      ]\n" +
				"    },\n" +
				"    \"SceneURL\": \"http://test.vrsdk.example/test_export.isf\",\n" +
				" \"GlobalResourceURL\" : \"\t\n" +
				"https://s3-us-west-2.amazonaws.com/static.vrsdk.example/GlobalResourceStore.zip\"    \n" +
				"  }\n" +
				"}";

		JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(jsonString.getBytes(StandardCharsets.UTF_8))));

		return new SDKConfig(reader, jsonString, HTTP_OK);
	}

	/**
	 * Gives a config that needs no I/O and can never fail. See the private no-argument constructor
	 * for its values.
	 */
	public static SDKConfig createDefault() {
		return new SDKConfig();
	}
	
	/**
	 * Returns null when the cache file is missing, when reading it yields null, or when parsing
	 * fails. Parse errors are logged, not thrown.
	 */
	public static SDKConfig loadFromCache()
	{
		SDKConfig config = null;
		
		File cacheFile = new File(CacheLocation.getCacheDirPath() + CACHE_FILE_NAME);
		if(cacheFile.exists())
		{	
			// The whole file is read into memory once, so the same bytes can feed both the reader
			// and rawJson.
			byte[] raw = IoUtils.readFileBytes(cacheFile.getAbsolutePath());
			if(raw == null)
				return config;
			String rawJson = new String(raw, StandardCharsets.UTF_8);
			// The decoder is fixed to UTF-8, matching the String built just above.
			JsonReader reader = new JsonReader(new InputStreamReader(new ByteArrayInputStream(raw), StandardCharsets.UTF_8));
			
			try 
			{	
				// The raw text is kept, so a cached config still has its app channel JSON.
				config = new SDKConfig(reader, rawJson, HTTP_OK);
			}
			catch (ConfigParseException e)
			{
				BrivalixSDK.Log.error("Failed to parse cached SDK config");
			}
		}
		
		return config;
	}
	
	/**
	 * Fetches the config for appId and returns it parsed. MalformedURLException and IOException
	 * become SDKException. A body that does not parse throws ConfigParseException, and in that
	 * case the cache is not written.
	 */
	public static SDKConfig download(String appId) throws co.brivalix.errorhandling.SDKException
	{
		HttpURLConnection connection = null;
		int statusCode;
		ByteArrayOutputStream baos = null;
		JsonReader reader = null;
		String rawJson = null;
		byte[] raw;
		
		try
		{
			// buildUrl may read an override base address from the cache directory.
			URL url = new URL(buildUrl(appId));
			connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
			connection.connect();

			statusCode = connection.getResponseCode();

			// 412 is turned into InvalidAppIdException so callers can tell a bad app id from a
			// network failure.
			if(statusCode == HttpURLConnection.HTTP_PRECON_FAILED)
				throw new InvalidAppIdException("Invalid application id");

			// For other error codes HttpURLConnection throws an IOException here, which ends up as
			// the generic SDKException below.
			InputStream inStream = connection.getInputStream();
			
			baos = new ByteArrayOutputStream();
			
			// Buffering the whole body lets the same bytes be parsed, kept as text and written to
			// the cache.
			IoUtils.copyStream(inStream, baos);
			raw = baos.toByteArray();
			
			ByteArrayInputStream bais = new ByteArrayInputStream(raw);

			rawJson = new String(raw);
			BufferedInputStream bis = new BufferedInputStream(bais);
			

			reader = new JsonReader(new InputStreamReader(bis, "UTF-8"));
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
			throw new co.brivalix.errorhandling.SDKException("Could not download SDK configuration", e);
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			throw new co.brivalix.errorhandling.SDKException("Could not download SDK configuration", e);
		}

		// The server's response code is stored on the config as it was received.
		SDKConfig config = new SDKConfig(reader, rawJson, statusCode);

		// Only a body that parses is written to the cache. If this throws an exception, we don't want to stop executing
		try 
		{
			// A fresh stream over raw is used here because the reader consumed its own copy.
			SDKConfig.writeCache(new ByteArrayInputStream(raw));
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		return config;
	}
	
	/**
	 * The reader must be positioned at the value of "SDKConfig". Each known name is read, and any
	 * other value is skipped whole, so new server fields do not break parsing.
	 */
	private void parseRootSection(JsonReader reader) throws ConfigParseException
	{
		try 
		{
			reader.beginObject();
			while(reader.hasNext())
			{
				switch(reader.nextName())
				{
					case "AdChannel":
						parseAdSection(reader);
						break;
					case "AnalyticsChannel":
						parseAnalyticsSection(reader);
						break;
					case "ErrorChannel":
						parseErrorSection(reader);
						break;
					case "ValidFor":
						// Turns the relative "ValidFor" duration into an absolute time using the
						// clock at parse time. A config reloaded from the cache therefore starts a
						// new validity window on each load.
						long validFor = DurationParser.parseTimeMillis(reader.nextString());
						validUntil = new Date(validFor + System.currentTimeMillis());
						break;
					case "SceneURL":
						sceneUrl = reader.nextString();
						break;
					case "GlobalResourceURL":
						globalResourceUrl = reader.nextString();
						break;
					case "EndcardGazeJS":
						endcardGazeJs = reader.nextString();
						break;
					case "LogLevelOverride":
						// Changes the global log level while parsing, before later sections are
						// read.
						BrivalixSDK.Log.setLevel(reader.nextInt());
						break;
					case "Use Compression":
						// A string is compared without regard to case, so "True" gives true and
						// "yes" gives false.
						if(reader.peek() == JsonToken.BOOLEAN)
							useCompression = reader.nextBoolean();
						else
							useCompression = reader.nextString().toLowerCase().equals("true");
						break;
					case "Server Public Key":
						try
						{
							// A bad key does not stop parsing. The error is reported through
							// HandleError and the key is left null.
							serverPublicKey = Base64.decode(reader.nextString(), Base64.NO_WRAP);
						}
						catch(Exception e)
						{	
							BrivalixSDK.HandleError(new co.brivalix.errorhandling.SDKException("Invalid server encryption key", e));
							serverPublicKey = null;
						}
						break;
					case "LocalAdCacheEnabled":
						// nextBoolean needs a real JSON boolean. A quoted "true" raises
						// IllegalStateException, which becomes ConfigParseException below.
						localAdCacheEnabled = reader.nextBoolean();
						break;
					case "CachedAdsValidFor":
						cachedAdsValidForMs = DurationParser.parseTimeMillis(reader.nextString());
						break;
					case "LocalAdCacheExcludeAdIDs":
						// Replaces the default empty list; it does not add to it.
						localAdCacheExcludeAdIds = parseStringList(reader);
						break;
					default: // fields that we don't care about
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		}
		catch(IOException e)
		{
			throw new ConfigParseException("Could not parse root config: " + e.getMessage(), e);
		}
		catch(IllegalStateException e)
		{
			throw new ConfigParseException("Could not parse root config: " + e.getMessage(), e);
		}
	}
	
	/**
	 * The first line of sdkconfig.cfg in the cache directory becomes the base address when that
	 * file exists. A missing file or a read error falls back to DEFAULT_CONFIG_URL.
	 */
	private static String buildUrl(String appId)
	{
	    File cfgFile = new File(CacheLocation.getCacheDirPath() + "sdkconfig.cfg");

	    BrivalixSDK.Log.debug("Checking for cfg at:" + cfgFile.getAbsolutePath());
	    String url;

	    if(cfgFile.exists())
	    {
	        BufferedReader cfgReader = null;

	        try
	        {
	            cfgReader = new BufferedReader(new FileReader(cfgFile.getAbsolutePath()));
	            String baseUrl = cfgReader.readLine();

	            BrivalixSDK.Log.info("Using config server override:" + baseUrl);

	            // The base URL and app id are concatenated directly, so an override must end with
	            // a separator itself.
	            url = String.format(CONFIG_URL_FORMAT, baseUrl, appId, BrivalixSDK.SDK_VERSION);
	        }
	        catch (FileNotFoundException e)
	        {
	            // Covers the file disappearing between the exists check and opening it.
	            url = String.format(CONFIG_URL_FORMAT, DEFAULT_CONFIG_URL, appId, BrivalixSDK.SDK_VERSION);
	        }
	        catch (IOException e)
	        {
	            url = String.format(CONFIG_URL_FORMAT, DEFAULT_CONFIG_URL, appId, BrivalixSDK.SDK_VERSION);
	        }
	        finally
	        {
	            if (cfgReader != null)
	            {
	                try
	                {
	                    cfgReader.close();
	                }
	                catch (IOException e)
	                {
	                }
	            }
	        }
	    }
	    else
	    {
	        url = String.format(CONFIG_URL_FORMAT, DEFAULT_CONFIG_URL, appId, BrivalixSDK.SDK_VERSION);
	    }

		return url;
	}
	

	/**
	 * Deletes any old cache and then copies the stream in 512-byte chunks. Every failure is logged
	 * and swallowed, so a write that fails partway can leave a truncated file, which loadFromCache
	 * then rejects as unparsable and returns null.
	 */
	private static void writeCache(InputStream inStream)
	{
		// Dump the raw json for SDKConfig to a file
		File cacheFile = new File(CacheLocation.getCacheDirPath() + CACHE_FILE_NAME);
		if(cacheFile.exists())
			cacheFile.delete();
			
		try 
		{
			cacheFile.createNewFile();
		}
		catch (IOException e1)
		{
			BrivalixSDK.Log.error("Failed to create new file for SDK config cache");
		}
		
		FileOutputStream fos = null;
		
		try
		{
			fos = new FileOutputStream(cacheFile);
			byte[] b = new byte[512];
			int bytesRead;
			while( (bytesRead = inStream.read(b, 0, b.length)) > 0)
				fos.write(b, 0, bytesRead);
		}
		catch(IOException e)
		{
			BrivalixSDK.Log.error("Failed to write SDK config cache to file");
		}
		finally
		{
			if(fos != null)
			{	
				try 
				{
					fos.close();
				} 
				catch (IOException e) 
				{
					BrivalixSDK.Log.error("Failed to close SDK config cache file");
				}
			}
		}
	}
	
	/**
	 * Reads one JSON array. An empty array gives an empty list, and Android's JsonReader returns
	 * numbers in their string form. A null or nested value raises IllegalStateException, which is
	 * rethrown as ConfigParseException.
	 */
	private List<String> parseStringList(JsonReader reader) throws ConfigParseException
	{
		try 
		{
			List<String> strings = new ArrayList<String>();
			reader.beginArray();
			while(reader.hasNext())
			{
				strings.add(reader.nextString());
			}
			reader.endArray();

			return strings;
		}
		catch(IOException e)
		{
			throw new ConfigParseException("Could not parse root config: " + e.getMessage(), e);
		}
		catch(IllegalStateException e)
		{
			throw new ConfigParseException("Could not parse root config: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Reads the "AdChannel" object. Only IOException is wrapped here; a value of the wrong type
	 * escapes as IllegalStateException and is converted by parseRootSection.
	 */
	private void parseAdSection(JsonReader reader) throws ConfigParseException
	{
		try
		{
			reader.beginObject();
			while(reader.hasNext())
			{
				switch(reader.nextName())
				{
					case "URL":
						adUrl = reader.nextString();
						break;
					case "MaxWrapperDepth":
						// Android's JsonReader also parses a quoted number here, so "6" and 6 both
						// give 6.
						maxWrapperDepth = reader.nextInt();
						break;
					case "MaxVastRetries":
						maxVastRetries = reader.nextInt();
						break;
					case "AdViewThreshold":
						adViewThreshold = (float)reader.nextDouble();
						break;
					case "SendAdAnalyticsEvents":
						sendAdAnalyticsEvents = reader.nextBoolean();
						break;
					// An explicit JSON null clears dataBlobs. The "null" token is consumed with
					// nextNull rather than passed to the array reader.
					case "Data Blobs":
						if(reader.peek() == JsonToken.NULL)
						{
							reader.nextNull();
							dataBlobs = null;
						}
						else
							dataBlobs = parseStringList(reader);
						break;
					case "MaxBufferingTime":
						maxBufferingTime = (float)reader.nextDouble();
						break;
					case "AdPreloadThreshold":
						adPreloadThreshold = reader.nextInt();
						break;
					case "VideoEndPrebufferSize":
						videoEndPrebufferSize = reader.nextInt();
						break;
					case "AdVideoCacheMaxSize":
						adVideoCacheMaxSize = reader.nextInt();
						break;
					case "AdVideoCacheEnabled":
						adVideoCacheEnabled = reader.nextBoolean();
						break;
					case "UseFast360Player":
						useFast360Player = reader.nextBoolean();
						break;
					default:
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		}
		catch (IOException e) 
		{
			throw new ConfigParseException("Could not parse ad section: " + e.getMessage(), e);
		}
	}

	/**
	 * Reads the "AnalyticsChannel" object. An explicit null for "Events" is consumed and leaves
	 * eventConfigs empty.
	 */
	private void parseAnalyticsSection(JsonReader reader) throws ConfigParseException
	{
			try 
			{
				reader.beginObject();
				while(reader.hasNext())
				{
					switch(reader.nextName())
					{
						case "URL":
							analyticsUrl = reader.nextString();
							// Only this exact substring is removed. A URL ending in
							// "vrsdk?ic=1&ie=0" becomes one ending in "vrsdk", while any other
							// parameter order is kept as it is.
							analyticsUrl = analyticsUrl.replace("?ic=1&ie=0","");
							break;
						case "NotificationAnalytics":
							notificationAnalytics = reader.nextBoolean();
							break;
						case "Events":
							if(reader.peek() != JsonToken.NULL)
								parseEventArray(reader);
							else
								reader.nextNull();
							break;
						default: 
							reader.skipValue();
							break;
					}
				}
				reader.endObject();
			}
			catch(IOException e)
			{
				throw new ConfigParseException("Could not parse analytics section", e);
			}
	}
	
	/**
	 * Each EventConfig constructor consumes one array element from the shared reader, so the loop
	 * moves forward one element per pass.
	 */
	private void parseEventArray(JsonReader reader) throws ConfigParseException
	{
		try 
		{
			reader.beginArray();
			while(reader.hasNext())
			{
				EventConfig event = new EventConfig(reader);
				eventConfigs.put(event.name, event);
			}
			reader.endArray();
		} 
		catch (IOException e) 
		{
			throw new ConfigParseException("Could not parse analytics section", e);
		}
	}
	
	/**
	 * Reads the "ErrorChannel" object in the same way the analytics section is read.
	 */
	private void parseErrorSection(JsonReader reader) throws ConfigParseException
	{
		try 
		{
			reader.beginObject();
			while(reader.hasNext())
			{
				switch(reader.nextName())
				{
					case "URL":
						errorUrl = reader.nextString();
						break;
					case "Errors":
						if(reader.peek() != JsonToken.NULL)
							parseErrorArray(reader);
						else
							reader.nextNull();
						break;
					default:
						reader.skipValue();
						break;
				}
			}
			reader.endObject();
		} 
		catch (IOException e) 
		{
			throw new ConfigParseException("Could not parse error config", e);
		}
	}
	
	private void parseErrorArray(JsonReader reader) throws ConfigParseException
	{
		try 
		{
			reader.beginArray();
			while(reader.hasNext())
			{
				// ErrorConfig reads one element from the reader. A duplicate name replaces the
				// earlier entry.
				ErrorConfig error = new ErrorConfig(reader);
				errorConfigs.put(error.name, error);
			}
			reader.endArray();
		} 
		catch (IOException e) 
		{
			throw new ConfigParseException("Could not parse analytics section", e);
		}
	}
	
	/**
	 * Returns true whenever requestRefresh has been called, regardless of expiry. Otherwise it
	 * compares the current time against validUntil, which is set from "ValidFor"; without it the
	 * config always needs a refresh.
	 */
	public boolean needsRefresh()
	{
		if(!refreshNotRequested)
			return true;
		
		Date now = new Date(System.currentTimeMillis());
		return validUntil == null || now.after(validUntil);
	}
	
	/**
	 * The flag is never cleared on this instance, so once called, needsRefresh stays true until a
	 * new config replaces this one.
	 */
	public void requestRefresh()
	{
		refreshNotRequested = false;
	}

	/**
	 * Returns the internal map itself, so changes made by a caller affect this config.
	 */
	public Map<String, ErrorConfig> getErrorConfigs() {
		return errorConfigs;
	}
	
	/**
	 * An event missing from the config counts as enabled. Only an entry that is present can turn
	 * it off.
	 */
	public boolean isEventEnabled(AnalyticsEvent event)
	{
		EventConfig eventConfig = eventConfigs.get(event.eventName);
		return eventConfig == null ? true : eventConfig.enabled;
	}
	
	public String getAdUrl()
	{
		return this.adUrl;
	}

	/**
	 * Returns null for an event that has no entry, as well as whatever list that entry holds.
	 */
	public List<String> getEventBlobs(AnalyticsEvent event) 
	{
		EventConfig eventConfig = eventConfigs.get(event.eventName);
		return eventConfig == null ? null : eventConfig.dataBlobs;
	}
	
	/**
	 * Returns 0 when the ad section had no "MaxWrapperDepth".
	 */
	public int getMaxWrapperDepth()
	{
		return maxWrapperDepth;
	}
	
	public List<String> getDataBlobs()
	{
		return dataBlobs;
	}

	public String getSceneUrl()
	{
		return sceneUrl;
	}
	
	public String getAnalyticsUrl()
	{
		return analyticsUrl;
	}
	
	public String getErrorUrl()
	{
		return errorUrl;
	}
	
	public String getFallbackUrl()
	{
		return fallbackUrl;
	}
	
	public boolean useCompression()
	{
		return useCompression;
	}
	
	public byte[] getServerPublicKey()
	{
		return serverPublicKey;
	}
	
	public boolean sendAdAnalyticsEvents()
	{
		return sendAdAnalyticsEvents;
	}
	
	public float getAdViewThreshold()
	{
		return adViewThreshold;
	}
	
	public boolean notificationAnalytics() { return notificationAnalytics; }
	
	public float getMaxBufferingTime() { return maxBufferingTime; }
	public int getAdPreloadThreshold() { return adPreloadThreshold; }
	
	public String getEndcardGazeJs()
	{
		return endcardGazeJs;
	}

	public int getVideoEndPrebufferSize() { return videoEndPrebufferSize; }

	public int getAdVideoCacheMaxSize() { return adVideoCacheMaxSize; }

	public boolean isAdVideoCacheEnabled() { return adVideoCacheEnabled; }

	public long getCachedAdsValidForMs() { return cachedAdsValidForMs; }

	public boolean isLocalAdCacheEnabled() { return localAdCacheEnabled; }

	public List<String> getLocalAdCacheExcludeAdIds() { return localAdCacheExcludeAdIds; }

	/**
	 * Returns null when the AppChannel pass failed, and "{}" for a default instance.
	 */
	public String getAppChannelJson() { return appChannelJson; }
	
	public boolean isUseFast360Player() { return useFast360Player; }

	/**
	 * Holds the built-in address unless "GlobalResourceURL" was parsed, and the parsed string is
	 * used exactly as given.
	 */
	public String getGlobalResourceUrl() { return globalResourceUrl; }

	/**
	 * Returns 10 unless "MaxVastRetries" was given.
	 */
	public int getMaxVastRetries() { return maxVastRetries; }
}
