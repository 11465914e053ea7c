/*
 * Builds the call to share/copies for the share copy of one item. type picks the kind of item and
 * id names it. The answer is a BaseResponse whose body fits ShareCopiesResponse.
 */
package com.telbeRa.request;

import com.telbeRa.response.BaseResponse;

import java.util.Map;

/**
 * 分享文案
 *
 */
public class ShareCopiesRequest extends BaseRequest<BaseResponse> {
    private String accountId;
    /**类型 1:商品 2:团购 0:其他**/
    private String type;
    private String id;
    @Override
    public String getApiMethodName() {
        return "share/copies";
    }

    @Override
    public Class<BaseResponse> getResponseClass() {
        return BaseResponse.class;
    }

    @Override
    protected Map<String, Object> setParams() {
        // All three fields are put as they are; an unset one goes in as null.
        map.put("accountId", accountId);
        map.put("type", type);
        map.put("id", id);
        return map;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }
}
