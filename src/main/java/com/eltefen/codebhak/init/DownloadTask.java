/*
 * An AsyncTask that sends an HTTP POST to downloadUrl and streams the response body into the file
 * at downloadPath. It wraps the body in CustomMultiPartEntity, and that wrapper's transferred
 * callback drives progress, finished and failed on the ProgersListener. Call the URL, path and
 * listener setters before execute, because doInBackground reads only the fields, ignores its
 * parameters and always returns null. All listener calls come from the background thread.
 */
package com.eltefen.codebhak.init;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloadTask extends AsyncTask<String, Long, String> {
    private String downloadUrl = null;
    private String downloadPath = null;

    /**
     * Any IOException, from the request or from writing the file, ends in failed; a partly written
     * file stays on disk.
     */
    protected String doInBackground(String... params) {
        HttpPost mHttpPost = new HttpPost(downloadUrl);
        try {
            HttpClient mHttpClient = new DefaultHttpClient();
            HttpResponse mHttpRespone = mHttpClient.execute(mHttpPost);
            HttpEntity resEntityGet = mHttpRespone.getEntity();
            // This is -1 when the server sends no length; then the check below never matches and
            // finished is reported once the write has ended.
            final long contentLength = resEntityGet.getContentLength();

            CustomMultiPartEntity multipart = new CustomMultiPartEntity(
                    new CustomMultiPartEntity.ProgressListener() {
                        @Override
                        public void transferred(long num) {
                            // Compares the count reported by the wrapper with the declared length,
                            // for example with a length of 1000 it reports progress(400, 1000) and
                            // later finished() when the count reaches 1000.
                            if (num == contentLength) {
                                progressListener.finished();
                            } else {
                                progressListener.progress(num, contentLength);
                            }
                        }
                    }, resEntityGet);
            // try-with-resources closes the file even when writeTo throws, before the outer catch
            // reports the failure.
            try (FileOutputStream out = new FileOutputStream(new File(downloadPath))) {
                multipart.writeTo(out);
            }
            // With no declared length (-1), the equality check never matched, so finished is sent
            // here once the write has ended without error.
            if (contentLength < 0)
                progressListener.finished();

        } catch (IOException e) {
            e.printStackTrace();
            progressListener.failed();
        }
        return null;
    }


    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public interface ProgersListener{
        void progress(long doneFileLength, long fileLength);
        void finished();
        void failed();
    }

    /**
     * Must be set before execute, since every outcome, failure included, is reported through it.
     */
    DownloadTask.ProgersListener progressListener;

    public void setProgersListener(DownloadTask.ProgersListener progress){
        progressListener = progress;
    }

}
