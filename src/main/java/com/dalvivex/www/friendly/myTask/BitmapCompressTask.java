/*
 * Decodes the first path argument on a background thread, compresses it with BitmapCompressTools
 * and passes the returned string to the listener on the main thread.
 */
package com.dalvivex.www.friendly.myTask;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalvivex.www.friendly.utils.BitmapCompressTools;

/**
 * 压缩的异步任务,单张图片
 */
public  class BitmapCompressTask extends AsyncTask<String,Void,String>
{
    private OnBackImagePathListener mListener;
    public  BitmapCompressTask(OnBackImagePathListener mListener){
        this.mListener = mListener;
    }
    @Override
    protected String doInBackground(String ... strings) {
        // A cancel before the background step starts yields null; once decoding has begun, it runs
        // to the end.
        if (isCancelled()){
            return null;
        }else {
            return BitmapCompressTools.compress(BitmapFactory.decodeFile( strings[0]));
        }
    }
    @Override
    protected void onPostExecute(String string) {
        super.onPostExecute(string);
        mListener.onBackImagePath(string);
    }
    public interface OnBackImagePathListener{
        void onBackImagePath(String str);
    }
}
