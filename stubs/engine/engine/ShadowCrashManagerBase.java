/*
 * Stand-in for the native crash handler (Breakpad inside the game's engine, not available here):
 * records the dump folder it is handed.
 */
package engine;

import com.ralverex.crashmanager.CrashManagerBase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(CrashManagerBase.class)
public class ShadowCrashManagerBase {
    /**
     * No handler is installed here, unlike Breakpad; only the call and its path are recorded.
     */
    @Implementation
    protected void setUpBreakpad(String path) {
        ShadowBigFishNativeBridge.record("setUpBreakpad", path);
    }
}
