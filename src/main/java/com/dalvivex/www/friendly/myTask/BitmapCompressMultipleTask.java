/*
 * Compresses each image path in the first list argument on a background thread. Each path is
 * decoded with BitmapFactory and passed to BitmapCompressTools.compress, and the resulting strings
 * go to the listener on the main thread, in input order.
 */
package com.dalvivex.www.friendly.myTask;

import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.dalvivex.www.friendly.utils.BitmapCompressTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 压缩的异步任务,多张图片
 */
public  class BitmapCompressMultipleTask extends AsyncTask<List<String>,Void,List<String>> {
    private OnBackImagePathListener mListener;
    public  BitmapCompressMultipleTask(OnBackImagePathListener mListener){
        this.mListener = mListener;
    }
    @Override
    protected List<String> doInBackground(List<String> ... lists) {

        isCancelled();
        List<String> strings = lists[0];
        List<String> resultStr = new ArrayList<>();
        for(int i = 0;i < strings.size();i ++){
            // Checked before each image, so a cancel stops between files. The partial list is
            // dropped and null is returned, and AsyncTask then calls onCancelled rather than
            // onPostExecute, so the listener is not called.
            if(isCancelled()){
                resultStr = null;
                break;
            }else {
                resultStr.add(BitmapCompressTools.compress(BitmapFactory.decodeFile(strings.get(i))));
            }
        }
        return resultStr;
    }
    @Override
    protected void onPostExecute(List<String> strings) {
        super.onPostExecute(strings);
        mListener.onBackImagePath(strings);
    }
    public interface OnBackImagePathListener{
        void onBackImagePath(List<String> strs);
    }
}
