package cz.syvonex.avedroid.services;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.io.IOException;
import java.util.List;

/**
 * Plain HTTP calls to the server. A timeout of 0 means no timeout. Each call uses its own client
 * and returns once the whole reply has been read.
 */
public class HttpServices {
    final int timeoutInMilliseconds;

    public HttpServices(int timeoutInMilliseconds) {
        this.timeoutInMilliseconds = timeoutInMilliseconds;
    }

    /**
     * Posts the parameters form-encoded in UTF-8 and returns the response whatever its status.
     * Transport failures surface as unchecked exceptions.
     */
    public HttpResponse httpPost(String url, List<NameValuePair> params) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            return execute(post);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }

    public String getResponseTextFromUrl(String url) throws IOException {
        return getResponseTextFromUrl(url, false);
    }

    /**
     * With throwOnHttpError, a reply whose status is an HTTP error throws instead of giving its
     * text.
     */
    public String getResponseTextFromUrl(String url, boolean throwOnHttpError) throws IOException {
        HttpResponse response = execute(new HttpGet(url));
        if (throwOnHttpError && response.getStatusLine().getStatusCode() >= 400)
            throw new IOException(response.getStatusLine().toString());

        return EntityUtils.toString(response.getEntity(), "UTF-8");
    }

    private HttpResponse execute(HttpRequestBase request) throws IOException {
        request.setConfig(RequestConfig.custom()
                .setConnectTimeout(timeoutInMilliseconds)
                .setSocketTimeout(timeoutInMilliseconds)
                .build());

        // Only plain sockets are registered: the client's default TLS set-up is not used.
        CloseableHttpClient client = HttpClients.custom()
                .setConnectionManager(new BasicHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                        .register("http", PlainConnectionSocketFactory.getSocketFactory())
                        .build()))
                .build();
        try {
            CloseableHttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            // The reply is read whole, so it outlives the client.
            response.setEntity(new ByteArrayEntity(entity != null ? EntityUtils.toByteArray(entity) : new byte[0]));
            response.close();
            return response;
        } finally {
            client.close();
        }
    }
}
