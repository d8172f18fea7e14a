/*
 * Result of a service request: onSuccess carries data and string values, onFailure a reason.
 */
package com.ixderia.sgsdk.tgsdklib;

import java.util.Map;

/**
 * TGSDK 服务请求的结果回调，在主线程调用。
 */
public interface TGSDKServiceResultCallBack {
	void onSuccess(Object result, Map<String, String> values);

	void onFailure(Object result, String errmsg);
}
