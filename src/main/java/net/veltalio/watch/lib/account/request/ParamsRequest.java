/*
 * A CallbackRequest whose parameters come from the map given at construction; Volley reads them
 * through getParams when it builds the request body.
 */
package net.veltalio.watch.lib.account.request;

import com.android.volley.AuthFailureError;

import java.util.Map;

import net.veltalio.watch.lib.http.CallbackRequest;

public class ParamsRequest extends CallbackRequest {

	private Map<String, String> params;

	public ParamsRequest(int method, String url, Map<String, String> params, CallbackRequest.Callback listener) {
		super(method, url, listener);
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return params;
	}

}
