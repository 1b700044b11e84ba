/*
 * Shows a titleless dialog that lists strings and reports a tapped item's text, or the dialog's
 * dismissal, to the hosting activity. newInstance stores the items in the fragment arguments.
 * onCreateView inflates the layout and finds the ListView, and onActivityCreated later reads the
 * items back and binds them through MyListAdapter. The adapter uses a font file from the app's
 * data directory when that file exists. onAttach requires the host activity to implement
 * OnPopUpEventListener, which receives both events.
 */
package com.eltefen.codebhak.tesstwo;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.collection.LruCache;
import androidx.fragment.app.DialogFragment;

import com.eltefen.codebhak.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PopUpList extends DialogFragment implements AdapterView.OnItemClickListener {
    public static PopUpList popUpList;
    private ListView mylist;
    private List listItems;
    private Activity activity;


    // Creating a new instance for pop up menu
    public static PopUpList newInstance(List listItems ,Activity mactivity) {

        PopUpList newInstance  = new PopUpList();
        // The items are kept in the arguments, so a recreated dialog gets them back.
        Bundle arguments = new Bundle();
        // putStringArrayList takes only an ArrayList, so the given list is copied into one.
        arguments.putStringArrayList("listItems", new ArrayList<String>(listItems));
        newInstance.setArguments(arguments);
        newInstance.activity =mactivity;

        return newInstance;
    }



    // setting data into pop up menu
    // using custom adapter to pop up menu
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only works for instances made by newInstance, since a fragment without arguments makes
        // getArguments() return null here.
        listItems = getArguments().getStringArrayList("listItems");

        // onActivityCreated runs after onCreateView, so mylist is already assigned at this point.
        MyListAdapter popUpListAdapter = new MyListAdapter(
                getActivity(), android.R.layout.simple_list_item_1, listItems);
        // Has to run before setAdapter, because getView applies the typeface only when it first
        // creates a row view; if font.ttf is absent, rows keep the default font.
        popUpListAdapter.setTypeface("font.ttf");
        mylist.setAdapter(popUpListAdapter);
        mylist.setOnItemClickListener(this);



    }

    @Override
    public void onAttach(@NotNull Activity activity) {
        super.onAttach(activity);
        // The host activity must implement OnPopUpEventListener, otherwise this cast throws
        // ClassCastException during attach.
        this.onPopUpEventListener = (OnPopUpEventListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // With a null parent, the layout params declared on the layout's root view are not
        // applied.
        View view = inflater.inflate(R.layout.camer_popup_layout, null,false);
        mylist = view.findViewById(R.id.list);
        // requestFeature only works before the window content is set, and DialogFragment sets the
        // dialog's content after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;







    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener stays null if the fragment is dismissed before onAttach, so the check
        // avoids a NullPointerException.
        if (onPopUpEventListener != null) {
            onPopUpEventListener.onDismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
       // Rows come from simple_list_item_1, whose root is a TextView, so its text is the tapped
       // item; a row of another view type is ignored.
       if(onPopUpEventListener != null && view instanceof TextView) {
           onPopUpEventListener.onItemClick(((TextView) view).getText().toString());
       }

    }



    public OnPopUpEventListener onPopUpEventListener;

    /**
     * Listener for pop up list events
     */
    public interface OnPopUpEventListener {

        void onItemClick(String text);
        void onDismiss();


    }

    /**
     * customized adapter for pop up list
     */

    /*
     * Initialize ListViewAdapter and other variables
     */

    public static class MyListAdapter extends BaseAdapter {
        private final Activity mActivity;
        private Typeface mTypeface;
        private final int mResource;
        private final List mListItems;
        private final LayoutInflater mInflater;
        /**
         * Holds up to 12 entries, per the size passed to LruCache.
         */
        private final LruCache sTypefaceCache = new LruCache(12);


        public MyListAdapter(Activity mActivity, int mResource,  List mListItems) {
            this.mActivity = mActivity;
            this.mListItems = mListItems;
            this.mResource = mResource;
            // The inflater is fetched once here and reused for every row in getView.
            mInflater = (LayoutInflater)mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /*
         * Check that the activity exists and is not finishing.
         */
        private boolean checkActivityState() {
            // Gates both setTypeface overloads, so no font is loaded for a missing or finishing
            // activity.
            if(mActivity == null) return false;
            return !mActivity.isFinishing();
        }



        /*
         * Override BaseAdapter class methods
         */
        @Override
        public int getCount() {
            return mListItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }





        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            getItemViewType(position);
            // A row view is inflated only when the ListView has no recycled view to offer; its
            // ViewHolder is kept in the tag, so findViewById runs once per row view, not once per
            // bind.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(mResource, null);
                holder.text = convertView.findViewById(android.R.id.text1);
                // here we set our Typeface
                if(mTypeface != null) holder.text.setTypeface(mTypeface);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // here we are setting the text with the custom font
            holder.text.setText((CharSequence) mListItems.get(position));


            return convertView;
        }


        /*
         * Create setter methods for custom typeface
         */

        public void setTypeface(String path) {
            if(checkActivityState()) {
                // The path is relative to the app's data directory, so "font.ttf" resolves to
                // <dataDir>/font.ttf.
                File file = new File(new StringBuilder().append(mActivity.getApplicationInfo().dataDir).append("/").append(path).toString());
                // When the file does not exist, mTypeface keeps its previous value.
                if(file.exists()) mTypeface = Typeface.createFromFile(file);
            }
        }

        public void setTypeface(File path) {
            if(checkActivityState() && path.exists()) mTypeface = Typeface.createFromFile(path);
        }

        /**
         * this is for holding each list item
         */
        static class ViewHolder {
            protected TextView text;
        }

    }
}
