/* Stand-in for the WeChat OpenSDK (a sign-in service, not rebuilt); it signs nobody in by itself.
 * WeChat counts as installed when the PackageManager knows package com.tencent.mm. sendReq starts
 * WeChat (action ACTION_AUTH, package com.tencent.mm) with the auth request in the extras
 * wx_app_id, wx_scope and wx_state. handleIntent reads WeChat's auth response from the extras
 * wx_err_code (required), wx_err_str, wx_code and wx_state. */
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    public static final String ACTION_AUTH = "com.tencent.mm.opensdk.stub.AUTH";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private final String appId;
        private boolean registered;

        Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = isWXAppInstalled() && appId != null && !appId.isEmpty();
            return registered;
        }

        @Override
        public boolean isWXAppInstalled() {
            try {
                context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!registered || !isWXAppInstalled() || !(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Req auth = (SendAuth.Req) req;
            Intent intent = new Intent(ACTION_AUTH).setPackage("com.tencent.mm")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra("wx_app_id", appId)
                    .putExtra("wx_scope", auth.scope)
                    .putExtra("wx_state", auth.state);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_err_code")) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("wx_err_code", 0);
            resp.errStr = intent.getStringExtra("wx_err_str");
            resp.code = intent.getStringExtra("wx_code");
            resp.state = intent.getStringExtra("wx_state");
            handler.onResp(resp);
            return true;
        }

        @Override
        public void detach() {
            registered = false;
        }
    }
}
