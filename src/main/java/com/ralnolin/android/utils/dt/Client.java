/*
 * Sends multipart POST requests to the phone web service. Each submit method builds its URL from
 * SERVER_URL plus the method name and first runs ImageUtil.centerSquareScaleBitmap on the image
 * paths, giving "-1" if that returns false. It then adds every path as a "files" part and the JSON
 * as a UTF-8 "json" part. post executes the request on a per-call DefaultHttpClient and always
 * shuts its connection manager down, and inputStream2String turns the response body into the
 * returned text. No state is shared between calls apart from the static server addresses.
 */
package com.ralnolin.android.utils.dt;

import android.os.Environment;

import com.ralnolin.android.saohuonew.ImageUtil;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class Client {

	/**
	 * The base address can be overridden with the ralnolin.server system property, which is read
	 * once when the class loads.
	 */
	public static final String SERVER = System.getProperty("ralnolin.server", "http://api.shop.example/");

	/**
	 * Method names are appended directly, so Method "X" gives SERVER + "PhoneDate.asmx/X"; SERVER
	 * therefore needs its trailing slash.
	 */
	public static final String SERVER_URL = SERVER + "PhoneDate.asmx/";

	/**
	 * Returns the external storage root only when it is mounted, otherwise an empty string.
	 */
	private String getSDUrl() {
		String state = Environment.getExternalStorageState();
		String url = "";
		// 判断SD卡是否存在，并且是否具有读写权限
		boolean sdCardExist = state.equals(Environment.MEDIA_MOUNTED);

		if (sdCardExist) {
			// 获取sdCard根目录
			url = Environment.getExternalStorageDirectory().toString();
		}

		return url;
	}

	/**
	 * 提交json及可选的图片文件
	 * 
	 * @param json
	 *            提交的数据
	 * @param files
	 *            图片文件路径，可为空
	 * @return 服务器返回内容，图片处理失败时为"-1"
	 */
	public String SubmitPhonePI_ListEidt(final String Method, String json,
			ArrayList<String> files) throws Exception {
		 // Here files may be null or empty; the image step is then skipped and the request carries
		 // only the json part.
		 if (files != null && files.size() > 0
					&& ImageUtil.centerSquareScaleBitmap(files) == false)
		 {

			
			return "-1";
			
		 }
		// 初始化Http
		HttpClient httpClient = new DefaultHttpClient();
		String url = Client.SERVER_URL + Method;

		String strResult = "";

		HttpPost httpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity();
		// The entity is attached before its parts are added, and because it is the same object,
		// the later addPart calls still reach the request.
		httpPost.setEntity(reqEntity);

		// 添加图片文件
		if (files != null && files.size() > 0 ) {

			for (int i = 0; i < files.size(); i++) {

				String path = files.get(i);

				FileBody bin = new FileBody(new File(path));

				// Every image goes under the same part name "files", so the server receives
				// repeated fields in list order.
				reqEntity.addPart("files", bin);
			}
		}

		StringBody sb = new StringBody(json, Charset.forName("UTF-8"));
		reqEntity.addPart("json", sb);
		// 提交请求
		strResult = post(httpClient, httpPost);
		return strResult;

	}

	
	public String SubmitPhonePI_List(final String Method, String json,
			ArrayList<String> files) throws Exception {

		// files must not be null here, since both the image step and the loop read it directly.
		if (ImageUtil.centerSquareScaleBitmap(files) == false) {

			return "-1";
		}
		// 初始化Http
		HttpClient httpClient = new DefaultHttpClient();
		String url = Client.SERVER_URL + Method;

		String strResult = "";

		HttpPost httpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity();

		httpPost.setEntity(reqEntity);

		// 添加图片文件

		for (int i = 0; i < files.size(); i++) {

			String path = files.get(i);

			FileBody bin = new FileBody(new File(path));

			reqEntity.addPart("files", bin);

		}

		StringBody sb = new StringBody(json, Charset.forName("UTF-8"));
		reqEntity.addPart("json", sb);
		// 提交请求
		strResult = post(httpClient, httpPost);
		return strResult;

	}

	/**
	 * 提交json及图片文件
	 * 
	 * @param Method
	 * @param json
	 * @param files
	 * @return 服务器返回内容，图片处理失败时为"-1"
	 * @throws Exception
	 */
	public String SubmitPhoneActivity(final String Method, String json,
			ArrayList<String> files) throws Exception {

		if (ImageUtil.centerSquareScaleBitmap(files) == false) {

			return "-1";
		}
		// 初始化Http
		HttpClient httpClient = new DefaultHttpClient();
		String url = Client.SERVER_URL + Method;

		String strResult = "";

		HttpPost httpPost = new HttpPost(url);
		MultipartEntity reqEntity = new MultipartEntity();

		httpPost.setEntity(reqEntity);

		// 添加图片文件

		for (int i = 0; i < files.size(); i++) {

			String path = files.get(i);

			FileBody bin = new FileBody(new File(path));

			reqEntity.addPart("files", bin);

		}

		
		StringBody sb = new StringBody(json, Charset.forName("UTF-8"));
		reqEntity.addPart("json", sb);
		// 提交请求
		strResult = post(httpClient, httpPost);
		return strResult;

	}

	/** Sends the request and returns the answer's text ("" without one); the connections are shut down either way. */
	private String post(HttpClient httpClient, HttpPost httpPost) throws Exception {
		String strResult = "";
		try {
			HttpResponse response = httpClient.execute(httpPost);

			// 获取结果
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				strResult = inputStream2String(entity.getContent());
			}
		} finally {
			// Each submit method creates its own client, so shutting it down in finally releases
			// its connections even when execute throws.
			httpClient.getConnectionManager().shutdown();
		}
		return strResult;
	}

	// 将InputStream转换成String
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int i = 0;
		while ((i = in.read()) != -1) {

			out.write(i);
		}
		// The collected bytes are decoded with the platform's default charset.
		return out.toString();
	}

}
