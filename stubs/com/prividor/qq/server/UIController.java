// Stands in for the backend's UIController (picture upload) and its static files: pictures the app
// uploaded, the plain pages behind the seed data's links, and the user agreement.
package com.prividor.qq.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class UIController {

    /**
     * "UIController/upload.json": a multipart form whose file parts (headimg1, headimg2, ...) are
     * kept; answers {"opfileupload":[{"filepath":url},...]} in the order of the parts' numbers.
     */
    static void upload(HttpExchange ex, Store s) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = null;
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) {
                    boundary = part.substring("boundary=".length()).replace("\"", "");
                }
            }
        }
        if (boundary == null) {
            StubServer.send(ex, 400, "text/plain", "multipart form expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        final Map<String, Store.Upload> files = files(StubServer.body(ex), boundary);
        List<String> names = new ArrayList<String>(files.keySet());
        Collections.sort(names, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Integer.compare(number(a), number(b));
            }
        });
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        synchronized (Store.LOCK) {
            for (String name : names) {
                Store.Upload upload = files.get(name);
                String file = s.newId() + (upload.contentType.contains("png") ? ".png" : ".jpg");
                s.uploads.put(file, upload);
                Map<String, String> entry = new HashMap<String, String>();
                entry.put("filepath", s.baseUrl + "prividor/upload/" + file);
                list.add(entry);
            }
        }
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("opflag", !list.isEmpty());
        answer.put("opfileupload", list);
        StubServer.send(ex, 200, "application/json;charset=UTF-8",
                StubServer.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    /** "upload/<file>": a picture uploaded before. */
    static void picture(HttpExchange ex, Store s, String file) throws IOException {
        Store.Upload upload;
        synchronized (Store.LOCK) {
            upload = s.uploads.get(file);
        }
        if (upload == null) {
            StubServer.send(ex, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
        } else {
            StubServer.send(ex, 200, upload.contentType, upload.data);
        }
    }

    /** "page/<name>": a plain page for the links in the seed data (public accounts, platforms, web apps). */
    static void page(HttpExchange ex, String name) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"></head><body><p>" + name.replace("<", "")
                + "</p></body></html>";
        StubServer.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** The user agreement that registering and the about screen open: <qq.server>s3/agreement.html. */
    static void agreement(HttpExchange ex) throws IOException {
        String html = "<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body><h1>用户协议</h1>"
                + "<p>使用本应用即表示您同意本协议。</p></body></html>";
        StubServer.send(ex, 200, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static int number(String name) {
        String digits = name.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** The file parts of a multipart body, by field name. */
    private static Map<String, Store.Upload> files(byte[] body, String boundary) {
        Map<String, Store.Upload> result = new LinkedHashMap<String, Store.Upload>();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headersEnd > 0 && headersEnd < next) {
                String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
                int dataStart = headersEnd + 4;
                int dataEnd = next - 2; // the CRLF before the next delimiter
                String name = attribute(headers, "name");
                if (name != null && attribute(headers, "filename") != null && dataEnd > dataStart) {
                    Store.Upload upload = new Store.Upload();
                    upload.data = new byte[dataEnd - dataStart];
                    System.arraycopy(body, dataStart, upload.data, 0, upload.data.length);
                    upload.contentType = contentType(headers);
                    result.put(name, upload);
                }
            }
            pos = next;
        }
        return result;
    }

    private static String attribute(String headers, String attribute) {
        for (String line : headers.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition:")) {
                continue;
            }
            for (String part : line.split(";")) {
                part = part.trim();
                if (part.startsWith(attribute + "=")) {
                    return part.substring(attribute.length() + 1).replace("\"", "");
                }
            }
        }
        return null;
    }

    private static String contentType(String headers) {
        for (String line : headers.split("\r\n")) {
            if (line.toLowerCase().startsWith("content-type:")) {
                String t = line.substring("content-type:".length()).trim();
                if (t.startsWith("image/")) {
                    return t;
                }
            }
        }
        return "image/jpeg";
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
