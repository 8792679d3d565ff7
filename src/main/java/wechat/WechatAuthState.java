package wechat;

import android.content.Context;

import b1.j_2;

/**
 * State shared by WechatPlugin and WXEntryActivity: the application context set when the plugin is
 * attached, and the login result that waits for WeChat's auth response.
 */
public final class WechatAuthState {
    public static Context context;
    public static j_2 pendingResult;

    private WechatAuthState() {
    }
}
