package com.telbeRa.parse;

/**
 * json 解析错误监听器
 *
 */
public interface JSONErrorListener {
	/**
	 * 开始调用
	 *
	 * @param jsonType json串的类型
	 */
	public void start(String jsonType);
	
	/**
	 * 解析错误，未完全解析。
	 *
	 * @param errorMsg 错误信息
	 * @param stackDepth 错误所处的栈深度
	 */
	public void error(String errorMsg, int stackDepth);
	
	/**
	 * 解析结束
	 */
	public void end();
}
