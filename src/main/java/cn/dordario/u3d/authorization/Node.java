/*
 * Checks whether the package named by XHSG_PACKAGE_NAME is installed and, if it is, asks that
 * package for a login token through an activity result. requestLoginWithXHSG first registers a
 * one-shot result hook with UnityPlayerHookRegistry, then starts the authorize action with
 * REQUEST_CODE from the current Unity activity. When the reply comes back, the hook turns it into
 * an IAuthCallback call. Code 0 carries the token, -1 means the package is missing, -2 means
 * launching failed and -3 means the result was not RESULT_OK.
 */
package cn.dordario.u3d.authorization;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.dordario.u3d.lifecycle.IActivityResultHook;
import cn.dordario.u3d.lifecycle.UnityPlayerHookRegistry;

import com.unity3d.player.UnityPlayer;

public class Node {
    private static final String TAG = "Node";

    private final static String XHSG_PACKAGE_NAME = "cn.dordario.xinheshuguang";
    private final static String XHSG_AUTHORIZE_ACTION = "com.xhsg.online.authorize";
    private final static int REQUEST_CODE = 7524;


    /**
     * 检测是否安装星河曙光
     */
    public static boolean canLoginByXHSG() {
        boolean ret = false;
        try {
            // The lookup throws NameNotFoundException when the package is absent, so the catch
            // leaves ret false; only a found package sets it true.
            PackageInfo pi = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(XHSG_PACKAGE_NAME, 0);
            if (pi != null) {
                ret = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /***
     * 授权操作
     */
    public static void requestLoginWithXHSG(IAuthCallback callback) {
        // With no callback there is nowhere to report a result, so nothing is checked or launched.
        if (callback == null) return;
        if (!canLoginByXHSG()) {
            callback.onFinish(-1, "未安装星河曙光");
            return;
        }
        IActivityResultHook resultHook = new IActivityResultHook() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                // The hook removes itself on the first result with its request code, so it
                // handles at most one callback.
                if (requestCode == REQUEST_CODE) {
                    UnityPlayerHookRegistry.unregister(this);
                    if (resultCode == Activity.RESULT_OK) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            String username = bundle.getString("username", "");
                            String token = bundle.getString("token", "");
                            String email = bundle.getString("email", "");
                            String mobilePhone = bundle.getString("mobilePhone", "");

                            String globalId = bundle.getString("globalId", "");

                            int auth_status = bundle.getInt("auth_status", 0);

                            String id_card = bundle.getString("id_card", "");

                            String real_name = bundle.getString("real_name", "");

                            // Of all the returned extras, only the token is passed on, as the
                            // message with code 0.
                            callback.onFinish(0, token);
                        }
                        return true;
                    } else {
                        callback.onFinish(-3, "授权被拒绝");
                    }
                }
                return false;
            }
        };
        try {
            // The hook is registered before the activity starts so that it is already listening
            // when the result arrives.
            UnityPlayerHookRegistry.register(resultHook);
            // 申明Intent
            Intent intent = new Intent(XHSG_AUTHORIZE_ACTION);
            intent.setPackage(XHSG_PACKAGE_NAME);
            // 设置Flag标志
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // 携带Bundle数据
            intent.putExtra("data", "");
            UnityPlayer.currentActivity.startActivityForResult(intent, REQUEST_CODE);
        } catch (Exception e) {
            // After a launch failure the hook is removed, so a later result carrying REQUEST_CODE
            // is not handled by this abandoned callback.
            callback.onFinish(-2, e.getMessage());
            UnityPlayerHookRegistry.unregister(resultHook);
        }

    }
}
