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
        HttpURLConnection connection = null;
        connection = (HttpURLConnection) url_.openConnection();
        connection.setRequestProperty("Content-Type", CONTENT_TYPE_REQUEST);
        connection.setDoOutput(true);
        String serverName = url_.toString();
        Reporter.printScreen("Client connected to Server: " + serverName, true, true, 10);
        Reporter.printScreen(serverName + " | Sending request! ", true, true, 10);
        BufferedOutputStream out;
        BufferedInputStream in;
        out = new BufferedOutputStream(connection.getOutputStream());
        out.write(request);
        out.flush();
        Reporter.printScreen(serverName + " | Request sent: " + request.length, true, true, 10);
        String file = Reporter.writeFileToDisc(request, 10);
        Reporter.printScreen(serverName + " | File reference: " + file, true, true, 10);
        Reporter.printScreen(serverName + " | Waiting for response! ", true, true, 10);
        in = new BufferedInputStream(connection.getInputStream());
        int contentLength = connection.getContentLength();
        int inByte;
        byte output[];
        int i = 0;
        if (contentLength <= 0) { // length not given: everything the server sends
            output = in.readAllBytes();
        }
        else {
            output = new byte[contentLength];
        }
        inByte = 0;
        while (((inByte = in.read()) != (-1)) && i < contentLength) {
            output[i++] = (byte) inByte;
        }
        Reporter.printScreen(serverName + " | Response received: " + contentLength, true, true, 10);
        if (connection.getContentType().equalsIgnoreCase(CONTENT_TYPE_RESPONSE)) {
            file = Reporter.writeFileToDisc(output, 10);
            Reporter.printScreen(serverName + " | Final message received ", true, true, 10);
            Reporter.printScreen(serverName + " | File reference: " + file, true, true, 10);
            in.close();
            out.close();
            Reporter.printScreen(serverName + " | Data received ", true, true, 10);
            Reporter.printScreen(serverName + " | Connection Closed ", true, true, 10);
        }
        else {
            String error = Reporter.writeFileToDisc(output, 10);
            Reporter.printScreen(serverName + " | Error message received ", true, true, 10);
            Reporter.printScreen(serverName + " | File reference: " + error, true, true, 10);
            IOException exc = new IOException(Util.toASCIIString(output));
            throw exc;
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
        this.url_ = new URL(urlString);
    }
}
