/*
 * Serves timestamp requests over HTTP, answering either locally or by forwarding to a TCP
 * timestamp server. init loads the property file named by the propertyFileLocation parameter; if a
 * redirect target is configured it records host and port, otherwise it builds a TimeManager and a
 * TimeStampServerManager. doPost checks the request media type, reads the body under a size cap
 * with readRequestData, hands it to the local manager or a new TsaTcpIpClient, and writes the
 * reply with the reply media type. Which mode runs depends only on whether redirectHost is set.
 */
package iaik.tsa.connections.http;

import iaik.tsa.TsaCodingException;
import iaik.tsa.connections.tcpip.TsaTcpIpClient;
import iaik.tsa.connections.tcpip.TsaTcpIpFormatException;
import iaik.tsa.response.TimeStampServerManager;
import iaik.tsa.time.TimeManager;
import iaik.tsa.time.TsaTimeServerNotAvailableException;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.verifier.ServerVerification;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TsaHttpServerServlet extends HttpServlet {

    /**
     * Created only when no redirect is configured; stays null in forwarding mode.
     */
    private TimeStampServerManager timeStampServerManager;

    private TimeManager timeManager;

    private int redirectPort;

    /**
     * Set by init from the host:port redirect property; a non-empty value switches doPost into
     * forwarding mode.
     */
    private String redirectHost = null;

    /**
     * Synchronized on the servlet, so concurrent requests write their replies one at a time;
     * closing the wrapper also closes the servlet stream, which ends the reply.
     */
    private synchronized void writeResponse(javax.servlet.ServletOutputStream servletOutStream, byte dataOut[]) throws IOException {
        BufferedOutputStream out = new BufferedOutputStream(servletOutStream);
        out.write(dataOut);
        out.flush();
        out.close();
    }

    public TsaHttpServerServlet() {
        timeManager = null;
        timeStampServerManager = null;
    }

    public void init(javax.servlet.ServletConfig config) throws javax.servlet.ServletException {
        try {
            // A failure here is only printed and initialization continues.
            super.init();
        }
        catch (javax.servlet.ServletException e) {
            System.err.println(e.getMessage());
        }
        System.out.println("TSA Server Servlet Version 1.0.2 - Copyright Example Labs 2003");
        // Without this parameter init throws, so the servlet never serves requests from a default
        // property set.
        String propertyFile = config.getInitParameter("propertyFileLocation");
        if (propertyFile != null && !propertyFile.equals("")) {
            TsaProperties.loadProperties(propertyFile);
            if (TsaProperties.REDIRECT_TO_TCP_SERVER != null && !TsaProperties.REDIRECT_TO_TCP_SERVER.equals("")) {
                // Splits at the first colon: for example host:3318 gives redirectHost host and
                // redirectPort 3318.
                int portPos = TsaProperties.REDIRECT_TO_TCP_SERVER.indexOf(":");
                redirectHost = TsaProperties.REDIRECT_TO_TCP_SERVER.substring(0, portPos);
                redirectPort = Integer.parseInt(TsaProperties.REDIRECT_TO_TCP_SERVER.substring(portPos + 1,
                        TsaProperties.REDIRECT_TO_TCP_SERVER.length()));
            }
            // The time and timestamp components are built only for local mode; a forwarding
            // servlet never uses them.
            if (redirectHost == null || redirectHost.equals("")) {
                try {
                    timeManager = new TimeManager(TsaProperties.TIME_SERVER_LIST);
                    Reporter.printScreen("Time manager with time server list created!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);
                    timeStampServerManager = new TimeStampServerManager(TsaProperties.CERT_FILE_PATH, TsaProperties.CERT_PASS,
                            timeManager, new ServerVerification());
                }
                catch (TsaTimeServerNotAvailableException e) {
                    Reporter.writeLog("Time error: " + e.toString(), Reporter.NO_DEBUG, Reporter.LOCAL_HOST);
                    // Wrapping in ServletException makes the container treat the servlet as failed
                    // to start.
                    throw new javax.servlet.ServletException(e);
                }
                catch (java.io.IOException e) {
                    Reporter.writeLog("Timestamp server manager initialization errror : " + e.toString(),
                            Reporter.NO_DEBUG, Reporter.LOCAL_HOST);
                    throw new javax.servlet.ServletException(e.toString());
                }
            }
            Reporter.writeLog("Initialization successful - Starting authentication!", Reporter.NORMAL_DEBUG, Reporter.LOCAL_HOST);
        }
        else {
            Reporter.writeLog("Property file not specified - using default property set!", Reporter.NO_DEBUG, Reporter.LOCAL_HOST);
            throw new javax.servlet.ServletException("Property file must be specified through the input paramter!");
        }
    }

    /**
     * Reads TSA request data from an InputStream.
     * 
     * @param buffInStream
     *            The InputStream
     * @param contentLength
     *            The content length of the data
     * @param remoteAddress
     *            The IP of the client who sent the reuest.
     * @return the TSA request data.
     * @exception IOException
     */

    private synchronized byte[] readRequestData(InputStream buffInStream, int contentLength, String remoteAddress)
            throws java.io.IOException {
        int nextByte;
        boolean isRunning = true;
        Reporter.writeLog("ContentLength: " + contentLength, Reporter.FULL_DEBUG, remoteAddress);
        // The cap applies twice: a declared length above it is refused at once, and the loop below
        // refuses to store more than maxLength bytes whatever the header claims.
        int maxLength = TsaProperties.MAX_INPUT_DATA;
        if (contentLength > maxLength) {
            throw new IOException("Request data exceeds the maximum length of " + maxLength + " bytes");
        }
        // A missing length (-1) or zero only sizes the buffer to the cap; the body is still read
        // until end of stream.
        if (contentLength <= 0) {
            contentLength = maxLength;
        }
        // Math.max keeps the initial capacity positive, since ByteArrayOutputStream rejects a
        // negative size.
        ByteArrayOutputStream byteBuff = new ByteArrayOutputStream(Math.max(contentLength, 1));
        // Reading the first byte before the loop separates an empty body, which is an error, from
        // a body that ends later.
        nextByte = buffInStream.read();
        if (nextByte == -1) {
            throw new IOException("No input data available");
        }
        while (isRunning) {
            // The check comes before each write, so exactly maxLength bytes are accepted: with a
            // cap of 5000, a 5000-byte body ends normally while a 5001st byte throws.
            if (byteBuff.size() >= maxLength) {
                throw new IOException("Request data exceeds the maximum length of " + maxLength + " bytes");
            }
            byteBuff.write(nextByte);
            try {
                nextByte = buffInStream.read();
                if (nextByte == -1) {
                    isRunning = false;
                }
            }
            catch (EOFException e) {
                // End of stream shown as EOFException ends the read the same way as a -1 result.
                isRunning = false;
            }
        }
        byte[] returnData = byteBuff.toByteArray();
        // The request stream is closed here, so callers must not read the request body again.
        buffInStream.close();
        return returnData;
    }

    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException {
        byte[] requestData;
        byte[] respData;
        String contentType = req.getHeader("Content-Type");
        // A missing or wrong Content-Type gets a plain text explanation written as the body; no
        // error status is set, and the method falls through to the success log at the end.
        if (contentType == null || !contentType.equalsIgnoreCase(TsaHttpConstants.CONTENT_TYPE_REQUEST)) {
            try {
                String msg = "Content-Type must be " + TsaHttpConstants.CONTENT_TYPE_REQUEST;
                writeResponse(resp.getOutputStream(), msg.getBytes());
                Reporter.writeLog(msg, Reporter.NORMAL_DEBUG, req.getRemoteAddr());
            }
            catch (java.io.IOException e) {
                Reporter.writeLog("Error - Response couldn't be sended: " + e.toString(), Reporter.NORMAL_DEBUG, req
                        .getRemoteAddr());
            }
        }
        else if (redirectHost == null || redirectHost.equals("")) {
            try {
                requestData = readRequestData(req.getInputStream(), req.getContentLength(),
                        req.getRemoteAddr());
                respData = (byte[]) timeStampServerManager.execute(requestData, true);
                // The length is set from the finished reply, so the whole reply is built before
                // anything is written.
                resp.setContentLength(respData.length);
                resp.setHeader("Content-Type", TsaHttpConstants.CONTENT_TYPE_RESPONSE);
                writeResponse(resp.getOutputStream(), respData);
            }
            catch (TsaCodingException e) {
                Reporter.writeLog("Request couldn't be processed: " + e.toString(), Reporter.NORMAL_DEBUG, req.getRemoteAddr());
                throw new javax.servlet.ServletException(e.toString());
            }
            catch (java.io.IOException e) {
                Reporter.writeLog("Error - Request couldn't be retrieved: " + e.toString(), Reporter.NORMAL_DEBUG, req
                        .getRemoteAddr());
                throw new javax.servlet.ServletException(e.toString());
            }
        }
        else {
            // A new TCP client per request; the forwarded reply is passed back to the HTTP caller
            // unchanged.
            TsaTcpIpClient client = new TsaTcpIpClient(redirectHost, redirectPort);
            try {
                requestData = readRequestData(req.getInputStream(), req.getContentLength(), req
                        .getRemoteAddr());
                respData = client.sendAndReceiveData(requestData);
                resp.setContentLength(respData.length);
                resp.setHeader("Content-Type", TsaHttpConstants.CONTENT_TYPE_RESPONSE);
                writeResponse(resp.getOutputStream(), respData);
            }
            catch (TsaTcpIpFormatException e) {
                Reporter.writeLog("Error - Request couldn't be processed: " + e.toString(), Reporter.NORMAL_DEBUG, req
                        .getRemoteAddr());
                // Each failure is logged with the client address and rethrown as ServletException,
                // leaving the error response to the container.
                throw new javax.servlet.ServletException(e.toString());
            }
            catch (java.io.IOException e) {
                Reporter.writeLog("Error - Request couldn't be retrieved: " + e.toString(), Reporter.NORMAL_DEBUG, req
                        .getRemoteAddr());
                throw new javax.servlet.ServletException(e.toString());
            }
        }
        // Reached after any branch that returns normally, including the Content-Type rejection.
        Reporter.writeLog("Response successfully sended!", Reporter.NORMAL_DEBUG, req.getRemoteAddr());
    }

    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws javax.servlet.ServletException {
        // GET is handled exactly like POST, so it needs the same media type and a request body.
        doPost(req, resp);
    }
}
