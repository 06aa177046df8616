// Stands in for one backend controller: the base of the replacement server's per-controller handlers.
package com.prividor.qq.server;

import com.prividor.qq.entity.Pagination;
import com.prividor.qq.http.api.HttpApiResponse;

import java.util.ArrayList;
import java.util.List;

/** One controller of the backend: answers "App/<name>/<method>.json". */
abstract class Controller {

    /** The response for this method, or null when the controller has no such method. */
    abstract HttpApiResponse handle(String method, Params p, Store s) throws Exception;

    static <T extends HttpApiResponse> T ok(T response) {
        response.setOpflag(true);
        return response;
    }

    static <T extends HttpApiResponse> T fail(T response, String message) {
        response.setOpflag(false);
        response.setOpmessage(message);
        return response;
    }

    /**
     * One page of the list: processor.pageIndex (from 1) and processor.pageSize; the page bar holds
     * the page numbers 1..n, so its length is the page count.
     */
    static <T> Pagination<T> page(List<T> all, Params p) {
        int size = Math.max(1, p.integer("processor.pageSize", 10));
        int index = Math.max(1, p.integer("processor.pageIndex", 1));
        int pages = (all.size() + size - 1) / size;
        int[] bar = new int[pages];
        for (int i = 0; i < pages; i++) {
            bar[i] = i + 1;
        }
        int from = Math.min(all.size(), (index - 1) * size);
        int to = Math.min(all.size(), from + size);
        Pagination<T> page = new Pagination<T>();
        page.setRecords(new ArrayList<T>(all.subList(from, to)));
        page.setPageBar(bar);
        return page;
    }
}
