package com.download.serializer;

/**
 * 抽象序列化类
 */
public abstract class AbstractSerializer implements Serializer {

	/**
	 * 操作类型
	 */
	protected String mOperationType;

	/**
	 * 请求参数
	 */
	protected Object mParams;

	/**
	 * 构造方法
	 * 
	 * @param operationType
	 * @param params
	 */
	public AbstractSerializer(String operationType, Object params) {
		// Subclasses read these fields directly when packing; both are stored as given.
		mOperationType = operationType;
		mParams = params;
	}

}
