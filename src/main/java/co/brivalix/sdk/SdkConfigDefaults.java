/*
 * Holds a built-in SDK configuration as a single JSON text whose top-level "SDKConfig" object
 * groups settings into ad, app, analytics and error channels, plus top-level entries for
 * encryption, compression, log level, validity and resource locations. The text is a compile-time
 * constant built by string concatenation, so any change to it needs a rebuild, and every quote
 * inside it must stay escaped for the JSON to stay well formed.
 */
package co.brivalix.sdk;

/**
 * Only the constant is declared, and nothing here parses or checks the text, so whatever reads
 * configJson has to cope with its key spellings and mixed value forms.
 */
public class SdkConfigDefaults {

  /**
   * Value forms are not uniform: flags appear as JSON booleans (SendAdAnalyticsEvents, Use_IAP)
   * and also as the strings "True"/"False" (Use Encryption, Enabled, Log Remote), and numbers
   * appear as literals (LogLevelOverride) and also as quoted strings (MaxWrapperDepth, Log Odds),
   * so a reader must accept each form where it occurs. Several keys contain spaces, such as "Data
   * Blobs". Each analytics event pairs a Name with an Enabled flag and a Data Blobs list, and the
   * GameState blob and the SessionEnd event name match the strings UnityInterface passes to the
   * analytics calls.
   */
  public static final String configJson = "{\n" +
          "  \"SDKConfig\": {\n" +
          "    \"AdChannel\": {\n" +
          "      \"URL\": \"http://prod-asfe.vrads.example/service/request-vast.php?pubid=\",\n" +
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
          "      \"URL\": \"https://prod-receiver.vrads.example/analytics/signal/sdk?ic=1&ie=0\",\n" +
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
          "      \"URL\": \"error.vrads.example\",\n" +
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
          "    \"SceneURL\": \"http://test.vrads.example/test_export.isf\",\n" +
          " \"GlobalResourceURL\" : \"\t\n" +
          "https://s3-us-west-2.amazonaws.com/static.vrads.example/GlobalResourceStore.zip\"    \n" +
          "  }\n" +
          "}";

}
