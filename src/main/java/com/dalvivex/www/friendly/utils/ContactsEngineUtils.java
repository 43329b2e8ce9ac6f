/*
 * Reads phone numbers from the device contacts provider in two ways. getAllContacts walks every
 * raw contact and queries its data rows, keeping only phone rows. It strips a leading +86 and any
 * hyphens and spaces, then joins the numbers into a comma-terminated string while advancing a
 * progress dialog. getPhoneContacts queries the phone table once with a fixed projection and turns
 * each row that has a number into a ContactInfo.
 */
package com.dalvivex.www.friendly.utils;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.dalvivex.www.friendly.bean.ContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsEngineUtils {

    //所要请求的字段
    private static final String[] PHONES_PROJECTION = new String[] {
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,    //名字
            ContactsContract.CommonDataKinds.Phone.NUMBER,              // 号码
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,            //头像ID
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID           //联系人Id
    };

    //电话中用到的index
    private static final int PHONES_DISPLAY_NAME_INDEX = 0;
    /**
     * Each index is the position of its column in PHONES_PROJECTION, so reordering that array
     * means changing these too.
     */
    private static final int PHONES_NUMBER_INDEX = 1;
    private static final int PHONES_PHOTO_ID_INDEX = 2;
    private static final int PHONES_CONTACT_ID_INDEX = 3;

    /**
     * 得到全部联系人
     */
    public static StringBuffer getAllContacts(Context context, ProgressDialog progressDialog){
        // The result lists every phone number followed by a comma, including the last, such as
        // "12345,67890,"; an empty buffer means no phone rows were found.
        StringBuffer stringBuffer = new StringBuffer();
        //先去raw_contact中获取ID
        String lookId;
        ContentResolver resolver = context.getContentResolver();
        //contentProvider的uri路径
        Uri raw_contacts_uri = Uri.parse("content://com.android.contacts/raw_contacts");
        Uri data_uri = Uri.parse("content://com.android.contacts/data");
        // Only each raw contact's row id and contact id are fetched, and the row id then selects
        // that contact's data rows.
        Cursor raw_contact_cursor = resolver.query(raw_contacts_uri,new String[]{"_id","contact_id"},null,null,null);
        // Progress is scaled against the raw contact count. For example, with 4 raw contacts the
        // second phone row sets the dialog to 2*100/4 = 50. With no raw contacts the loop never
        // runs, so no division takes place.
        int progressCount = raw_contact_cursor.getCount();
        int progressPosition = 0;
        while (raw_contact_cursor.moveToNext()){
            lookId = raw_contact_cursor.getString(0);
            String idNumber = raw_contact_cursor.getString(raw_contact_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
            if (lookId != null) {
                Cursor data_cursor = resolver.query(data_uri,new String[]{"data1","mimetype"},"raw_contact_id=?", new String[]{lookId},null);
                while (data_cursor.moveToNext()) {
                    String phone = data_cursor.getString(0);
                    // A row of any other mimetype is skipped, and the loop goes on to the next
                    // row.
                    if (data_cursor.getString(1).equals("vnd.android.cursor.item/phone_v2")) {
                        // Only the +86 prefix is removed; other country codes stay in the number.
                        if (phone.startsWith("+86")){
                            phone = phone.substring(3,phone.length());
                        }
                        progressPosition ++;
                        progressDialog.setProgress(progressPosition*100/progressCount);
                        Log.i("registerContacts","mobile af:"+progressPosition*100/progressCount);
                        // Hyphens and spaces are dropped by splitting and re-joining the pieces.
                        // For example, "123 45-678" splits on "-" into "123 45" and "678", then on
                        // spaces, giving "12345678".
                        if (phone.contains("-")){
                            String[] str = phone.split("-");
                            for (int i = 0;i<str.length;i++){
                                String[] str2 = str[i].split(" ");
                                for (int j =0;j<str2.length;j++){
                                    stringBuffer.append(str2[j].trim());
                                }
                            }
                        }else{
                            String[] str = phone.split(" ");
                            for (int i = 0;i<str.length;i++){
                                stringBuffer.append(str[i].trim());
                            }
                        }
                        // The separator follows every number, so a non-empty result ends with a
                        // comma.
                        stringBuffer.append(",");
                    }else{
                        continue;
                    }
                }
                // Each per-contact cursor is closed before the next raw contact is read.
                data_cursor.close();
            }
        }
        raw_contact_cursor.close();
        return stringBuffer;
    }

    /**
     * 得到手机联系人信息
     */
    public static List<ContactInfo> getPhoneContacts(Context context) {
        List<ContactInfo> phoneList = new ArrayList<ContactInfo>();
        ContentResolver resolver = context.getContentResolver();
        // 获取手机联系人
        Cursor phoneCursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                PHONES_PROJECTION, null, null, null);
        // A null cursor gives an empty list instead of an exception.
        if (phoneCursor != null) {
            while (phoneCursor.moveToNext()) {
                //得到手机号码
                String phoneNumber = phoneCursor.getString(PHONES_NUMBER_INDEX);
                //当手机号码为空的或者为空字段 跳过当前循环
                if (TextUtils.isEmpty(phoneNumber))
                    continue;
                // Each phone row gives one ContactInfo, so a contact with two numbers appears
                // twice.
                ContactInfo contactInfo = new ContactInfo();
                //得到联系人名称
                String contactName = phoneCursor.getString(PHONES_DISPLAY_NAME_INDEX);
                //得到联系人ID
                Long contactId = phoneCursor.getLong(PHONES_CONTACT_ID_INDEX);
                //得到联系人头像ID
                Long photoId = phoneCursor.getLong(PHONES_PHOTO_ID_INDEX);
                contactInfo.setName(contactName);
                contactInfo.setPhone(phoneNumber);
                contactInfo.setPhoto(photoId);
                phoneList.add(contactInfo);
            }
            phoneCursor.close();
        }
        return phoneList;
    }
}
