/*
 * Stand-in for the game's native engine (cocos2d-x and the game's C++ side, not available here):
 * a Robolectric shadow of BigFishNativeBridge's native methods. It records every call with its
 * arguments and answers the engine's queries from state that the start run or a test sets.
 */
package engine;

import com.ralverex.bigfish.BigFishNativeBridge;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Implements(BigFishNativeBridge.class)
public class ShadowBigFishNativeBridge {
    /** Every native call, as "name(arg, arg)", in order. */
    public static final List<String> calls = new ArrayList<>();
    public static final List<String> iapIds = new ArrayList<>();
    public static final Set<String> consumableIds = new HashSet<>();
    public static final Map<String, String> gameManagerStrings = new HashMap<>();
    public static boolean purchased;

    static void record(String name, Object... args) {
        StringBuilder call = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            call.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(call.append(')').toString());
    }

    /** Forgets the calls and the engine's state. */
    public static void reset() {
        calls.clear();
        iapIds.clear();
        consumableIds.clear();
        gameManagerStrings.clear();
        purchased = false;
    }

    /**
     * No engine code runs here or in the other methods: each one only records its call, and what
     * it returns comes from the public fields, which reset() sets back to empty or false.
     */
    @Implementation
    protected static boolean nativeIsPurchased() {
        record("nativeIsPurchased");
        return purchased;
    }

    @Implementation
    protected static void nativeLogToConsoleOnly(String value) {
        record("nativeLogToConsoleOnly", value);
    }

    @Implementation
    protected static void nativeLogToConsole(String value) {
        record("nativeLogToConsole", value);
    }

    @Implementation
    protected static void nativeGameAppCallFunction(String functionName) {
        record("nativeGameAppCallFunction", functionName);
    }

    @Implementation
    protected static void nativeGameAppCallFunctionWithString(String functionName, String argument) {
        record("nativeGameAppCallFunctionWithString", functionName, argument);
    }

    @Implementation
    protected static boolean nativeGameManagerHasString(String key) {
        record("nativeGameManagerHasString", key);
        return gameManagerStrings.containsKey(key);
    }

    @Implementation
    protected static String nativeGameManagerGetString(String key) {
        record("nativeGameManagerGetString", key);
        return gameManagerStrings.getOrDefault(key, "");
    }

    @Implementation
    protected static void nativeIAPHandlerOnPurchaseCallback(String productId, boolean success, String message, String token) {
        record("nativeIAPHandlerOnPurchaseCallback", productId, success, message, token);
    }

    @Implementation
    protected static void nativeIAPHandlerOnInAppPurchaseManagerInited() {
        record("nativeIAPHandlerOnInAppPurchaseManagerInited");
    }

    @Implementation
    protected static void nativeIAPHandlerConfirmId(String iapId) {
        record("nativeIAPHandlerConfirmId", iapId);
    }

    @Implementation
    protected static boolean nativeIAPHandlerIsIdConsumable(String iapID) {
        record("nativeIAPHandlerIsIdConsumable", iapID);
        return consumableIds.contains(iapID);
    }

    @Implementation
    protected static String[] nativeIAPHandlerGetAllIds() {
        record("nativeIAPHandlerGetAllIds");
        return iapIds.toArray(new String[0]);
    }

    @Implementation
    protected static void nativeOnPurchaseCompleted(String productId) {
        record("nativeOnPurchaseCompleted", productId);
    }

    @Implementation
    protected static void nativeOnPurchaseFailed(String productId) {
        record("nativeOnPurchaseFailed", productId);
    }

    /** The recorded calls whose text starts with the prefix. */
    public static List<String> callsTo(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : calls) {
            if (call.startsWith(prefix)) found.add(call);
        }
        return found;
    }
}
