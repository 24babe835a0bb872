package cn.dordario.u3d.lifecycle;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: it hands activity results on to the registered hooks first.
 */
public class UnityPlayerHookActivity extends UnityPlayerActivity {
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a result that no hook takes reaches UnityPlayerActivity, so a hook's own request
        // never reaches the game.
        if (!UnityPlayerHookRegistry.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
