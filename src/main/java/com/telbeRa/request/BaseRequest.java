/*
 * Base for signed API requests: it fixes the server URL and builds the text parameters from the
 * subclass's setParams, then adds a signature.
 */
package com.telbeRa.request;

import com.telbeRa.common.KplusApplication;
import com.telbeRa.response.BaseResponse;
import com.telbeRa.util.MD5Util;

import java.util.HashMap;
import java.util.Map;

public abstract  class BaseRequest<T extends BaseResponse> implements Request<T> {
    /**
     * One map per request instance; subclasses fill it in setParams and getTextParams returns this
     * same map.
     */
    Map<String, Object> map = new HashMap<String, Object>();
    @Override
    public String getServerUrl() {
        return "http://app.example:8083/app/";
    }

    /**
     * 用于生成签名
     *
     * @return
     */
    @Override
    public Map<String, Object> getTextParams() {
        Map<String, Object> params = setParams();
        // The signature is the MD5 of the application's current account id, not the request's own
        // field, followed by a fixed salt; a null id is joined as the text null.
        params.put("signature", MD5Util.md5(KplusApplication.getInstance().getAccountId() + "SIGNATURE_SALT"));
        return params;
    }

    protected abstract Map<String, Object> setParams();
}
