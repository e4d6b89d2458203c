/*
 * HTTP helpers shared by the server commands: get encodes a map into a query string, post sends
 * either a url-encoded form or, when files are given, a multipart body, and both return a
 * ServerAPI.Result holding the status code and, for 200, the response text. Every address is
 * mainURL followed by the apiNodes argument. get passes connection failures to its caller as
 * IOException, while post turns any exception into a 400 result.
 */
package com.selrerel.spcmobile2.controller.server;

import android.util.Log;

import com.selrerel.spcmobile2.helper.ServerAPI;
import com.selrerel.spcmobile2.model.vo.PostFileVO;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.puremvc.java.patterns.command.SimpleCommand;

public class BaseServerCommand extends SimpleCommand
{
    public static final String POST_REQUEST_CMD = ".postRequest";
    public static final String GET_REQUEST_CMD = ".getRequest";
    /**
     * Multipart parts open with "--", this marker and CRLF, and the body ends with "--", the
     * marker and "--"; no field value or file content may contain the marker sequence.
     */
    private final static String BOUNDARY = "*****";
    private final static String CRLF = "\r\n";
    private final static String TWO_HYPHENS = "--";
    /**
     * Values are milliseconds: get uses this 15000 for both connecting and reading, post only for
     * connecting, with a 10000 read timeout.
     */
    private static final int CONNECTION_CONNECT_TIMEOUT = 15000;
    private static final int CONNECTION_READ_TIMEOUT = 10000;
	
    /**
     * The API's base address. The JVM system property spcmobile.server points it elsewhere, such as
     * a server on this machine; it is read once, when this class is first used.
     */
    public final static String mainURL = System.getProperty("spcmobile.server", "http://203.0.113.1/api/v1/");
    
    public static ServerAPI.Result get(String apiNodes, HashMap<String, String> data) throws IOException {
		ServerAPI.Result result = new ServerAPI.Result();
		
        // encode data as query string, at most 100000 entries
        String urlStr = mainURL + apiNodes + "?";
        // Entries are joined with '&' while entries remain: with three entries, i = 0 and i = 1
        // each add one and i = 2 adds none, giving "a=1&b=2&c=3". A null key or value makes
        // URLEncoder.encode throw.
        Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator();
        for (int i = 0; iterator.hasNext() && i < 100000; i++) {
            Map.Entry<String, String> entry = iterator.next();
            urlStr += URLEncoder.encode(entry.getKey(), "utf-8") + "=" + URLEncoder.encode(entry.getValue(), "utf-8");

            if (data.size() - 1 - i > 0)
                urlStr += "&";
        }
        
        Log.d("Log.d.get", urlStr);
        
        URL url = new URL(urlStr);
        
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(CONNECTION_CONNECT_TIMEOUT);
		conn.setConnectTimeout(CONNECTION_CONNECT_TIMEOUT);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);

        // Starts the query
        int response = conn.getResponseCode();
        // getResponseCode sends the request; the status is stored whatever it is, but the body is
        // read only for 200, so a 201 or 204 leaves it unset.
        result.setResponse(response);
		if (response == 200) {
			InputStream inputStream = conn.getInputStream();
			// Convert the InputStream into a string
			String contentAsString = ConvertStreamToString(inputStream);
			result.setBody(contentAsString);
		}
		
        return result;
	}
	
	public static ServerAPI.Result post(String apiNodes, HashMap<String, String> data) throws IOException {
		// An empty file list sends the request through the url-encoded branch of the full
		// overload.
		return post(apiNodes,data, new ArrayList<PostFileVO>());
	}
	
	public static ServerAPI.Result post (String apiNodes, HashMap<String, String> data, ArrayList<? extends PostFileVO> postFiles) throws IOException {
		final ServerAPI.Result result = new ServerAPI.Result();
        InputStream is = null;
        String urlStr = mainURL + apiNodes;
        try {
        	URL url = new URL (urlStr);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection( );
            urlConnection.setConnectTimeout(CONNECTION_CONNECT_TIMEOUT);
            urlConnection.setReadTimeout(CONNECTION_READ_TIMEOUT);
            urlConnection.setRequestMethod( "POST" );
            urlConnection.setDoInput (true);
            urlConnection.setDoOutput(true);
            urlConnection.setUseCaches(false);
            // Any file selects multipart/form-data. A null postFiles throws here, inside the try,
            // so it ends as a 400 result.
            if(postFiles.size() > 0){
            	urlConnection.setRequestProperty("Content-Type","multipart/form-data;boundary="+BOUNDARY);
                //two things differ in multipartform-data post, 1) having boundary to separate each fields 2) Content-Disposition: form-data; name="username"
            	//so when having image, we need to construct the body which can be msg having both text data and image
            	
            	DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            	
            	// writeBytes keeps only the low eight bits of each char, so field values and,
            	// below, names and file names pass through unchanged only when every character is
            	// at most U+00FF.
            	for(Map.Entry<String,String> entry : data.entrySet()){
            		wr.writeBytes(TWO_HYPHENS+BOUNDARY+CRLF);
            		wr.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey()+"\""+CRLF);
            		wr.writeBytes(CRLF);
            		wr.writeBytes(entry.getValue());
            		wr.writeBytes(CRLF);
            	}
                // Each file part carries its field name and file name in the Content-Disposition
                // header, then the raw bytes from getFileBytes, then CRLF before the next
                // delimiter.
                for(int i = 0; i < postFiles.size(); i++){
                	PostFileVO postFile = postFiles.get(i);
                	wr.writeBytes(TWO_HYPHENS+BOUNDARY+CRLF);
	                //writing the header of the image
	                wr.writeBytes("Content-Disposition: form-data; name=\""+postFile.getName()+"\";filename=\""+postFile.getFileName()+"\""+ CRLF);
	                wr.writeBytes(CRLF);
	                //writing image data
	                wr.write(postFile.getFileBytes());
	                wr.writeBytes(CRLF);
                }
                // the close delimiter ends the body, once, after the last part
                wr.writeBytes(TWO_HYPHENS+BOUNDARY+TWO_HYPHENS+CRLF);
            } else {
            	// Only values are URL-encoded; keys are written as given, and every pair ends with
            	// '&', so {a: "x y"} becomes "a=x+y&".
            	String urlParameters = "";
    	        for(Map.Entry<String,String> entry : data.entrySet()){
    	        	urlParameters = urlParameters+entry.getKey()+"="+URLEncoder.encode(entry.getValue(),"UTF-8")+"&";
    	        }
    	        
                byte[] postData = urlParameters.getBytes( );
    	        int postDataLength = postData.length;
    	        
    	        urlConnection.setRequestProperty( "Content-Type","application/x-www-form-urlencoded");
    	        urlConnection.setRequestProperty( "charset", "utf-8");
    	        urlConnection.setRequestProperty( "Content-Length", Integer.toString(postDataLength));
    	        DataOutputStream wr = new DataOutputStream( urlConnection.getOutputStream() );
                wr.write( postData );
            }
	        // getOutputStream has already opened the connection, so this connect has no further
	        // effect; getResponseCode on the next line completes the exchange.
	        urlConnection.connect();
            result.setResponse(urlConnection.getResponseCode());
	        if (result.getResponse() == 200) {
				// Convert the InputStream into a string
	            is = urlConnection.getInputStream();

                String contentAsString = readStream(is);
				is.close();

				result.setBody(contentAsString);
			}
	        
	        if (is != null) {
	        	is.close();
	        }
            
        } catch ( Exception e ) {
        	// Any exception, including a failed connect or a timeout, is reported as status 400
        	// with no body, the same code a server-side 400 yields.
        	result.setResponse(HttpURLConnection.HTTP_BAD_REQUEST);
        }finally {
			if (is != null) {
				is.close();
			}
        }
        return result;
    }
	
    /**
     * Line terminators are dropped, so a reply "a\nb" comes back as "ab"; decoding uses the
     * platform charset, and read errors reach post's catch.
     */
    private static String readStream(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(is));
        for (String line = r.readLine(); line != null; line =r.readLine()){
            sb.append(line);
        }
        return sb.toString();
    }
    
	/**
	 * Unlike readStream, read errors are logged and swallowed, so the caller gets whatever text
	 * was read before the failure; the stream is closed in every case.
	 */
	private static String ConvertStreamToString(InputStream inputStream) {
		String LOG_TAG = "log.d";
		BufferedReader bufferedReader = null;
		StringBuilder response = new StringBuilder();
		try {
			bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
			String line;
			while ((line = bufferedReader.readLine()) != null) {
				response.append(line);
			}
		} catch (IOException e) {
			Log.e(LOG_TAG, "Error in ConvertStreamToString", e);
		} catch (Exception e) {
			Log.e(LOG_TAG, "Error in ConvertStreamToString", e);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e(LOG_TAG, "Error in ConvertStreamToString", e);
			} catch (Exception e) {
				Log.e(LOG_TAG, "Error in ConvertStreamToString", e);
			}
		}
		return response.toString();
	}
}
