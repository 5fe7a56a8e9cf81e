/*
 * Collects order lines as "code:price:quantity" strings, in add order, and joins them with commas
 * into the single detail parameter Rest.order sends.
 */
package jp.privavio.tracking.sp.android.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 注文明細: the lines (item code, unit price, quantity) of an order sent with PrivaVioConnector.order.
 */
public class PrivaVioOrderDetail implements Serializable {

	/** シリアルバージョンUID */
	private static final long serialVersionUID = 1L;

	private final List<String> lines = new ArrayList<String>();

	/**
	 * 明細行を追加します。
	 * 
	 * @param itemCode
	 *            商品コード
	 * @param price
	 *            単価
	 * @param quantity
	 *            数量
	 * @return this
	 */
	public PrivaVioOrderDetail add(String itemCode, int price, int quantity) {
		// The numbers are written as decimal text, and no ':' or ',' inside itemCode is escaped,
		// so add("A1",300,2) gives "A1:300:2".
		lines.add(itemCode + ":" + price + ":" + quantity);
		return this;
	}

	/**
	 * 送信用の文字列 ("code:price:quantity" をカンマ区切り) を返します。
	 * 
	 * @return 明細文字列
	 */
	public String toParameter() {
		StringBuilder sb = new StringBuilder();
		// With no lines the result is an empty string; Rest.order still sends it whenever detail
		// is non-null.
		for (String line : lines) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(line);
		}
		return sb.toString();
	}
}
