/*
 * Contract a request fulfils for the sender: server URL, API method name, text parameters and the
 * response class to build.
 */
package com.telbeRa.request;

import com.telbeRa.response.Response;

import java.util.Map;

public interface Request<T extends Response> {
	/**
	 * 获取服务器地址
	 */
	String getServerUrl();

	/**
	 * 以文本为输入参数
	 */
	Map<String, Object> getTextParams();
	/**
	 * 获得接口名称
	 */
	String getApiMethodName();

	/**
	 * 获取响应返回类型对象
	 */
	Class<T> getResponseClass();


}
