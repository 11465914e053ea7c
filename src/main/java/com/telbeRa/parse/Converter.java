package com.telbeRa.parse;

/**
 * 转换通用接口.
 */
public interface Converter {

	/**
	 * 转换响应结果
	 * 
	 * @param <T> 目标类型
	 * @param rsp 原始响应结果
	 * @param clazz 要转换的目标类型的响应对象
	 */
	<T extends ModelObj> T toResponse(String rsp, Class<T> clazz);
}
