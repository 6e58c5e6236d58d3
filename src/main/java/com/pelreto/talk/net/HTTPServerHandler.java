package com.pelreto.talk.net;

public interface HTTPServerHandler {
    
    /**
     * Reported after the server socket is bound and its port is known.
     */
    static final int CONNECTED = 1;
    static final int DISCONNECTED = -1;

    /**
     * @return HTTPResponse for the given request
     */
    HTTPResponse handle(HTTPRequest request);
    
    /**
     * Called with CONNECTED or DISCONNECTED from the server thread.
     */
    void httpconnection(int state);
}
