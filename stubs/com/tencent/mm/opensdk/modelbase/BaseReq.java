/* Stand-in for the WeChat OpenSDK (a sign-in service, not rebuilt): a request sent to WeChat. */
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
}
