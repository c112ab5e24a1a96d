// Stand-in for xUtils 2's HttpRequest, written for this project: only the method enum the app uses.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * The library's enum also has PUT, DELETE, HEAD and other methods; this stub has only GET
         * and POST.
         */
        GET, POST
    }
}
