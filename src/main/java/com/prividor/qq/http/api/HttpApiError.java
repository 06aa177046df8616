package com.prividor.qq.http.api;

/**
 * 错误转概要描述接口
 *
 */
public interface HttpApiError {
	/**
	 * 将错误文本转换为概要描述
	 * @param msg
	 * @return
	 */
	String translateErrorToCn(String msg);
}
