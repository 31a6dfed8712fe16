package iaik.tsa.connections;

import java.io.IOException;

/**
 * Interface used by Http and TcpIp Client. This interface should be implemented by all clients that send timestamp requests to
 * a server.
 */

public interface TsaClientConnection {
    
    
    /**
     * Sends timestamp request to Server.
     * 
     * @param request
     *            byte[] - timestamp request represented as byte array.
     * @return byte[] - Server response.
     * @throws TsaFormatException
     * @throws IOException
     */
    
    public byte[] sendAndReceiveData(byte request[]) throws TsaFormatException, IOException;
}
