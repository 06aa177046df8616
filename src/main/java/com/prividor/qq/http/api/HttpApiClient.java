package com.prividor.qq.http.api;

public interface HttpApiClient {
    
    /**
     * 执行接口请求,并返回json解析结果
     * 
     * @param request 请求
     * @return 结果
     * @throws HttpApiException Api异常
     */
    <T extends HttpApiResponse> T execute(HttpApiRequest<T> request)
	    throws HttpApiException;
    
}
