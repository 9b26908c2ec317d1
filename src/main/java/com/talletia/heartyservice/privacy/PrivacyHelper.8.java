package com.talletia.heartyservice.privacy;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.zip.Adler32;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PrivacyHelper {

    private static HeartyServiceApp heartyServiceApp = HeartyServiceApp.getDefault();

    protected static final byte[] IV = {0x13, 0x02, 0x37, 0x04, 0x05, 0x01, 0x6a, 0x08, 0x1a, 0x7f, 0x35, 0x2b, 0x0a, 0x02, 0x77, 0x18};

    public static Key readKey4Str(String str, boolean isEncrypt, int type) {
        try {
            byte[] keyBytes;
            if (isEncrypt) {
                byte[] key = getKeyByte(PrivacyFacade.getOldPassword());
                SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
                Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                IvParameterSpec ivSpec = new IvParameterSpec(IV);
                cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
                keyBytes = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
            } else {
                keyBytes = Base64.decode(str, Base64.NO_WRAP);
            }
            Key pubKey = null;
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            if (type == 0) {
                X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
                pubKey = keyFactory.generatePublic(publicKeySpec);
            } else if (type == 1) {
                PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
                pubKey = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            }
            return pubKey;
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "readKey4Str ", e);
            return null;
        }
    }

    public static Key readKey4Str(String str, String password, int type) {
        Key puk = null;
        try {
            byte[] key = getKeyByte(password);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec);
            byte[] keyBytes = cipher.doFinal(Base64.decode(str, Base64.NO_WRAP));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            if (type == 0) {
                X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
                puk = keyFactory.generatePublic(publicKeySpec);
            } else if (type == 1) {
                PKCS8EncodedKeySpec pkcs8EncodedKeySpec = new PKCS8EncodedKeySpec(keyBytes);
                puk = keyFactory.generatePrivate(pkcs8EncodedKeySpec);
            }
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "readKey4Str1 ", e);
            puk = null;
        }
        return puk;
    }

    public static String calcSign(String srcStr) {
        CRC32 crc32 = new CRC32();
        Adler32 adler = new Adler32();
        crc32.update(srcStr.getBytes());
        adler.update(srcStr.getBytes());
        return String.valueOf(crc32.getValue()) + String.valueOf(adler.getValue());
    }

    public static String writeKey2Str(PrivateKey pk, String newPsw) {
        String hexStrKey = null;
        try {
            byte[] bytes = pk.getEncoded();
            byte[] key = getKeyByte(newPsw);
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivSpec = new IvParameterSpec(IV);
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec);
            hexStrKey = Base64.encodeToString(cipher.doFinal(bytes), Base64.NO_WRAP);
        } catch (Exception e) {
            Log.e("PrivacyCommTag", "writeKey2Str ", e);
        }
        return hexStrKey;
    }


    public static void scanSdCard() {
        File externalsdcard = SDUtils.getExternalSD();
        if (externalsdcard != null) {
            heartyServiceApp.sendBroadcast(new Intent("android.intent.action.MEDIA_MOUNTED",
                    Uri.parse("file://" + externalsdcard.getAbsolutePath())));
        }
    }

    public static Uri constractFileUri(Context context, File file, Intent intent) {
        Uri uri = Uri.fromFile(file);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//24
            try {
                uri = FileProvider.getUriForFile(context, "com.talletia.heartyservice.fileprovider", file);
                Log.i("PrivacyCommTag", "uri 24 = " + uri.getPath());
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                Log.e("PrivacyCommTag", "FileProvider get file error=" + e.getMessage());
                uri = MediaStore.Files.getContentUri("external");
                Cursor cursor = getTypeCursor(context, uri, file.getAbsolutePath());
                if (cursor != null && cursor.moveToFirst()) {
                    long image_id = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                    uri = ContentUris.withAppendedId(uri, image_id);
                    Log.i("PrivacyCommTag", "status2 uri=" + uri.toString());
                } else {
                    ContentValues values = new ContentValues(1);
                    values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                    uri = context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
                    Log.i("PrivacyCommTag", "status3 uri=" + uri.toString());
                    PrivacyModel.getInstance().addCacheViewFile(file.getAbsolutePath());
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return uri;
    }


    public static Cursor getTypeCursor(Context cx, Uri uri, String fPath) {
        String[] cursor_cols = {"_id", "_data", "title"};
        String whereClause = "_data=?";
        String[] whereArgs;
        if (fPath.startsWith("/sdcard")) {
            whereArgs = new String[]{"/storage/" + fPath};
        } else {
            whereArgs = new String[]{fPath};
        }
        Cursor c = cx.getContentResolver().query(uri, cursor_cols, whereClause, whereArgs, null);
        return c;
    }

    public static Bitmap getCircleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        Bitmap cbitmap = null;
        try {
            cbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(cbitmap);
            final Paint paint = new Paint();
            final Rect dst = new Rect(0, 0, width, height);
            final RectF rectF = new RectF(new Rect(0, 0, width, height));
            float roundPx = 0;
            if (bitmap.getWidth() > bitmap.getHeight()) {
                roundPx = bitmap.getHeight() / 2.0F;
            } else {
                roundPx = bitmap.getWidth() / 2.0F;
            }
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src2, dst, paint);
        } catch (Exception e) {
            Log.i("PrivacyCommTag", "getCircleBitmap e=" + e.getMessage());
            cbitmap = bitmap;
        }
        return cbitmap;
    }

    public static void createNewContactDlg(Context context) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View textEntryView = factory.inflate(R.layout.privacy_add_contact_dlg, null);
        final EditTextZTE tvPhoneNumber = (EditTextZTE) textEntryView.findViewById(R.id.et_phone_number);
        tvPhoneNumber.requestFocus();
        final EditTextZTE tvContactName = (EditTextZTE) textEntryView.findViewById(R.id.et_contact_name);
        int currentColor = ThemeUtils.getCurrentThemeColor();

        tvPhoneNumber.SetColor(currentColor);
        tvContactName.SetColor(currentColor);

        AlertDialog.Builder CreateContactBuilder = new AlertDialog.Builder(context);
        CreateContactBuilder.setTitle(context.getResources().getString(R.string.add));
        CreateContactBuilder.setView(textEntryView);
        CreateContactBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String strPhoneNum = tvPhoneNumber.getText().toString().trim();
                if (strPhoneNum.length() == 0) {
                    Toast.makeText(HeartyServiceApp.getContext(), R.string.num_not_null, 2000).show();
                    AppUtils.hideInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
                    dialog.dismiss();
                } else if (PrivacyFacade.getPrivacySQLiteOpenHelper().isPhoneNumberExist(PrivacyHelper.convertNumberToAC(strPhoneNum))) {
                    Toast.makeText(HeartyServiceApp.getContext(), R.string.number_exist, 1000).show();
                    AppUtils.hideInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
                    dialog.dismiss();
                } else {
                    String strName = tvContactName.getText().toString().trim();
                    if (TextUtils.isEmpty(strName)) {
                        strName = StandardInterfaceUtils.getNumberName(strPhoneNum);
                    }
                    if (PrivacyFacade.checkIsDataSpaceNotEnoughAndShowToast()) {
                        HashSet<String> formatNumberSet = new HashSet<String>();
                        long contactId = getContactIdByNumber(strPhoneNum);
                        if (contactId == -1) {
                            ArrayList<ContactDataItem> dataList = new ArrayList<ContactDataItem>();
                            long rawContactId = PrivacyFacade.getPrivacySQLiteOpenHelper().buildRawContactId();
                            ContactDataItem contactDataName = new ContactDataItem();
                            contactDataName.rawContactId = rawContactId;
                            contactDataName.mimetype = "vnd.android.cursor.item/name";
                            contactDataName.data1 = strName;
                            dataList.add(contactDataName);
                            ContactDataItem contactDataNumber = new ContactDataItem();
                            contactDataNumber.rawContactId = rawContactId;
                            contactDataNumber.mimetype = "vnd.android.cursor.item/phone_v2";
                            contactDataNumber.data1 = strPhoneNum;
                            dataList.add(contactDataNumber);
                            PrivacyFacade.getPrivacySQLiteOpenHelper().insertContactData(dataList);
                            formatNumberSet.add(getFormatNumber(strPhoneNum));
                        } else {
                            List<String> numberList = new ArrayList<String>();
                            numberList.add(strPhoneNum);
                            List<String> numberlist = addPrivacyContact(String.valueOf(contactId), numberList);
                            if (numberlist != null && numberlist.size() > 0) {
                                for (String num : numberlist) {
                                    formatNumberSet.add(getFormatNumber(num));
                                }
                            }
                        }
                    }
                    AppUtils.hideInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
                    dialog.dismiss();
                }
            }
        });
        CreateContactBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                AppUtils.hideInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
                dialog.dismiss();
            }
        });
        AlertDialog dlg = CreateContactBuilder.show();
        dlg.setCanceledOnTouchOutside(false);
        AppUtils.showInputMethod(HeartyServiceApp.getContext(), tvPhoneNumber);
    }

    public static boolean isCanEncry() {
        if ((!PrivacyFacade.isEnableChipEncrypt()) || (!ZytChipManager.isSurportZyt()) || (PrivacyFacade.getEncryStatus() != 2)) {
            return true;
        } else {
            return false;
        }
    }

    public static String strList2String(List<String> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer allLockedPkgStr = new StringBuffer();
        for (String pkgName : list) {
            allLockedPkgStr.append(pkgName).append(";");
        }
        allLockedPkgStr.deleteCharAt(allLockedPkgStr.length() - 1);
        return allLockedPkgStr.toString();
    }

    public static int getRotateAngle(String path) {
        int digree = 0;
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        try {
            ExifInterface exif = new ExifInterface(path);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    digree = 270;
                    break;
                default:
                    digree = 0;
                    break;

            }
            Log.d("PrivacyCommTag", "path = " + path + " , orientation = " + orientation);
        } catch (IOException e) {

        }
        return digree;
    }

    public static Bitmap adjustPhotoRotation(Bitmap bm, int rotateAngle) {
        Bitmap tempBm = null;
        try {
            Matrix m = new Matrix();
            m.setRotate(rotateAngle, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
            tempBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), m, true);
        } catch (Exception e) {
            Log.d("PrivacyCommTag", "err = ", e);
            tempBm = bm;
        }
        return tempBm;
    }

    public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree, boolean isRecycle) {
        Bitmap returnBm = null;
        // Create new Matrix for transformation
        try {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientationDegree);
            returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm
                    .getHeight(), matrix, true);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        if (returnBm == null) {
            returnBm = bm;
        }
        if (bm != returnBm && isRecycle == true) {
            bm.recycle();
        }
        return returnBm;
    }

    public static void notifyCallCancelNotify(){
    }

}
