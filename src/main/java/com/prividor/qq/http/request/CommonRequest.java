/*
 * Generic request whose api path, parameter map and response class are fixed at construction and
 * returned unchanged through the HttpApiRequest methods. The map is not copied, so later changes
 * to it by the caller show up in GetParameters.
 */
package com.prividor.qq.http.request;

import com.prividor.qq.http.api.HttpApiRequest;
import com.prividor.qq.http.api.HttpApiResponse;

import java.util.Map;

/**
 * 通用请求
 *
 */
public class CommonRequest<T extends HttpApiResponse> implements HttpApiRequest<T> {

	private String apiPath;
	private Map<String, String> params;
	/**
	 * The Class token lets a caller of getResponseClass create a T at runtime, which generic type
	 * erasure would otherwise prevent.
	 */
	private Class<T> cls;

	public CommonRequest(String apiPath, Map<String, String> params, Class<T> cls) {
		this.apiPath = apiPath;
		this.params = params;
		this.cls = cls;
	}

	@Override
	public Class<T> getResponseClass() {
		return cls;
	}

	@Override
	public String GetApiPath() {
		return apiPath;
	}

	@Override
	public Map<String, String> GetParameters() {
		return params;
	}
}
