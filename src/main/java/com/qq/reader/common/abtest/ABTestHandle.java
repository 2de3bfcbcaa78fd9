/*
 * Picks the variant for the "rank_635" experiment. A stored config string of key:value pairs is
 * parsed into the static abTestValues map, which getVariant loads lazily and saveConfig updates.
 * When the key is missing or -1, the user falls into bucket 0 or 1 by a hash of the user key. A
 * debug value other than -1 overrides everything.
 */
package com.qq.reader.common.abtest;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;
import com.qq.reader.common.define.DebugUIConfig;
import com.xx.reader.ReaderApplication;

import java.util.HashMap;

/**
 * 具体的ABTest逻辑
 *
 */
public class ABTestHandle
{

    private static HashMap<String, Integer> abTestValues = new HashMap<String, Integer>();


    private static int computeBucket()
    {

        // 根据UserKey 转换 HashCode 来归到某一个组别中
        try
        {
            synchronized (ABTestHandle.class)
            {
                String userKey = Config.SysConfig.getUserKey(ReaderApplication.getApplicationImp());
                // Example: a hash code of -7 gives 7 % 2 = 1. Any exception, such as a missing
                // user key, gives bucket 0.
                return Math.abs(userKey.hashCode()) % 2;
            }
        } catch (Exception e)
        {
            return 0;
        }
    }


    public static int getVariant()
    {
        try
        {
            synchronized (ABTestHandle.class)
            {
                if (DebugUIConfig.abTestDebugValue != -1)
                {
                    return DebugUIConfig.abTestDebugValue;
                }
                // The map is reloaded from storage on every call while it stays empty, for example
                // when no config has been saved.
                if (abTestValues != null && abTestValues.isEmpty())
                {
                    loadConfig();
                }
                Integer abTestValue = abTestValues.get("rank_635");
                if (abTestValue == null || abTestValue == -1)
                {
                    return computeBucket();
                }
                return abTestValue;
            }
        } catch (Exception e)
        {
            // Any failure falls back to variant 0.
            return 0;
        }
    }


    private static void loadConfig()
    {
        String oldValues = Config.SysConfig.getAbTestConfig(ReaderApplication.getApplicationImp());
        parseConfig(oldValues);

    }

    private static void parseConfig(String values)
    {
        try
        {
            if (!TextUtils.isEmpty(values))
            {
                // 格式就是"rank_616:0-other:1" 这样的所以kv对象
                String[] keyValues = values.split("-");
                for (String keyValue : keyValues)
                {
                    String[] keyAndValues = keyValue.split(":");
                    abTestValues.put(keyAndValues[0], Integer.valueOf(keyAndValues[1]));
                }
            }
        } catch (Exception e)
        {
        }
    }

    public static void saveConfig(String value)
    {
        try
        {
            if (TextUtils.isEmpty(value))
            {
                return;
            }
            String oldValues = Config.SysConfig.getAbTestConfig(ReaderApplication.getApplicationImp());
            // An unchanged value is neither rewritten nor reparsed.
            if (oldValues.equals(value))
            {
                return;
            }
            // The literal "null" clears both storage and the in-memory map.
            if("null".equals(value)){
            	Config.SysConfig.setAbTestConfig(ReaderApplication.getApplicationImp(), "");
            	abTestValues.clear();
            }else{
            	Config.SysConfig.setAbTestConfig(ReaderApplication.getApplicationImp(), value);
            	parseConfig(value);
            }
        } catch (Exception e)
        {
            // On any exception the stored config is reset to empty, while the in-memory map keeps
            // what it had.
            Config.SysConfig.setAbTestConfig(ReaderApplication.getApplicationImp(), "");
        }
    }

}
