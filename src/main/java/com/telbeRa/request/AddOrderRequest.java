/*
 * Order-placement request: values set through the setters are copied into the inherited parameter
 * map under matching keys. The base class then adds a signature before the call goes to
 * order/appAddOrder, whose result is read as a BaseResponse.
 */
package com.telbeRa.request;

import com.telbeRa.response.BaseResponse;

import java.util.Map;

/**
 * 下单
 *
 */
public class AddOrderRequest extends BaseRequest<BaseResponse> {
    private String accountId;
    /**团购ID**/
    private String mwebGroupProductId;
    /**购买类型**/
    private String buyType;
    /**支付类型**/
    private String payType;
    /**地址ID**/
    private String addressId;
    @Override
    public String getApiMethodName() {
        return "order/appAddOrder";
    }

    @Override
    public Class<BaseResponse> getResponseClass() {
        return BaseResponse.class;
    }

    /**
     * Writes into the inherited per-instance map, so each call overwrites the same five keys; a
     * field that was never set is stored as a null value.
     */
    @Override
    protected Map<String, Object> setParams() {
        map.put("accountId", accountId);
        map.put("mwebGroupProductId", mwebGroupProductId);
        map.put("buyType", buyType);
        map.put("payType", payType);
        map.put("addressId", addressId);
        return map;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getMwebGroupProductId() {
        return mwebGroupProductId;
    }

    public void setMwebGroupProductId(String mwebGroupProductId) {
        this.mwebGroupProductId = mwebGroupProductId;
    }

    public String getBuyType() {
        return buyType;
    }

    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getAddressId() {
        return addressId;
    }

    public void setAddressId(String addressId) {
        this.addressId = addressId;
    }
}
