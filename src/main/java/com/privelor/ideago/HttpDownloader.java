/*
 * Fetches HTTP resources through HttpURLConnection. getInputStreamFormUrl opens a connection and
 * returns its response stream, which downloadFile copies byte for byte into a file. downloadText
 * reads a response as text instead. Each call overwrites the shared url field, and errors are
 * printed rather than thrown by the two download methods.
 */
package com.privelor.ideago;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class HttpDownloader {
 private URL url = null;
 
 public InputStream getInputStreamFormUrl(String urlStr)throws MalformedURLException,IOException
 {
	 url = new URL(urlStr);
	 HttpURLConnection httpc = (HttpURLConnection)url.openConnection();
	 // The caller owns the returned stream and must close it.
	 return httpc.getInputStream();
 }
 public String downloadText(String urlStr)
 {
 StringBuffer sb = new StringBuffer();
 String line = null;
 BufferedReader buffer = null;
 try
 {
	 url=new URL(urlStr);
	 HttpURLConnection httpc=(HttpURLConnection)url.openConnection();
	 InputStream inputs = httpc.getInputStream();

	 // InputStreamReader without a charset decodes with the platform default charset.
	 buffer = new BufferedReader(new InputStreamReader(inputs));
	 	 		 
	 while((line=buffer.readLine())!=null)
	 {
		 // readLine drops line terminators and nothing adds them back, so a response "a\nb" comes
		 // back as "ab".
		 sb.append(line);
	 }
 }
 catch(Exception e)
 {
	 // a failed or broken download gives null, not the text read so far
	 e.printStackTrace();
	 return null;
 }
 finally
 {
	 // The reader is closed on success and on failure; a close error is only printed and does not
	 // change the result.
	 try
	 {
		 if (buffer != null)
		 {
			 buffer.close();
		 }
	 }
	 catch(IOException e)
	 {
		 e.printStackTrace();
	 }
 }
return sb.toString();
 }
/**
 * Saves what the URL serves as filename in the folder path, making the folder when it is
 * missing. Returns 0 when saved, and -1 on any exception.
 */
public int downloadFile(String urlStr,String path,String filename)
{
    try{
    	InputStream in = getInputStreamFormUrl(urlStr);
    	OutputStream out = null;
    	try{
    		File dir = new File(path);
    		dir.mkdirs();
    		out = new FileOutputStream(new File(dir, filename));
    		// Copies in 4096-byte chunks, writing only the n bytes each read returned, so a final
    		// partial chunk is not padded.
    		byte[] buf = new byte[4096];
    		int n;
    		while((n = in.read(buf)) != -1)
    		{
    			out.write(buf, 0, n);
    		}
    	}
    	finally
    	{
    		// Both streams are closed even when the copy throws; the exception then reaches the
    		// outer catch, which returns -1.
    		in.close();
    		if (out != null)
    		{
    			out.close();
    		}
    	}
    	return 0;
    }
    catch(Exception e)
    {        
    	e.printStackTrace();
    	return -1;
    }   
}
}
