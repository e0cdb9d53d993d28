/*
 * Sends account-related HTTP calls through Volley and exposes each reply body as an RxJava
 * Observable of String. The public methods fill a parameter map and pick either doRequest, which
 * sends the map as request parameters and turns failures into account exceptions, or
 * doSimpleRequest, which gets the map folded into the query by buildUrl and passes Volley errors
 * through unchanged. Both are lazy: nothing is queued until subscription, and each subscription
 * queues a new ParamsRequest on the inherited requestQueue. Callers parse the returned JSON bodies
 * themselves.
 */
package net.veltalio.watch.lib.account.request;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.veltalio.watch.lib.account.error.AccountException;
import net.veltalio.watch.lib.account.error.ServerException;
import net.veltalio.watch.lib.account.error.UnauthorizedException;
import net.veltalio.watch.lib.http.CallbackRequest;
import net.veltalio.watch.lib.http.RequestProxy;
import net.veltalio.watch.lib.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

public class AccountRequestProxy extends RequestProxy {
	public AccountRequestProxy(Context context, RequestQueue requestQueue) {
		super(context, requestQueue);
	}


	/**
	 * 拼接URL和参数
	 */
	private static String buildUrl(String url, Map<String, String> params) throws UnsupportedEncodingException {
		// Appends ?key=value pairs joined by &, encoding only the values as UTF-8 form data; for
		// example "u" with {a: "x y"} gives "u?a=x+y". An empty url or a null or empty map returns
		// the url unchanged, and HashMap iteration leaves the pair order unspecified.
		String fullUrl = url;
		if (!TextUtils.isEmpty(url) && params != null) {
			if (!params.isEmpty()) {
				StringBuilder sb = new StringBuilder(url);
				sb.append('?');
				boolean first = true;
				for (Map.Entry<String, String> entry : params.entrySet()) {
					if (!first) {
						sb.append('&');
					} else {
						first = false;
					}
					sb.append(entry.getKey());
					sb.append('=');
					sb.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				fullUrl = sb.toString();
			}
		}
		return fullUrl;
	}

	/**
	 * 向服务器发送请求
	 *
	 * @param url    请求URL
	 * @param params 请求参数
	 * @return 服务器返回体
	 */
	private Observable<String> doRequest(final int method, final String url, final Map<String, String> params, final Map<String, String> headers) {
		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> subscriber) {
				// The callback is invoked once per request and must send the subscriber exactly
				// one terminal event.
				Request<?> request = new ParamsRequest(method, url, params, new CallbackRequest.Callback() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						String errorResponseString = null;
						// -1 stands for no HTTP response at all, such as a timeout or no
						// connection, and falls through to the generic branch below.
						int statusCode = -1;
						if (volleyError != null && volleyError.networkResponse != null) {
							statusCode = volleyError.networkResponse.statusCode;
							try {
								errorResponseString = new String(volleyError.networkResponse.data, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// Params and response bodies go into the log only when Logger.enabled,
						// since the params here include the refresh token and client credentials.
						Logger.generalLog.errorWithThrowable("AccountRequestProxy",
								"doRequest, url=" + url +
										(Logger.enabled ? ", params=" + params : "") +
										", statusCode=" + statusCode +
										(Logger.enabled ? ", response=" + errorResponseString : ""),
								volleyError);
						// 400 and 401 both map to UnauthorizedException and 500 to
						// ServerException, discarding any body; other codes try the body's
						// error_description first.
						if (HttpURLConnection.HTTP_UNAUTHORIZED == statusCode || HttpURLConnection.HTTP_BAD_REQUEST == statusCode) {
							subscriber.onError(new UnauthorizedException());
						} else if (HttpURLConnection.HTTP_INTERNAL_ERROR == statusCode) {
							subscriber.onError(new ServerException());
						} else {
							if (errorResponseString != null) {
								try {
									JSONObject errorJSON = new JSONObject(errorResponseString);
									// Only a non-empty error_description becomes the
									// AccountException message; a non-JSON body or a missing key
									// falls through to the raw VolleyError.
									if (errorJSON.has("error_description") && !TextUtils.isEmpty(errorJSON.getString("error_description"))) {
										subscriber.onError(new AccountException(errorJSON.getString("error_description")));
										// Returning here stops the fallback below from sending a
										// second onError.
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							subscriber.onError(volleyError);
						}
					}

					@Override
					public void onResponse(String response) {
						if (Logger.enabled) {
							Logger.fifthLog.debug("AccountRequestProxy", "doRequest, url=" + url + ", params=" + params + ", response=" + response);
						}
						// One onNext followed by onCompleted, so each subscription yields exactly
						// one body.
						subscriber.onNext(response);
						subscriber.onCompleted();
					}
				});
				// 15 s first timeout, up to 2 retries and backoff multiplier 1, so Volley doubles
				// the timeout on each retry: 15 s, 30 s, then 60 s.
				request.setRetryPolicy(
						new DefaultRetryPolicy(15000,
								2,
								1));
				// Queuing inside call is what ties the network request to subscription; building
				// the Observable alone sends nothing.
				requestQueue.add(request);
			}
		});
	}

	/**
	 * Same flow as doRequest, but every failure reaches the subscriber as the original VolleyError
	 * with no status mapping. Its callers put the parameters in the URL and pass null params, so
	 * the query string is where the values live.
	 */
	private Observable<String> doSimpleRequest(final int method, final String url, final Map<String, String> params, final Map<String, String> headers) {
		return Observable.create(new Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> subscriber) {
				Request<?> request = new ParamsRequest(method, url, params, new CallbackRequest.Callback() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						String errorResponseString = null;
						int statusCode = -1;
						if (volleyError != null && volleyError.networkResponse != null) {
							statusCode = volleyError.networkResponse.statusCode;
							try {
								errorResponseString = new String(volleyError.networkResponse.data, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}
						}
						// When logging is off the query is cut from the URL (the regex removes
						// from the first ? to the end, so "a?x=1" becomes "a"), keeping tokens and
						// keys out of the error log.
						Logger.generalLog.errorWithThrowable("AccountRequestProxy",
								"doRequest, url=" + (Logger.enabled ? url : url.replaceAll("\\?.*$", "")) +
										(Logger.enabled ? ", params=" + params : "") +
										", statusCode=" + statusCode +
										(Logger.enabled ? ", response=" + errorResponseString : ""),
								volleyError);
						subscriber.onError(volleyError);
					}

					@Override
					public void onResponse(String response) {
						if (Logger.enabled) {
							Logger.fifthLog.debug("AccountRequestProxy", "doRequest, url=" + url + ", params=" + params + ", response=" + response);
						}
						subscriber.onNext(response);
						subscriber.onCompleted();
					}
				});
				request.setRetryPolicy(
						new DefaultRetryPolicy(15000,
								2,
								1));
				requestQueue.add(request);
			}
		});
	}


	/**
	 * 刷新访问令牌
	 *
	 * @param refreshToken 刷新令牌
	 * @return 服务器返回体
	 */
	public Observable<String> refreshToken(final String refreshToken) {
		// Goes through doRequest, so the map travels as POST parameters and a 400 or 401 reply
		// surfaces as UnauthorizedException.
		Map<String, String> params = new HashMap<>();
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", refreshToken);
		params.put("client_id", "YOUR_FLYME_CLIENT_ID");
		params.put("client_secret", "YOUR_FLYME_CLIENT_SECRET");
		return doRequest(Request.Method.POST, "https://open-api.flyme.cn/oauth/token", params, null);
	}

	/**
	 * GET with the access token and openid in the query string; failures arrive as the raw
	 * VolleyError.
	 */
	public Observable<String> getWxUserInfo(final String wechatAccessToken, final String wechatOpenId) {
		Map<String, String> params = new HashMap<>();
		params.put("access_token", wechatAccessToken);
		params.put("openid", wechatOpenId);
		try {
			return doSimpleRequest(Request.Method.GET, buildUrl("https://api.weixin.qq.com/sns/userinfo", params), null, null);
		} catch (UnsupportedEncodingException e) {
			// An encoding failure comes back as an erroring Observable, so callers handle it in
			// onError like a network failure instead of catching a throw.
			return Observable.error(e);
		}
	}

	/**
	 * weiboAppKey is sent as the source parameter alongside the access token and user id.
	 */
	public Observable<String> getWeiboUserInfo(String weiboAppKey, final String weiboAccessToken, final String weiboUserId) {
		Map<String, String> params = new HashMap<>();
		params.put("source", weiboAppKey);
		params.put("access_token", weiboAccessToken);
		params.put("uid", weiboUserId);
		try {
			return doSimpleRequest(Request.Method.GET, buildUrl("https://api.weibo.com/2/users/show.json", params), null, null);
		} catch (UnsupportedEncodingException e) {
			return Observable.error(e);
		}
	}

	/**
	 * Exchanges an authorization code for an access token; the reply body is returned unparsed.
	 */
	public Observable<String> getWxAccessToken(final String code) {
		Map<String, String> params = new HashMap<>();
		params.put("appid", "YOUR_WECHAT_APP_ID");
		params.put("secret", "YOUR_WECHAT_APP_SECRET");
		params.put("code", code);
		params.put("grant_type", "authorization_code");
		try {
			return doSimpleRequest(Request.Method.GET, buildUrl("https://api.weixin.qq.com/sns/oauth2/access_token", params), null, null);
		} catch (UnsupportedEncodingException e) {
			return Observable.error(e);
		}
	}


	/**
	 * 刷新微信访问令牌
	 *
	 * @param refreshToken 刷新令牌
	 * @return 服务器返回体
	 */
	public Observable<String> refreshWxAccessToken(String refreshToken) {
		// Only the method name is logged; the refresh token is left out.
		if (Logger.enabled) {
			Logger.seventhLog.debug("AccountRequestProxy", "refreshWxAccessToken");
		}
		Map<String, String> params = new HashMap<>();
		params.put("appid", "YOUR_WECHAT_APP_ID");
		params.put("grant_type", "refresh_token");
		params.put("refresh_token", refreshToken);
		try {
			return doSimpleRequest(Request.Method.GET, buildUrl("https://api.weixin.qq.com/sns/oauth2/refresh_token", params), null, null);
		} catch (UnsupportedEncodingException e) {
			return Observable.error(e);
		}
	}
}
