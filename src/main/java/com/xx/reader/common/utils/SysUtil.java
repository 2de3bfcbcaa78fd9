/*
 * Gathers device identifiers and a system fingerprint as strings, plus one long stored in a file.
 * Each method catches its own failures and falls back to a default (a fixed string, an empty
 * string or 0) instead of throwing. getCpuSerial and getSimSerial return an empty string at once
 * in trial mode, before any process or system service is touched. The methods share no state and
 * can be called in any order.
 */
package com.xx.reader.common.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.component.logger.Logger;
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.tencent.qmethod.pandoraex.monitor.RuntimeMonitor;
import com.xx.reader.common.Constant;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class SysUtil
{
  /**
   * Returns the trimmed text after the first colon of the first cpuinfo line containing "Serial",
   * e.g. "Serial : 1a2b" gives "1a2b"; with no such line, or on any Throwable, the fixed default
   * str comes back.
   */
  @NonNull
  public static String getCpuSerial()
  {
    if (CommonConfig.isTrialMode()) {
      return "";
    }
    String str = "0000000000000000";
    Process localProcess = null;
    LineNumberReader localReader = null;
    try
    {
      Object localObject = RuntimeMonitor.exec(Runtime.getRuntime(), "cat /proc/cpuinfo");
      localProcess = (Process)localObject;
      localObject = new InputStreamReader(((Process)localObject).getInputStream());
      localObject = new LineNumberReader((InputStreamReader)localObject);
      localReader = (LineNumberReader)localObject;
      int i = 1;
      // only the first 99 lines of cpuinfo are scanned
      while (i < 100)
      {
        String str2 = ((LineNumberReader)localObject).readLine();
        if (str2 == null) {
          break;
        }
        if (str2.contains("Serial"))
        {
          // With no colon, indexOf gives -1, so the substring starts at 0 and the whole line is
          // returned trimmed.
          String str1 = str2.substring(str2.indexOf(":") + 1);
          return str1.trim();
        }
        i += 1;
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.e("Error", localThrowable.getMessage());
    }
    finally
    {
      // Runs even on the early return inside the loop, so the reader is closed and the child
      // process destroyed on every path.
      if (localReader != null) {
        try
        {
          localReader.close();
        }
        catch (IOException localIOException) {}
      }
      if (localProcess != null) {
        localProcess.destroy();
      }
    }
    return str;
  }
  
  /**
   * Reads the file's first eight bytes as a big-endian long. An empty file, including one
   * getOrCreateFile has just created, gives 0 without being opened; a file of fewer than eight
   * bytes throws EOFException into the catch.
   */
  public static long readStoredLong()
  {
    File localFile = Utility.getOrCreateFile(Constant.accountDbPathHome);
    if (localFile == null || !localFile.exists() || localFile.length() <= 0L) {
      return 0L;
    }
    DataInputStream localDataInputStream = null;
    try
    {
      localDataInputStream = new DataInputStream(new FileInputStream(localFile));
      return localDataInputStream.readLong();
    }
    catch (Exception localException)
    {
      // unreadable content: drop the file
      localFile.delete();
      return 0L;
    }
    finally
    {
      if (localDataInputStream != null) {
        try
        {
          localDataInputStream.close();
        }
        catch (IOException localIOException) {}
      }
    }
  }
  
  /**
   * Returns the SIM serial only when READ_PHONE_STATE is granted (checkSelfPermission returns 0
   * for granted); without the permission, when the lookup returns null, or when it throws, the
   * result is an empty string.
   */
  @NonNull
  public static String getSimSerial(Context paramContext)
  {
    if (CommonConfig.isTrialMode()) {
      return "";
    }
    String localObject = null;
    try
    {
      if (ContextCompat.checkSelfPermission(paramContext, "android.permission.READ_PHONE_STATE") == 0) {
        localObject = DeviceInfoMonitor.getSimSerialNumber((TelephonyManager)paramContext.getApplicationContext().getSystemService("phone"));
      }
    }
    catch (Throwable localThrowable)
    {
      Logger.w("SysUtil", localThrowable.getMessage());
    }
    if (localObject == null) {
      return "";
    }
    return localObject;
  }
  
  /**
   * Concatenates the kernel version, the Android release, the model and Build.DISPLAY with no
   * separator, then replaces every '|' with '_'; e.g. "4.9", "11", "M1" and "D|2" give
   * "4.911M1D_2".
   */
  @NonNull
  public static String getSystemInfo()
  {
    String[] arrayOfString = { "null", "null", "null", "null" };
    FileReader localFileReader = null;
    BufferedReader localBufferedReader = null;
    try
    {
      localFileReader = new FileReader("/proc/version");
      localBufferedReader = new BufferedReader(localFileReader, 8192);
      // Takes the third whitespace-separated token of the first line of /proc/version, as "Linux
      // version 4.9 ..." gives "4.9"; a null line or fewer than three tokens throws and leaves
      // slot 0 as the text "null".
      arrayOfString[0] = localBufferedReader.readLine().split("\\s+")[2];
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    finally
    {
      if (localBufferedReader != null) {
        try
        {
          localBufferedReader.close();
        }
        catch (Exception localException1)
        {
          localException1.printStackTrace();
        }
      }
      if (localFileReader != null) {
        try
        {
          localFileReader.close();
        }
        catch (Exception localException2)
        {
          localException2.printStackTrace();
        }
      }
    }
    arrayOfString[1] = Build.VERSION.RELEASE;
    arrayOfString[2] = DeviceInfoMonitor.getModel();
    arrayOfString[3] = Build.DISPLAY;
    StringBuilder localStringBuilder = new StringBuilder();
    for (int i = 0; i < 4; i++)
    {
      localStringBuilder.append(arrayOfString[i]);
    }
    return localStringBuilder.toString().replaceAll("\\|", "_");
  }
}
