// The example: plays Unity's part under Robolectric. Each line of standard input is a call to the plugin,
// a method name and, after a space, its one argument, as Unity's AndroidJavaObject.Call makes it.
package mobi.oneway;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Each line read from standard input becomes one call, and the test ends when input closes. A call
 * that throws inside the plugin leaves play through method.invoke, so the test fails and the
 * remaining lines are not read.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    public static void main(String[] args) {
        // Runs play through JUnit so the example starts as a plain program. The exit status is 0
        // only when the test passed, otherwise 1.
        System.exit(JUnitCore.runClasses(UnityExample.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        // Sends Log output, from the SDK and from UnityPlayer.UnitySendMessage, to the console as
        // each message is logged.
        ShadowLog.stream = System.out;
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // The split limit of 2 keeps everything after the first space as one argument, so
            // "showRewardedAd level 1" passes "level 1". A blank line gives [""], which is
            // skipped.
            String[] call = line.trim().split(" ", 2);
            if (call[0].isEmpty()) {
                continue;
            }
            Method method = find(call[0], call.length - 1);
            if (method == null) {
                System.out.println("error: OneWaySdkPlugin has no method " + call[0] + " taking " + (call.length - 1) + " argument(s)");
                continue;
            }
            // Only a boolean parameter is converted. parseBoolean gives true just for "true" in
            // any case, so "yes" passes false. Any other parameter type gets the raw string.
            Object[] arguments = call.length == 1 ? new Object[0]
                    : new Object[] {method.getParameterTypes()[0] == boolean.class ? Boolean.parseBoolean(call[1]) : call[1]};
            Object result = method.invoke(OneWaySdkPlugin.instance(), arguments);
            // Prints the result only for non-void methods, for example "isConfigured -> true".
            if (method.getReturnType() != void.class) {
                System.out.println(call[0] + " -> " + result);
            }
        }
    }

    private static Method find(String name, int argumentCount) {
        // getMethods also returns inherited public methods, and the first one whose name and count
        // match is used.
        for (Method method : OneWaySdkPlugin.class.getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == argumentCount) {
                return method;
            }
        }
        return null;
    }
}
