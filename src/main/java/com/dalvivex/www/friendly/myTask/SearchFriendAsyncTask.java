/*
 * Runs doInBackground on a worker thread and passes its BookFriendInfo result to the listener
 * given at construction, on the main thread.
 */
package com.dalvivex.www.friendly.myTask;

import android.content.Context;
import android.os.AsyncTask;

import com.dalvivex.www.friendly.bean.BookFriendInfo;

/**
 * 搜索好友的异步任务
 */
public class SearchFriendAsyncTask extends AsyncTask<String, Void,BookFriendInfo> {
    private OnBackSearchResultListener mListener;
    private Context mContext;
    public SearchFriendAsyncTask(Context context,OnBackSearchResultListener listener){
        this.mListener = listener;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected BookFriendInfo doInBackground(String... params) {
        return null;
    }

    @Override
    protected void onPostExecute(BookFriendInfo bookFriendInfo) {
        super.onPostExecute(bookFriendInfo);
        // Skipped when the task is cancelled, because AsyncTask then calls onCancelled instead.
        mListener.onBackSearchResult(bookFriendInfo);
    }
    public  interface  OnBackSearchResultListener{
        void onBackSearchResult(BookFriendInfo map);
    }
}
