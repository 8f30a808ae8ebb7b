/*
 * Static HTTP helpers: zlib compress and decompress of byte arrays, a plain GET and a form POST
 * through the Apache HttpClient, and zlib-wrapped GET and POST of UTF-8 text. getZlib and postZlib
 * read the whole response with getBytes and then inflate it with decompress; postZlib also
 * deflates its request body with compress first. Both compression helpers fall back to returning
 * their input on error, so callers get raw bytes instead of an exception. get, post and postZlib
 * log and swallow failures, while getZlib and getBytes let exceptions reach the caller.
 */
package org.cocos2dx.lib;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpUtils {

	// Returns the input unchanged if compression fails
	public static byte[] compress(byte[] input)
	{
		byte[] output = input;
		// A Deflater with default settings writes the zlib format, with header and checksum, which
		// decompress's Inflater expects.
		Deflater compresser = new Deflater();
		compresser.reset();
		compresser.setInput(input);
		// finish() marks all input as given, so deflate drains to the stream end and finished()
		// becomes true; without it the loop below would never end.
		compresser.finish();
		// The input length is only a starting capacity; the stream grows if the compressed output
		// is larger.
		ByteArrayOutputStream bos =  new ByteArrayOutputStream(input.length);
		try 
		{
			byte[] buf = new byte[1024];
			while (!compresser.finished()) 
			{
			   // deflate returns how many bytes it put into buf, from 0 to 1024, and only that
			   // many are copied out.
			   int i = compresser.deflate(buf);
			   bos.write(buf, 0, i);
			}
			output = bos.toByteArray();  
		}
		catch (Exception e) 
		{  
			e.printStackTrace();
		}
		finally
		{
			try 
			{
				bos.close();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
			
		}
		// end() frees zlib's native memory; every failure is caught above, so this runs on both
		// paths.
		compresser.end();
		return output;
	}

	// Returns the input unchanged if decompression fails
	public static byte[] decompress(byte[] input)
	{
		byte[] output = input;
		Inflater decompresser = new Inflater();
		decompresser.reset();
		decompresser.setInput(input);
	
		// The input length is only a starting capacity; inflated output is usually larger and the
		// stream grows as needed.
		ByteArrayOutputStream bos =  new ByteArrayOutputStream(input.length);
		try
		{
			byte[] buf = new byte[1024];
			// Loops until the zlib stream end is seen; input cut short before that end fails
			// like any other bad input.
			while (!decompresser.finished()) 
			{
			   int i = decompresser.inflate(buf);
			   if (i == 0 && decompresser.needsInput()) {
				   throw new DataFormatException("zlib data cut short");
			   }
			   bos.write(buf, 0, i);
			}
			output = bos.toByteArray();
		}
		catch (Exception e) 
		{  
			e.printStackTrace();
		} 
		finally
		{
			try 
			{
				bos.close();
			}
			catch (IOException e) 
			{
				e.printStackTrace();
			}
		}
		// Frees zlib's native memory after success or failure alike.
		decompresser.end();
		return output;
	}
	
   /**
    * Blocking GET that returns the body as text, with each line followed by the platform line
    * separator, so a body without a final newline gains one. Any failure is logged under
    * HTTPMethod and gives null.
    */
   public static String get(String url) {
        
        String result = null;

        BufferedReader reader = null;
        
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet getHttp = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(getHttp);
            
            reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            
            StringBuffer sb = new StringBuffer("");
            
            String line="";
            String NL = System.getProperty("line.separator");
            
            while((line = reader.readLine())!=null){
                sb.append(line + NL);
            }
            
            reader.close();
            
            result=sb.toString();
            
        } catch (Exception e) {
            Log.e("HTTPMethod",e.toString());
        }finally{
        	// Closes the reader when an exception skipped the close in the try block; closing an
        	// already closed BufferedReader has no effect.
        	if(reader!=null) 
        		try{
        			reader.close();
        		}catch (IOException e) {
    				Log.e("HTTPMethod",e.toString());
    			}
        }
        return result;
	}
   
   /**
    * Reads the stream to its end in 1 KB chunks and returns every byte read; the stream stays open
    * for the caller, and I/O errors propagate.
    */
   public static byte[] getBytes(InputStream in)throws Exception
   {
	   byte[] buf = new byte[1024];
	   int len; 	   
	   ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
	   while((len=in.read(buf))!=-1){
		   outputStream.write(buf, 0, len);	   
	   }	    
	      
	   return outputStream.toByteArray();  
   }
   
   /**
    * Blocking GET that expects a zlib body: only a 200 response is read, inflated and decoded as
    * UTF-8, and any other status throws. The connect timeout is 15 seconds.
    */
   public static String getZlib(String url)throws Exception{
	   URL remoteURL = new URL(url); 
	   HttpURLConnection conn = (HttpURLConnection)remoteURL.openConnection();  
	   conn.setConnectTimeout(15000);
	   conn.setRequestMethod("GET");
	
	   if(conn.getResponseCode()==200){  //http的响应码为 200  代表请求成功
	       InputStream inputStream = conn.getInputStream();

	       // If the body is not zlib data, decompress returns it unchanged, so a plain UTF-8 body
	       // still decodes to its text.
	       byte[] rt = decompress(getBytes(inputStream));
	       
	       inputStream.close();
	       conn.disconnect();
	       return new String(rt, "UTF-8");
	   }else{
		   throw new Exception("\ufffd\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\u0534\ufffd\ufffd\u03e2\u02a7\ufffd\ufffd!");
	   }
   }
   
   /**
    * Sends postData as a URL-encoded form body and only logs the response text at info level;
    * nothing is returned, and failures are logged rather than thrown.
    */
   public static void post(String url,List<NameValuePair> postData) {
 
        BufferedReader reader = null;
        
        try {
        	HttpClient httpClient = new DefaultHttpClient();
        	HttpPost postHttp = new HttpPost(url);
        	
        	//send http post request
        	postHttp.setEntity(new UrlEncodedFormEntity(postData));
        	
        	//get the http response
            HttpResponse httpResponse = httpClient.execute(postHttp);            
            reader = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));
            
            StringBuffer sb = new StringBuffer("");
            
            String line="";
            String NL = System.getProperty("line.separator");
            
            while((line = reader.readLine())!=null){
                sb.append(line + NL);
            }
            
            reader.close();
            
            Log.i("HTTPMethod",sb.toString());
            
        } catch (Exception e) {
            Log.e("HTTPMethod",e.toString());
        }finally{
        	if(reader!=null) 
        		try{
        			reader.close();
        		}catch (IOException e) {
    				Log.e("HTTPMethod",e.toString());
    			}
        }
	}
   
   /**
    * Deflates postData, encoded with the platform default charset, as the raw request body and
    * returns the inflated response as UTF-8 text. It returns null without sending anything when
    * PlatformWrapper.networkAvailable() is false, and null on any failure inside the request.
    */
   public static String postZlib(final String url, final String postData) throws Exception{
   
        String result = null;
 
       
        if(PlatformWrapper.networkAvailable()){
        	try {
        		//send http post request
        		DefaultHttpClient httpClient = new DefaultHttpClient();
        		HttpPost postHttp = new HttpPost(url);
        		byte[] compressedData = compress(postData.getBytes());
      		    // Passing the exact length lets the entity report a known content length.
      		    InputStreamEntity entity = new InputStreamEntity(new ByteArrayInputStream(compressedData), compressedData.length);
			
        		postHttp.setEntity(entity);       	
        		HttpResponse httpResponse = httpClient.execute(postHttp); 
		    
			
        		// A response that is not zlib comes back from decompress unchanged, so plain text
        		// still decodes correctly.
        		byte[] rt = decompress(getBytes(httpResponse.getEntity().getContent())); 
        		result = new String(rt, "UTF-8");
        	
        	} catch (Exception e) {
        		e.printStackTrace();     
        		result = null;
        	}
        }
        return result;
    }

}
