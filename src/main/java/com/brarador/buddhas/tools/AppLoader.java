/*
 * Downloads one file from a URL on its own thread into the app cache, writing to a hidden temp
 * file and renaming it to an .apk name once the byte count matches. Both names come from the URL's
 * MD5 code, so one URL always maps to the same files. run clears old files, then calls get until
 * it succeeds or cancleTask sets isCancle. A partial temp file lets the next attempt resume with
 * an HTTP Range request. Listener callbacks are posted to mHandler, which is bound to the thread
 * that builds the loader.
 */
package com.brarador.buddhas.tools;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.brarador.buddhas.object.MD5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

public class AppLoader extends Thread{

    /**
     * Every callback runs on mHandler's thread; onProgress gets a value clamped to at most 1,
     * onComplete the final path, and onBreakDown fires when more bytes arrive than expected.
     */
    public interface OnLoaderListener{

        void onProgress( float progress );

        void onComplete( String apkPath );

        void onBreakDown(  );

    }

    Context mContext;

    OnLoaderListener listener;

    Handler mHandler = new Handler();

    final String file_url;
    /**
     * isCancle stops both the retry loop in run and the read loop in get; download records whether
     * the last get succeeded.
     */
    boolean isCancle = false;
    boolean download = false;

    public AppLoader( Context context, String localurl, OnLoaderListener onLoaderListener ){
        mContext = context;
        file_url = localurl;
        listener = onLoaderListener;
    }

    /**
     * The flag is set and the connection closed only when mHandler's thread runs the posted task;
     * closing the connection ends a read that is in progress.
     */
    public void cancleTask(){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                isCancle = true;
                if( connection != null ) connection.disconnect();
            }
        });
    }

    static String getApkPath( Context mContext, String file_url ){
        String path;
        // The external cache is used when storage is mounted or built in, otherwise the internal
        // cache; MessageFormat puts the MD5 code in place of {0}.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            path = mContext.getExternalCacheDir().getPath() + "/{0}.apk";
        }else{
            path = mContext.getCacheDir().getPath() + "/{0}.apk";
        }
        return MessageFormat.format(path, MD5.GetMD5Code(file_url));
    }

    static String getTmpPath( Context mContext, String file_url ){
        String path;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            // The leading dot hides the partial file, and the separate name keeps an unfinished
            // download off the final path.
            path = mContext.getExternalCacheDir().getPath() + "/.{0}.download";
        }else{
            path = mContext.getCacheDir().getPath() + "/.{0}.download";
        }
        return MessageFormat.format(path, MD5.GetMD5Code(file_url));
    }

    @Override
    public void run() {
        String tmp_path = getTmpPath( mContext, file_url );
        String apk_path = getApkPath( mContext, file_url );
        // Old partial or finished files are removed, so the first attempt never resumes.
        if( new File(tmp_path).exists() ) new File(tmp_path).delete();
        if( new File(apk_path).exists() ) new File(apk_path).delete();

        // Retries with no limit until success or cancel.
        while ( !isCancle && !download ){
            download = get( mContext, file_url );
        }

        if( download && listener != null ){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(apk_path);
                }
            });
        }
    }

    HttpURLConnection connection;

    /**
     * Time of the last attempt; get sleeps 500 ms when called within 500 ms of it, so quick
     * failures do not spin.
     */
    long lasttime;

    public boolean get( Context mContext, String file_url ){

        boolean break_down = false;
        String tmp_path = getTmpPath( mContext, file_url );
        String apk_path = getApkPath( mContext, file_url );

        FileOutputStream fos = null;
        long total_file_size = 0;
        long recvLength = 0;
        long readLength = 0;

        try {
            long currtime = System.currentTimeMillis();
            if( currtime - lasttime < 500 ){
                Thread.sleep( 500 );
            }else {
                lasttime = currtime;
            }

            File tmpfile = new File( tmp_path );
            File dir = tmpfile.getParentFile();
            if( !dir.exists() ) dir.mkdirs();
            URL url = new URL( file_url );

            connection = (HttpURLConnection) url.openConnection();
            // Asks for an uncompressed body so the bytes read can be compared with Content-Length.
            connection.setRequestProperty("Accept-Encoding", "identity");

            // A non-empty temp file left by a failed attempt is resumed from its length.
            if( tmpfile.exists() && tmpfile.length() > 0 ){
                connection.setRequestProperty( "range", "bytes=" + tmpfile.length() + "-");
            }

            connection.setAllowUserInteraction(true);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.connect();

            final int responseCode = connection.getResponseCode();
            if( responseCode != 200 && responseCode != 206 ) throw new IOException( "responseCode error:" + responseCode );

            // Only a 206 reply keeps the existing bytes; on 200 the file is reopened without
            // append and rewritten from the start.
            if( responseCode == 206 ){
                recvLength = tmpfile.length();
            }

            String content_length = connection.getHeaderField("Content-Length");
            // On a 206 this is the remaining length; -1 marks an unknown size.
            total_file_size = content_length != null ? Long.valueOf( content_length ) : -1;

            fos = new FileOutputStream(tmp_path, responseCode == 206);
            InputStream is = connection.getInputStream();
            int len = 0;
            byte[] buff = new byte[ 1024 * 50 ];

            long lasttime = System.currentTimeMillis();

            while ( !isCancle && (len = is.read(buff)) > 0){
                readLength += len;
                fos.write(buff, 0, len);
                fos.flush();

                // Timed from when the body began; after the first 500 ms every chunk posts an
                // update.
                if( System.currentTimeMillis() - lasttime > 500 ) {
                    if (listener != null && total_file_size > 0) {
                        // Adds the bytes already on disk to both sides; for example 400 bytes
                        // kept, Content-Length 600 and 300 read gives 700 / 1000 = 0.7.
                        final float progress = (float) ( readLength + recvLength ) / ( total_file_size + recvLength );
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress( Math.min( progress, 1.0f ) );
                            }
                        });
                    }
                }
            }

            // With no Content-Length the size is taken as what was read, so a finished stream
            // counts as complete.
            if( total_file_size < 0 && !isCancle ) total_file_size = readLength;

            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        if( connection != null ) connection.disconnect();

        try {
            // fos is null if the attempt failed before the file was opened; that exception is
            // ignored.
            fos.close();
        } catch (Exception e) { }

        // An unknown size returns false, so run retries.
        if (total_file_size <= 0 ) {

        }else{
            // Too many bytes means the temp file is bad, so it is deleted and the next attempt
            // starts over; too few leaves it in place for a Range resume.
            if( readLength > total_file_size) {
                new File( tmp_path ).delete();
                if(listener != null ) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onBreakDown();
                        }
                    });
                }
            }else if( readLength == total_file_size ){
                File apk_file = new File( apk_path );
                // Success is the result of the rename, so a failed rename also leads to another
                // attempt.
                break_down = new File(tmp_path).renameTo( apk_file );
            }
        }
        return break_down;
    }

}
