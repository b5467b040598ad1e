/*
 * Runs one synchronous download and reports its outcome to a listener. execute takes the file
 * name, save directory and server path in that order, and doInBackground stores them in fields.
 * fetchFile then builds the URL as server path plus "/" plus file name, and the target as
 * directory plus file name. The Boolean result goes to onPostExecute, which forwards it to the
 * listener if one was given.
 */
package com.android.plugin.download;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class DownloadTask
{
    private static final String TAG = DownloadTask.class.getSimpleName();
    
    public static interface DownloadListener
    {
        void onFinished(Boolean result);
    }
    
    private final DownloadListener listener;
    private final Context context;
    
    private File targetFile;
    private String fileName;
    private String baseUrl;
    
    public DownloadTask(Context context, DownloadListener listener)
    {
        this.listener = listener;
        this.context = context;
    }
    
    private boolean fetchFile()
    {
        return FileDownloader.downloadFile( baseUrl + "/" + fileName, targetFile.getAbsolutePath() );
    }

    /**
     * 在当前线程中下载文件，并把结果通知给监听者
     * @param params 文件名、保存目录、服务器路径
     * @return 是否下载成功
     */
    public Boolean execute(Object... params) {
        Boolean result = doInBackground(params);
        onPostExecute(result);
        return result;
    }
    
    protected void onPostExecute(Boolean aBoolean)
    {   
        Log.e( "aa", "__________________ onPostExecute  aBoolean=" + aBoolean );
        if( listener != null )
        {
            listener.onFinished( aBoolean );
        }
    }
    
    /**
     * params needs at least three String entries: a shorter array throws
     * ArrayIndexOutOfBoundsException and a non-String entry throws ClassCastException.
     */
    protected Boolean doInBackground(Object... params)
    {
        fileName = (String) params[0];
        baseUrl = (String) params[2];
        File saveDir = new File( (String) params[1] );
        targetFile = new File(saveDir, (String) params[0]);
        return fetchFile();
    }
}
