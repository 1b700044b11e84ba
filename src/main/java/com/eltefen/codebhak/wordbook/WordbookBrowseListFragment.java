/*
 * Shows phrases for a keyword in a vertical RecyclerView and reports taps to the hosting activity
 * through Callbacks. On creation, BrowseLoaderTask picks a start word in the background, from
 * history or a Settings default, and passes it to displayData on the main thread. selectItem
 * cancels that task and shows the chosen keyword instead. displayData reads rows through
 * QueryHelper, drops repeated adjacent phrases and installs a new HomeListAdapter. addIndexHeaders
 * and buildIndexMap insert one-letter header rows and record their positions in mapIndex.
 */
package com.eltefen.codebhak.wordbook;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.eltefen.codebhak.R;
import com.eltefen.codebhak.adapters.HomeListAdapter;
import com.eltefen.codebhak.data.history.WordbookHistoryProvider;
import com.eltefen.codebhak.helpers.QueryHelper;
import com.eltefen.codebhak.interfaces.Callbacks;
import com.eltefen.codebhak.interfaces.ListAdapterListener;
import com.eltefen.codebhak.models.Phrase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Set;

public class WordbookBrowseListFragment extends Fragment {
	public static final String NAME = "wordbook_browse";
	/**
	 * Static, so every instance of this fragment shares one loader slot.
	 */
	public static AsyncTask BrowseLoader;
	Callbacks mCallbacks;
	private HomeListAdapter mAdapter;
	/**
	 * Set only by selectItem, so onViewCreated can redraw a selection made before the view
	 * existed.
	 */
	private String mSelectedKeyword;

	/**
	 * Maps an uppercase header letter to its first position in the sorted list, in ascending order
	 * of position.
	 */
	private HashMap mapIndex = new LinkedHashMap<String, Integer>();

	public WordbookBrowseListFragment() {}

	final void displayData(String keyword) {

		// A result that arrives before the view exists or after detach is dropped here.
		if(getView() == null || getActivity() == null)
			return;

		LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		ArrayList<Phrase> phrases = new ArrayList<>();

		Cursor cursor = QueryHelper.getCoursorFromQuery(getActivity(), keyword);

		// Stops before touching the adapter or empty view, so the previous list stays on screen.
		if (cursor == null)
			return;

		cursor.moveToFirst();
		String compare = "";
		// Only adjacent repeats are dropped: rows cat, "cat ", dog give cat, dog, but cat, dog,
		// cat keeps all three.
		while (!cursor.isAfterLast()) {
			Phrase p = new Phrase();
			String phrase = cursor.getString(cursor.getColumnIndex("phrase"));

			// skip rows repeating the previous phrase
			if(compare != null && phrase != null && compare.trim().equals(phrase.trim())){
				cursor.moveToNext();
				continue;
			}

			p.phrase = phrase;
			p.id = cursor.getInt(cursor.getColumnIndex("_id"));
			phrases.add(p);
			cursor.moveToNext();
			// A null phrase is still added, and since compare then becomes null, the following row
			// is never treated as a repeat.
			compare = phrase;
		}
		cursor.close();

		ArrayList<Phrase> phrase = new ArrayList<>();

		Phrase a = new Phrase();
		a.phrase = "aaa";

		Phrase a1 = new Phrase();
		a1.phrase = "aba";

		Phrase a2 = new Phrase();
		a2.phrase = "aca";

		Phrase b = new Phrase();
		b.phrase = "bbb";

		Phrase b1 = new Phrase();
		b1.phrase = "bbba";

		Phrase c = new Phrase();
		c.phrase = "cl";

		Phrase d = new Phrase();
		d.phrase = "cd";

		phrase.add(a);
		phrase.add(a1);
		phrase.add(a2);

		phrase.add(b);
		phrase.add(b1);

		phrase.add(c);
		phrase.add(d);

		System.out.println(phrase);

		addIndexHeaders(phrase);

		System.out.println(phrases);
		System.out.println(mapIndex);

		// A new adapter and layout manager on every call means the list restarts from its first
		// row.
		mAdapter = new HomeListAdapter(phrases, getActivity());
		mAdapter.setListAdapterListener(new ListAdapterListener() {

			@Override
			public void onStartLoadRow(Integer pos) {
			}

			@Override
			public void onClick(String phrase, Integer position) {
				// The id passed on is that of the tapped row's phrase.
				mCallbacks.onItemSelected(WordbookBrowseListFragment.NAME,
						phrases.get(position).id, phrase, null);
			}
		});

		RecyclerView recyclerView = getView().findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(mAdapter);

		View emptyView = getView().findViewById(R.id.emptyView);

		if (phrases.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	// adds a header entry for each first letter, sorts the list and builds the index map
	private void addIndexHeaders(ArrayList<Phrase> lst) {

		Set<String> set = new HashSet<String>();

		// A letter is collected at the end of each run, where the next phrase starts differently;
		// the last item compares against "#" because reading past the end throws and is caught.
		// For aaa, aba, bbb this yields A (at aba) and B (at bbb).
		for(int i = 0; i < lst.size(); ++i){

			// Every phrase must be non-null and non-empty, since charAt(0) here is outside the
			// try.
			String letter = Character.toString(lst.get(i).phrase.charAt(0)).toUpperCase();
			String nextLetter = "#";

			try {
				nextLetter = Character.toString(lst.get(i + 1).phrase.charAt(0)).toUpperCase();
			} catch (IndexOutOfBoundsException e) {
			}

			if(!letter.equalsIgnoreCase(nextLetter))
				set.add(letter);
		}

		// The set keeps one header per letter even when that letter's phrases are not contiguous.
		for (String item: set) {
			Phrase p = new Phrase();
			p.index = item;
			p.phrase = item;
			lst.add(p);
		}

		// Ignoring case, a header sorts before its phrases because "A" is a prefix of "aaa",
		// giving A, aaa, aba, B, bbb.
		Collections.sort(lst, new Comparator<Phrase>() {
			@Override
			public int compare(Phrase e1, Phrase e2) {
				return e1.phrase.compareToIgnoreCase(e2.phrase);
			}
		});

		buildIndexMap(lst);
	}

	/**
	 * Returns the word of the last row the history provider yields for this language, or an empty
	 * string when there is no activity or no row; the loader calls it on its background thread.
	 */
	final String getFirstWordFromHistory(String language) {
		String[] projection = new String[] { "wordbookID", "word" };
		String selection = "wordLanguage=? ";
		String[] selectionArgs = { language };

		Activity activity = getActivity();
		if (activity == null)
			return "";
		WordbookHistoryProvider.Instance();
		Cursor cursor = activity.getContentResolver().query(WordbookHistoryProvider.CONTENT_URI, projection, selection, selectionArgs, null);
		if (cursor.moveToLast()) {
			String result = cursor.getString(cursor.getColumnIndex("word"));
			cursor.close();
			return result;
		}
		cursor.close();
		return "";
	}

	/**
	 * Only header rows carry an index, and the first position per letter wins: A, aaa, aba, B, bbb
	 * gives A→0, B→3.
	 */
	private void buildIndexMap(ArrayList<Phrase> lst) {

		for (int i = 0; i < lst.size(); i++) {
			if (lst.get(i).index != null) {
				String index = lst.get(i).index;

				if (mapIndex.get(index) == null)
					mapIndex.put(index, i);
			}
		}
	}

	// load words for browse list
	private void loadBrowsWords() {
		// cancel(false) does not interrupt a running task, but a cancelled AsyncTask gets
		// onCancelled rather than onPostExecute, so only the newest task draws the list.
		if (BrowseLoader == null) {
			BrowseLoader = new BrowseLoaderTask(this);
			BrowseLoader.execute(new Void[0]);
		} else {
			BrowseLoader.cancel(false);
			BrowseLoader = new BrowseLoaderTask(this);
			BrowseLoader.execute(new Void[0]);
		}
	}

	public void notifyChange() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}


	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);

		// Activities containing this fragment must implement its callbacks.
		if (!(context instanceof Callbacks)) {
			throw new IllegalStateException("Activity must implement fragment's callbacks.");
		}
		mCallbacks = (Callbacks) context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Loading starts before the view is created; the guard in displayData decides whether the
		// result can be drawn.
		loadBrowsWords();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater,
							 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		View view = inflater.inflate(R.layout.fragment_browser, container, false);

		getContext();

		return view;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (mSelectedKeyword != null)
			displayData(mSelectedKeyword);
	}

	/**
	 * position is not used. A null or empty keyword is ignored. The selected word replaces the
	 * start word (its loader is cancelled) and, before the view exists, waits for onViewCreated.
	 */
	public void selectItem(int position, String keyword) {
		if(keyword != null && keyword.length() > 0) {
			if (BrowseLoader != null)
				BrowseLoader.cancel(false);
			mSelectedKeyword = keyword;
			displayData(keyword);
		}
	}

	/**
	 * Picks the start word off the main thread. With no language mode set it uses the default
	 * English word; each of the two handled modes takes the latest history word for that mode or
	 * falls back to its own default, and only main-to-another also stores the word in
	 * Settings.KEYWORD. Any other mode yields an empty string. onPostExecute then passes the word
	 * to displayData on the main thread.
	 */
	static class BrowseLoaderTask extends android.os.AsyncTask<java.lang.Void, java.lang.Void, java.lang.String> {

		final com.eltefen.codebhak.wordbook.WordbookBrowseListFragment fragment;

		BrowseLoaderTask(com.eltefen.codebhak.wordbook.WordbookBrowseListFragment fragment) {
			this.fragment = fragment;
		}

		@java.lang.Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@java.lang.Override
		protected java.lang.String doInBackground(java.lang.Void[] objects) {
			if (com.eltefen.codebhak.DataLoader.Settings.sharedInstance().mModeLanguage == null)
				return (com.eltefen.codebhak.DataLoader.Settings.sharedInstance().DEFAULT_ENGLISH_WORD);

			java.lang.String res;
			switch (com.eltefen.codebhak.DataLoader.Settings.sharedInstance().mModeLanguage) {

				case MODE_MAIN_TO_ANOTHER:
					res = this.fragment.getFirstWordFromHistory(com.eltefen.codebhak.data.Mode.ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName());
					if (res.isEmpty())
						res = com.eltefen.codebhak.DataLoader.Settings.sharedInstance().DEFAULT_ENGLISH_WORD;
					com.eltefen.codebhak.DataLoader.Settings.sharedInstance().KEYWORD = res;
					break;

				case MODE_ANOTHER_TO_MAIN:
					res = this.fragment.getFirstWordFromHistory(com.eltefen.codebhak.data.Mode.ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName());
					if (res.isEmpty())
						res = com.eltefen.codebhak.DataLoader.Settings.sharedInstance().DEFAULT_ANOTHER_WORD;
					break;
				default:
					return "";
			}

			return res;
		}

		@java.lang.Override
		protected void onPostExecute(java.lang.String s) {
			super.onPostExecute(s);
			this.fragment.displayData(s);
		}
	}
}
