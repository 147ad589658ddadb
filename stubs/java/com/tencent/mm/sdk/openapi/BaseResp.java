// Plain stand-in for the WeChat SDK (no registry serves it): only used as a parameter type.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
}
