/*
 * Performs one blocking HTTP exchange inside the constructor and keeps the response body in memory
 * for getData, so it must not run on Android's main thread. The constructors either GET the URL
 * and require status 200, hand the open connection to a listener, or send params as a form-encoded
 * POST. Each opens the link through openConnection, reads through readData, and closes in a
 * finally block. The static abortConnection flag, set by AsyncDataUrlStream, stops reading early.
 */
package com.eltefen.codebhak.urlStream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Reads bytes from url connection
 */
public class ByteArrayUrlStream
{
  /**
   * Static, so one abort stops reads in every stream; the GET and listener constructors reset it
   * at start and end.
   */
  public static volatile boolean abortConnection;

  private byte[] data;

  private HttpURLConnection linkConnection = null;
  private InputStream       in             = null;
  private OutputStream      os             = null;
  private URL               link           = null;

  public ByteArrayUrlStream(String link)
	  throws IOException
  {
	try
	{
	    ByteArrayUrlStream.abortConnection = false;

	    openConnection(link);

	   int code = linkConnection.getResponseCode();

	   // Any status other than 200 fails before the body is read; MalformedURLException is an
	   // IOException, so callers see an IOException.
	   if(HttpURLConnection.HTTP_OK != code) 
		   throw new MalformedURLException("Can not open HttpURLConnection status is: " + code);

       readData(); 
	}
	finally
	{
        closeConnection();
	}
    ByteArrayUrlStream.abortConnection = false;

  }

  public ByteArrayUrlStream(String link, OnConnectionConnectedListener connectedListener)
	  throws IOException
  {
	try
	{
	    ByteArrayUrlStream.abortConnection = false;

	    openConnection(link);

        // The listener gets the connection after openConnection but before any request is sent; it
        // is disconnected as soon as the listener returns.
        connectedListener.doInConnection(linkConnection);
	}
	finally
	{
        closeConnection();
	}
    ByteArrayUrlStream.abortConnection = false;

  }


  public ByteArrayUrlStream(String link, Map params)
    throws IOException
  {
        try
        {
            openConnection(link);
            
            StringBuilder postData = new StringBuilder();
            for(Object key:params.keySet())
            {
                // Pairs are joined with '&' and each key and value is URL-encoded; for a map
                // iterating a="1 2" then b=3, this builds "a=1+2&b=3", which is 9 bytes. Keys must
                // be Strings, and a null value becomes "null".
                if(postData.length() != 0) postData.append('&');
                postData
                  .append(
                          URLEncoder.encode((String)key, "UTF-8"))
                          .append('=')
                          .append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8")
                         );
            }

            byte[] postDataBytes = postData
                                     .toString()
                                     .getBytes("UTF-8");
        
            linkConnection.setDoOutput(true);
            linkConnection.setInstanceFollowRedirects(false);
            linkConnection.setRequestMethod("POST");
            linkConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            linkConnection.setRequestProperty("charset", "utf-8");
            // Content-Length is the UTF-8 byte count, not the character count, so multi-byte text
            // is measured correctly.
            linkConnection.setRequestProperty( "Content-Length", String.valueOf(postDataBytes.length));
            linkConnection.setUseCaches(false);
            
            os = linkConnection.getOutputStream();
            os.write(postDataBytes);


            // No status check here: getInputStream in readData throws for error responses.
            readData();
        }
        finally
        {

          closeConnection();
        }
  }

  private void closeConnection()
  {
    // Runs from finally blocks after success or failure, so any of the resources may still be
    // null, and close errors are ignored.
    if(null !=  linkConnection) linkConnection.disconnect();

    if(null !=  in)
    {

       try {   in.close();  } catch (IOException e) {}
    }

    if(null !=  os)
    {

       try {   os.flush(); os.close();  } catch (IOException e) {}
    }

  }


  private void openConnection(String link)
	  throws IOException
  {

    try
    {
 	      this.link = new URL(link);
	      // MalformedURLException is caught before IOException because it is its subclass; both
	      // are rethrown with the link in the message.
	      linkConnection = (HttpURLConnection) this.link.openConnection();
	}
	catch (MalformedURLException e)
	{
	   throw new IOException("Can not open url connection Malformed URL: " + link, e);
	}
	catch (IOException e)
	{
	   throw new IOException("Can not open url connection: " + link, e);
	}
  }

  private void readData()
	  throws IOException
  {
	try
    {
  	  in = linkConnection.getInputStream();
	}
	catch(IOException e)
	{
	   throw new IOException("Can not open input stream when read data from url: " + link.toString(), e);
	}
	ByteArrayOutputStream out = new ByteArrayOutputStream();

	int     len;
	byte[]  buffer = new byte[4096];

	for(;;)
	{
	    // The body is read in 4096-byte chunks until the stream ends.
	    len = in.read(buffer);
        if(-1 == len) break;
        out.write(buffer, 0, len);

        // The flag is checked after a chunk is written, so an abort keeps the bytes read so far
        // and data ends up truncated, not empty.
        if(abortConnection) break;
	}

    data = out.toByteArray();
  }
   
	
  public byte[] getData()
  {
     return data;
  }

  public interface OnConnectionConnectedListener
  {
    void doInConnection(HttpURLConnection httpUrlConnetion);
  }

}
