/*
 * Reads the coin balance as a string from a successful reply. parse throws JSONException when
 * "coin_balance" is missing, and the balance stays null until parse succeeds.
 */
package com.norratro.webapi;

import org.json.JSONException;

/**
 * ユーザのコイン残高(user.getCoinBalance)のレスポンス。
 */
public class UserCoinBalanceResponse extends JsonResponse {

    private String coinBalance;

    public UserCoinBalanceResponse(String json) throws JSONException {
        super(json);
    }

    /** "coin_balance"を読む。 */
    @Override
    public void parse() throws JSONException {
        coinBalance = json.getString("coin_balance");
    }

    /** @return コイン残高(parse()の後に有効) */
    public String getCoinBalance() {
        return coinBalance;
    }
}
