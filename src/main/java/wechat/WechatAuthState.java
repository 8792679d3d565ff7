package wechat;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

/**
 * State shared by WechatPlugin and WXEntryActivity: the application context set when the plugin is
 * attached, and the login result that waits for WeChat's auth response.
 */
public final class WechatAuthState {
    public static Context context;
    public static MethodChannel.Result pendingResult;

    private WechatAuthState() {
    }
}
