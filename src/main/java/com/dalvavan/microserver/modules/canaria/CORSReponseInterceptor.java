/*
 * Response interceptor that adds CORS headers for hosts listed in CORSPolicy. start looks up the
 * request's origin and opts in only on a match. The header pass then replaces any upstream
 * allow-origin and allow-credentials headers with the policy's origin and credentials set to true.
 * Status and body pass through unchanged.
 */
package com.dalvavan.microserver.modules.canaria;

import com.dalvavan.microserver.http.BasicHeader;
import com.dalvavan.microserver.http.Header;
import com.dalvavan.microserver.http.HttpRequestBase;
import com.dalvavan.microserver.http.StatusLine;
import com.dalvavan.microserver.modules.MSHTTPProxyResponseInterceptor;

import java.util.ArrayList;
import java.util.List;

public class CORSReponseInterceptor implements MSHTTPProxyResponseInterceptor {
    /**
     * Written by start and read by the header pass, so an instance handles one response at a time.
     */
    private String origin;

    @Override
    public StatusLine doIntercept(StatusLine statusLine) {
        return statusLine;
    }

    @Override
    public boolean start(HttpRequestBase request, StatusLine statusLine,
            Header[] headers) {
        origin = CORSPolicy.getInstance().getOrigin(request.getURI().toString());
        return origin != null;
    }

    @Override
    public BytePack doIntercept(BytePack bytes) {
        return bytes;
    }

    @Override
    public Header[] doIntercept(Header[] headers) {
        List<Header> tempList= new ArrayList<>();
        for (Header header : headers) {
            // Both names are dropped case-insensitively, so the response never carries two values
            // for either header.
            if (! header.getName().equalsIgnoreCase("Access-Control-Allow-Origin") && ! header.getName().equalsIgnoreCase("Access-Control-Allow-Credentials")) {
                tempList.add(header);
            }
        }
        tempList.add(new BasicHeader("Access-Control-Allow-Origin", origin));
        tempList.add(new BasicHeader("Access-Control-Allow-Credentials", "true"));
        return tempList.toArray(new Header[tempList.size()]);
    }

    @Override
    public BytePack end(BytePack bytes) {
        return bytes;
    }
}
