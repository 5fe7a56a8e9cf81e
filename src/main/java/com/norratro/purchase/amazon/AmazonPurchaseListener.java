/*
 * Receives the outcome of an Amazon purchase handler: onSuccess, or one of three error forms
 * chosen by result code. isCurrent tells whether the purchase matched the handler's payment id.
 */
package com.norratro.purchase.amazon;

import com.norratro.webapi.WebApiImpl.WebApiImplResultCode;
import com.norratro.webapi.WebApiRequestBase.WebApiRequestType;

public interface AmazonPurchaseListener
{
    void onSuccess(String itemCode, String coinBalance, boolean isCurrent);

    void onError(WebApiRequestType requestType,
                 WebApiImplResultCode resultCode, boolean isCurrent);

	void onErrorWithCode(WebApiRequestType requestType,
	                     WebApiImplResultCode resultCode, int httpErrorCode, boolean isCurrent);

    void onErrorWithMessage(WebApiRequestType requestType,
                            WebApiImplResultCode resultCode, String errorMessage, boolean isCurrent);
}
