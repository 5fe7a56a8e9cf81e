/*
 * Runs each server step of a Google Play billing purchase for a PurchaseTask: getting a payment id
 * and app key, registering or completing a purchase, reporting a consume error, and reading the
 * coin balance. Each method takes its values from the task's PurchaseSession and, where given, a
 * PurchaseTransaction. It calls one WebApiImpl method and turns the result into true/false, 0/-1
 * or a balance string. Most failures pass through parseWebApiResultCode, which records a
 * BillingErrorState and shows a dialog through the task's dialog handler. Social sessions send the
 * session id where the others send the access token.
 */
package com.norratro.purchase.googlev3;

import android.content.Context;

import com.norratro.purchase.PurchaseMain;
import com.norratro.webapi.ItemPaymentIdResponse;
import com.norratro.webapi.UserCoinBalanceResponse;
import com.norratro.webapi.V3PurchaseAppKeyResponse;
import com.norratro.webapi.WebApiImpl;
import com.norratro.webapi.WebApiImpl.WebApiImplResultCode;

import java.security.SecureRandom;

final class GooglePurchaseTasks {
	/**
	 * Writes the id to both the session and PurchaseMain so the two hold the same value.
	 */
	private static void setPaymentId(Context context, PurchaseSession session, String paymentId) {
		BillingLog.debug("setCurrentPaymentId", context, session, paymentId);
		session.setPaymentId(paymentId);
		PurchaseMain.setCurrentPaymentId(context, paymentId);
	}

	/**
	 * Returns true when a payment id is ready or not needed, and false otherwise. Social sessions
	 * skip the id. Dummy payments get "dummy" plus a random long, which may be negative (for
	 * example "dummy-42"); this is stored on the session only. All other sessions ask the server
	 * for an id.
	 */
	static boolean runGetPaymentId(PurchaseTask task) {
		BillingLog.debug("rungetPaymentID", task);
		boolean result = false;
		PurchaseSession session = task.getSession();
		if (session.isSocial()) {
			BillingLog.trace("social not usr PaymentId");
			result = true;
		} else if (session.isDummyPayment()) {
			BillingLog.trace("create dummyPaymentId");
			Long dummyPaymentId= new SecureRandom().nextLong();
			BillingLog.debug("runPurchase() dummyPaymentId:" + dummyPaymentId);
			session.setPaymentId("dummy" + Long.toString(dummyPaymentId));
			PurchaseMain.onPaymentIdReady();
			result = true;
		} else {
			// The stored id is cleared to "" before the server call, so a failed fetch leaves no
			// earlier payment id in place.
			setPaymentId(task.getContext(), session, "");
			WebApiImpl.JsonResult webApiResult = WebApiImpl
					.runItemGetPaymentId2(task.getContext(), session.getAccessToken(),
							session.getItemCode());
			if (webApiResult == null) {
				BillingLog.trace("result error");
				BillingErrorState.setUnknownError();
				// A null result shows the general error dialog after marking the error as unknown,
				// and the method returns false.
				task.getDialogHandler()
						.showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
			} else if (WebApiImplResultCode.RESULT_OK == webApiResult
					.getResultCode()) {
				ItemPaymentIdResponse resultJson = (ItemPaymentIdResponse) webApiResult
						.getJson();
				String paymentId = resultJson.getPaymentId();
				BillingLog.trace("result ok");
				setPaymentId(task.getContext(), session, paymentId);
				// PurchaseMain is told the id is ready only after it has been stored in both
				// places.
				PurchaseMain.onPaymentIdReady();
				result = true;
			} else {
				parseWebApiResultCode(task, webApiResult, "GetPaymentId");
			}
		}
		return result;
	}

	/**
	 * Returns true and stores the app key on the session on success. Social sessions send the
	 * session id and other sessions send the access token, and the isSocial flag is sent
	 * alongside.
	 */
	static boolean runGetInAppKey(PurchaseTask task) {
		BillingLog.debug("runV3PurchaseGetInAppKey", task);
		boolean result = false;
		String session = null;
		PurchaseSession ggeeSession = task.getSession();
		if (ggeeSession.isSocial()) {
			BillingLog.debug("runV3PurchaseGetInAppKey: USE SESSION");
			session = ggeeSession.getSessionId();
			BillingLog.debug("social");
		} else {
			BillingLog.debug("runV3PurchaseGetInAppKey: accessToken");
			session = ggeeSession.getAccessToken();
			BillingLog.debug("console");
		}
		WebApiImpl.JsonResult webApiResult = WebApiImpl
				.runV3PurchaseGetAppKey2(task.getContext(), session,
						ggeeSession.getAppId(), ggeeSession.isSocial());
		if (webApiResult == null) {
			BillingLog.trace("result null");
			BillingErrorState.setUnknownError();
			task.getDialogHandler()
					.showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
		} else {
			if (WebApiImplResultCode.RESULT_OK == webApiResult.getResultCode()) {
				BillingLog.trace("RESULT_OK");
				V3PurchaseAppKeyResponse jsonObj = (V3PurchaseAppKeyResponse) webApiResult
						.getJson();
				// The local variable that held the credential is reused for the returned app key.
				session = jsonObj.getAppKey();
				ggeeSession.setAppKey(session);
				result = true;
			} else {
				parseWebApiResultCode(task, webApiResult,
						"getInAppKey");
			}
		}
		return result;
	}

	/**
	 * Returns 0 on success and -1 otherwise. On -1, an error state has already been set and a
	 * dialog shown.
	 */
	static int runRegistPurchaseInfo(PurchaseTask task,
			PurchaseTransaction transaction) {
		BillingLog.debug("runV3PurchaseRegistPurchaseInfo", task, transaction);
		int result = -1;
		String session = null;
		PurchaseSession ggeeSession = task.getSession();
		if (ggeeSession.isSocial()) {
			BillingLog.info("isSocial");
			session = ggeeSession.getSessionId();
		} else {
			session = ggeeSession.getAccessToken();
		}
		WebApiImpl.JsonResult webApiResult = WebApiImpl
				.runV3PurchaseRegistPurchaseInfo2(task.getContext(),
						session, transaction.getProductId(),
						ggeeSession.getSettlementType(), transaction.getOrderId(),
						transaction.getPurchaseData(), transaction.getSignature(),
						ggeeSession.getAppId(), ggeeSession.isSocial());
		if (webApiResult == null) {
			BillingLog.trace("result null");
			BillingErrorState.setUnknownError();
			task.getDialogHandler()
					.showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
		} else {
			if (WebApiImplResultCode.RESULT_OK == webApiResult.getResultCode()) {
				BillingLog.trace("RESULT_OK");
				result = 0;
			} else {
				parseWebApiResultCode(task, webApiResult,
						"runV3PurchaseRegistPurchaseInfo");
			}
		}
		return result;
	}

	/**
	 * Sends the access token whatever the session kind, together with the session's item code,
	 * coin amount and payment id and the transaction's order id, purchase data, signature and
	 * product id. shouldSet is passed through unchanged. The return value is 0 or -1 as in
	 * runRegistPurchaseInfo.
	 */
	static int runItemCoinPurchaseComplete(PurchaseTask task,
			PurchaseTransaction transaction, boolean shouldSet) {
		BillingLog.debug("runV3PurchaseItemCoinPurchaseComplete", task,
				transaction, shouldSet);
		PurchaseSession session = task.getSession();
		WebApiImpl.JsonResult webApiResult = WebApiImpl
				.runV3PurchaseItemCoinPurchaseComplete2(task.getContext(),
						session.getAccessToken(), session.getItemCode(),
						session.getCoinAmount(), session.getPaymentId(),
						session.getSettlementType(), transaction.getOrderId(),
						transaction.getPurchaseData(), transaction.getSignature(),
						transaction.getProductId(), shouldSet);
		int result = -1;
		if (webApiResult == null) {
			BillingLog.trace("result null");
			BillingErrorState.setUnknownError();
			task.getDialogHandler()
					.showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
		} else {
			if (WebApiImplResultCode.RESULT_OK == webApiResult.getResultCode()) {
				BillingLog.trace("RESULT_OK");
				result = 0;
			} else {
				parseWebApiResultCode(task, webApiResult,
						"runV3PurchaseRegistPurchaseInfo");
			}
		}
		return result;
	}

	/**
	 * The coin-only counterpart of runItemCoinPurchaseComplete: it sends no item code or payment
	 * id, and returns 0 or -1 with the same error handling.
	 */
	static int runV3PurchaseCoinPurchaseComplete(PurchaseTask task,
			PurchaseTransaction transaction, boolean shouldSet) {
		BillingLog.debug("runV3PurchaseCoinPurchaseComplete", task,
				transaction);
		PurchaseSession session = task.getSession();
		WebApiImpl.JsonResult webApiResult = WebApiImpl
				.runV3PurchaseCoinPurchaseComplete2(task.getContext(),
						session.getAccessToken(), session.getCoinAmount(),
						session.getSettlementType(), transaction.getOrderId(),
						transaction.getPurchaseData(), transaction.getSignature(),
						transaction.getProductId(), shouldSet);
		int result = -1;
		if (webApiResult == null) {
			BillingLog.trace("result null");
			BillingErrorState.setUnknownError();
			task.getDialogHandler()
					.showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
		} else {
			if (WebApiImplResultCode.RESULT_OK == webApiResult.getResultCode()) {
				BillingLog.trace("RESULT_OK");
				result = 0;
			} else {
				parseWebApiResultCode(task, webApiResult,
						"runV3PurchaseCoinPurchaseComplete");
			}
		}
		return result;
	}

	/**
	 * Sends errorCode's numeric code together with the transaction data. Social sessions use the
	 * session id as the credential. The return value is 0 or -1.
	 */
	static int runConsumePurchaseError(PurchaseTask task,
			PurchaseTransaction transaction, InAppBillingV3ErrorCode errorCode) {
		BillingLog.debug("runV3PurchaseConsumePurchaseError", task,
				transaction, errorCode);
		int result = -1;
		String session = null;
		PurchaseSession ggeeSession = task.getSession();
		if (ggeeSession.isSocial()) {
			session = ggeeSession.getSessionId();
			BillingLog.debug("social");
		} else {
			session = ggeeSession.getAccessToken();
			BillingLog.debug("console ");
		}
		WebApiImpl.JsonResult webApiResult = WebApiImpl
				.runV3PurchaseConsumePurchaseError2(task.getContext(),
						session, transaction.getProductId(),
						ggeeSession.getSettlementType(), transaction.getOrderId(),
						transaction.getPurchaseData(), transaction.getSignature(),
						errorCode.getCode(), ggeeSession.getAppId(),
						ggeeSession.isSocial());
		if (webApiResult == null) {
			BillingLog.trace("result null");
			BillingErrorState.setUnknownError();
			task.getDialogHandler()
					.showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
		} else {
			if (WebApiImplResultCode.RESULT_OK == webApiResult.getResultCode()) {
				BillingLog.trace("RESULT_OK");
				result = 0;
			} else {
				parseWebApiResultCode(task, webApiResult,
						"runV3PurchaseConsumePurchaseError");
			}
		}
		return result;
	}

	/**
	 * Maps a result code to an error state and a dialog; RESULT_OK does neither. Parameter, token
	 * and parse errors use the result code and the general error dialog. A server-reported
	 * JSON_RESULT_ERROR keeps the server's message and shows the ALL_FINISH dialog. HTTP errors
	 * keep the status code and show the communication dialog. No network shows the connection
	 * dialog, and any other code falls back to the general dialog.
	 */
	static void parseWebApiResultCode(PurchaseTask task,
			WebApiImpl.JsonResult webApiResult, String method) {
		BillingLog.debug("parsWebApiResultCode", task, webApiResult,
				method);
		WebApiImplResultCode resultCode = webApiResult
				.getResultCode();
		BillingLog.debug(method + " webApiImplResultCode:"
				+ resultCode);
		switch (resultCode) {
		case RESULT_OK:
			BillingLog.trace("case RESULT_OK");
			break;
		case ACCESS_TOKEN_ERROR:
		case PARAMETER_ERROR:
		case JSON_ERROR_OTHERS:
		case XML_PARSE_ERROR:
			BillingLog.trace("case PARAM ERROR");
			BillingErrorState.setError(BillingErrorState.fromResultCode(
					webApiResult.getRequestType(),
					resultCode));
			task.getDialogHandler().showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
			break;
		case JSON_RESULT_ERROR:
			BillingLog.trace("case JSON_RESULT_ERROR");
			BillingErrorState.setError(BillingErrorState.fromResponse(
					webApiResult.getRequestType(),
					webApiResult.getErrorMessage()));
			task.getDialogHandler().showDialog(
					InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
			break;
		case HTTP_CLIENT_ERROR:
		case HTTP_SERVER_ERROR:
		case HTTP_OTHER_RESPONSE_CODE:
			BillingLog.trace("case HTTP ERROR");
			BillingErrorState.setError(BillingErrorState.fromResponse(
					webApiResult.getRequestType(),
					webApiResult.getHttpResponseCode()));
			task.getDialogHandler().showDialog(InAppBillingV3DialogCode.DIALOG_ID_COMMNICATION_ERROR);
			break;
		case NETWORK_NOT_CONNECTED:
			BillingLog.trace("case NETWORK_NOT_CONNECTED");
			BillingErrorState.setError(BillingErrorState.fromResultCode(
					webApiResult.getRequestType(),
					resultCode));
			task.getDialogHandler().showDialog(InAppBillingV3DialogCode.DIALOG_ID_CONNECTION_ERROR);
			break;
		default:
			BillingLog.trace("case default");
			BillingErrorState.setError(BillingErrorState.fromResultCode(
					webApiResult.getRequestType(),
					resultCode));
			task.getDialogHandler().showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
		}
	}

	/**
	 * Sends the app id and session id. Unlike the steps above, this sets no error state and shows
	 * no dialog, so on failure the caller gets only -1.
	 */
	static int runV3CoinPurchaseComplete(PurchaseTask task,
			PurchaseTransaction transaction) {
		BillingLog.debug("runV3CoinPurchaseComplete", task, transaction);
		PurchaseSession session = task.getSession();
		WebApiImpl.JsonResult result = com.norratro.webapi.WebApiImpl
				.runV3CoinPurchaseComplete2(task.getContext(),
						session.getAppId(), session.getCoinAmount(),
						session.getSettlementType(),
						transaction.getOrderId(),
						transaction.getPurchaseData(), transaction.getSignature(),
						transaction.getProductId(),
						session.getSessionId());
		if (WebApiImplResultCode.RESULT_OK == result.getResultCode()) {
			BillingLog.debug("WebApiImplResultCode.RESULT_OK == result.getResultCode()");
			return 0;
		} else {
			return -1;
		}
	}

	/**
	 * Returns the coin balance text, or "" when the call is not RESULT_OK; no error state or
	 * dialog is produced.
	 */
	static String runUpdateBalance(PurchaseTask task) {
		BillingLog.debug("runUpdateBalance", task);
		String result = "";
		PurchaseSession session = task.getSession();
		WebApiImpl.JsonResult webApiResult = WebApiImpl
				.runUserGetCoinBalance2(task.getContext(),
						session.getAccessToken());
		if (WebApiImplResultCode.RESULT_OK == webApiResult.getResultCode()) {
			UserCoinBalanceResponse balanceResponse = (UserCoinBalanceResponse) webApiResult
					.getJson();
			result = balanceResponse.getCoinBalance();
			BillingLog.trace("RESULT_OK");
		}
		return result;
	}

	static int runPurchaseItemCoinPurchaseComplete(PurchaseTask task,
			PurchaseTransaction transaction) {
		BillingLog.debug("runPurchaseItemCoinPurchaseComplete", task,
				transaction);
		PurchaseSession session = task.getSession();
		WebApiImpl.JsonResult webApiResult = WebApiImpl
				.runPurchaseItemCoinPurchaseComplete2(task.getContext(),
						session.getAccessToken(), session.getItemCode(),
						session.getCoinAmount(), session.getPaymentId(),
						session.getSettlementType(), transaction.getOrderId(),
						transaction.getPurchaseData(), transaction.getSignature(), true);
		int result = -1;
		if (webApiResult == null) {
			BillingLog.trace("result null");
			BillingErrorState.setUnknownError();
			task.getDialogHandler()
					.showDialog(InAppBillingV3DialogCode.DIALOG_ID_OTHER_ERROR);
		} else {
			if (WebApiImplResultCode.RESULT_OK == webApiResult.getResultCode()) {
				BillingLog.trace("RESULT_OK");
				result = 0;
			} else {
				parseWebApiResultCode(task, webApiResult,
						"runPurchaseRegistPurchaseInfo");
			}
		}
		return result;
	}

	/**
	 * Same shape as runV3CoinPurchaseComplete but without the product id: session id and app id
	 * are sent, the return value is 0 or -1, and no dialog is shown on failure.
	 */
	static int runCoinPurchaseCompleteV2(PurchaseTask task,
			PurchaseTransaction transaction) {
		BillingLog.debug("runCoinPurchaseComplete", task, transaction);
		PurchaseSession session = task.getSession();
		WebApiImpl.JsonResult webApiResult = WebApiImpl
				.runCoinPurchaseComplete2(task.getContext(),
						session.getAppId(), session.getCoinAmount(),
						session.getSettlementType(),
						transaction.getOrderId(),
						transaction.getPurchaseData(), transaction.getSignature(),
						session.getSessionId());
		int result = -1;
		if (WebApiImplResultCode.RESULT_OK == webApiResult.getResultCode()) {
			BillingLog.trace("RESULT_OK");
			BillingLog.debug("WebApiImplResultCode.RESULT_OK == result.getResultCode()");
			result = 0;
		}
		return result;
	}

	/**
	 * Skips the request when the access token is null, empty or the text "null". The callback
	 * fires only when a balance was actually read, so a failed call leaves the listener uncalled
	 * and shows nothing.
	 */
	static void recoveryUpdateBalance(PurchaseTask task,
			BalanceListener callback) {
		BillingLog.debug("recoveryUpdateBalance", task, callback);
		String balance = null;
		BillingLog.debug("update Coinblanace");
		PurchaseSession session = task.getSession();
		if (session.getAccessToken() == null || session.getAccessToken().equals("null")
				|| session.getAccessToken().equals("")) {
			BillingLog.trace("accessToken null/zero");
		} else {
			WebApiImpl.JsonResult webApiResult = WebApiImpl
					.runUserGetCoinBalance2(task.getContext(),
							session.getAccessToken());
			if (WebApiImplResultCode.RESULT_OK == webApiResult
					.getResultCode()) {
				BillingLog.trace("RESULT_OK");
				UserCoinBalanceResponse balanceResponse = (UserCoinBalanceResponse) webApiResult
						.getJson();
				balance = balanceResponse.getCoinBalance();
			}
			if (balance != null) {
				BillingLog.debug("update Coinblanace:" + balance);
				callback.onBalanceUpdated(balance);
			}
			BillingLog.trace("recoveryUpdateBalance stop");
		}
	}
}
