/*
 * Adds a contact with a display name and one or more mobile numbers to the device address book,
 * for calls from Weex JavaScript through addPhoneContact. That method builds a batch of provider
 * inserts in the shared ops list and applies it at once when contact permissions are held and the
 * numbers are not all stored yet. Otherwise it asks for permissions, and
 * onRequestPermissionsResult later applies the same stored batch. Either path reports to the saved
 * JS callback with a "result" of "success" or "fail".
 */
package com.cyvivan.electrombile.Weex.Module;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.karumi.dexter.R;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;
import com.cyvivan.electrombile.utils.PermissionChecker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WXAddressBookModule extends WXModule {

    /**
     * Tags the permission request so that onRequestPermissionsResult handles only its own result.
     */
    private static final int REQUEST_CODE_CONTACT = 9088;
    /**
     * The order matters: onRequestPermissionsResult checks only grantResults[0], which is the
     * WRITE_CONTACTS entry.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CONTACTS
    };
    /**
     * Holds the pending batch between addPhoneContact and onRequestPermissionsResult, which is why
     * it is cleared only once it has been applied, or has failed.
     */
    ArrayList<ContentProviderOperation> ops = new ArrayList<>();
    /**
     * Kept so the permission path, which finishes in a later callback, can still report; each
     * addPhoneContact call replaces it.
     */
    JSCallback mAddContactCallback;

    /**
     * Returns true only when every number in the list is found. It stops at the first unknown one,
     * so ["x","y"] with only x stored gives false. An empty list also gives false.
     */
    private boolean checkPhoneStored(final List<String> phoneList) {
        boolean result = false;
        for (String phoneStr : phoneList) {
            if (!contactExists(mWXSDKInstance.getContext(), phoneStr))
                return result;
            else {
                result = true;
            }
        }
        return result;
    }

    /**
     * Uses the PhoneLookup filter URI, which matches the encoded number against stored phone
     * numbers. Any returned row counts as a match. A null argument or a null cursor gives false,
     * and the cursor is closed in finally.
     */
    private boolean contactExists(Context context, String number) {
        boolean resultValues = false;
        if (number != null && context != null) {
            Uri contactUri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(number));
            String[] projection = {PhoneLookup._ID,
                    PhoneLookup.NUMBER,
                    PhoneLookup.DISPLAY_NAME};
            Cursor cursor = context.getContentResolver().query(contactUri, projection, null, null, null);
            if (cursor == null) {
                resultValues = false;
            } else {
                try {
                    if (cursor.moveToFirst()) {
                        // 有此联系人
                        resultValues = true;
                    } else {
                        resultValues = false;
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return resultValues;
    }

    private void requestContactsPermissions() {
        // Assumes the Weex instance context is an Activity, since the permission APIs need one.
        final Activity activity = (Activity) mWXSDKInstance.getContext();
        // A rationale is true when the user has denied either permission before, so the dialog
        // explains the request before asking again.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS) ||
                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_CONTACTS)) {
            new AlertDialog.Builder(activity)
                    .setCancelable(true)
                    .setTitle("提示")
                    .setMessage(activity.getString(R.string.app_name) + "需要通讯录权限以保存报警电话。")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE_CONTACT);
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE_CONTACT);
        }
    }

    /**
     * Back-reference index 0 fills RAW_CONTACT_ID with the id produced by the first operation in
     * the batch. It relies on the RawContacts insert being at position 0 in ops.
     */
    public void addContact(List<ContentProviderOperation> ops, String phoneStr) {
        if (null == ops)
            return;
        //获取最后添加的一个RawContact的id
        ops.add(ContentProviderOperation
                .newInsert(
                        android.provider.ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(
                        android.provider.ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        0)
                .withValue(
                        android.provider.ContactsContract.Data.MIMETYPE,
                        Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, phoneStr)
                .withValue(Phone.TYPE,
                        Phone.TYPE_MOBILE).build());
    }


    @JSMethod
    public void addPhoneContact(Object parameters, JSCallback callback) {
        // Saved before parsing, so a later permission result reports to this call's callback.
        mAddContactCallback = callback;
        if (parameters instanceof JSONObject) {
            List<String> phoneList = JSON.parseArray(((JSONObject) parameters).getString("phoneList"), String.class);
            String firstName = ((JSONObject) parameters).getString("firstName");
            // Drops any batch left over from an earlier call whose permission request never
            // completed.
            ops.clear();
            // Null account type and name make a local, device-only raw contact. It must stay first
            // because the data rows reference index 0.
            ops.add(ContentProviderOperation.newInsert(
                    ContactsContract.RawContacts.CONTENT_URI).withValue(
                    ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                    .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                    .build());
            // With phoneList ["a","b"] the batch ends up with four operations: the raw contact,
            // this name row, and one phone row for each number.
            ops.add(ContentProviderOperation
                    .newInsert(
                            android.provider.ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                            Phone.RAW_CONTACT_ID,
                            0)
                    .withValue(
                            android.provider.ContactsContract.Data.MIMETYPE,
                            StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(StructuredName.DISPLAY_NAME,
                            firstName).build());

            for (String phoneStr : phoneList) {
                addContact(ops, phoneStr);
            }

            Context context = mWXSDKInstance.getContext();
            if (context != null) {
                ContentResolver resolver = context.getContentResolver();
                try {
                    // The batch is applied here only when the checker reports no missing contact
                    // permission. Otherwise the batch stays in ops for the permission callback.
                    if (!(new PermissionChecker(context).lacksAnyPermission(PERMISSIONS))) {
                        // If every number is already stored, nothing is inserted and no callback
                        // is invoked.
                        if (!checkPhoneStored(phoneList)) {
                            // "com.android.contacts" is the contacts provider authority.
                            // applyBatch runs the operations in list order so the back-references
                            // resolve.
                            resolver.applyBatch("com.android.contacts", ops);
                            ops.clear();
                            if (mAddContactCallback != null) {
                                HashMap<String, String> params = new HashMap<>();
                                params.put("result", "success");
                                mAddContactCallback.invoke(params);
                            }
                        }
                    } else {
                        requestContactsPermissions();
                    }
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                    ops.clear();
                    if (mAddContactCallback != null) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("result", "fail");
                        mAddContactCallback.invoke(params);
                    }
                }
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Returns early if the module no longer has an instance or context, since the resolver and
        // the Toast both need one.
        if (mWXSDKInstance == null || mWXSDKInstance.getContext() == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_CONTACT) {
            // Only the first grant result, WRITE_CONTACTS, is checked. The pending batch is then
            // applied without repeating the stored-number check.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContentResolver resolver = mWXSDKInstance.getContext().getContentResolver();
                try {
                    resolver.applyBatch("com.android.contacts", ops);
                    ops.clear();
                    if (mAddContactCallback != null) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("result", "success");
                        mAddContactCallback.invoke(params);
                    }
                } catch (RemoteException | OperationApplicationException e) {
                    e.printStackTrace();
                    ops.clear();
                    if (mAddContactCallback != null) {
                        HashMap<String, String> params = new HashMap<>();
                        params.put("result", "fail");
                        mAddContactCallback.invoke(params);
                    }
                }

            } else {
                // On denial the batch stays in ops, and no callback is invoked.
                Toast.makeText(mWXSDKInstance.getContext(), "请前往设置打开联系人权限", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
