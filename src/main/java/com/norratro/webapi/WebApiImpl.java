/*
 * Wraps each server Web API endpoint in a static method that builds a request object for
 * ServerSettings.getApiBaseUrl() plus a fixed path, runs it, and returns a result holder. Every
 * run...2 method takes the same path: create a JsonResult or XmlResult preset to RESULT_OK and
 * tagged with the request type, and return NETWORK_NOT_CONNECTED at once if the device reports no
 * connection. Otherwise it executes the request and copies its HTTP code. On RESULT_OK it turns
 * the body into a response object; on any other code it maps the request's WebApiResultCode
 * through applyErrorResult. All run methods are static synchronized, so they share one lock on the
 * WebApiImpl class and only one of them runs at a time.
 */
package com.norratro.webapi;

import android.content.Context;
import android.net.ConnectivityManager;

import com.norratro.purchase.AmazonPurchaseActivity;
import com.norratro.service.ServerSettings;
import com.norratro.utils.android.RuntimeLog;
import com.norratro.utils.service.NetworkStatus;
import com.norratro.webapi.WebApiRequestBase.WebApiRequestType;
import com.norratro.webapi.WebApiRequestBase.WebApiResultCode;

import org.json.JSONException;

/**
 * Web APIにアクセスして結果を取得する
 * 
 */
public class WebApiImpl {

	// API結果返却コード定義
	public enum WebApiImplResultCode {
		/**
		 * Preset on every new result before any check; it survives only if the connectivity check,
		 * the request and any body handling all succeed.
		 */
		RESULT_OK,	// 正常終了
		/**
		 * This, HTTP_SERVER_ERROR, PARAMETER_ERROR and ACCESS_TOKEN_ERROR are copied one-to-one
		 * from the same-named WebApiResultCode by applyErrorResult.
		 */
		HTTP_CLIENT_ERROR, // HTTP通信のクライアント側エラーが発生
		HTTP_SERVER_ERROR,// HTTP通信のサーバ側エラーが発生
		HTTP_OTHER_RESPONSE_CODE, // 上記以外のHTTPレスポンスコードが返却された
		PARAMETER_ERROR,// パラメータエラーが発生
		ACCESS_TOKEN_ERROR, // アクセストークンのエラーが発生
		/**
		 * Set when the response object's isSuccess() is false; in the same step the JsonResult
		 * errorMessage is filled from that response.
		 */
		JSON_RESULT_ERROR, // JSONのresultからの応答でエラーを通知された
		/**
		 * Set from any JSONException thrown inside the body-handling try block, whether from the
		 * response constructor, isSuccess, parse or getErrorMessage.
		 */
		JSON_ERROR_OTHERS, // JSONのパースエラーが発生した
		/**
		 * Only the two XmlResult methods set this, and they set it for any Exception from parse(),
		 * not only for malformed XML.
		 */
		XML_PARSE_ERROR, // XMLのパースエラーが発生した
		/**
		 * Reached two ways: the connectivity check before execute, or applyErrorResult when
		 * HTTP_OTHER_RESPONSE_CODE comes with an HTTP code of -1.
		 */
		NETWORK_NOT_CONNECTED, // ネットワークにつながっていない
		/**
		 * Catch-all in applyErrorResult for request codes without a case of their own, and the
		 * fallback of fromIndex.
		 */
		OTHER_ERROR,// その他のエラーが発生
		;

    // Convert from int to WebApi result code.
    static public WebApiImplResultCode fromIndex(int index)
    {
        // values() returns the constants in declaration order, so the index is an ordinal: 0 gives
        // RESULT_OK, 9 gives NETWORK_NOT_CONNECTED. Inserting or reordering constants above
        // changes what every stored int maps to.
        WebApiImplResultCode[] codes = values();
        // The bounds check keeps the array access from throwing; with eleven constants the valid
        // indexes are 0 to 10.
        if (index >= 0 && index < codes.length) {
            return codes[index];
        }
        // Out-of-range input, such as -1 or 11, degrades to OTHER_ERROR instead of throwing.
        return OTHER_ERROR;
    }
	};

	/**
	 * XML形式のレスポンスを取得できたAPI用の結果クラス。<br/>
	 * WebApiRequestBaseで取得したWebApiResultCode、httpの返却値、レスポンスデータを全て保持し
	 * さらに、XML形式のレスポンスをパースする為のオブジェクトを保持する。
	 */
	public static class XmlResult extends ResponseBase {

		/**
		 * Null until the request returns RESULT_OK. It is assigned before parse() runs, so after
		 * XML_PARSE_ERROR getXml() still returns the parser object whose parse() failed.
		 */
		private XmlResponse xml;

		/**
		 * @return the xml
		 */
		public XmlResponse getXml() {
			return xml;
		}

		/**
		 * @param xml the xml to set
		 */
		public void setXml(XmlResponse xml) {
			this.xml = xml;
		}
	}

	/**
	 * JSON形式のレスポンスを取得できたAPI用の結果クラス。<br/>
	 * WebApiRequestBaseで取得したWebApiResultCode、httpの返却値、レスポンスデータを全て保持し
	 * さらに、JSON形式のレスポンスをパースする為のJSONオブジェクトを保持する。
	 */
	public static class JsonResult extends ResponseBase {

		// Web APIのJSONレスポンスを保持。
		private JsonResponse json;
		
		// Web APIから返却されたエラーメッセージを格納する。
		// Web APIのレスポンスが正常な場合、空文字を格納。
		private String errorMessage = "";

		/**
		 * @return the json
		 */
		public JsonResponse getJson() {
			// Null when the method returned at the network check, when the request failed, or when
			// the response constructor threw; callers reading it need to handle null in those
			// cases.
			return json;
		}

		/**
		 * @param json the json to set
		 */
		public void setJson(JsonResponse json) {
			this.json = json;
		}

		/**
		 * @return the errorMessage
		 */
		public String getErrorMessage() {
			// Starts as an empty string and is overwritten only on the JSON_RESULT_ERROR path,
			// where it takes the response's getErrorMessage() value.
			return errorMessage;
		}

		/**
		 * @param errorMessage the errorMessage to set
		 */
		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}
	
	/**
	 * レスポンスを取得できたAPI用の結果共通クラス。<br/>
	 * WebApiRequestBaseで取得したWebApiResultCode、httpの返却値、レスポンスデータを全て保持。
	 */
	public static class ResponseBase {

		/**
		 * Non-null once any run method returns, because each one sets RESULT_OK before any branch
		 * can change it.
		 */
		private WebApiImplResultCode resultCode; // API結果返却コード変数
		/**
		 * Stays 0, the int default, when a method returns at the network check, since the HTTP
		 * code is copied only after execute.
		 */
		private int httpResponseCode; // HTTPのレスポンスコードを保持
		/**
		 * Null unless the request returned RESULT_OK. It is kept even when JSON or XML handling
		 * then fails, so the raw text is still available.
		 */
		private String responseBody; // HTTPレスポンス結果を格納
		/**
		 * Copied from the request before the network check, so it is present even on the offline
		 * early return.
		 */
		private WebApiRequestType requestType; // リクエスト種別を保持する変数
		
		/**
		 * @return the resultCode
		 */
		public WebApiImplResultCode getResultCode() {
			return resultCode;
		}

		/**
		 * @param resultCode the resultCode to set
		 */
		public void setResultCode(WebApiImplResultCode resultCode) {
			this.resultCode = resultCode;
		}

		/**
		 * @return the httpResponseCode
		 */
		public int getHttpResponseCode() {
			return httpResponseCode;
		}

		/**
		 * @param httpResponseCode the httpResponseCode to set
		 */
		public void setHttpResponseCode(int httpResponseCode) {
			this.httpResponseCode = httpResponseCode;
		}

		/**
		 * @return the responseBody
		 */
		public String getResponseBody() {
			return responseBody;
		}

		/**
		 * @param responseBody the responseBody to set
		 */
		public void setResponseBody(String responseBody) {
			this.responseBody = responseBody;
		}

		/**
		 * @return the requestType
		 */
		public WebApiRequestType getRequestType() {
			return requestType;
		}

		/**
		 * @param requestType the requestType to set
		 */
		public void setRequestType(WebApiRequestType requestType) {
			this.requestType = requestType;
		}
		
	}

	/**
	 * 所持アイテムリストをWEB APIにより取得。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runItemGetList2(Context context,
			String accessToken) {

		// Purchase manager setup runs before the connectivity check, so it happens even when this
		// call then returns NETWORK_NOT_CONNECTED; runUserGetCoinBalance2 is the only other method
		// here that does this.
		AmazonPurchaseActivity.initPurchaseManager(context);

        // 所持アイテムリクエスト用のクラスを作成
        ItemGetListRequest itemGetListRequest =
            new ItemGetListRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/item.getList",
                accessToken);

		// Built before the connectivity check so the early return can still carry the request
		// type. Because the method holds the class-wide lock, a slow execute below also delays
		// every other run method called from another thread.
		JsonResult result = new JsonResult();
		result.setRequestType(itemGetListRequest.getRequestType());
		// RESULT_OK is the starting value; each later step only replaces it with an error code,
		// never sets it back.
		result.setResultCode(WebApiImplResultCode.RESULT_OK);
		
		// ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	// No request is sent on this path: httpResponseCode stays 0, and responseBody and json
        	// stay null.
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runItemGetList(): result code= " + result.getResultCode());
        	return(result);
        }

		// 所持アイテムリストをリクエスト
		WebApiResultCode wrc = itemGetListRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(itemGetListRequest.getHttpResponseCode());
    	// The HTTP code is stored for every executed request, failed or not, because
    	// applyErrorResult reads it in the default branch.
    	RuntimeLog.d("runItemGetList(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			// Only a successful request reaches body handling; every other WebApiResultCode goes
			// to the default branch.
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(itemGetListRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runItemGetList(): " + result.getResponseBody());
					// The response object is stored before isSuccess is read, so both calls go
					// through getJson(). If this constructor throws, json stays null and the catch
					// sets JSON_ERROR_OTHERS.
					result.setJson(new ItemGetListResponse(result.getResponseBody()));
					
					// A body that arrives over a successful request but reports failure still ends
					// as JSON_RESULT_ERROR, because this flag, not the HTTP outcome, decides the
					// code.
					if(result.getJson().isSuccess() == true){
						// parse() runs only after isSuccess is true. A JSONException from it
						// leaves json set but changes the code to JSON_ERROR_OTHERS.
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}					
				} catch (JSONException e) {
					// Replaces RESULT_OK, while responseBody keeps the text that failed.
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			// applyErrorResult needs httpResponseCode, which is why the code was stored before
			// this switch.
			default:
				// 所持アイテムリストリクエスト時エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
				applyErrorResult(wrc, result);
				break;
		}

    	// Logs the final code on every path except the offline return, which logs its own line and
    	// exits early.
    	RuntimeLog.d("runItemGetList(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * アイテムの情報をWEB APIにより取得。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param itemId String型アイテムID
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runItemGetInfo2(Context context,
			String accessToken, String itemId) {

        // アイテム情報リクエスト用のクラスを作成
		ItemGetInfoRequest itemGetInfoRequest =
	            new ItemGetInfoRequest(
	            	context,
	            	ServerSettings.getApiBaseUrl() +
	            	"game/1.0.0/api/item.getInfo",
	                accessToken,
	                itemId);

		// Same flow as runItemGetList2 without the purchase manager setup; itemId reaches the
		// request constructor unchecked, so null or empty values are passed on as given.
		JsonResult result = new JsonResult();
		result.setRequestType(itemGetInfoRequest.getRequestType());
		result.setResultCode(WebApiImplResultCode.RESULT_OK);
		
		// ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	// Returns before execute, so the itemId is never sent while offline.
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runItemGetInfo(): result code= " + result.getResultCode());
        	return(result);
        }

		// アイテム情報をリクエスト
		WebApiResultCode wrc = itemGetInfoRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(itemGetInfoRequest.getHttpResponseCode());
    	RuntimeLog.d("runItemGetInfo(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(itemGetInfoRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runItemGetInfo(): " + result.getResponseBody());
					// ItemGetInfoResponse wraps the body; success leads to parse(), failure copies
					// its error message into the result.
					result.setJson(new ItemGetInfoResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// アイテム情報リクエスト時エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をセッティング）
				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runItemGetInfo(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * ユーザが所持しているコイン残高をWEB APIにより取得。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runUserGetCoinBalance2(Context context,
			String accessToken) {

		// As in runItemGetList2, purchase manager setup runs first and is not skipped when the
		// device is offline.
		AmazonPurchaseActivity.initPurchaseManager(context);
		
        // ユーザが所持しているコイン残高をリクエスト用のクラスを作成
        UserGetCoinBalanceRequest userGetCoinBalanceRequest =
            new UserGetCoinBalanceRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/user.getCoinBalance",
                accessToken);

      	// The result is tagged with the request type before any check, as in every other run
      	// method.
      	JsonResult result = new JsonResult();
		result.setRequestType(userGetCoinBalanceRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);
		
		// ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runUserGetCoinBalance(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = userGetCoinBalanceRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(userGetCoinBalanceRequest.getHttpResponseCode());
    	RuntimeLog.d("runUserGetCoinBalance(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(userGetCoinBalanceRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runUserGetCoinBalance(): " + result.getResponseBody());
					// UserCoinBalanceResponse takes the raw body; a JSONException anywhere in this
					// block ends as JSON_ERROR_OTHERS.
					result.setJson(new UserCoinBalanceResponse(result.getResponseBody()));

					// parse() is reached only for a body whose isSuccess() is true.
					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// ユーザが所有しているコイン残高リクエスト時エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runUserGetCoinBalance(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * 3Gコイン購入開始をWEB APIにより登録。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param transactionId String型トランザクションID
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runPurchaseCoinPurchaseStart2(Context context,
			String accessToken, String transactionId) {

		// 3Gコイン購入開始用のクラスを作成
		PurchaseCoinPurchaseStartRequest purchaseCoinPurchaseStartRequest =
            new PurchaseCoinPurchaseStartRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/purchase.coinPurchaseStart",
                accessToken,
                transactionId);
        
        // transactionId is passed to the request as given; nothing here checks it for null or
        // empty.
        JsonResult result = new JsonResult();
		result.setRequestType(purchaseCoinPurchaseStartRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runPurchaseCoinPurchaseStart(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseCoinPurchaseStartRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseCoinPurchaseStartRequest.getHttpResponseCode());
    	RuntimeLog.d("runPurchaseCoinPurchaseStart(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseCoinPurchaseStartRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runPurchaseCoinPurchaseStart(): " + result.getResponseBody());
					// PurchaseCoinStartResponse is parsed only when isSuccess() is true; otherwise
					// its error message is copied.
					result.setJson(new PurchaseCoinStartResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runPurchaseCoinPurchaseStart(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * 決済IDをWEB APIにより取得の為のアクセスメソッド。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param itemId String型アイテムID
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runItemGetPaymentId2(Context context,
			String accessToken, String itemId) {
		
      	// アイテム購入の為の、決済IDリクエスト準備
      	ItemGetPaymentIdRequest itemGetPaymentIdRequest =
            new ItemGetPaymentIdRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/item.getPaymentId",
                accessToken,
                itemId);

      	// setPost(true) is applied to the request before execute, so it takes effect for this
      	// call; methods without this call keep whatever the request class sets.
      	itemGetPaymentIdRequest.setPost(true);
      	
		JsonResult result = new JsonResult();
		result.setRequestType(itemGetPaymentIdRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runItemGetPaymentId(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = itemGetPaymentIdRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(itemGetPaymentIdRequest.getHttpResponseCode());
    	RuntimeLog.d("runItemGetPaymentId(): http response code= " + result.getHttpResponseCode());
		
		// Same branching as the other JSON methods: RESULT_OK leads to body handling, anything
		// else to applyErrorResult.
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(itemGetPaymentIdRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runItemGetPaymentId(): " + result.getResponseBody());
					// ItemPaymentIdResponse wraps the body; on success parse() fills it, on
					// failure the error message is copied.
					result.setJson(new ItemPaymentIdResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// リクエスト時エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runItemGetPaymentId(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * アイテムの購入完了をWEB APIにより登録する。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param itemId String型アイテムID
	 * @param transactionId String型トランザクションID
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runPurchaseItemPurchaseComplete2(Context context,
			String accessToken, String itemId, String transactionId) {
		
		// アイテムの購入完了登録をするために必要な準備(クラスの生成)
    	PurchaseItemPurchaseCompleteRequest purchaseItemPurchaseCompleteRequest =
            new PurchaseItemPurchaseCompleteRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/purchase.itemPurchaseComplete",
                accessToken,
                itemId,
                transactionId);
    	
		// As in runItemGetPaymentId2, setPost(true) is applied before the result is built and
		// before execute.
		purchaseItemPurchaseCompleteRequest.setPost(true);
		
		JsonResult result = new JsonResult();
		result.setRequestType(purchaseItemPurchaseCompleteRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runPurchaseItemPurchaseComplete(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseItemPurchaseCompleteRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseItemPurchaseCompleteRequest.getHttpResponseCode());
    	RuntimeLog.d("runPurchaseItemPurchaseComplete(): http response code= " + result.getHttpResponseCode());
		
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseItemPurchaseCompleteRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runPurchaseItemPurchaseComplete(): " + result.getResponseBody());
					// PurchaseItemCompleteResponse is parsed only on success; a JSONException from
					// constructor or parse gives JSON_ERROR_OTHERS.
					result.setJson(new PurchaseItemCompleteResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// リクエスト時エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runPurchaseItemPurchaseComplete(): result code= " + result.getResultCode());
		return result;
    	
	}
	
	/**
	 * 購入設定をWEB APIにより取得の為のアクセスメソッド。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runPurchaseGetOptions2(Context context,
			String accessToken) {
		
      	// 購入設定リクエスト準備
      	PurchaseGetOptionsRequest purchaseGetOptionsRequest =
            new PurchaseGetOptionsRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/purchase.getOptions",
                accessToken);

		// Only the access token goes into this request; the result follows the usual
		// RESULT_OK-first pattern.
		JsonResult result = new JsonResult();
		result.setRequestType(purchaseGetOptionsRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runPurchaseGetOptions(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseGetOptionsRequest.execute();
      	
		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseGetOptionsRequest.getHttpResponseCode());
    	RuntimeLog.d("runPurchaseGetOptions(): http response code= " + result.getHttpResponseCode());
		
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseGetOptionsRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runPurchaseGetOptions(): " + result.getResponseBody());
					// PurchaseOptionsResponse is parsed only when isSuccess() is true.
					result.setJson(new PurchaseOptionsResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// リクエスト時エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runPurchaseGetOptions(): result code= " + result.getResultCode());
		return result;

		
	}
	
	/**
	 * コインリストをWEB APIにより取得の為のアクセスメソッド。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param os String型OS情報
	 * @param version String型バージョン
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runCoinGetList2(Context context,
			String accessToken, String os, String version) {
		
      	// コインリストリクエスト準備
      	CoinGetListRequest coinGetListRequest =
            new CoinGetListRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/coin.getList",
                accessToken,
                os,
                version);

		// os and version reach the request constructor unchanged; no format check happens here.
		JsonResult result = new JsonResult();
		result.setRequestType(coinGetListRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runCoinGetList(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = coinGetListRequest.execute();
      	
		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(coinGetListRequest.getHttpResponseCode());
    	RuntimeLog.d("runCoinGetList(): http response code= " + result.getHttpResponseCode());
		
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(coinGetListRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runCoinGetList(): " + result.getResponseBody());
					// CoinListResponse is parsed only when isSuccess() is true; otherwise the
					// error message is copied.
					result.setJson(new CoinListResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// リクエスト時エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runCoinGetList(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * 課金状況の登録（3Gコイン・アイテム購入時）<br/>
	 * @param context
	 * @param accessToken
	 * @param itemId
	 * @param coinId
	 * @param countryCode
	 * @param currencyCode
	 * @param purchaseAmount
	 * @param purchaseToken
	 * @param signature
	 * @param chargeCoinOnly
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runPurchaseItemCoinPurchaseComplete2(Context context,
			String accessToken, String itemId, int coinId,
			String countryCode, String currencyCode, String purchaseAmount, 
			String purchaseToken, String signature, 
			boolean chargeCoinOnly) {

		// 3Gコイン・アイテム購入完了用のクラスを作成
		PurchaseItemCoinPurchaseCompleteRequest purchaseItemCoinPurchaseCompleteRequest =
				new PurchaseItemCoinPurchaseCompleteRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/purchase.itemCoinPurchaseComplete",
                accessToken,
                itemId, coinId, countryCode, currencyCode, purchaseAmount);

		// Both settings are applied before execute; chargeCoinOnly is set on every call, true or
		// false.
		purchaseItemCoinPurchaseCompleteRequest.setPost(true);
		purchaseItemCoinPurchaseCompleteRequest.setChargeCoinOnly(chargeCoinOnly);
		
		// 値が指定されている場合のみ設定
		if ((purchaseToken != null) && (purchaseToken.length() != 0) ) {
			// Called only for a non-null, non-empty token: null or "" skips the setter and the
			// request keeps its own value.
			purchaseItemCoinPurchaseCompleteRequest.setPurchaseToken(purchaseToken);
		}
		
		// Same rule for signature: an empty string leaves setSignature uncalled.
		if ((signature != null) && (signature.length() != 0) ) {
			purchaseItemCoinPurchaseCompleteRequest.setSignature(signature);
		}

		JsonResult result = new JsonResult();
		result.setRequestType(purchaseItemCoinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runPurchaseItemCoinPurchaseComplete(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseItemCoinPurchaseCompleteRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseItemCoinPurchaseCompleteRequest.getHttpResponseCode());
    	RuntimeLog.d("runPurchaseItemCoinPurchaseComplete(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseItemCoinPurchaseCompleteRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runPurchaseItemCoinPurchaseComplete(): " + result.getResponseBody());
					// PurchaseItemCoinPurchaseCompleteResponse is built from the body and only its
					// success flag is read.
					result.setJson(new PurchaseItemCoinPurchaseCompleteResponse(result.getResponseBody()));

					// Only the failure case is handled; no parse() call follows on success, so
					// callers get the response object as constructed.
					if(result.getJson().isSuccess() == false){
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runPurchaseItemCoinPurchaseComplete(): result code= " + result.getResultCode());
		return result;
		
	}

	/**
	 * 課金状況の登録（Amazon版3Gコイン・アイテム購入時）<br/>
	 * @param context
	 * @param accessToken
	 * @param itemId
	 * @param coinId
	 * @param countryCode
	 * @param currencyCode
	 * @param purchaseAmount
	 * @param purchaseToken
	 * @param signature
	 * @param chargeCoinOnly
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runPurchaseItemCoinPurchaseCompleteAmazon2(Context context,
			String accessToken, String itemId, int coinId,
			String countryCode, String currencyCode, String purchaseAmount, 
			String purchaseToken, String signature, 
			boolean chargeCoinOnly) {

		// 3Gコイン・アイテム購入完了用のクラスを作成
		PurchaseItemCoinPurchaseCompleteRequest purchaseItemCoinPurchaseCompleteRequest =
				new PurchaseItemCoinPurchaseCompleteRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/purchase.itemCoinPurchaseComplete",
                accessToken,
                itemId, coinId, countryCode, currencyCode, purchaseAmount, signature);

		// Same as runPurchaseItemCoinPurchaseComplete2 except that signature goes into the
		// constructor directly, without the empty check, and only purchaseToken is conditional.
		purchaseItemCoinPurchaseCompleteRequest.setPost(true);
		purchaseItemCoinPurchaseCompleteRequest.setChargeCoinOnly(chargeCoinOnly);
		
		// 値が指定されている場合のみ設定
		if ((purchaseToken != null) && (purchaseToken.length() != 0) ) {
			// Skipped for null or "" tokens, leaving the request's own token value in place.
			purchaseItemCoinPurchaseCompleteRequest.setPurchaseToken(purchaseToken);
		}
		

		JsonResult result = new JsonResult();
		result.setRequestType(purchaseItemCoinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runPurchaseItemCoinPurchaseCompleteAmazon(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseItemCoinPurchaseCompleteRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseItemCoinPurchaseCompleteRequest.getHttpResponseCode());
    	RuntimeLog.d("runPurchaseItemCoinPurchaseCompleteAmazon(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseItemCoinPurchaseCompleteRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runPurchaseItemCoinPurchaseCompleteAmazon(): " + result.getResponseBody());
					// Uses the same response type as the non-suffixed variant and, like it, calls
					// no parse() on success.
					result.setJson(new PurchaseItemCoinPurchaseCompleteResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == false){
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runPurchaseItemCoinPurchaseCompleteAmazon(): result code= " + result.getResultCode());
		return result;

	}

	/**
	 * 課金済みフラグをWEB APIにより取得の為のアクセスメソッド。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param os String型OS情報
	 * @return XML形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized XmlResult runItemIsPurchased2(Context context,
			String accessToken, String os) {
		
      	// 課金済みフラグ取得リクエスト準備
      	ItemIsPurchasedRequest itemIsPurchasedRequest =
            new ItemIsPurchasedRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/item.isPurchased",
                accessToken,
                os);

      	// setPost(true) must come before execute to affect this request.
      	itemIsPurchasedRequest.setPost(true);

		// XmlResult instead of JsonResult, so failures of the body are reported as XML_PARSE_ERROR
		// rather than a JSON code.
		XmlResult result = new XmlResult();
		result.setRequestType(itemIsPurchasedRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runItemIsPurchased(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = itemIsPurchasedRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(itemIsPurchasedRequest.getHttpResponseCode());
    	RuntimeLog.d("runItemIsPurchased(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(itemIsPurchasedRequest.getResponseBody());

				// レスポンスボディをXML形式で解釈し、結果を取得
				result.setXml(new PurchaseXmlParser(result.getResponseBody()));
				// The PurchaseXmlParser is built outside this try, so an exception from its
				// constructor is not caught here and reaches the caller; only parse() is guarded.
				try {
					result.getXml().parse();
				} catch (Exception e) {
					// Catching Exception folds every failure inside parse() into XML_PARSE_ERROR;
					// responseBody still holds the raw XML.
					result.setResultCode(WebApiImplResultCode.XML_PARSE_ERROR);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング)
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runItemIsPurchased(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * 課金履歴をWEB APIにより取得の為のアクセスメソッド。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param itemId String型アイテムID
	 * @param count String型取得数
	 * @param doPost boolean型
	 * @return XML形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized XmlResult runItemGetItemPaymentHistory2(Context context,
			String accessToken, String itemId, String count, boolean doPost) {
		
      	// 課金履歴取得リクエスト準備
      	ItemGetPaymentHistoryRequest itemGetPaymentHistoryRequest =
            new ItemGetPaymentHistoryRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/item.getItemPaymentHistory",
                accessToken,
                itemId,
                count,
				doPost);

      	// setPost(true) is set on the request after the constructor has received doPost and before
      	// execute.
      	itemGetPaymentHistoryRequest.setPost(true);
      	
		// Result holder for XML, filled the same way as in runItemIsPurchased2.
		XmlResult result = new XmlResult();
		result.setRequestType(itemGetPaymentHistoryRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runItemGetItemPaymentHistory(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = itemGetPaymentHistoryRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(itemGetPaymentHistoryRequest.getHttpResponseCode());
    	RuntimeLog.d("runItemGetItemPaymentHistory(): http response code= " + result.getHttpResponseCode());
		
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(itemGetPaymentHistoryRequest.getResponseBody());

				// レスポンスボディをXML形式で解釈し、結果を取得
				result.setXml(new ItemOrderXmlParser(result.getResponseBody()));
				try {
					// ItemOrderXmlParser was constructed outside the try, so only parse() failures
					// become XML_PARSE_ERROR.
					result.getXml().parse();
				} catch (Exception e) {
					result.setResultCode(WebApiImplResultCode.XML_PARSE_ERROR);
				}
 				break;
			default:
				// リクエスト時エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runItemGetItemPaymentHistory(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * 3Gコイン購入情報をWEB APIにより送信の為のアクセスメソッド。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param price int型価格
	 * @param countryCode String型国コード
	 * @param currencyCode String型通貨コード
	 * @param purchaseAmount String型購入金額
	 * @param purchaseToken String型購入トークン
	 * @param signedData String型署名データ
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runCoinPurchaseComplete2(Context context,
			String accessToken, final int price,final String countryCode, final String currencyCode, String purchaseAmount, String purchaseToken, String signedData )
	{
		
      	// コイン購入完了リクエスト準備
		CoinPurchaseCompleteRequest purchaseRequest = new CoinPurchaseCompleteRequest(context, 
				ServerSettings.getApiBaseUrl() + "game/1.0.0/api/coin.purchaseComplete",
				accessToken, price,countryCode,currencyCode,purchaseAmount,purchaseToken,signedData);

		
		// No setPost call here; the request relies on what its constructor sets up from the eight
		// arguments.
		JsonResult result = new JsonResult();
		result.setRequestType(purchaseRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runCoinPurchaseComplete(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseRequest.getHttpResponseCode());
    	RuntimeLog.d("runCoinPurchaseComplete(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runCoinPurchaseComplete(): " + result.getResponseBody());
					result.setJson(new CoinPurchaseCompleteResponse(result.getResponseBody()));

					// Only failure is handled; on success CoinPurchaseCompleteResponse is returned
					// without a parse() call.
					if(result.getJson().isSuccess() == false){
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runCoinPurchaseComplete(): result code= " + result.getResultCode());
		return result;
	}

	/**
	 * 3Gコインの購入情報をWEB APIにより送信の為のアクセスメソッド。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param coinId int型コインID
	 * @param countryCode String型国コード
	 * @param currencyCode String型通貨コード
	 * @param purchaseAmount String型購入金額
	 * @param signedData String型署名データ
	 * @param chargeCoinOnly boolean型
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runPurchaseCoinPurchaseComplete2(Context context,
			String accessToken, final int coinId,final String countryCode, final String currencyCode, 
			String purchaseAmount, String signedData, boolean chargeCoinOnly )
	{
		
      	// コイン購入完了リクエスト準備
		PurchaseCoinPurchaseCompleteRequest purchaseRequest = new PurchaseCoinPurchaseCompleteRequest(context, 
				ServerSettings.getApiBaseUrl() + "game/1.0.0/api/purchase.coinPurchaseComplete",
				accessToken, coinId,countryCode,currencyCode);
		// Amount, charge flag and signedData go through setters rather than the constructor and
		// must all be set before execute. Unlike the token and signature elsewhere, they are set
		// even when null or empty.
		purchaseRequest.setPurchaseAmount(purchaseAmount);
		purchaseRequest.setChargeCoinOnly(chargeCoinOnly);
		
		purchaseRequest.setSignedData(signedData);

		JsonResult result = new JsonResult();
		result.setRequestType(purchaseRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runPurchaseCoinPurchaseComplete(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseRequest.getHttpResponseCode());
    	RuntimeLog.d("runPurchaseCoinPurchaseComplete(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runPurchaseCoinPurchaseComplete(): " + result.getResponseBody());
					// Reuses CoinPurchaseCompleteResponse, the response type of
					// runCoinPurchaseComplete2, and likewise skips parse() on success.
					result.setJson(new CoinPurchaseCompleteResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == false){
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runPurchaseCoinPurchaseComplete(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * アプリ内課金キーをWEB APIにより取得の為のアクセスメソッド。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param os String型OS情報
	 * @param doPost boolean型
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runV3PurchaseGetAppKey2(Context context,
			String accessToken, String os, boolean doPost) {
		
      	// アプリ内課金キー取得リクエスト準備
      	V3PurchaseGetAppKeyRequest v3PurchaseGetAppKeyRequest =
            new V3PurchaseGetAppKeyRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/v3.purchase.getInAppKey",
                accessToken,
                os,
                doPost);
		
		// os and doPost are handed to the request constructor; nothing else is configured before
		// execute.
		JsonResult result = new JsonResult();
		result.setRequestType(v3PurchaseGetAppKeyRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runV3PurchaseGetAppKey(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = v3PurchaseGetAppKeyRequest.execute();
      	
		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(v3PurchaseGetAppKeyRequest.getHttpResponseCode());
    	RuntimeLog.d("runV3PurchaseGetAppKey(): http response code= " + result.getHttpResponseCode());
		
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(v3PurchaseGetAppKeyRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runV3PurchaseGetAppKey(): " + result.getResponseBody());
					// V3PurchaseAppKeyResponse is parsed only when isSuccess() is true.
					result.setJson(new V3PurchaseAppKeyResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runV3PurchaseGetAppKey(): result code= " + result.getResultCode());
		return result;
	}


	/**
	 * 購入情報をWEB APIにより登録する。<br/>
	 * @param context
	 * @param accessToken
	 * @param productsJson
	 * @param countryCode
	 * @param currencyCode
	 * @param purchaseAmount
	 * @param signedData
	 * @param signature
	 * @param consumable
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runV3PurchaseRegistPurchaseInfo2(Context context,
			String accessToken, String productsJson, 
			String countryCode, String currencyCode, String purchaseAmount, 
			String signedData, String signature, 
			boolean consumable) {

		// 3Gコイン・アイテム振り分け用の課金処理インスタンス作成
		V3PurchaseRegistPurchaseInfoRequest v3PurchaseRegistPurchaseInfoRequest =
				new V3PurchaseRegistPurchaseInfoRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/v3.purchase.registPurchaseInfo",
                accessToken,
                productsJson, countryCode, currencyCode, purchaseAmount, signedData, signature, consumable);

		// productsJson is passed on as a plain string; nothing here parses or validates it before
		// sending.
		JsonResult result = new JsonResult();
		result.setRequestType(v3PurchaseRegistPurchaseInfoRequest.getRequestType());
		result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runV3PurchaseRegistPurchaseInfo(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = v3PurchaseRegistPurchaseInfoRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(v3PurchaseRegistPurchaseInfoRequest.getHttpResponseCode());
    	RuntimeLog.d("runV3PurchaseRegistPurchaseInfo(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(v3PurchaseRegistPurchaseInfoRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runV3PurchaseRegistPurchaseInfo(): " + result.getResponseBody());
					// V3PurchaseRegistPurchaseInfoResponse is parsed only on success; a
					// JSONException from building it leaves json null.
					result.setJson(new V3PurchaseRegistPurchaseInfoResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runV3PurchaseRegistPurchaseInfo(): result code= " + result.getResultCode());
		return result;
		
	}

	/**
	 * 課金状況の登録（v3版3Gコイン・アイテム購入時）<br/>
	 * @param context
	 * @param accessToken
	 * @param itemId
	 * @param coinId
	 * @param countryCode
	 * @param currencyCode
	 * @param purchaseAmount
	 * @param purchaseToken
	 * @param signature
	 * @param signedData
	 * @param chargeCoinOnly
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runV3PurchaseItemCoinPurchaseComplete2(Context context,
			String accessToken, String itemId, int coinId,
			String countryCode, String currencyCode, String purchaseAmount, 
			String purchaseToken, String signature, String signedData, 
			boolean chargeCoinOnly) {

		// 3Gコイン・アイテム購入完了用のクラスを作成
		V3PurchaseItemCoinPurchaseCompleteRequest v3PurchaseItemCoinPurchaseCompleteRequest =
				new V3PurchaseItemCoinPurchaseCompleteRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/v3.purchase.itemCoinPurchaseComplete",
                accessToken,
                itemId, coinId, countryCode, currencyCode, purchaseAmount, signature, signedData);

		// Settings applied before execute, as in the non-v3 variant.
		v3PurchaseItemCoinPurchaseCompleteRequest.setPost(true);
		v3PurchaseItemCoinPurchaseCompleteRequest.setChargeCoinOnly(chargeCoinOnly);
		
		// 値が指定されている場合のみ設定
		if ((purchaseToken != null) && (purchaseToken.length() != 0) ) {
			// Set only for a non-null, non-empty token.
			v3PurchaseItemCoinPurchaseCompleteRequest.setPurchaseToken(purchaseToken);
		}
		
		// signature was already passed to the constructor; a non-empty value is set again through
		// setSignature, while "" or null leaves only the constructor's handling.
		if ((signature != null) && (signature.length() != 0) ) {
			v3PurchaseItemCoinPurchaseCompleteRequest.setSignature(signature);
		}

		JsonResult result = new JsonResult();
		result.setRequestType(v3PurchaseItemCoinPurchaseCompleteRequest.getRequestType());
		result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runV3PurchaseItemCoinPurchaseComplete(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = v3PurchaseItemCoinPurchaseCompleteRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(v3PurchaseItemCoinPurchaseCompleteRequest.getHttpResponseCode());
    	RuntimeLog.d("runV3PurchaseItemCoinPurchaseComplete(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(v3PurchaseItemCoinPurchaseCompleteRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runV3PurchaseItemCoinPurchaseComplete(): " + result.getResponseBody());
					// Unlike the other response types, this one also receives countryCode along
					// with the body.
					result.setJson(new V3PurchaseItemCoinPurchaseCompleteResponse(result.getResponseBody(), countryCode));

					// Only failure is handled; no parse() is called on success.
					if(result.getJson().isSuccess() == false){
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runV3PurchaseItemCoinPurchaseComplete(): result code= " + result.getResultCode());
		return result;
		
	}
	
	/**
	 * 3Gコインの購入完了をWEB APIにより送信する（v3版）。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param coinId int型コインID
	 * @param countryCode String型国コード
	 * @param currencyCode String型通貨コード
	 * @param purchaseAmount String型購入金額
	 * @param purchaseToken String型購入トークン
	 * @param signedData String型署名データ
	 * @param signature String型署名
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runV3CoinPurchaseComplete2(Context context,
			String accessToken, final int coinId,final String countryCode, final String currencyCode, 
			String purchaseAmount, String purchaseToken, String signedData, String signature )
	{
		
      	// コイン購入完了リクエスト準備
		V3CoinPurchaseCompleteRequest purchaseRequest = new V3CoinPurchaseCompleteRequest(context, 
				ServerSettings.getApiBaseUrl() + "game/1.0.0/api/v3.coin.purchaseComplete",
				accessToken, coinId,countryCode,currencyCode,purchaseAmount,purchaseToken,signedData,signature);

		// All eight values go through the constructor; no setters or setPost follow.
		JsonResult result = new JsonResult();
		result.setRequestType(purchaseRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runCoinPurchaseComplete(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseRequest.getHttpResponseCode());
    	RuntimeLog.d("runV3CoinPurchaseComplete(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runV3CoinPurchaseComplete(): " + result.getResponseBody());
					// V3CoinPurchaseCompleteResponse is returned without parse() on success; only
					// its success flag and error message are read.
					result.setJson(new V3CoinPurchaseCompleteResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == false){
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runV3CoinPurchaseComplete(): result code= " + result.getResultCode());
		return result;
	}
	
	/**
	 * 3Gコインの購入情報をWEB APIにより送信する（v3版）。
	 * @param context コンテキスト
	 * @param accessToken String型アクセストークン
	 * @param coinId int型コインID
	 * @param countryCode String型国コード
	 * @param currencyCode String型通貨コード
	 * @param purchaseAmount String型購入金額
	 * @param signedData String型署名データ
	 * @param signature String型署名
	 * @param chargeCoinOnly boolean型
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runV3PurchaseCoinPurchaseComplete2(Context context,
			String accessToken, final int coinId,final String countryCode, final String currencyCode, 
			String purchaseAmount, String signedData, String signature, boolean chargeCoinOnly )
	{
		
      	// コイン購入完了リクエスト準備
		V3PurchaseCoinPurchaseCompleteRequest purchaseRequest = new V3PurchaseCoinPurchaseCompleteRequest(context, 
				ServerSettings.getApiBaseUrl() + "game/1.0.0/api/v3.purchase.coinPurchaseComplete",
				accessToken, coinId,countryCode,currencyCode);
		// Amount, charge flag, signedData and signature are all set through setters before
		// execute, without empty checks.
		purchaseRequest.setPurchaseAmount(purchaseAmount);
		purchaseRequest.setChargeCoinOnly(chargeCoinOnly);
		
		purchaseRequest.setSignedData(signedData);
		purchaseRequest.setSignature(signature);

		JsonResult result = new JsonResult();
		result.setRequestType(purchaseRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runV3PurchaseCoinPurchaseComplete(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = purchaseRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(purchaseRequest.getHttpResponseCode());
    	RuntimeLog.d("runV3PurchaseCoinPurchaseComplete(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(purchaseRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runV3PurchaseCoinPurchaseComplete(): " + result.getResponseBody());
					// Only the failure branch touches the response; on success it is stored
					// without parse().
					result.setJson(new V3PurchaseCoinPurchaseCompleteResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == false){
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runPurchaseCoinPurchaseComplete(): result code= " + result.getResultCode());
		return result;
	}

	/**
	 * 購入処理のエラーをWEB APIにより通知するリクエスト処理
	 * @param context
	 * @param accessToken
	 * @param productsJson
	 * @param countryCode
	 * @param currencyCode
	 * @param purchaseAmount
	 * @param receiptData
	 * @param itemOrCoinId
	 * @param signature
	 * @param consumable
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */
	public static synchronized JsonResult runV3PurchaseConsumePurchaseError2(Context context,
			String accessToken, String productsJson, 
			String countryCode, String currencyCode, String purchaseAmount, 
			String receiptData, int itemOrCoinId, String signature,
			boolean consumable) {

		// 購入エラー通知用のリクエストインスタンス作成
		V3PurchaseConsumePurchaseErrorRequest v3FailedToFinishTransactionRequest =
				new V3PurchaseConsumePurchaseErrorRequest(
            	context,
            	ServerSettings.getApiBaseUrl() +
            	"game/1.0.0/api/v3.purchase.consumePurchaseError",
                accessToken,
                productsJson, countryCode, currencyCode, purchaseAmount, receiptData, itemOrCoinId, signature, consumable);

		// itemOrCoinId and consumable reach the request constructor as given; the result follows
		// the usual RESULT_OK-first pattern.
		JsonResult result = new JsonResult();
		result.setRequestType(v3FailedToFinishTransactionRequest.getRequestType());
		result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runV3PurchaseConsumePurchaseError(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = v3FailedToFinishTransactionRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(v3FailedToFinishTransactionRequest.getHttpResponseCode());
    	RuntimeLog.d("runV3PurchaseConsumePurchaseError(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(v3FailedToFinishTransactionRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runV3PurchaseConsumePurchaseError(): " + result.getResponseBody());
					// V3ConsumePurchaseErrorResponse is parsed only when isSuccess() is true.
					result.setJson(new V3ConsumePurchaseErrorResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}
	
    	RuntimeLog.d("runV3PurchaseRegistPurchaseInfo(): result code= " + result.getResultCode());
		return result;
		
	}

	
	/**
	 * MyCard用の登録をWEB APIにより送信する。
	 * @param context
	 * @param accessToken
	 * @param appId
	 * @param coinId
	 * @param test
	 * @return JSON形式レスポンスが取得できた際の共通項目の結果を格納
	 */

	public static synchronized JsonResult runMyCardRegister2(Context context,
			String accessToken, String appId, int coinId, boolean test)
	{
		
      	// MyCard登録リクエスト準備
		MyCardRegisterRequest registRequest = new MyCardRegisterRequest(context, 
				ServerSettings.getApiBaseUrl() + "game/1.0.0/api/mycard/register/{appId}/{coinId}"
				.replace("{appId}", appId)
				.replace("{coinId}", Integer.toString(coinId)),
				 accessToken, test);

		// The placeholders were replaced in the literal path before concatenation, since a method
		// call binds tighter than +: appId "app1" and coinId 12 give the base URL plus a path
		// ending in register/app1/12. appId is inserted without encoding, and a null appId makes
		// String.replace throw NullPointerException before any request exists.
		JsonResult result = new JsonResult();
		result.setRequestType(registRequest.getRequestType());
      	result.setResultCode(WebApiImplResultCode.RESULT_OK);

        // ネットワークの接続状況をチェック
        if(isNetworkConnected(context) == false) {
        	result.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
        	RuntimeLog.d("runMyCardRegister(): result code= " + result.getResultCode());
        	return(result);
        }

        // リクエスト実行
      	WebApiResultCode wrc = registRequest.execute();

		// httpレスポンスコードを返却値に格納
		result.setHttpResponseCode(registRequest.getHttpResponseCode());
    	RuntimeLog.d("runMyCardRegister(): http response code= " + result.getHttpResponseCode());

		// リクエストの戻り結果を評価
		switch (wrc) {
			case RESULT_OK:
				// リクエストの戻り結果が正常だった場合、レスポンスボディを取得
				result.setResponseBody(registRequest.getResponseBody());

				// レスポンスボディをJSON形式で解釈し、結果を取得
				try {
					RuntimeLog.d("runMyCardRegister(): " + result.getResponseBody());
					// MyCardRegisterResponse is parsed only on success; otherwise its error
					// message is copied.
					result.setJson(new MyCardRegisterResponse(result.getResponseBody()));

					if(result.getJson().isSuccess() == true){
						result.getJson().parse();
					} else {
						result.setResultCode(WebApiImplResultCode.JSON_RESULT_ERROR);
						result.setErrorMessage(result.getJson().getErrorMessage());
					}
				} catch (JSONException e) {
					result.setResultCode(WebApiImplResultCode.JSON_ERROR_OTHERS);
				}
 				break;
			default:
				// エラーが発生した場合は、WebApiResultCodeの項目で保持
				// (内部でデータが取得できなかった場合の項目をあらためてセッティング）
 				applyErrorResult(wrc, result);
				break;
		}

    	RuntimeLog.d("runMyCardRegister(): result code= " + result.getResultCode());
		return result;
	}

	/**
	 * ネットワーク接続状態のチェック.
	 * @param context コンテキスト
	 * @return ネットワーク接続状態の判定結果
	 */
	private static boolean isNetworkConnected(Context context) {
		// getSystemService returns Object, so the cast is required; the connected-or-not decision
		// is left to NetworkStatus.isConnected.
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return NetworkStatus.isConnected(cm);
	}

	
	/**
	 * Web API仲介クラスの戻り結果(WebApiResultCode)を、戻り値用の結果(WebApiImplResultCode)に適用する。
	 *
	 */
	private static void applyErrorResult(WebApiResultCode wrc,
			ResponseBase r) {
		
		// Callers reach this only from their default branch, so RESULT_OK does not arrive here; if
		// it did, it would fall through to OTHER_ERROR.
		switch (wrc) {
		case HTTP_CLIENT_ERROR:
			r.setResultCode(WebApiImplResultCode.HTTP_CLIENT_ERROR);
			break;
		case HTTP_SERVER_ERROR:
			r.setResultCode(WebApiImplResultCode.HTTP_SERVER_ERROR);
			break;
		case HTTP_OTHER_RESPONSE_CODE:
			// Depends on the caller having stored httpResponseCode first: -1 maps to
			// NETWORK_NOT_CONNECTED, while any other value, such as 302, stays
			// HTTP_OTHER_RESPONSE_CODE.
			if(r.getHttpResponseCode() == -1){
				r.setResultCode(WebApiImplResultCode.NETWORK_NOT_CONNECTED);
			} else {
				r.setResultCode(WebApiImplResultCode.HTTP_OTHER_RESPONSE_CODE);
			}
			break;
		case PARAMETER_ERROR:
			r.setResultCode(WebApiImplResultCode.PARAMETER_ERROR);
			break;
		case ACCESS_TOKEN_ERROR:
			r.setResultCode(WebApiImplResultCode.ACCESS_TOKEN_ERROR);
			break;
		default:
			// Any request code without a case above ends here, so the caller always gets a
			// non-null error code.
			r.setResultCode(WebApiImplResultCode.OTHER_ERROR);
			break;
		}
	}
}
