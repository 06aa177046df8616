package com.prividor.qq.http.api;

import java.io.File;
import java.util.Map;

/**
 * 带文件上传的Api请求接口
 *
 */
public interface HttpApiUploadRequest<T extends HttpApiResponse> extends HttpApiRequest<T> {
	/**
	 * 得到文件参数集
	 * @return 文件参数集
	 */
	Map<String, File> getFileParams();
}
