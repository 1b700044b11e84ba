/*
 * Fetches a URL on a background thread and delivers the outcome on the thread that called execute,
 * through a Handler. URLStreamBuilder copies its settings into a new instance, and execute creates
 * the Handler and starts an OpenRunnableConnection. That runnable waits for network, posts
 * connectivity changes, downloads through ByteArrayUrlStream, optionally decrypts with AesCrypt,
 * and posts the text or an error. handleMessage routes each message code to the matching
 * AsyncDataUrlCallback method. onPause and onResume set a static stop flag together with
 * ByteArrayUrlStream.abortConnection, which ends the network wait, cuts reads short and drops
 * messages.
 */
package com.eltefen.codebhak.urlStream;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import java.util.Map;

public class AsyncDataUrlStream {

    /**
     * These codes are the contract between postToHandler on the worker thread and the switch in
     * handleMessage.
     */
    private final int HANDLE_ERROR        = 0;
    private final int HANDLE_DATA         = 1;
    private final int HANDLE_CONNECTION   = 2;
    String   mSyncUrl;
    Handler mHandler;
    String   mDecryptKey;
    boolean   mIsDecrypted;
    Map mParams;
    ByteArrayUrlStream.OnConnectionConnectedListener mConnectedListener;
    Context  mContext;
    AsyncDataUrlCallback mCallback;

    private OpenRunnableConnection mOpenRunnableConnection;
    /**
     * Static, so pausing any instance stops every instance and running worker; volatile, so the
     * worker thread sees the change.
     */
    static volatile boolean isStop;


    final boolean isNetworkAvailable(Context context)   {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }



    /**
     * Setting both flags together stops the offline wait loop here and the byte read loop in
     * ByteArrayUrlStream.
     */
    private void onStateChange(boolean isPause) {
        isStop = isPause;
        ByteArrayUrlStream.abortConnection = isPause;
    }



    public void execute() {
        mOpenRunnableConnection = new OpenRunnableConnection(this);
        // Handler(Callback) binds to the calling thread's Looper, so execute must run on a thread
        // that has one, such as the main thread, and all callbacks arrive there.
        mHandler                = new Handler(new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                // While stopped, messages are dropped, not deferred, so a result that arrives
                // during a pause is lost.
                if(isStop) return false;

                switch(msg.what)
                {
                    case HANDLE_ERROR:
                        if(msg.obj instanceof Exception)
                            mCallback.onError((Exception)msg.obj);
                        break;

                    case HANDLE_CONNECTION:
                        if(msg.obj instanceof Boolean)
                            mCallback.onConnectionChanged((Boolean)msg.obj);
                        break;

                    case HANDLE_DATA:
                        if(msg.obj instanceof String)
                            mCallback.onEnd((String)msg.obj);
                        break;
                }


                return false;
            }
        });

        // mHandler is assigned before the thread starts, so postToHandler on the worker always
        // finds it set.
        Thread tread = new Thread(mOpenRunnableConnection);
        tread.start();
    }









    public void onPause() {
        onStateChange(true);
    }



    public void onResume() {
        onStateChange(false);
    }

    public interface State
    {
        void onPause();
        void onResume();
    }

    static class OpenRunnableConnection implements Runnable
    {
        private Message message;
        final  AsyncDataUrlStream stream;

        OpenRunnableConnection(AsyncDataUrlStream stream)
        {
            this.stream = stream;
        }



        String decryptData(byte[] encryptBytes)
             throws Exception
             {
                try
                {
                   // Any decryption failure is wrapped, and ends up as the cause of the error that
                   // run posts.
                   return new AesCrypt(stream.mDecryptKey).decrypt(encryptBytes);
                }
                catch(Exception exc)
                {
                    throw new Exception("Error decrypting data",exc);
                }
             }



        void postToHandler(int code, Object obj)
        {
             if(stream.mHandler != null)
             {
                // obtainMessage reuses a pooled Message, and the code becomes msg.what for the
                // switch in handleMessage.
                message  = stream.mHandler.obtainMessage(code, obj);
                stream.mHandler.sendMessage(message);
             }
        }


      @Override
      public void run()
      {
         // If stopped before the thread runs, nothing is posted at all, not even a connection
         // state.
         if(isStop) return;
         try
         {
            //post state to check internet connection

            while(!stream.isNetworkAvailable(stream.mContext) && !isStop)
            {
               // Posts false every 5 seconds while offline; for example, being offline for 12
               // seconds yields checks at 0, 5 and 10 s (three false messages), then true at 15 s.
               postToHandler(stream.HANDLE_CONNECTION, false);
               Thread.sleep(5000);
            }

            // Also reached when the loop ended because of isStop; that true is then dropped by
            // handleMessage.
            postToHandler(stream.HANDLE_CONNECTION, true);

            if(isStop) return;

            /**
             * Open url connection
             * Read all data into Bytes array
             */

            ByteArrayUrlStream byteUrlStream = stream.mParams != null ?
                new ByteArrayUrlStream(stream.mSyncUrl, stream.mParams) : stream.mConnectedListener != null ?
                new ByteArrayUrlStream(stream.mSyncUrl, stream.mConnectedListener) : new ByteArrayUrlStream(stream.mSyncUrl);

            // The listener has had the connection and read what it needs: there is no data to pass on.
            if(stream.mConnectedListener != null) return;

            // The GET and POST constructors have already read the whole body, so getData only
            // returns the buffer.
            byte[] bytes = byteUrlStream.getData();

            // An empty or missing body is turned into an error, which reaches the callback through
            // the catch below.
            if(bytes == null || bytes.length == 0)
                throw new IllegalArgumentException("Data is empty");

            // Decrypts only when decryption is enabled and a key is set; otherwise the bytes are
            // decoded as UTF-8 text.
            postToHandler(stream.HANDLE_DATA, stream.mIsDecrypted && stream.mDecryptKey != null ? decryptData(bytes) : new String(bytes, "UTF-8"));

         }
         catch(Exception exc)
         {
             // Network, HTTP, decryption, empty-data and interrupt failures all arrive here,
             // wrapped with the original as cause.
             postToHandler(stream.HANDLE_ERROR, new Exception("Error start to sync",exc));
         }
        }
    }

    /**
     * The constructor chosen fixes the request mode: a params map means a form POST, a listener
     * means the raw connection goes to it, and neither means a plain GET.
     */
    public static class URLStreamBuilder
    {

        private AsyncDataUrlCallback mCallback;
        private final String mSyncUrl;
        private String mDecryptKey;
        private Context mContext;
        private boolean mIsDecrypted;
        private Map mParams;
        private ByteArrayUrlStream.OnConnectionConnectedListener mConnectedListener;

        public URLStreamBuilder(
            Context context,
            String url, Map params)
        {
            mContext = context;
            mSyncUrl = url;
            mParams = params;
        }

        public URLStreamBuilder(
            Context context,
            String url,
            ByteArrayUrlStream.OnConnectionConnectedListener connectedListener)
        {
            mContext = context;
            mSyncUrl = url;
            mConnectedListener = connectedListener;
        }

        public URLStreamBuilder(
            Context context,
            String url)
        {
            mContext = context;
            mSyncUrl = url;
        }

        /**
         * Call callBack before build, since handleMessage invokes mCallback without checking it
         * for null.
         */
        public AsyncDataUrlStream build()
        {
            AsyncDataUrlStream asyncDataUrlStream = new AsyncDataUrlStream();

            asyncDataUrlStream.mContext      = mContext;
            asyncDataUrlStream.mCallback     = mCallback;
            asyncDataUrlStream.mSyncUrl      = mSyncUrl;
            asyncDataUrlStream.mIsDecrypted  = mIsDecrypted;
            asyncDataUrlStream.mDecryptKey   = mDecryptKey;
            asyncDataUrlStream.mParams       = mParams;
            asyncDataUrlStream.mConnectedListener = mConnectedListener;

            return asyncDataUrlStream;
        }


        public URLStreamBuilder     callBack(AsyncDataUrlCallback callback)
        {
            mCallback = callback;
            return this;
        }


        public URLStreamBuilder        decryptKey(String decryptKey)
        {
            mDecryptKey = decryptKey;
            return this;
        }


        public URLStreamBuilder        isDecrypted(boolean decrypted)
        {
            mIsDecrypted = decrypted;
            return this;
        }
    }
}
