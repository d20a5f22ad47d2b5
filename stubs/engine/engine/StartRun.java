/*
 * The start run: starts the app under Robolectric, then does the engine's part, one line of the
 * calls file (-Dcalls=FILE) at a time. Run it with: mvn -q test -Dtest=StartRun -Dcalls=FILE
 *
 * The app starts before the first call line. A line "Name|arg|arg" calls that @CalledFromNative method of BigFishNativeBridge; a line that
 * starts with @ sets the stand-ins' state (see README.md); # starts a comment.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.ralverex.bigfish.BigFishNativeBridge;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartRun {
    private Cocos2dxActivity activity;
    private int dialogsSeen;
    private int notificationsSeen;

    @Test
    public void run() throws Exception {
        List<String> lines = Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8);
        GameDevice.forgetProcess();
        for (String line : lines) {
            if (line.isBlank() || line.startsWith("#")) continue;
            if (activity == null && !line.startsWith("@")) {
                // The engine's state lines before the first call hold from the start.
                activity = GameDevice.launch();
                System.out.println("started " + activity.getClass().getName());
                report();
            }
            // The -1 limit keeps trailing empty fields, so "Name|x|" gives the args "x" and "".
            String[] parts = line.split("\\|", -1);
            String[] args = Arrays.copyOfRange(parts, 1, parts.length);
            if (line.startsWith("@")) setState(parts[0].substring(1), args);
            else call(parts[0], args);
            if (activity == null) continue;
            report();
            String[] allowed = GameDevice.allowAskedPermissions(activity);
            if (allowed != null) {
                System.out.println("  permission asked, allowed: " + String.join(", ", allowed));
                report();
            }
        }
    }

    private void setState(String name, String[] args) {
        System.out.println("> @" + name + " " + String.join("|", args));
        switch (name) {
            case "iapIds": Collections.addAll(ShadowBigFishNativeBridge.iapIds, args[0].split(",")); break;
            case "consumable": Collections.addAll(ShadowBigFishNativeBridge.consumableIds, args[0].split(",")); break;
            case "gameString": ShadowBigFishNativeBridge.gameManagerStrings.put(args[0], args[1]); break;
            case "purchased": ShadowBigFishNativeBridge.purchased = Boolean.parseBoolean(args[0]); break;
            case "product": BillingClient.addProduct(new SkuDetails(args[0], args[1], args[2], args[3], Long.parseLong(args[4]), args[5])); break;
            case "wait": waitAndFireAlarms(Integer.parseInt(args[0])); break;
            default: throw new IllegalArgumentException("Unknown state line @" + name);
        }
    }

    /** Lets the time pass and fires the alarms that are due then, as the system would. */
    private void waitAndFireAlarms(int seconds) {
        // Unlike the system, which fires each alarm at its own time, alarms that fall due during
        // the wait fire together only once the whole wait has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.getTriggerAtMs() <= android.os.SystemClock.elapsedRealtime()) {
                System.out.println("  alarm fired");
                alarms.fireAlarm(alarm);
            }
        }
    }

    private void call(String name, String[] args) throws Exception {
        Method method = null;
        // Any public static method with that name and argument count matches, whether or not it is
        // marked @CalledFromNative; if there are several, the last one getMethods lists is used.
        for (Method candidate : BigFishNativeBridge.class.getMethods()) {
            if (candidate.getName().equals(name) && candidate.getParameterCount() == args.length
                    && Modifier.isStatic(candidate.getModifiers())) method = candidate;
        }
        if (method == null) throw new IllegalArgumentException("No engine call " + name + " with " + args.length + " arguments");
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[args.length];
        // Unlike the engine, which passes typed values, the arguments arrive as text. In "Foo|3|
        // TRUE", an int parameter gets 3 and a boolean gets true, both after trimming; a byte[]
        // parameter gets the text's UTF-8 bytes, and any other parameter gets the untrimmed
        // String.
        for (int i = 0; i < args.length; i++) {
            if (types[i] == int.class) values[i] = Integer.parseInt(args[i].trim());
            else if (types[i] == boolean.class) values[i] = Boolean.parseBoolean(args[i].trim());
            else if (types[i] == byte[].class) values[i] = args[i].getBytes(StandardCharsets.UTF_8);
            else values[i] = args[i];
        }
        Object result = method.invoke(null, values);
        System.out.println("> " + name + "(" + String.join(", ", args) + ")"
                + (method.getReturnType() == void.class ? "" : " = " + result));
    }

    private void report() {
        GameDevice.idle();
        for (String call : ShadowBigFishNativeBridge.calls) System.out.println("  native " + call);
        ShadowBigFishNativeBridge.calls.clear();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (; dialogsSeen < dialogs.size(); dialogsSeen++) {
            Dialog dialog = dialogs.get(dialogsSeen);
            CharSequence message = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : "";
            System.out.println("  dialog: " + shadowOf(dialog).getTitle() + " / " + message);
        }
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) != null) {
            System.out.println("  activity started: " + started.getAction() + " " + started.getData());
        }
        List<Notification> notifications = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; notificationsSeen < notifications.size(); notificationsSeen++) {
            Notification notification = notifications.get(notificationsSeen);
            System.out.println("  notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }
}
