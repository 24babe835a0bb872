package cn.dordario.u3d.authorization;

/**
 * Callback for the authorization flow; code 0 carries the token, negative codes carry a reason.
 */
interface IAuthCallback {
    /***
     * 回调接口
     *
     * @param code    错误码，0表示正常
     * @param message 正常为token值，其它为错误原因
     */
    void onFinish(int code, String message);
}
