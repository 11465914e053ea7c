/*
 * Builds the call to account/sendCode, which asks for a verification code to be sent to a phone
 * number. Its answer is read as a BaseResponse.
 */
package com.telbeRa.request;

import com.telbeRa.response.BaseResponse;

import java.util.Map;

/**
 * 发送验证码
 *
 */
public class SendCodeRequest extends BaseRequest<BaseResponse> {
    private String accountId;
    /**手机号码**/
    private String mobileNumber;
    @Override
    public String getApiMethodName() {
        return "account/sendCode";
    }

    @Override
    public Class<BaseResponse> getResponseClass() {
        return BaseResponse.class;
    }

    @Override
    protected Map<String, Object> setParams() {
        // Both fields are put even when unset, in which case their value is null.
        map.put("accountId", accountId);
        map.put("mobileNumber", mobileNumber);
        return map;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
