package com.prividor.qq.http.api;

import java.util.Map;

/**
 * Api请求接口
 *
 */
public interface HttpApiRequest<T extends HttpApiResponse> {
	/**
	 * 得到指定类型的返回类
	 * @return
	 */
	Class<T> getResponseClass();

	/**
	 * 得到Api路径
	 * @return Api Url Path
	 */
	String GetApiPath();

	/**
	 * 得到参数集
	 * @return 参数集
	 */
	Map<String, String> GetParameters();
}
