/*
 * Stand-in for the device and the game process: starts the app as a fresh process would (the
 * engine stand-in forgets its state, the app's singletons are new), then the launcher activity
 * through to resumed. Used by the start run and the tests.
 */
package engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.android.billingclient.api.BillingClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.ralverex.bigfish.BigFishNativeBridge;
import com.ralverex.crashmanager.CrashManagerHolder;
import com.ralverex.firebase.CatalogProvider;
import com.ralverex.firebase.PricesProvider;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import listeners.ListenerRegistry;
import platform.PlatformService;
import platform.PurchaseManagerProvider;

public class GameDevice {
    /**
     * Every start gets this same ANDROID_ID, whereas a real device has its own value.
     */
    public static final String DEVICE_ID = "5f3a9c0d1e2b4a67";
    private static ShadowActivity.PermissionsRequest answered;

    /** Starts the game as a new process on this device and returns the resumed activity. */
    public static Cocos2dxActivity start() {
        forgetProcess();
        return launch();
    }

    /** A new process: the engine stand-in, the stores and the app's singletons start empty. */
    public static void forgetProcess() {
        ShadowBigFishNativeBridge.reset();
        BillingClient.clearStore();
        FirebaseAuth.getInstance().signOut();
        forget(CrashManagerHolder.class, null, "instance");
        forget(PurchaseManagerProvider.class, null, "instance");
        forget(CatalogProvider.class, null, "instance");
        forget(PricesProvider.class, null, "instance");
        forget(Cocos2dxHelper.class, null, "activity");
        forget(ListenerRegistry.class, null, "listeners");
        forget(FirebaseFirestore.class, null, "projects", "clients");
        forget(PlatformService.class, BigFishNativeBridge.getPlatformService(), "platformValues", "sceneName");
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(app);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, DEVICE_ID);
    }

    /** Starts the launcher activity through to resumed. */
    public static Cocos2dxActivity launch() {
        Cocos2dxActivity activity = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Runs what waits on the main looper. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers a new permission request as a user who taps Allow; returns the request or null. */
    public static String[] allowAskedPermissions(Cocos2dxActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) return null;
        answered = request;
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
        return request.requestedPermissions;
    }

    /** Sets the fields (static where instance is null) as a new process has them: empty or null. */
    private static void forget(Class<?> owner, Object instance, String... names) {
        for (String name : names) {
            try {
                Field field = owner.getDeclaredField(name);
                field.setAccessible(true);
                Object value = field.get(instance);
                // Unlike a new process, which would run each field's initializer again,
                // collections and maps are emptied in place and any other field becomes "" if it
                // holds a String, or null otherwise. A field whose initializer gives some other
                // value therefore differs from a fresh start, and a primitive field makes
                // set(null) throw.
                if (value instanceof Collection) ((Collection<?>) value).clear();
                else if (value instanceof Map) ((Map<?, ?>) value).clear();
                else field.set(instance, value instanceof String ? "" : null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
