/*
 * Sends HTTP requests through HttpURLConnection and returns the response body as a string, or
 * copies it into a file or stream. Each public DownloadString overload turns its body from string
 * to bytes to a ByteArrayInputStream and ends in the private InputStream overload, which calls
 * Download and then maps the status code to a result or an HttpException. Download opens the
 * connection, applies Headers, TimeOut and a Content-Type, streams any body, records
 * LastStatusCode and chooses which stream to return. The connection, LastStatusCode and byte
 * counters are instance fields, so calls on one instance share them.
 */
package com.braviren.trueyoga.core.util.model;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpDownloader {
	
	public enum RequestMethodType {GET,POST,PUT,DELETE,PATCH}
	
	public static final String HTTP_CONTENT_TYPE_JSON = "application/json";
	
	private static final int BUFFER_LENGTH = 4 * 1024;
	/**
	 * 30 * 60 * 1000 = 1,800,000 ms, or 30 minutes; it is the starting value of TimeOut, and
	 * Download replaces its own use of it with TimeOut.
	 */
	private static final int DEFAULT_TIMEOUT = 30 * 60 * 1000;
	
	private HttpURLConnection connection = null;
	/**
	 * Set from the request body's available() when a body is sent, then from the response's
	 * content length, or to 2 for the 201 placeholder.
	 */
	private long bodyLength = 0;
	private int totalReadCount;
	private int progress;
	// public properties
	public int LastStatusCode = 200;
	/**
	 * Every entry is sent with each request; Content-Type is set after these, so an entry under
	 * that key is replaced by the ContentType argument or the JSON default.
	 */
	public HashMap<String, String> Headers = new HashMap<String, String>();

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	public int TimeOut = DEFAULT_TIMEOUT;
	

    /**
     * Thrown by DownloadString only for status 400 or 408, after the error body has been read.
     */
    public class HttpException extends Exception {

		private int StatusCode;
		public int getStatusCode() {return StatusCode;}

		public HttpException(int statusCode) {
			super();
			this.StatusCode = statusCode;
		}


    }

	
	public String DownloadString(String url) throws Exception {
		// The byte[] cast makes the null resolve to the byte[] overload; a bare null would match
		// several four-argument overloads.
		return DownloadString(url, (byte[])null, HttpDownloader.RequestMethodType.GET,null);
	}
	
	public String DownloadString(String Url, String PostData) throws Exception {
		return DownloadString(Url, PostData, HttpDownloader.RequestMethodType.POST,null);
	}
	
	public String DownloadString(String Url, byte[] PostData) throws Exception {
		return DownloadString(Url, PostData, HttpDownloader.RequestMethodType.POST,null);
	}
	
	public String DownloadString(String Url, InputStream PostData) throws Exception {
		return DownloadString(Url, PostData, HttpDownloader.RequestMethodType.POST,null);
	}
	
	public String DownloadString(String Url, InputStream PostData,String ContentType) throws Exception {
		return DownloadString(Url, PostData, HttpDownloader.RequestMethodType.POST,ContentType);
	}
	
	public String DownloadString(String Url, String PostData,String ContentType) throws Exception {
		return DownloadString(Url, PostData, HttpDownloader.RequestMethodType.POST,ContentType);
	}
	
	public String DownloadString(String Url, String PostData, HttpDownloader.RequestMethodType MethodType,String ContentType) throws Exception{
		byte[] data = null;
		if(PostData != null){
			System.out.println("PostData:"+PostData);
			// Encoded with the platform default charset; a null body stays null, so no output
			// stream is opened.
			data = PostData.getBytes();
		}
		return DownloadString(Url,data , MethodType,ContentType);
	}
	
	
	private String DownloadString(String Url, byte[] PostData,  HttpDownloader.RequestMethodType MethodType,String ContentType) throws Exception {
		ByteArrayInputStream bInputStream = (PostData != null)?new ByteArrayInputStream(PostData):null;
		return DownloadString(Url, bInputStream, MethodType,ContentType);
	}
	
	private String DownloadString(String Url, InputStream PostData,  HttpDownloader.RequestMethodType MethodType,String ContentType) throws Exception {
	    InputStream result = Download(Url, MethodType, PostData,ContentType);
	    if (result == null) return null;
	    // Reads the whole body before checking the status, so for 400 and 408 the error stream is
	    // drained and discarded before the exception.
	    String content = InputStreamToString(result);		
	    result.close();
	    System.out.println("Status="+this.LastStatusCode);
	    System.out.println("Body="+content);
	    
	    
	    if(this.LastStatusCode == HttpURLConnection.HTTP_BAD_REQUEST){
	    	throw new HttpException(this.LastStatusCode);
	    }else if(this.LastStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ){
	    	throw new HttpException(this.LastStatusCode);
	    }else if(this.LastStatusCode == HttpURLConnection.HTTP_NO_CONTENT){
	    	// 204 and 304 give null, as does a null stream from Download; any other status returns
	    	// the body text.
	    	return null;
	    }
	    else if(this.LastStatusCode == HttpURLConnection.HTTP_NOT_MODIFIED){
	    	return null;
	    }
	    
	    return content;
	}
	
	public void DownloadFile(String Url, String path) throws Exception {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(path);
			// The finally block closes the file even when the download throws, which can leave a
			// partial file at path.
			DownloadFile(Url, fos);
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}
	}

	public void DownloadFile(String Url, OutputStream output) throws Exception {
	    InputStream result = Download(Url, HttpDownloader.RequestMethodType.GET, null,null);
	    if (result == null) return;
		int readCount = 0;
		byte[] bytes = new byte[BUFFER_LENGTH];
		totalReadCount = 0;
		// Copies in 4 KB chunks; totalReadCount ends as the number of bytes written to output.
		while ((readCount = result.read(bytes)) != -1) {
			if (readCount > 0) {
				totalReadCount += readCount;
				output.write(bytes, 0, readCount);
			}
		}
		result.close();
	}
	
	private  String InputStreamToString(InputStream inputStream) throws IOException {
		 BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
		 StringBuffer result = new StringBuffer();
		 String line;
		 // readLine drops line terminators, so a body of "a\nb" comes back as "ab".
		 while((line = rd.readLine()) != null){
			 result.append(line);
		 }
		return result.toString();
	}
	
	private InputStream Download(String Url,HttpDownloader.RequestMethodType MethodType, InputStream data,String ContentType) throws IOException {
	    System.out.println("url= "+Url);
	    URL url=new URL(Url);
		connection = (HttpURLConnection)url.openConnection();
		connection.setRequestMethod(MethodType.toString());
		connection.setConnectTimeout(DEFAULT_TIMEOUT);
		
		for(Map.Entry<String, String> entry : Headers.entrySet()){
			connection.setRequestProperty(entry.getKey(), entry.getValue());
			Log.d("http","header: key="+entry.getKey() +" value="+entry.getValue());
		}
		// Replaces the connect timeout set above, so TimeOut is what takes effect.
		connection.setConnectTimeout(TimeOut);
		connection.setReadTimeout(TimeOut);
		connection.setDoInput(true);
		
		// A Content-Type is always sent, JSON when none is given, even on GET without a body.
		if(ContentType != null){
			connection.setRequestProperty("Content-Type", ContentType);
			Log.d("http","header: key=Content-Type value="+ContentType);
		}else{
			connection.setRequestProperty("Content-Type", HTTP_CONTENT_TYPE_JSON);
			Log.d("http","header: key=Content-Type value="+HTTP_CONTENT_TYPE_JSON);
		}
				
		
		if (data != null) {
			connection.setDoOutput(true);
			DataOutputStream request = new DataOutputStream(connection.getOutputStream());
			int readCount = 0;
			byte[] bytes = new byte[BUFFER_LENGTH];
			totalReadCount = 0;
			// For a ByteArrayInputStream, available() is the full remaining byte count.
			bodyLength = data.available();
			while ((readCount = data.read(bytes)) > 0) {
				request.write(bytes, 0, readCount);
				request.flush();
			}
			request.close();
		}
		int GeneralStatusCode = connection.getResponseCode();
		this.LastStatusCode = GeneralStatusCode;
		
		Log.d("http", "status="+this.LastStatusCode);
		if(this.LastStatusCode == HttpURLConnection.HTTP_BAD_REQUEST){
	    	// getErrorStream can be null, and DownloadString then returns null without throwing.
	    	return connection.getErrorStream();
	    }else if(this.LastStatusCode == HttpURLConnection.HTTP_CLIENT_TIMEOUT ){
	    	return connection.getErrorStream();
	    }
		else if (GeneralStatusCode == HttpURLConnection.HTTP_MOVED_TEMP
		|| GeneralStatusCode == HttpURLConnection.HTTP_MOVED_PERM) {
		    // For 301 and 302, follows the Location header by recursing with GET, no body and the
		    // default content type; each hop replaces connection and LastStatusCode.
		    connection.disconnect();
			String newUrl = connection.getHeaderField("location");
			return Download(newUrl, HttpDownloader.RequestMethodType.GET, null,null);
		} else if (GeneralStatusCode == HttpURLConnection.HTTP_CREATED) {
		    connection.disconnect();
		    // 201 returns the two-byte placeholder "{}" so callers always get a parseable JSON
		    // object.
		    byte[] buffer = "{}".getBytes();
		    bodyLength = buffer.length;
		    return new ByteArrayInputStream(buffer);
		} else {
			// getContentLength is -1 when the length is unknown; for other error statuses, such as
			// 404 or 500, getInputStream throws IOException.
			bodyLength = connection.getContentLength();
		    return connection.getInputStream();
		}
	}

	public String DownloadString(String url, InputStream inputStream, long contentLength, String contentType) throws Exception {
		// Stores the given length in bodyLength, then posts the stream through the overload that
		// passes the JSON content type.
		bodyLength = contentLength;
		return DownloadString(url, inputStream, HTTP_CONTENT_TYPE_JSON);
	}

}
