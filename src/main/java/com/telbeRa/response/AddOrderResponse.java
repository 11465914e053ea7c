package com.telbeRa.response;

/**
 * Body of order/appAddOrder: the new order and the string its payment is started with.
 */
public class AddOrderResponse {
	/**
	 * Gson fills these from the same-named body keys; a missing key stays null.
	 */
	private String orderId;
	private String payStr;

	public String getOrderId() {
		return orderId;
	}

	public String getPayStr() {
		return payStr;
	}
}
