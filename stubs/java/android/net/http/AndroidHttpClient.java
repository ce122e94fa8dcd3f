/*
 * Stand-in for Android's legacy AndroidHttpClient (not in android-all, not served): the members
 * RestManager calls. It sends Apache httpclient's request over HttpURLConnection (android-all's
 * own copies of some org.apache.http.conn classes rule out Apache's connection code here) and
 * answers with an Apache response.
 */
package android.net.http;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public final class AndroidHttpClient
{
    private final String userAgent;

    private AndroidHttpClient(String userAgent)
    {
        this.userAgent = userAgent;
    }

    public static AndroidHttpClient newInstance(String userAgent)
    {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException
    {
        HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
        try
        {
            connection.setRequestMethod(request.getMethod());
            connection.setRequestProperty("User-Agent", userAgent);
            for (Header header : request.getAllHeaders()) connection.setRequestProperty(header.getName(), header.getValue());
            if (request instanceof HttpEntityEnclosingRequest && ((HttpEntityEnclosingRequest) request).getEntity() != null)
            {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream())
                {
                    ((HttpEntityEnclosingRequest) request).getEntity().writeTo(out);
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            byte[] body = in == null ? new byte[0] : in.readAllBytes();
            // Always HTTP/1.1 with none of the server's headers, unlike the real client, whose
            // response keeps the server's own version and headers.
            BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
            response.setEntity(new ByteArrayEntity(body));
            return response;
        }
        finally
        {
            connection.disconnect();
        }
    }

    /**
     * Does nothing, unlike the real client, which shuts its connection manager down.
     */
    public void close()
    {
    }
}
