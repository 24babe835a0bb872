package cn.dordario.u3d.lifecycle;

import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Process-wide list of activity result hooks, asked in the order they were registered.
 */
public final class UnityPlayerHookRegistry {
    /**
     * Keyed by hashCode(), so a hook whose hashCode equals a registered one's takes its place.
     */
    private static final Map<Integer, IActivityResultHook> HOOKS = new LinkedHashMap<>();

    private UnityPlayerHookRegistry() {
    }

    public static synchronized void register(IActivityResultHook hook) {
        // A null hook throws here from hashCode(). A hook whose hashCode is already registered
        // replaces the earlier hook but keeps that hook's place in the order.
        HOOKS.put(hook.hashCode(), hook);
    }

    public static synchronized void unregister(IActivityResultHook hook) {
        // Removes whichever hook holds this hashCode, even a different object that shares it.
        HOOKS.remove(hook.hashCode());
    }

    /**
     * Asks each hook until one takes the result. It walks a copy, since a hook may unregister
     * itself while it is called.
     *
     * @return true when a hook took the result
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        List<IActivityResultHook> hooks;
        synchronized (UnityPlayerHookRegistry.class) {
            // Hooks run outside the lock, so a slow hook does not hold up register() on other
            // threads.
            hooks = new ArrayList<>(HOOKS.values());
        }
        for (IActivityResultHook hook : hooks) {
            if (hook.onActivityResult(requestCode, resultCode, data)) {
                return true;
            }
        }
        return false;
    }
}
