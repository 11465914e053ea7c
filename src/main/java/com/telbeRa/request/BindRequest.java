/*
 * Binds a push id and its type to an account through account/bindPushId; the three fields become
 * same-named parameters, and the base class adds the signature.
 */
package com.telbeRa.request;

import com.telbeRa.response.BaseResponse;

import java.util.Map;

/**
 * pushId绑定
 *
 */
public class BindRequest extends BaseRequest<BaseResponse> {
    /**用户id**/
    private String accountId;
    /**pushId**/
    private String pushId;
    /**push类型**/
    private String type;
    @Override
    public String getApiMethodName() {
        return "account/bindPushId";
    }

    @Override
    public Class<BaseResponse> getResponseClass() {
        return BaseResponse.class;
    }

    @Override
    protected Map<String, Object> setParams() {
        // Unset fields are stored as null values, and repeated calls overwrite the same keys in
        // the inherited map.
        map.put("accountId", accountId);
        map.put("pushId", pushId);
        map.put("type", type);
        return map;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPushId() {
        return pushId;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    /**
     * type has a setter only; it is read solely through setParams.
     */
    public void setType(String type) {

        this.type = type;
    }
}
