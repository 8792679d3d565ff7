/*
 * Connects a Flutter method channel to the WeChat open SDK for app registration, install checks
 * and authorization login. onAttachedToEngine opens the channel and stores the application context
 * in WechatAuthState, which registerApp needs to create the IWXAPI instance; login and isInstalled
 * work only after registerApp has set that instance. A login request that is sent does not answer
 * the call here but leaves the Result in WechatAuthState to be answered when the auth response
 * arrives. onDetachedFromEngine unhooks the channel, detaches the API and clears both fields.
 */
package app.plugins;

import android.content.Context;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import kotlin.jvm.internal.Intrinsics;

import wechat.WechatAuthState;

public final class WechatPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    /**
     * Null until registerApp runs and again after detach; login and isInstalled treat null as
     * WeChat not installed.
     */
    public IWXAPI api;

    @Override
    public final void onMethodCall(MethodCall call, MethodChannel.Result result) {
        Intrinsics.checkNotNullParameter(call, "call");
        String method = call.method;
        if (method != null) {
            boolean registered = false;
            switch (method.hashCode()) {
                case -2133316482:
                    if (method.equals("registerApp")) {
                        String appId = call.argument("appId");
                        if (appId == null) {
                            appId = "";
                        }
                        // The context is set only in onAttachedToEngine, so calling registerApp
                        // before attach throws instead of answering.
                        Context context = WechatAuthState.context;
                        if (context == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("context");
                            throw null;
                        }
                        // Each call creates a new instance that replaces the field; the true
                        // argument asks the SDK to check app signatures.
                        this.api = WXAPIFactory.createWXAPI(context, appId, true);
                        IWXAPI createdApi = this.api;
                        if (createdApi != null) {
                            registered = createdApi.registerApp(appId);
                        }
                        Log.d("WechatPlugin", "registerApp appId=" + appId + " result=" + registered);
                        result.success(Boolean.valueOf(registered));
                        return;
                    }
                    break;
                case 103149417:
                    if (method.equals("login")) {
                        IWXAPI loginApi = this.api;
                        // A null api, meaning registerApp never ran, is reported the same way as
                        // WeChat not being installed.
                        if (loginApi == null || !loginApi.isWXAppInstalled()) {
                            Log.d("WechatPlugin", "login: WeChat not installed");
                            result.error("WECHAT_NOT_INSTALLED", "微信未安装", null);
                            return;
                        }
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        // The state carries the current milliseconds, so each login request gets
                        // its own value that the auth response carries back.
                        req.state = "wechat_login_" + System.currentTimeMillis();
                        IWXAPI sendApi = this.api;
                        boolean sendReq = sendApi != null ? sendApi.sendReq(req) : false;
                        Log.d("WechatPlugin", "login send result=" + sendReq);
                        if (sendReq) {
                            // Answered once the WeChat auth response arrives
                            WechatAuthState.pendingResult = result;
                            return;
                        } else {
                            result.error("WECHAT_SEND_FAILED", "无法唤起微信", null);
                            return;
                        }
                    }
                    break;
                case 1207466352:
                    if (method.equals("isInstalled")) {
                        IWXAPI installedApi = this.api;
                        boolean isWXAppInstalled = installedApi != null ? installedApi.isWXAppInstalled() : false;
                        Log.d("WechatPlugin", "isInstalled=" + isWXAppInstalled);
                        result.success(Boolean.valueOf(isWXAppInstalled));
                        return;
                    }
                    break;
            }
        }
        result.notImplemented();
    }

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        // The channel name must match the one the Dart side opens, or no calls arrive here.
        MethodChannel methodChannel = new MethodChannel(binding.getBinaryMessenger(), "com.yf.workbench/wechat");
        this.channel = methodChannel;
        methodChannel.setMethodCallHandler(this);
        Context context = binding.getApplicationContext();
        Intrinsics.checkNotNull(context);
        WechatAuthState.context = context;
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        Intrinsics.checkNotNullParameter(binding, "binding");
        MethodChannel methodChannel = this.channel;
        if (methodChannel != null) {
            // Removing the handler stops calls from reaching this instance once the engine is
            // gone.
            methodChannel.setMethodCallHandler(null);
        }
        this.channel = null;
        IWXAPI iwxapi = this.api;
        if (iwxapi != null) {
            iwxapi.detach();
        }
        this.api = null;
    }
}
