/*
 * Reads phone numbers from the system contacts provider on a background thread while a horizontal
 * progress dialog is shown, then hands them to the listener as one comma-separated buffer. The
 * constructor builds the dialog and onPreExecute shows it. getAllContacts walks each raw contact
 * and its data rows, and onPostExecute passes the buffer on before dismissing the dialog.
 * Cancelling the dialog cancels the task.
 */
package com.dalvivex.www.friendly.myTask;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;

import com.dalvivex.www.friendly.utils.MyLog;

/**
 * 读取联系人的异步加载
 */

public class MyTaskAsync extends AsyncTask<String,Void,StringBuffer> {
    private BackContactsListener mListener;
    private ProgressDialog pDialog ;
    private Cursor contactCursor;
    private Cursor dataCursor;
    private Context mContext;
    public MyTaskAsync(Context context,BackContactsListener listener){
        super();
        mListener = listener;
        mContext = context;
        pDialog = new ProgressDialog(context);
        pDialog.setTitle("读取信息");
        pDialog.setMessage("正在读取……");
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Once the task is cancelled, AsyncTask calls onCancelled instead of
                // onPostExecute, so the listener receives nothing.
                MyTaskAsync.this.cancel(true);
            }
        });
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog.show();
    }

    @Override
    protected StringBuffer doInBackground(String... params) {
        return getAllContacts();
    }

    @Override
    protected void onPostExecute(StringBuffer s) {
        super.onPostExecute(s);
        // The listener runs before the dismiss, so the dialog is still on screen while it works.
        mListener.backContacts(s);
        if(pDialog != null && pDialog.isShowing()){
            pDialog.dismiss();
        }
    }
    /**
     * 获取所有的联系人信息。
     */
    private StringBuffer getAllContacts() {
        StringBuffer stringBuffer = new StringBuffer();
        // 得到ContentResolver对象
        ContentResolver cr = mContext.getContentResolver();

        // 开始遍历联系人列表id
        Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
        Uri dataUri = Uri.parse("content://com.android.contacts/data");

        // 取得raw_contacts表中的联系人id
        contactCursor = cr.query(uri, new String[] { "_id", "contact_id" }, null,
                null, null);
        // This is the progress denominator; with zero raw contacts the loop body never runs, so
        // there is no division by zero.
        int totalCount = contactCursor.getCount();
        int count = 0;
        String nameStr;
        String mobileStr ;
        String mimeType;

        while (contactCursor.moveToNext()) {
            String user_id = contactCursor.getString(0);
            // Column 0 is the raw contact "_id" (user_id); this reads the "contact_id" column.
            nameStr = contactCursor.getString(contactCursor.getColumnIndex("contact_id"));
            if (user_id != null) {
                // One query per raw contact selects its data rows by the raw contact's _id, each
                // row giving data1 and its mimetype.
                dataCursor = cr.query(dataUri, new String[] { "data1","mimetype" },
                        "raw_contact_id=?", new String[] { user_id }, null);
                while (dataCursor.moveToNext()) {
                    mobileStr = dataCursor.getString(0);
                    mimeType = dataCursor.getString(1);
                    count = count+1;
                    // count rises once per data row of any kind while totalCount counts raw
                    // contacts, so the percentage grows with every row read.
                    pDialog.setProgress(100*count/totalCount);

                    // Only phone rows are kept; other data kinds just advance the progress.
                    if(mimeType.equals("vnd.android.cursor.item/phone_v2")){
                        // The +86 prefix is removed, then hyphens and spaces are dropped: "+86
                        // 123-4567 8901" becomes " 123-4567 8901", splits into "", "123", "4567"
                        // and "8901", and joins to "12345678901".
                        if(mobileStr.startsWith("+86")){
                            mobileStr = mobileStr.substring(3,mobileStr.length());
                        }
                        StringBuffer sb = new StringBuffer();
                        if(mobileStr.contains("-")){
                            String[] strings = mobileStr.split("-");
                            for(int i = 0;i < strings.length;i ++){
                                String[] strings1 = strings[i].split(" ");
                                for(int j = 0;j < strings1.length;j ++){
                                    sb.append(strings1[j].trim());
                                }
                            }
                        }else {
                            String[] strings = mobileStr.split(" ");
                            for(int i = 0;i < strings.length;i ++){
                                sb.append(strings[i].trim());
                            }
                        }
                        MyLog.i("registerContacts","mobile bufferStr:"+sb.toString());
                        // Only results of exactly 11 characters are kept, each followed by a
                        // comma, so the buffer reads like "12345678901," and stays empty when
                        // nothing matches.
                        if(sb.toString().length()==11){
                            stringBuffer.append(sb.toString()+",");
                        }
                    }
                }
                dataCursor.close();
            }
        }
        contactCursor.close();
        pDialog.setProgress(100);
        return stringBuffer;
    }
    public interface BackContactsListener{
        void backContacts(StringBuffer buffer);
    }
}
