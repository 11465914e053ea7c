/*
 * Builds the call to account/login, whose answer is read as a BaseResponse. Callers set the fields
 * for one login type: type "1" with the WeChat unionId, openId, image and nickname, or type "2"
 * with the phone number and code. setParams then copies all seven fields into the inherited map,
 * so the fields of the other type are put in as null.
 */
package com.telbeRa.request;

import com.telbeRa.response.BaseResponse;

import java.util.Map;

/**
 * 登录 (type 1: WeChat, type 2: phone number and code)
 *
 */
public class LoginRequest extends BaseRequest<BaseResponse> {
    /**登录方式**/
    private String type;
    private String mobileNumber;
    /**验证码**/
    private String code;
    private String unionId;
    private String openId;
    private String wechatImage;
    private String wechatNickName;
    @Override
    public String getApiMethodName() {
        return "account/login";
    }

    @Override
    public Class<BaseResponse> getResponseClass() {
        return BaseResponse.class;
    }

    @Override
    protected Map<String, Object> setParams() {
        // Every field is put, including unset ones; the key strings are the parameter names the
        // server reads.
        map.put("type", type);
        map.put("mobileNumber", mobileNumber);
        map.put("code", code);
        map.put("unionId", unionId);
        map.put("openId", openId);
        map.put("wechatImage", wechatImage);
        map.put("wechatNickName", wechatNickName);
        return map;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setWechatImage(String wechatImage) {
        this.wechatImage = wechatImage;
    }

    public void setWechatNickName(String wechatNickName) {
        this.wechatNickName = wechatNickName;
    }
}
