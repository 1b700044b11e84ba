package com.eltefen.codebhak.wordbook;

/**
 * Picks the starting keyword from history in the background, then passes it to displayData on the
 * main thread.
 */
class WordbookBrowseListFragment$BrowseLoaderTask extends android.os.AsyncTask<java.lang.Void, java.lang.Void, java.lang.String> {

    final com.eltefen.codebhak.wordbook.WordbookBrowseListFragment fragment;

    WordbookBrowseListFragment$BrowseLoaderTask(com.eltefen.codebhak.wordbook.WordbookBrowseListFragment fragment) {
        this.fragment = fragment;
    }

    @java.lang.Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @java.lang.Override
    protected java.lang.String doInBackground(java.lang.Void[] objects) {
        // With no mode set, the default English word is returned and KEYWORD is left unchanged.
        if (com.eltefen.codebhak.DataLoader.Settings.sharedInstance().mModeLanguage == null)
            return (com.eltefen.codebhak.DataLoader.Settings.sharedInstance().DEFAULT_ENGLISH_WORD);

        java.lang.String res;
        switch (com.eltefen.codebhak.DataLoader.Settings.sharedInstance().mModeLanguage) {

            case MODE_MAIN_TO_ANOTHER:
                res = this.fragment.getFirstWordFromHistory(com.eltefen.codebhak.data.Mode.ModeLanguage.MODE_MAIN_TO_ANOTHER.getmName());
                if (res.isEmpty())
                    res = com.eltefen.codebhak.DataLoader.Settings.sharedInstance().DEFAULT_ENGLISH_WORD;
                // Only this mode stores the keyword in Settings.
                com.eltefen.codebhak.DataLoader.Settings.sharedInstance().KEYWORD = res;
                break;

            case MODE_ANOTHER_TO_MAIN:
                res = this.fragment.getFirstWordFromHistory(com.eltefen.codebhak.data.Mode.ModeLanguage.MODE_ANOTHER_TO_MAIN.getmName());
                if (res.isEmpty())
                    res = com.eltefen.codebhak.DataLoader.Settings.sharedInstance().DEFAULT_ANOTHER_WORD;
                break;
            default:
                // Any other mode yields an empty keyword.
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
