/*
 * Callbacks that HttpConnectPost calls on its worker thread: decode on HTTP 200, handleError on
 * failure.
 */
package com.meltavex.driving_school.http.request;

import java.io.IOException;

public interface IHttpListener {

	public void decode(String json) throws IOException;

	public void handleError(String errStr) throws IOException;

}
