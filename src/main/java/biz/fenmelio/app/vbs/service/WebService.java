package biz.fenmelio.app.vbs.service;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts JSON to a web service method and returns its JSON answer. Any status other than 200 is
 * thrown as an HttpResponseException.
 */
public class WebService {

    public static JSONObject call(URI url, JSONObject data) throws Exception {
        HttpPost request = new HttpPost(url);
        request.setEntity(new StringEntity(data.toString()));
        request.setHeader("Accept", "application/json");
        request.setHeader("Content-type", "application/json");
        return call(url, data, request);
    }

    /**
     * Sends a request the caller has already prepared, with its own headers and body.
     */
    public static JSONObject call(URI url, JSONObject data, HttpPost request) throws Exception {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        HttpResponse response = httpClient.execute(request);

        StatusLine status = response.getStatusLine();
        if (status.getStatusCode() != 200) {
            throw new HttpResponseException(status.getStatusCode(), status.getReasonPhrase());
        }
        return new JSONObject(EntityUtils.toString(response.getEntity()));
    }
}
