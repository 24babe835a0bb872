/*
 * Launches a payment screen in a separately installed app through startActivityForResult and
 * reports the outcome to a PaymentCallback as a code and message. A one-shot activity-result hook
 * is registered before launch and removed when the matching result arrives or the launch throws.
 * Codes are 0 for success, -1 when the app is missing, -2 on launch failure and -3 for any non-OK
 * result.
 */
package cn.dordario.u3d.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.dordario.u3d.lifecycle.IActivityResultHook;
import cn.dordario.u3d.lifecycle.UnityPlayerHookRegistry;

import com.unity3d.player.UnityPlayer;

/**
 * 支付
 */

public class NodePayment {
    private static final String XHSG_PACKAGE_NAME = "cn.dordario.xinheshuguang.debug";
    private static final String PAYMENT_ACTION = "cn.dordario.xinheshuguang.pay";

    /**
     * Pairs the launched intent with its result inside the hook.
     */
    private static final int REQ_CODE_START_PAYMENT = 628;

    /**
     * 是否可以通过信荷曙光登录游戏
     * 判定条件:
     * 手机中安装了包名为： `cn.dordario.xinheshuguang.debug` 的应用
     *
     * @return true 可以 false 不可以
     */
    public static boolean canLoginByXHSG() {
        try {
            // getPackageInfo throws rather than returning null for an absent package, so the catch
            // is the usual false path.
            return UnityPlayer.currentActivity.getPackageManager().getPackageInfo(XHSG_PACKAGE_NAME, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 启动支付
     *
     * @param title  名称
     * @param points 数量
     * @param amount 金额
     */
    public static void startPayment(final String title, final int points, final double amount, final PaymentCallback callback) {
        // With no callback the outcome could not be reported, so nothing is launched.
        if (callback == null) {
            return;
        }

        if (!canLoginByXHSG()) {
            callback.onResult(-1, "UNINSTALL");
            return;
        }

        IActivityResultHook hook = new IActivityResultHook() {
            @Override
            public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                if (requestCode == REQ_CODE_START_PAYMENT) {
                    // Removing the hook before reporting makes it fire once per payment attempt.
                    UnityPlayerHookRegistry.unregister(this);
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onResult(0, "OK");
                    } else {
                        callback.onResult(-3, "REJECT");
                    }

                    return true;
                }

                return false;
            }

            @Override
            public int hashCode() {
                // Hooks built for the same callback get equal hash codes, while equals stays
                // identity-based.
                return callback.hashCode();
            }
        };

        try {
            // The hook is registered before launching so the result always finds a listener.
            UnityPlayerHookRegistry.register(hook);
            Intent intent = new Intent(PAYMENT_ACTION);
            intent.setPackage(XHSG_PACKAGE_NAME);
            intent.putExtra("key_pay_title", title);
            intent.putExtra("key_pay_quantity", points);
            intent.putExtra("key_pay_amount", amount);

            UnityPlayer.currentActivity.startActivityForResult(intent, REQ_CODE_START_PAYMENT);
        } catch (Exception e) {
            UnityPlayerHookRegistry.unregister(hook);
            // The exception message may be null.
            callback.onResult(-2, e.getMessage());
        }
    }
}
