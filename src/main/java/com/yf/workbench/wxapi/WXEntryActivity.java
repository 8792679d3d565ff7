/*
 * Handles the intent WeChat starts it with: the SDK hands the response to onResp, which answers
 * the login waiting in WechatAuthState.pendingResult with the auth code on errCode 0 and with a
 * WECHAT_AUTH_FAILED error otherwise.
 */
package com.yf.workbench.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import io.flutter.plugin.common.MethodChannel;

import wechat.WechatAuthState;

/** Started by WeChat with its response; answers the pending login once, then finishes. */
public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        MethodChannel.Result result = WechatAuthState.pendingResult;
        if (!(resp instanceof SendAuth.Resp) || result == null) {
            return;
        }
        // Cleared before answering, so a repeated response finds null and returns, and one login
        // is never answered twice.
        WechatAuthState.pendingResult = null;
        if (resp.errCode == 0) {
            result.success(((SendAuth.Resp) resp).code);
        } else {
            // The SDK's errCode, such as -2, goes back as the error details.
            result.error("WECHAT_AUTH_FAILED", "微信授权失败", resp.errCode);
        }
    }
}
