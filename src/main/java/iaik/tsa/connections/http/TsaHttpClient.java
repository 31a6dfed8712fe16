/*
 * Sends one timestamp query per call over HTTP to a fixed URL and returns the reply bytes. The
 * constructor parses the URL once, and each sendAndReceiveData call opens a fresh
 * HttpURLConnection, writes the request with the query media type, reads the body and checks the
 * reply media type. Every step is logged, and request and reply are both dumped to disc through
 * Reporter at full debug level. A reply with any other media type becomes an IOException carrying
 * the body as ASCII text.
 */
package iaik.tsa.connections.http;

import iaik.tsa.utils.Reporter;
import iaik.utils.Util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class TsaHttpClient implements TsaHttpConstants, iaik.tsa.connections.TsaClientConnection {

    protected URL url_;

    /**
     * Sends a TSA message to the server and receives the response message..
     * 
     * @param request
     *            byte[]
     * @return byte[]
     * @throws MalformedURLException
     * @throws IOException
     */

    public byte[] sendAndReceiveData(byte request[]) throws MalformedURLException, IOException {
        // A new connection per call; nothing is reused between requests, so the object holds no
        // state beyond url_.
        HttpURLConnection connection = (HttpURLConnection) url_.openConnection();
        connection.setRequestProperty("Content-Type", CONTENT_TYPE_REQUEST);
        // Enables a request body; HttpURLConnection then sends the written bytes as a POST.
        connection.setDoOutput(true);
        String serverName = url_.toString();
        Reporter.printScreen("Client connected to Server: " + serverName, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        Reporter.printScreen(serverName + " | Sending request! ", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        BufferedOutputStream out;
        BufferedInputStream in;
        out = new BufferedOutputStream(connection.getOutputStream());
        out.write(request);
        out.flush();
        Reporter.printScreen(serverName + " | Request sent: " + request.length, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        String file = Reporter.writeFileToDisc(request, Reporter.FULL_DEBUG);
        Reporter.printScreen(serverName + " | File reference: " + file, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        Reporter.printScreen(serverName + " | Waiting for response! ", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        in = new BufferedInputStream(connection.getInputStream());
        // getContentLength returns -1 when the header is absent, which selects the read-everything
        // branch below.
        int contentLength = connection.getContentLength();
        int inByte;
        byte output[];
        int i = 0;
        if (contentLength <= 0) { // length not given: everything the server sends
            output = in.readAllBytes();
        }
        else {
            // With a declared length the buffer is exactly that size and the loop fills it; for
            // example a length of 3000 reads at most 3000 bytes, stopping earlier if the stream
            // ends first.
            output = new byte[contentLength];
        }
        // After readAllBytes the stream is exhausted, so read returns -1 at once and this loop
        // does nothing in that branch.
        while ((inByte = in.read()) != -1 && i < contentLength) {
            output[i++] = (byte) inByte;
        }
        Reporter.printScreen(serverName + " | Response received: " + contentLength, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        // Only a reply whose Content-Type matches the reply media type is accepted; any other
        // body, such as a text error page, is turned into an exception.
        if (connection.getContentType().equalsIgnoreCase(CONTENT_TYPE_RESPONSE)) {
            file = Reporter.writeFileToDisc(output, Reporter.FULL_DEBUG);
            Reporter.printScreen(serverName + " | Final message received ", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
            Reporter.printScreen(serverName + " | File reference: " + file, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
            in.close();
            out.close();
            Reporter.printScreen(serverName + " | Data received ", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
            Reporter.printScreen(serverName + " | Connection Closed ", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        }
        else {
            String errorFile = Reporter.writeFileToDisc(output, Reporter.FULL_DEBUG);
            Reporter.printScreen(serverName + " | Error message received ", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
            Reporter.printScreen(serverName + " | File reference: " + errorFile, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
            // The body is decoded as ASCII so the server's error text reaches the caller in the
            // exception message.
            throw new IOException(Util.toASCIIString(output));
        }
        return output;
    }

    /**
     * Creates a new <code>TsaHttpClient</code> object that can be used to communicate with the server application located
     * at the specified URL.
     * 
     * @param urlString
     *            The URL where to reach the server application.
     */

    public TsaHttpClient(String urlString) throws java.net.MalformedURLException {
        // Parsing here makes a malformed URL fail at construction rather than on the first send.
        this.url_ = new URL(urlString);
    }
}
