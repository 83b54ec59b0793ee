package mobi.oneway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OneWaySdkPluginTest {
    /**
     * Must equal the tag the SDK logs under. With any other tag, logs(SDK_TAG) stays empty and the
     * empty-list checks pass whatever the plugin does.
     */
    private static final String SDK_TAG = "OnewaySdk";

    private final OneWaySdkPlugin plugin = OneWaySdkPlugin.instance();

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // Debug logging is off at the start, so SDK debug lines reach SDK_TAG only in the test
        // that turns it on. The metadata test therefore sees only the commit lines, which are
        // logged whatever the debug setting.
        plugin.debugLog(false);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Each show sends a fresh session ID, so any non-empty value between the quotes
            // becomes "ID". [^"]+ stops at the closing quote.
            messages.add(item.msg.replaceAll("\"sessionId\":\"[^\"]+\"", "\"sessionId\":\"ID\""));
        }
        return messages;
    }

    @Test
    public void configureAnswersFromTheSdk() {
        // An empty publish ID counts as not configured.
        plugin.configure("");
        assertFalse(plugin.isConfigured());
        plugin.configure("pub-123");
        assertTrue(plugin.isConfigured());
        assertTrue(plugin.isSupported());
    }

    @Test
    public void debugLogTurnsTheSdkLoggingOnAndOff() {
        plugin.debugLog(true);
        plugin.configure("pub-123");
        // Uses contains rather than equals because other debug lines are logged alongside this
        // one.
        assertTrue(logs(SDK_TAG).contains("configure pub-123"));
        plugin.debugLog(false);
        // Clears the log so the earlier "configure pub-123" line cannot count against the empty
        // check below.
        ShadowLog.clear();
        plugin.configure("pub-456");
        assertEquals(Collections.emptyList(), logs(SDK_TAG));
    }

    // The ad is loaded, shown with the tag (or none) and loaded again; a null tag leaves its key out.
    private void assertAdPlays(String prefix, Runnable init, BooleanSupplier isReady, Runnable show, String tag) {
        plugin.configure("pub-123");
        init.run();
        assertTrue(isReady.getAsBoolean());
        show.run();
        // For tag "menu" this gives "tag":"menu", placed before "state". For a null tag it gives
        // "", so the JSON holds only state, plus sessionId in Finish.
        String tagKey = tag == null ? "" : "\"tag\":\"" + tag + "\",";
        // Init logs Ready, and show logs Show, Finish and Close. The second Ready comes from the
        // ad loading again after it closes. Ready has an empty content, hence its trailing space,
        // and so does an untagged Show.
        assertEquals(Arrays.asList(
                "OneWaySDK " + prefix + "Ready ",
                "OneWaySDK " + prefix + "Show " + (tag == null ? "" : tag),
                "OneWaySDK " + prefix + "Finish {" + tagKey + "\"state\":\"COMPLETED\",\"sessionId\":\"ID\"}",
                "OneWaySDK " + prefix + "Close {" + tagKey + "\"state\":\"COMPLETED\"}",
                "OneWaySDK " + prefix + "Ready "), logs(UnityPlayer.TAG));
    }

    @Test
    public void rewardedAdPlaysWithItsTag() {
        assertAdPlays("onRewardedAd", plugin::initRewardedAd, plugin::isRewardedAdReady,
                () -> plugin.showRewardedAd("level-1"), "level-1");
    }

    @Test
    public void interstitialAdPlaysWithoutATag() {
        assertAdPlays("onInterstitialAd", plugin::initInterstitialAd, plugin::isInterstitialAdReady,
                plugin::showInterstitialAd, null);
    }

    @Test
    public void interstitialImageAdPlaysWithItsTag() {
        assertAdPlays("onInterstitialImageAd", plugin::initInterstitialImageAd, plugin::isInterstitialImageAdReady,
                () -> plugin.showInterstitialImageAd("menu"), "menu");
    }

    @Test
    public void sdkErrorsOfEachAdTypeReachUnityAndShowSendsNothing() {
        plugin.configure("");
        plugin.initRewardedAd();
        plugin.initInterstitialAd();
        plugin.initInterstitialImageAd();
        List<String> errors = logs(UnityPlayer.TAG);
        // One error for each of the three init calls, because configure("") leaves the SDK
        // unconfigured.
        assertEquals(3, errors.size());
        for (String error : errors) {
            assertTrue(error, error.startsWith("OneWaySDK onOneWaySDKDidError {\"error\":\"NOT_CONFIGURED\",\"message\":"));
        }
        assertFalse(plugin.isRewardedAdReady());
        ShadowLog.clear();
        // Mixes the tagged and untagged show overloads. None of the ads is ready, so nothing
        // reaches Unity.
        plugin.showRewardedAd();
        plugin.showInterstitialAd("tag");
        plugin.showInterstitialImageAd();
        assertEquals(Collections.emptyList(), logs(UnityPlayer.TAG));
    }

    @Test
    public void commitMetaDataCommitsEachKeyAsAStringUnderUser() {
        plugin.configure("pub-123");
        plugin.commitMetaData("{\"Level\":\"1\",\"Coins\":500}");
        // Coins, given as the number 500, is committed as the string "500", and the keys keep
        // their JSON order. Text that is not JSON still commits, with an empty map.
        plugin.commitMetaData("not json");
        assertEquals(Arrays.asList("MetaData commit: user {Level=1, Coins=500}", "MetaData commit: user {}"),
                logs(SDK_TAG));
    }

    @Test
    public void failedCommitIsNotSentToUnity() {
        // With the SDK unconfigured, MetaData.commit throws IllegalStateException. The test
        // expects that exception not to escape, and expects nothing logged under either tag.
        plugin.configure("");
        plugin.commitMetaData("{\"Level\":\"1\"}");
        assertEquals(Collections.emptyList(), logs(SDK_TAG));
        assertEquals(Collections.emptyList(), logs(UnityPlayer.TAG));
    }
}
