package com.telbeRa.parse;

import java.util.List;

/** 
 * 
 * json序列化读取器。
 * 
 * */
public interface Reader {
	/**
	 * 获取一个null或有值的实体对象
	 * 
	 * @param jsonObj
	 *            一个json对象
	 * @param clazz
	 *            要填充的实体Class
	 * */
	public Object getObject(Object jsonObj, Class<?> clazz);
	
	
	/**
	 * Used for json values that map to a primitive rather than to an entity class.
	 */
	public Object getPrimitiveObject(Object jsonObj) ;
	
	/**
	 * 获取集合数组模型。
	 * 
	 * @param jsonObj
	 *            需要填充的数据源。可能是一个数组，也就可能是个解析完的map
	 * @param clazz
	 *            填充的模型类
	 * 
	 * @return 返回一个结果数组，或者null
	 * 
	 * */
	public List<?> getListObjects(Object jsonObj, Object colName,
			Class<?> clazz);
	
	/**
	 * 判断某个json对象是否有返回内容
	 * */
	public boolean hasReturnField(Object jsonObj);
}
