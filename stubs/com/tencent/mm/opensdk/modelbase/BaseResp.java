/* Stand-in for the WeChat OpenSDK (a sign-in service, not rebuilt): WeChat's response, errCode 0
 * on success. */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
}
