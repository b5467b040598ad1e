/*
 * Downloads a URL to a local path over HttpURLConnection and returns whether the file was written.
 * Only a 200 response whose content is not a carrier reminder page is copied to disk. A 301, a 302
 * or a reminder page counts as a failure and also posts a message with what 0 to a handler on the
 * main looper. copyStream does the byte copy and closes both streams.
 */
package com.android.plugin.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader
{
    private static final String TAG = FileDownloader.class.getSimpleName();
    
    /**
     * Copies in 1024-byte chunks until read returns -1, flushing after each chunk. The finally
     * block closes input and output whether or not the copy throws, and any IOException is
     * rethrown to the caller.
     */
    private static void copyStream( InputStream input, OutputStream output ) throws IOException
    {
        final int BUF_SIZE = 1024;
        int count = 0;
        
        try
        {
            byte[] buffer = new byte[BUF_SIZE];
            while ( (count = input.read(buffer)) != -1 )
            {
                output.write(buffer, 0, count);
                output.flush();
            }
            output.flush();
        }
        catch (IOException e)
        {
            throw e;
        }
        finally
        {
            input.close();
            output.close();
        }
    }
    
    /**
     * Created once when the class is first used and bound to the main looper, so its messages are
     * handled on the main thread whichever thread calls downloadFile.
     */
    private static Handler handler = new PayState(Looper.getMainLooper());
    
    public static boolean downloadFile( String url, String savePath )
    {
        int msgNum = -1;
        boolean success = true;
        String contentString = "";
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL( url ).openConnection();
            System.setProperty( "http.keepAlive", Boolean.toString( false ) );
            connection.connect();
            int response = connection.getResponseCode();
            if(response == HttpURLConnection.HTTP_OK)
            {
                // The content is turned into a String only to search it for the reminder markers;
                // the file bytes are read separately from getInputStream below.
                contentString = connection.getContent().toString();
                    // 返回的是中国移动的提醒页面时不保存文件
                    if(contentString != null && (contentString.contains( "onenterforward" )||contentString.contains( "中国移动提醒" ) ))
                    {
                        success = false;
                        msgNum = 0;
                    }
                if(success)
                {
                    FileOutputStream out = new FileOutputStream( savePath, false );
                    BufferedInputStream in = new BufferedInputStream( connection.getInputStream() );
                    BufferedOutputStream bout = new BufferedOutputStream( out );
                    copyStream( in, bout );
                }
            }
            else if(response == HttpURLConnection.HTTP_MOVED_PERM||response == HttpURLConnection.HTTP_MOVED_TEMP)
            {
                Log.e( TAG, " __________________________ 302 and 301  response="+response);
                msgNum = 0;
                success = false;
            }
            else
            {
                success = false;
            }
            connection.disconnect();
        }
        catch ( IOException e )
        {
            e.printStackTrace();
            success = false;
        }
        if(msgNum == 0)
        {
            Message msg = handler.obtainMessage();
            msg.what = msgNum;
            Bundle bundle = new Bundle();  
            bundle.putString("url", url);
            bundle.putString("path", savePath);
            msg.setData(bundle);
            handler.sendEmptyMessage( msgNum );
            msg.sendToTarget();
            success = false;
        }
        return success;
    }
}
