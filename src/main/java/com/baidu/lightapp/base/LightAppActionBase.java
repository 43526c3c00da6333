/*
 * Base for actions that call the PCS service: the three endpoint URLs are fetched from
 * DomainManager once, when the class loads. buildBodyParamsWithList and buildParams turn paths or
 * name-value pairs into request bodies, and sendHttpRequest runs a prepared request through
 * HttpRequest and wraps the result.
 */
package com.baidu.lightapp.base;

import com.baidu.frontia.base.httpclient.DomainManager;
import com.baidu.frontia.base.httpclient.HttpRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class LightAppActionBase {

	static final String PCS_URL = DomainManager.get().getPCSUrl();

	static final String PCS_UPLOAD_URL = DomainManager.get().getPCSUploadUrl();

	static final String PCS_DOWNLOAD_URL = DomainManager.get().getPCSDownloadUrl();

	public static final String Key_AccessToken = "access_token";

	public static final String Key_Method = "method";

	private static final String Key_Path = "path";

	public static final String Key_ErrorCode = "error_code";

	public static final String Key_ErrorMessage = "error_msg";

	public static final String Key_Files_List = "list";

	private String state = null;

	/**
	 * errorCode starts at -1 and message at null until a caller fills them in.
	 */
	public static class FrontiaNetworkStatus {
		public int errorCode = -1;
		public String message = null;

		public FrontiaNetworkStatus() {

		}
	}


	/**
	 * The protected constructor limits creation to this package and subclasses; sendHttpRequest is
	 * where the shown code builds one.
	 */
	public static class PCSRawHTTPResponse {
		public HttpResponse response = null;
		public String message = null;

		protected PCSRawHTTPResponse() {

		}
	}

	/**
	 * For paths /a and /b the JSON is {"list":[{"path":"/a"},{"path":"/b"}]}; the result holds one
	 * pair whose name is the accessToken argument and whose value is that JSON text.
	 */
	protected List<NameValuePair> buildBodyParamsWithList(
			List<String> fileList, String accessToken) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		JSONArray array = new JSONArray();
		for (int i = 0; i < fileList.size(); i++) {
			Map map = new HashMap();
			map.put(Key_Path, fileList.get(i));
			JSONObject object = new JSONObject(map);
			array.put(object);
		}
		Map listMap = new HashMap();
		listMap.put(Key_Files_List, array);
		JSONObject listObject = new JSONObject(listMap);

		params.add(new BasicNameValuePair(accessToken, listObject.toString()));
		return params;
	}

	protected String buildParams(List<NameValuePair> params) {
		String paramString = null;
		// A null or empty list yields null, not an empty string.
		if (params == null || params.size() <= 0) {
			return paramString;
		}

		try {
			// Encodes the pairs as a UTF-8 form body such as a=1&b=x%2Fy; if encoding fails the
			// error is printed and null is returned.
			paramString = EntityUtils.toString(new UrlEncodedFormEntity(params,
					"utf8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return paramString;
	}

	protected PCSRawHTTPResponse sendHttpRequest(HttpRequestBase httpRequest) {
		PCSRawHTTPResponse response = new PCSRawHTTPResponse();

		// The wrapper is returned even for a null request, with its response left null; message is
		// never set here.
		if (httpRequest != null) {
			HttpResponse httpResponse = HttpRequest
					.executeHttpRequest(httpRequest);

			response.response = httpResponse;
		}

		return response;
	}

}
