package co.brivalix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import co.brivalix.ads.AdViewResult;
import co.brivalix.sdk.BrivalixActivity;
import co.brivalix.sdk.BrivalixSDK;
import co.brivalix.sdk.ISDKInitCallbacks;
import co.brivalix.sdk.IUnityCallbacks;
import co.brivalix.sdk.UnityInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;

import standin.AdServiceStandIn;

/**
 * The host example: does the Unity game's part and no more, under Robolectric. It points the SDK at the ad
 * service (sdkconfig.cfg), calls Init, registers the Unity callbacks after OnSuccess, prints the app's config,
 * loads an ad and shows it, printing every callback it gets.
 * <p>
 * {@code mvn test -Dtest=HostExample -Dapp=test-app-id -Dplacement=1234-5678-9012 -Dserved=example/served -Dport=0}
 * (all optional; port 0 or none starts the stand-in ad service in-process on a free port; another port means a
 * stand-in already running there).
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
	/**
	 * Upper bound in real time for each waitUntil. On timeout the loop just ends, and the caller
	 * finds its result still unset.
	 */
	private static final long WAIT_MILLIS = 20000;

	/**
	 * These are written from the SDK's callbacks and read by waitUntil's conditions. Volatile
	 * makes a write from another thread visible.
	 */
	private volatile String initResult;
	private volatile String adResult;
	private volatile boolean adFinished;

	@Test
	public void run() throws Exception {
		String app = System.getProperty("app", "test-app-id");
		String placement = System.getProperty("placement", "1234-5678-9012");
		String served = System.getProperty("served", "example/served");
		int port = Integer.parseInt(System.getProperty("port", "0"));

		AdServiceStandIn standIn = null;
		if (port == 0) {
			standIn = new AdServiceStandIn(0, new File(served)).start();
			port = standIn.getPort();
		}
		try {
			runGame(app, placement, port);
		} finally {
			if (standIn != null)
				standIn.stop();
		}
	}

	private void runGame(String app, String placement, int port) throws Exception {
		// The game's activity (UnityPlayer.currentActivity).
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		// The SDK's own setting for the config server: the first line of sdkconfig.cfg in its cache folder.
		String folder = UnityInterface.GetBrivalixFolder(activity);
		print("GetBrivalixFolder: " + folder);
		// Written before Init is called, so the config URL is in place when the SDK starts.
		writeFile(new File(folder, "sdkconfig.cfg"), "http://127.0.0.1:" + port + "/analytics/config/\n");

		BrivalixSDK.Init(app, new ISDKInitCallbacks() {
			@Override
			public void OnSuccess() {
				print("OnSuccess");
				initResult = "OnSuccess";
			}

			@Override
			public void OnFailure(String message) {
				print("OnFailure: " + message);
				initResult = "OnFailure";
			}
		}, activity);
		// If the wait times out, initResult is still null and the run ends with "Init ended with
		// null".
		waitUntil(() -> initResult != null);
		if (!"OnSuccess".equals(initResult)) {
			print("Init ended with " + initResult);
			return;
		}

		UnityInterface.SetUnityCallbacks(new IUnityCallbacks() {
			@Override
			public void OnAdReady() {
				print("OnAdReady");
				adResult = "OnAdReady";
			}

			@Override
			public void OnAdError(String message) {
				print("OnAdError: " + message);
				adResult = "OnAdError";
			}

			@Override
			public void OnAdFinished() {
				AdViewResult result = BrivalixSDK.Ads.ConsumeLastAdViewResult();
				print("OnAdFinished: " + result.Result + ", payable " + result.WasPayable);
				adFinished = true;
			}

			@Override
			public void OnAdThumbnailReady(int thumbnailId, String thumbnailUrl) {
				print("OnAdThumbnailReady: " + thumbnailId + " " + thumbnailUrl);
			}
		});
		print("GetAppSpecficConfig: " + UnityInterface.GetAppSpecficConfig());

		print("LoadAd(" + placement + ")");
		BrivalixSDK.Ads.LoadAd(placement);
		waitUntil(() -> adResult != null);
		if (!"OnAdReady".equals(adResult)) {
			print("LoadAd ended with " + adResult);
			return;
		}

		// The device's video decoder: Robolectric's MediaPlayer plays the ad's source (the SDK's local proxy URL
		// or its cached file) as a video of the served 5 s whose first frame shows at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// A 5000 ms video with no preparation delay.
			ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(5000, 0);
			// Rendering start is reported 1 ms into playback, so the first frame counts as shown
			// almost at once.
			info.scheduleInfoAtOffset(1, MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START, 0);
			return info;
		});
		print("ShowAd(0)");
		UnityInterface.ShowAd(0, activity);
		// Robolectric records the started activity; start it as Android would.
		Intent started = shadowOf(activity).getNextStartedActivity();
		// Null when ShowAd started no activity.
		if (started == null) {
			print("No activity was started");
			return;
		}
		ActivityController<BrivalixActivity> adActivity = Robolectric.buildActivity(BrivalixActivity.class, started).setup();
		// Ends on OnAdFinished, or when the ad activity finishes without sending it.
		waitUntil(() -> adFinished || adActivity.get().isFinishing());
		print(adFinished ? "Ad finished" : "Ad activity closed");
		// Takes the ad activity through the rest of its lifecycle once the wait is over.
		adActivity.pause().stop().destroy();
	}

	/**
	 * Runs the main looper (posted work and the GvrView frames, 16 ms of its clock a step) until the
	 * condition holds or the wait is over. Each step also takes 16 ms of real time, as on a device: the
	 * frames measure their time on the real clock, the video on the looper's.
	 */
	private static void waitUntil(Condition condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + WAIT_MILLIS;
		while (!condition.holds() && System.currentTimeMillis() < deadline) {
			// Each step advances the looper clock 16 ms and sleeps 16 ms. So 20000 ms of real time
			// allows at most 1250 steps.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			Thread.sleep(16);
		}
	}

	/**
	 * A no-argument check, written as a lambda at each wait.
	 */
	private interface Condition {
		boolean holds();
	}

	private static void writeFile(File file, String text) throws IOException {
		// The result is ignored; if the folder cannot be made, FileWriter throws.
		file.getParentFile().mkdirs();
		FileWriter writer = new FileWriter(file);
		try {
			writer.write(text);
		} finally {
			writer.close();
		}
	}

	private static void print(String line) {
		System.out.println("[host] " + line);
	}
}
