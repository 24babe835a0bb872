/*
 * Checks UnityPlayerHookRegistry's order of asking and its stop at the first hook that takes a
 * result. It also checks that a hook with an equal hashCode replaces another and that unregister
 * removes a hook. The registry is static and process-wide, so the test unregisters the hooks that
 * remain at the end.
 */
package cn.dordario.u3d.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityPlayerHookRegistryTest {
    private static final int REQUEST_CODE = 1;
    private final List<String> calls = new ArrayList<>();

    private class Hook implements IActivityResultHook {
        private final String name;
        private final boolean takes;
        /**
         * Set explicitly so that the test chooses each hook's registry key and can make two hooks
         * collide.
         */
        private final int hashCode;

        Hook(String name, boolean takes, int hashCode) {
            this.name = name;
            this.takes = takes;
            this.hashCode = hashCode;
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            calls.add(name);
            if (name.equals("once")) {
                // Unregistering during the call works because the registry walks a copy of its
                // hooks.
                UnityPlayerHookRegistry.unregister(this);
            }
            return takes;
        }

        @Override
        public int hashCode() {
            return hashCode;
        }
    }

    @Test
    public void hooksAreAskedInOrderUntilOneTakesTheResult() {
        Hook once = new Hook("once", false, 101);
        Hook first = new Hook("first", false, 102);
        Hook taker = new Hook("taker", true, 103);
        Hook last = new Hook("last", true, 104);
        for (Hook hook : Arrays.asList(once, first, taker, last)) {
            UnityPlayerHookRegistry.register(hook);
        }

        assertTrue(UnityPlayerHookRegistry.onActivityResult(REQUEST_CODE, 0, null));
        // last is never asked, because taker returned true.
        assertEquals(Arrays.asList("once", "first", "taker"), calls);

        // A hook with a registered one's hashCode takes its place; "once" removed itself.
        calls.clear();
        // A put with an existing key keeps that key's place in the LinkedHashMap, so replacement
        // is asked where taker was.
        UnityPlayerHookRegistry.register(new Hook("replacement", false, 103));
        assertTrue(UnityPlayerHookRegistry.onActivityResult(REQUEST_CODE, 0, null));
        assertEquals(Arrays.asList("first", "replacement", "last"), calls);

        calls.clear();
        UnityPlayerHookRegistry.unregister(last);
        assertFalse(UnityPlayerHookRegistry.onActivityResult(REQUEST_CODE, 0, null));
        assertEquals(Arrays.asList("first", "replacement"), calls);
        UnityPlayerHookRegistry.unregister(first);
        // taker's hashCode 103 is now the replacement's key, so this call removes the replacement.
        UnityPlayerHookRegistry.unregister(taker);
    }
}
