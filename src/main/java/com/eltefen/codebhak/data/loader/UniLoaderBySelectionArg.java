package com.eltefen.codebhak.data.loader;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Загрузчик БД, производит выборку по строгому условию, и результат помещает в список
 * The loader DB, the sample produced by strict condition, and the result is placed in a list
 */
public class UniLoaderBySelectionArg {

    private String TAG = "UniLoaderById";

    private Activity mActivity;
    private Uri uri;
    private String[] projection;
    private String where;
    private String[] selectionArgs;
    private String columnIndex;

    /**
     * Загрузчик из БД.
     * Его функция:
     * 1. получить курсор от заданной сущности,
     * 2. получить указаные данные из курсора и в качестве результата передать слушателю.
     * <p>
     * <p>
     * The loader from DB.
     * Its functionality:
     * 1. Get the cursor from the property,
     * 2. Get the data from the cursor and pass it to the listener.
     *
     * @param activity       - активити, для разрешения ContentResolver
     * @param uri            - URI по которому будет обращение при выборке
     * @param projection     - масив полей, которые попадут в курсор
     * @param where          - фильтр селектора, шаблон запроса на основе которого будет идти строгое сравнение
     * @param columnIndex    - имя колонки данные с которой будут переданы слушателю
     * @param selectionArgs- данные по которым будет идти строгое сравнение
     *                       activity for Activity ContentResolver
     *                       uri for URI, during the sampling
     *                       projection for Array field data, which will be in the cursor
     *                       where viewer filter request, the request template on which will go strict comparison
     *                       columnIndex for a column name, data of which will be passed to the listener.
     *                       selectionArgs for data which will be strict comparison
     */
    public UniLoaderBySelectionArg(Activity activity, Uri uri, String[] projection, String where, String[] selectionArgs, String columnIndex) {
        this.mActivity = activity;
        // Only stores the settings. No query runs until run() or setOnLoaderListener.
        setProviderSettings(uri, projection, where, selectionArgs, columnIndex);

    }

    /**
     * Установить настройки для выгрузки
     * Set the settings for unloading
     * <p>
     * @param uri - URI по которому будет обращение при выборке
     * @param projection- масив полей, которые попадут в курсор
     * @param where - фильтр селектора, шаблон запроса на основе которого будет идти строгое сравнение
     * @param arg - данные по которым будет идти строгое сравнение
     * @param columnIndex- имя колонки данные с которой будут переданы слушателю; если null, берётся первое поле projection
     * uri for URI during the sampling
     * projection for Array field data, which will be in the cursor
     * where filter request, the request template on which will go strict comparison
     * arg for data which will be strict comparison
     * columnIndex column name, data of which will be passed to the listener; if null, the first projection field is used
     */
    public void setProviderSettings(Uri uri, String[] projection, String where, String[] arg, String columnIndex) {
        this.projection = projection;
        this.where = where;
        this.selectionArgs = arg;
        this.uri = uri;
        // With a null columnIndex, projection must hold at least one field, or this throws.
        if (columnIndex == null) {
            this.columnIndex = projection[0];
        } else {
            this.columnIndex = columnIndex;
        }
    }

    /**
     * Вызвать для получения результата от заданной сущности
     * <p>
     * Query to get the result or the entity
     */
    public void run() {
        //Масив для результата
        List result = new ArrayList();

        // A blocking provider query on the caller's thread. TranscriptionLoader calls it from its
        // own Thread.
        Cursor cursor = mActivity.getContentResolver().query(uri, projection, where, selectionArgs, null);
        // On an empty cursor moveToFirst leaves it after last, so the loop adds nothing and the
        // listener gets an empty list.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            // getColumnIndex returns -1 for a column absent from the cursor, so columnIndex must
            // be one of the returned columns.
            result.add(cursor.getString(cursor.getColumnIndex(columnIndex)));
            cursor.moveToNext();
        }
        // Closed before the callback, because a listener may reconfigure this loader and set a new
        // listener, which starts a nested query, as TranscriptionLoader's chain does.
        cursor.close();
        // A listener must already be set. Calling run() before setOnLoaderListener throws
        // NullPointerException here.
        onSetOnLoaderListener.onLoaderListener(result);
    }

    private OnSetOnLoaderListener onSetOnLoaderListener;

    /**
     * Установить слушателя и сразу выполнить выборку в текущем потоке
     * Set the listener and run the query right away in the calling thread
     *
     * @param listener - слушатель результата / the result listener
     */
    public void setOnLoaderListener(OnSetOnLoaderListener listener) {
        // Setting a listener also reruns the query with the current settings, so when chaining,
        // call setProviderSettings first.
        onSetOnLoaderListener = listener;
        run();
    }

    /**
     * Listener для результата запроса
     * Listener for the result of a query
     */
    public interface OnSetOnLoaderListener {
        /**
         * Получить результат
         * Get the result
         *
         * @param result- Результат. в список помещаются значения выборки по нужной колонке
         * @param result- the Results. the list holds the selected values of the requested column
         */
        public void onLoaderListener(List result);
    }
}
