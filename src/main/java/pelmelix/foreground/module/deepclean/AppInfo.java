/*
 * Wraps an app entity, which is either an installed package or an apk file, with a version type,
 * and converts it to and from bytes using Java object serialization. Instances start empty or copy
 * the shared fields from another entity. equals picks its key from the apk flag, while isEquals
 * always compares by apk path.
 */
package pelmelix.foreground.module.deepclean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import pelmelix.common.module.software.AppEntity;

public class AppInfo
  extends AppEntity
  implements Cloneable
{
  public static final String COLUMN_CERT = "cert";
  public static final String COLUMN_ID = "id";
  public static final String COLUMN_NAME = "softname";
  public static final String COLUMN_PKG = "pkg";
  public static final String COLUMN_VERSION = "version";
  public static final int KEY_STATE_CAN_DELETE = 1;
  public static final int KEY_STATE_DO_NOT_DELETE = 0;
  public static final int KEY_STATE_NULL = -1;
  public static final int STATE_BROKEN = 6;
  public static final int STATE_DOWNLOADING = 4;
  public static final int STATE_DOWNLOAD_COMPLETE = 8;
  public static final int STATE_DOWNLOAD_FAILURE = 5;
  public static final int STATE_DOWNLOAD_PAUSE = 7;
  public static final int STATE_DOWNLOAD_WAITING = 10;
  public static final int STATE_INSTALLED = 2;
  public static final int STATE_INSTALL_NEW = 9;
  public static final int STATE_INSTALL_OLD = 11;
  public static final int STATE_NON_INSTALL = 1;
  public static final int STATE_NULL = 0;
  public static final int STATE_REPEAT_APK = 12;
  public static final int STATE_UPDATE = 3;
  private String remark = "";
  /**
   * Stays -1 until setVersionType assigns a value.
   */
  private int versionType = -1;
  
  public AppInfo() {}
  
  /**
   * Copies thirteen fields from the entity; remark and versionType keep their defaults of "" and
   * -1.
   */
  public AppInfo(AppEntity entity)
  {
    setSystemFlag(entity.isSystemApp());
    setApkFlag(entity.isApk());
    setVersionCode(entity.getVersionCode());
    setVersion(entity.getVersion());
    setSize(entity.getSize());
    setPackageName(entity.getPackageName());
    setPermissions(entity.getPermissions());
    setCompany(entity.getCompany());
    setCertMD5(entity.getCertMD5());
    setApkPath(entity.getApkPath());
    setAppName(entity.getAppName());
    setIcon(entity.getIcon());
    setLastModifiedTime(entity.getLastModifiedTime());
  }
  
  /**
   * Reads one object from the bytes; any stream, IO or class-lookup failure is printed and yields
   * null, so callers must check the result. Bytes holding another class raise ClassCastException,
   * which is not caught here.
   */
  public static AppInfo fromBytes(byte[] bytes)
  {
    AppInfo info;
    try
    {
      info = (AppInfo)new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }
    catch (StreamCorruptedException e)
    {
      e.printStackTrace();
      info = null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      info = null;
    }
    catch (ClassNotFoundException e)
    {
      e.printStackTrace();
      info = null;
    }
    return info;
  }
  
  /**
   * Returns null when writing fails, for example when a field's type cannot be serialized, since
   * that failure is an IOException.
   */
  public static byte[] toBytes(AppInfo info)
  {
    byte[] bytes = null;
    try
    {
      ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
      ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
      objectStream.writeObject(info);
      bytes = byteStream.toByteArray();
      objectStream.close();
      byteStream.close();
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    return bytes;
  }
  
  public Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
  
  /**
   * The key depends on this object's apk flag, not the other's. Apk paths match ignoring case, so
   * "/sdcard/A.apk" equals "/SDCARD/a.apk". Package names must match exactly. If either side lacks
   * the key, the result is false.
   */
  public boolean equals(Object object)
  {
    boolean result = false;
    if ((object != null) && (object instanceof AppInfo))
    {
      AppInfo info = (AppInfo)object;
      // Apk files compare by path, installed apps by package name
      if (isApk())
      {
        if ((info.getApkPath() != null) && (getApkPath() != null)) {
          result = getApkPath().toLowerCase().equals(info.getApkPath().toLowerCase());
        }
      }
      else if ((getPackageName() != null) && (info.getPackageName() != null)) {
        result = getPackageName().equals(info.getPackageName());
      }
    }
    return result;
  }
  
  public int getVersionType()
  {
    return this.versionType;
  }
  
  /**
   * Compares apk paths ignoring case, whatever the apk flag; both paths must be non-null, or a
   * NullPointerException is thrown.
   */
  public boolean isEquals(AppInfo info)
  {
    return getApkPath().toLowerCase().equals(info.getApkPath().toLowerCase());
  }
  
  public void setVersionType(int type)
  {
    this.versionType = type;
  }
}
