package co.brivalix.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.opengl.GLES20;
import android.os.Build;

import co.brivalix.ads.AdComponent;
import co.brivalix.analytics.AnalyticsComponent;
import co.brivalix.analytics.DataBlob;
import co.brivalix.analytics.SessionData;
import co.brivalix.analytics.SessionStartEvent;
import co.brivalix.errorhandling.ErrorReceiver;
import co.brivalix.errorhandling.MessageLog;
import co.brivalix.errorhandling.SDKException;
import co.brivalix.localstore.CacheLocation;
import co.brivalix.localstore.LocalSceneCache;
import co.brivalix.localstore.ResourceStore;
import co.brivalix.sdk.render.AdrenoDetector;
import co.brivalix.sdk.render.ShaderProgram2;
import co.brivalix.sdkthread.InitSDKCommand;
import co.brivalix.sdkthread.SDKThread;
import co.brivalix.sdkthread.SDKThreadCommand;
import co.brivalix.vast.PersistentCookieStore;
import co.brivalix.vast.VASTException;

import java.lang.reflect.InvocationTargetException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Initializes, configures and holds components of the Brivalix SDK.
 *
 */
public final class BrivalixSDK {
    /**
     * The version of the Brivalix SDK
     */
    public static final String SDK_VERSION = "1.32";
    private static final String TAG = "BrivalixSDK";
    private static IVRPlatform vrPlatform;
    /**
     * Handles logging and debug messages
     */
    public static MessageLog Log;
    /**
     * Receives errors reported by the SDK
     */
    public static ErrorReceiver ErrorReciver;
    /**
     * Handles communication with and requests for ads
     */
    public static AdComponent Ads;
    /**
     * Handles analytics
     */
    public static AnalyticsComponent Analytics;
    /**
     * Local cache of scenes
     */
    public static LocalSceneCache SceneCache;
    private static SessionData sessionData;
    private static Context adContext;
    private static Activity appActivity;
    private static String appId;
    private static String sessionId;
    private static volatile boolean initialized = false;
    private static UnityInterface unityInterface;
    /**
     * Listeners are kept without duplicates and notified in registration order.
     */
    private static List<IOnConfigChangedListener> configListeners = new LinkedList<IOnConfigChangedListener>();
    /**
     * Starts from defaults so the static logger and error receiver have a configuration before
     * Init.
     */
    private static SDKConfig config = SDKConfig.createDefault();
    private static SDKThread sdkThread;
    private static String glVersion;

    static {
        // Built at class load from the default config, so logging works before Init runs.
        Log = new MessageLog(config);
        ErrorReciver = new ErrorReceiver(config);
    }

    /**
     * Register to be notified when the configuration changes
     *
     * @param listener An instance of IOnConfigChangedListener
     */
    public static void AddOnConfigChangedListener(IOnConfigChangedListener listener) {
        // A listener added twice is registered only once.
        if (!configListeners.contains(listener))
            configListeners.add(listener);
    }

    /**
     * Dispatches a command to the SDK Thread.
     *
     * @param command the command to run
     * @see SDKThread
     */
    public static void ExecuteSDKThreadCommand(SDKThreadCommand command) {
        // Valid only after Init has created and started the SDK thread.
        sdkThread.enqueue(command);
    }

    /**
     * Returns a context for loading advertising content.
     *
     * @return the ad context
     */
    public static Context GetAdContext() {
        return adContext;
    }


    /**
     * Returns a context for loading non-advertising content.
     *
     * @return the app activity
     */
    public static Activity GetAppContext() {
        return appActivity;
    }

    /**
     * Returns the application ID being used for the current app.
     *
     * @return String
     */
    public static String GetAppID() {
        return appId;
    }

    /**
     * Returns the current application configuration as a string.
     *
     * @return String
     */
    public static String GetApplicationConfig() {
        return config.getAppChannelJson();
    }

    public static SDKConfig GetCurrentConfiguration() {
        return config;
    }

    /**
     * Returns whether the Brivalix SDK is initialized.
     *
     * @return boolean
     */
    public static boolean GetIsInit() {
        return initialized;
    }

    public static SessionData GetSessionData() {
        return sessionData;
    }

    /**
     * Returns a session ID for the current application session.
     *
     * @return String
     */
    public static String GetSessionID() {
        return sessionId;
    }

    public static int GetSessionTime() {
        // Returns zero before initialization, when sessionData has not been created yet.
        if (!initialized)
            return 0;

        return sessionData.getSessionTime();
    }

    public static UnityInterface GetUnityInterface() {
        return unityInterface;
    }

    public static IVRPlatform GetVRPlatform() {
        // Loads the platform lazily. A load failure is swallowed and null is returned.
        if (vrPlatform == null)
            try {
                loadVRPlatform();
            } catch (VASTException e) {
            }
        return vrPlatform;
    }

    /**
     * Handles (Outputs) and SDKException.
     *
     * @param ex SDKException
     * @see SDKException
     */
    public static void HandleError(SDKException ex) {
        HandleError(ex, true);
    }

    /**
     * Handles (Outputs) and SDKException.
     *
     * @param ex        SDKException
     * @param relayToUnity <code>true</code> or <code>false</code> whether to relay VAST errors to the Unity interface.
     * @see SDKException
     */
    public static void HandleError(SDKException ex, boolean relayToUnity) {
        ErrorReciver.dispatch(ex);
        // Only an exact VASTException, not a subclass, is relayed to Unity, and only when
        // relayToUnity is set and Unity's interface exists.
        if (ex.getClass() == VASTException.class && relayToUnity && unityInterface != null)
            unityInterface.OnAdError(ex.getMessage());
    }

    /**
     * Initializes the Brivalix SDK for Android.
     *
     * @param applicationID Application ID (string)
     * @param callbacks     ISDKInitCallbacks
     * @param context       The Activity to associate with the SDK
     */
    public static void Init(String applicationID, ISDKInitCallbacks callbacks, Activity context) {
        // A null activity fails at once, before any state changes.
        if (context == null) {
            String message = "You must pass the current activity to BrivalixSDK.Init()";
            Log.error(message);
            if (callbacks != null)
                callbacks.OnFailure(message);
            return;
        }

        // The activity is stored even when the SDK is already initialized or a later check fails.
        appActivity = context;

        if (initialized) {
            Log.warn("SDK already initialized");
            return;
        } else
        {
            // Below API 19, init fails and the SDK continues without ad support.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            {
                String message="Brivalix SDK requires Android API Level 19 (Android 4.4)";
                Log.error(message);
                Log.error("Continuing without Ad support");
                if (callbacks != null)
                    callbacks.OnFailure(message);
                return;
            }
        }

        // This failure returns without calling either callback.
        if (!DebugConfig.isAppIdAllowed(applicationID)) {
            Log.error("Attempting to use debug build with non-test app id.");
            Log.error("SDK Initialization failed");
            return;
        }

        // The thread is created once and reused by any later Init call.
        if (sdkThread == null) {
            sdkThread = new SDKThread();
            sdkThread.start();
        }

        AdrenoDetector.detect();

        // glGetString needs a current GL context on the calling thread. Without one the result may
        // be null, and getOpenGLVersion then queries the package manager.
        glVersion = GLES20.glGetString(GLES20.GL_VERSION);

        // Must succeed before the background step, which calls isActivityDeclared on vrPlatform.
        try {
            loadVRPlatform();
        } catch (VASTException e) {
            HandleError(e);
            return;
        }

        CacheLocation.init(GetAppContext());

        // The rest of initialization runs on the SDK thread through Init_Background.
        ExecuteSDKThreadCommand(new InitSDKCommand(applicationID, callbacks));
    }

    public static void InitShaders(Activity context) {
        ShaderProgram2.setContext(context);
    }

    /**
     * Performs the background part of the SDK initialization.
     *
     * @param applicationID Application ID (string)
     * @param callbacks     ISDKInitCallbacks
     */
    public static void Init_Background(String applicationID, ISDKInitCallbacks callbacks) {
        // A second Init queued before the first finished has nothing left to do.
        if (initialized)
            return;
        // applicationID must be non-null. An empty id stops init without any callback.
        if (applicationID.length() <= 0) {
            Log.warn("Invalid App ID");
            return;
        }
        if (!isManifestValid(GetAppContext())) {
            Log.error("Init failed due to error in manifest");
            return;
        }

        Log.info("Manifeset OK");
        appId = applicationID;

        SDKException error = null;

        // There are three outcomes. An invalid app id fails init. Any other SDKException falls
        // back to the cached config, then the test config, and init continues. Success uses the
        // downloaded config.
        try {
            config = SDKConfig.download(appId);
        } catch (SDKConfig.InvalidAppIdException e) {
            if (callbacks != null)
                callbacks.OnFailure("Invalid application ID");
            // The test config is loaded only so the error can be reported through a temporary
            // Analytics. Afterwards config is left null.
            try {
                config = SDKConfig.loadTestConfig();
            } catch (SDKConfig.ConfigParseException e2) {
                return;
            }
            // Analytics exists only long enough to report the error.
            Analytics = new AnalyticsComponent();
            HandleError(e);
            Analytics = null;
            config = null;
            return;
        } catch (SDKException e) {
            // The download error is kept and reported once the components below exist.
            error = e;
            try {
                config = SDKConfig.loadFromCache();
                if (config == null)
                    config = SDKConfig.loadTestConfig();
            } catch (SDKConfig.ConfigParseException e2) {
                Log.error("Unable to load configuration from local store");
                e.printStackTrace();
                return;
            }
            Log.warn("Unable to load configuration from server");
        }

        if (config == null) {
            Log.warn("Unable to load configuration");
            if (callbacks != null)
                callbacks.OnFailure("Unable to load configuration");
            return;
        }
        // The error handlers follow the "ErrorChannel" of the loaded config.
        ErrorReciver.initHandlers(config);

        ResourceStore loader = new ResourceStore();
        boolean resourcesLoaded = false;
        try {
            resourcesLoaded = loader.ensureResources();
        } catch (Throwable thr) {
            thr.printStackTrace();
        }
        // A false result or a thrown exception fails init.
        if (!resourcesLoaded)
        {
            Log.warn("Unable to load assets");
            if (callbacks != null)
                callbacks.OnFailure("Unable to load assets");
            return;
        }

        // Created before the deferred error is handled, because HandleError calls unityInterface
        // for VAST errors.
        unityInterface = new UnityInterface();
        sessionId = UUID.randomUUID().toString();
        sessionData = new SessionData(sessionId, new Date());
        SceneCache = new LocalSceneCache();

        Ads = new AdComponent();
        Analytics = new AnalyticsComponent();
        // Installs a process-wide default cookie handler backed by PersistentCookieStore for later
        // URL connections.
        CookieManager manager = new CookieManager(new PersistentCookieStore(), null);
        CookieHandler.setDefault(manager);

        if (error != null)
            HandleError(error);

        // Set only after every component exists, so GetIsInit and GetSessionTime see a complete
        // state.
        initialized = true;
        Log.warn("Brivalix SDK Initialized");

        Analytics.logEvent(new SessionStartEvent());
        Ads.HandlePendingAdInfoError();

        if (callbacks != null)
            callbacks.OnSuccess();
    }

    public static void OnNewConfig(SDKConfig newConfig) {
        // Listeners run on the caller's thread after the new config is in place.
        config = newConfig;

        for (IOnConfigChangedListener l : configListeners)
            l.onConfigChanged();
    }

    public static void OnSessionEnd() {
    }

    public static void RemoveOnConfigChangedListener(IOnConfigChangedListener listener) {
        configListeners.remove(listener);
    }

    /**
     * Sets the {@link android.content.Context} for advertising content.
     *
     * @param context the ad context
     */
    public static void SetAdContext(Context context) {
        adContext = context;
    }

    /**
     * Sets the {@link android.app.Activity} context for non-advertising content.
     *
     * @param context the app activity
     */
    public static void SetAppContext(Activity context) {
        appActivity = context;
    }

    private static void loadVRPlatform() throws VASTException {
        try {
            // Instantiates co.brivalix.sdk.p through its first public constructor, which must take
            // no arguments. Every reflection failure caught here becomes a VASTException.
            vrPlatform = (IVRPlatform)Class.forName("co.brivalix.sdk.p").getConstructors()[0].newInstance();

        } catch (ClassNotFoundException e) {
            throw new VASTException("Could not find VR platform class", e);
        } catch (InstantiationException e) {
            throw new VASTException("Could not find VR platform class", e);
        } catch (IllegalAccessException e) {
            throw new VASTException("Could not find VR platform class", e);
        } catch (IllegalArgumentException e) {
            throw new VASTException("Could not find VR platform class", e);
        } catch (InvocationTargetException e) {
            throw new VASTException("Could not find VR platform class", e);
        } catch (SecurityException e) {
            throw new VASTException("Could not find VR platform class", e);
        }
    }

    private static boolean isManifestValid(Activity context) {
        boolean valid = false;
        // Both the ad activity and BrivalixService must be declared. Only the first missing one is
        // logged.
        if (!vrPlatform.isActivityDeclared(context)) {
            Log.error("Brivalix activity not declared in manifest");
        } else {
            Intent serviceIntent = new Intent(context, BrivalixService.class);
            // An explicit component intent is used here, so an empty result means the service is
            // not declared.
            List<ResolveInfo> services = context.getPackageManager().queryIntentServices(serviceIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (services.size() <= 0) {
                Log.error("Brivalix service not declared in manifest");
            } else {
                valid = true;
            }
        }

        return valid;
    }

    private static String queryGlVersion() {
        PackageManager pm = GetAppContext().getPackageManager();
        FeatureInfo[] features = pm.getSystemAvailableFeatures();
        // This fallback is returned when no feature entry reports a GL ES version.
        String ret = "OpenGL ES 1.0";
        if (features != null && features.length > 0) {
            // The feature entry with a null name carries reqGlEsVersion, and zero means undefined.
            // For example, 0x00030000 gives "OpenGL ES 3.0".
            for (FeatureInfo f : features)
                if (f.name == null && f.reqGlEsVersion != 0)
                    return "OpenGL ES " + f.getGlEsVersion();
        }
        return ret;
    }

    /**
     * Gets the Open GL version string for the current context
     *
     * @return OpenGL ES version string
     */
    public static String getOpenGLVersion() {
        // Falls back to the package manager when Init did not read a GL string.
        if (glVersion == null)
            glVersion = queryGlVersion();
        return glVersion;
    }

    /**
     * Returns a {@link DataBlob} for the current SDK version
     */
    public static DataBlob getSDKVersionDataBlob() {
        // For example, the blob is named BrivalixSDK and holds Version 1.32.
        DataBlob blob = new DataBlob();
        blob.name = "BrivalixSDK";
        blob.values.put("Version", BrivalixSDK.SDK_VERSION);

        return blob;
    }
}
