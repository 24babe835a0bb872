package cn.dordario.u3d.lifecycle;

import android.content.Intent;

/**
 * Receives the activity results that UnityPlayerHookActivity hands on.
 */
public interface IActivityResultHook {
    /**
     * @return true when this hook took the result, so no later hook sees it
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
