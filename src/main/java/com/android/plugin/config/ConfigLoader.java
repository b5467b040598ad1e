/*
 * Fetches a file named BillingConfig.xml from the given server path into the app's private files
 * directory as soon as the loader is built. The download runs on the calling thread through
 * DownloadTask, which calls back onFinished. The supplied handler then receives an empty message
 * with what 0 whether the download succeeded or failed, because the result flag is never read.
 */
package com.android.plugin.config;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.plugin.download.DownloadTask;
import com.android.plugin.download.DownloadTask.DownloadListener;

import java.io.File;

public class ConfigLoader implements DownloadListener
{
    private static final String TAG = ConfigLoader.class.getSimpleName();
    private final Context context;
    private final String baseUrl;
    private Handler handler;
    
    /**
     * 加载计费配置文件
     * @param handler    加载完毕后的通知
     * @param baseUrl 服务器的路径
     */
    public ConfigLoader( Context context, Handler handler, String baseUrl)
    {
        this.context = context;
        this.baseUrl = baseUrl;
        this.handler = handler;
        // The fields above must be assigned before this call, because loadConfig reads context and
        // baseUrl straight away.
        loadConfig();
    }
    
    @Override
    public void onFinished( Boolean result )
    {
        Log.e( TAG, "_____________________ MonetizationManger fileLoaded" );
        if ( handler != null )
        {
            handler.sendEmptyMessage( 0 );
        }
    }
    
    
    
    public boolean loadConfig()
    {
        boolean result = false;
        File savePath = context.getFilesDir();
        if ( savePath == null )
        {
            onFinished( false );
        }
        else if ( baseUrl == null )
        {
            onFinished( false );
        }
        else
        {
            new DownloadTask( context, this )
                    .execute( "BillingConfig.xml", savePath.getAbsolutePath(), baseUrl );
            // True only means a download was attempted; whether it succeeded reaches the handler
            // through onFinished, and even there the flag is dropped.
            result = true;
        }
        return result;
    }
}
