/*
 * Builds a Volley POST whose body is a multipart form holding three files and a set of text
 * fields, and hands the server's reply to a listener as a string. The constructor stores its
 * arguments and then fills the shared entity once. Volley later reads both the content type and
 * the body from that same entity, so the two carry the same boundary. The raw reply bytes are
 * turned into a string, logged, and passed to the listener on delivery.
 */
package com.melmevo.volley;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class MultipartRequest extends Request<String> {

	private MultipartEntity entity = new MultipartEntity();

	/**
	 * All three files are added under this one name, so the server receives them as repeated
	 * values of a single field.
	 */
	private static final String FILE_PART_NAME = "pictures[]";
	private static final String STRING_PART_NAME = "text";

	private final Response.Listener<String> mListener;

	private final Map<String, String> mHeader;
	private final File mFilePart0, mFilePart1, mFilePart2;
	private final Map<String, String> mValues;

	public MultipartRequest(String url, Response.ErrorListener errorListener,
			Response.Listener<String> listener, File file1, File file2,
			File file3, Map<String, String> values, Map<String, String> header) {
		super(Method.POST, url, errorListener);

		mListener = listener;
		mFilePart0 = file1;
		mFilePart1 = file2;
		mFilePart2 = file3;
		mValues = values;
		mHeader = header;

		// Must come after the field assignments above, because the build reads the files and the
		// values from those fields.
		buildMultipartEntity();

	}

	private void buildMultipartEntity() {
		try {
			// Parts go in as file1, file2, file3 and then the text values. If any step here
			// throws, the exception is printed and the parts already added stay in the entity.
			entity.addPart(FILE_PART_NAME, new FileBody(mFilePart0));
			entity.addPart(FILE_PART_NAME, new FileBody(mFilePart1));
			entity.addPart(FILE_PART_NAME, new FileBody(mFilePart2));
			// The text values go in as parts of their own names, since getParams is not sent
			for (Map.Entry<String, String> value : mValues.entrySet()) {
				entity.addPart(value.getKey(), new StringBody(value.getValue(), Charset.forName("UTF-8")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			entity.writeTo(bos);
		} catch (IOException e) {
			VolleyLog.e("IOException writing to ByteArrayOutputStream");
		}
		// On an IOException, whatever bytes were written before the failure are still returned.
		return bos.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
         // Decodes with the platform default charset; any charset named in the response headers is
         // not consulted.
         String parsed = new String(response.data);
        Log.i("response " , "response "+parsed);
       return Response.success(parsed, getCacheEntry());
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}

	/**
	 * Volley builds a form body from these params only if getBody is not overridden; since it is
	 * overridden here, the values reach the server as the entity's text parts instead.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		return mValues;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		return mHeader;
	}

}
