/*
 * Contract for model objects that fill themselves from a parsed JSON map.
 */
package com.telbeRa.parse;

import java.util.Map;

public interface ModelObj {
	public void init(Map<?, ?> jsonParams, Class<ModelObj> clazz) throws Exception;
	
}
