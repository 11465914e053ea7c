/*
 * Prints the buffered parse-error text to standard output when parsing ends.
 */
package com.telbeRa.parse;

/** 
 *标准的打印错误流
 * 
 * */
public class StdoutStreamErrorListener extends BufferErrorListener {

	@Override
	public void end() {
		System.out.print(buffer.toString());
	}
	
	
}
