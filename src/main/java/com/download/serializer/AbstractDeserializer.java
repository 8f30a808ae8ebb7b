package com.download.serializer;

import java.lang.reflect.Type;

/**
 * 抽象反序列化类
 */
public abstract class AbstractDeserializer implements Deserializer {

	/**
	 * 服务器返回类型
	 */
	protected Type mType;

	/**
	 * 服务端返回数据
	 */
	protected String mData;

	/**
	 * 构造方法
	 * 
	 * @param type
	 * @param data
	 */
	public AbstractDeserializer(Type type, String data) {
		// Subclasses read mType and mData directly when parsing; both are stored as given.
		mType = type;
		mData = data;
	}
}
