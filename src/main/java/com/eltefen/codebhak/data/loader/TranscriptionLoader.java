package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.eltefen.codebhak.data.meaning.MeaningContact;
import com.eltefen.codebhak.data.meaning_phrase.MeaningPhraseContact;

import java.util.List;

/**
 * Загрузчик транскрипции
 * Transcription loader
 */
public class TranscriptionLoader extends Thread {
    private String TAG = "UniLoaderById";

    private Activity mActivity;
    private Uri uri;
    private String[] projection;
    private String where;
    private String[] selectionArgs;

    /**
     * @param activity   - активити, для разрешения ContentResolver
     * @param uri        - URI по которому будет обращение при выборке
     * @param projection - поле, которое попадёт в курсор
     * @param column     - имя колонки по которому будет идти строгое сравнение
     * @param arg        - данные по которым будет идти строгое сравнение
     * <p>
     * activity  for Activity ContentResolver
     * uri       for URI during the sampling
     * projection for the field which will be in the cursor
     * column for column name which will be strict comparison
     * arg  for data which will be strict comparison
     */
    public TranscriptionLoader(Activity activity, Uri uri, String projection, String column, List arg) {
        this.mActivity = activity;
        setProviderSettings(uri, projection, column, arg);
    }

    /**
     * Builds one "`column` = ? " term for each element of arg, joined by OR, so the number of
     * placeholders always matches selectionArgs. Two args give "`c` = ?  OR `c` = ?  ". Every
     * element must be a String, or the cast throws ClassCastException.
     */
    private void setProviderSettings(Uri uri, String projection, String column, List arg) {
        //Данные которые будут переданы в курсор/ The data that will be passed to the cursor
        this.projection = new String[]{projection};

        // Подготовка для фильтра в селекторе курсора
        //Viewer Cursor preparing for filter selector
        this.where = "`" + column + "` = ? ";
        StringBuilder whereSB = new StringBuilder();

        this.selectionArgs = new String[arg.size()];
        for (int i = 0; i < selectionArgs.length; i++) {
            this.selectionArgs[i] = (String) arg.get(i);
            whereSB.append(where + " OR ");
        }
        this.where = whereSB.toString();
        // With an empty list the builder is empty, so substring gets a negative end and throws.
        // The catch then sets a where that matches no row, with selectionArgs empty.
        try {
            // Убрать последний "OR " / Drop the trailing "OR "
            this.where = this.where.substring(0, where.length() - 3);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.d(TAG, e.getMessage());
            this.where = "1 = 0";
        }

        this.uri = uri;
    }

    /**
     * Three lookups chained on one loader: the first value matching in column, then that phrase's
     * meaningId, then that meaning's textA. Each setOnLoaderListener runs its query at once, so
     * the steps run nested on this thread.
     */
    public void run() {
        final UniLoaderBySelectionArg loader = new UniLoaderBySelectionArg(mActivity, uri, projection, where, selectionArgs, null);
        loader.setOnLoaderListener(new UniLoaderBySelectionArg.OnSetOnLoaderListener() {
            @Override
            public void onLoaderListener(List result) {
                // If any step returns no rows, the chain stops and mListener is never called.
                if (result.size() > 0) {
                    // Only the first row of each step is used, and its value becomes a path
                    // segment of the next content URI.
                    Uri uri = Uri.parse(MeaningPhraseContact.CONTENT_URI_I + "/" + Uri.parse((String) result.get(0)));
                    // Settings must change before the next setOnLoaderListener, because that call
                    // queries immediately. A null projection needs the explicit column name, since
                    // a null column name would read projection[0].
                    loader.setProviderSettings(uri, null, null, null, "meaningId");
                    loader.setOnLoaderListener(new UniLoaderBySelectionArg.OnSetOnLoaderListener() {
                        @Override
                        public void onLoaderListener(List result) {
                            if (result.size() > 0) {
                                Uri uri = Uri.parse(MeaningContact.CONTENT_URI_I + "/" + Uri.parse((String) result.get(0)));
                                loader.setProviderSettings(uri, null, null, null, "textA");

                                loader.setOnLoaderListener(new UniLoaderBySelectionArg.OnSetOnLoaderListener() {
                                    @Override
                                    public void onLoaderListener(List result) {
                                        if (result.size() > 0) {
                                            // mListener must be set before start(), because it is
                                            // not null-checked here.
                                            mListener.onTranscriptionLoaderListener(result);
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }

    //Listener для результата запроса из другого потока
    public interface OnTranscriptionLoaderListener {
        public void onTranscriptionLoaderListener(List result);
    }

    public void setTranscriptionLoaderListener(OnTranscriptionLoaderListener listener) {
        this.mListener = listener;
    }
    OnTranscriptionLoaderListener mListener;

}
