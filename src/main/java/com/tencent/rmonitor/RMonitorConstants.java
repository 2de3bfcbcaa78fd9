/*
 * Holds the integer codes used to configure the monitoring SDK. There are single-bit mode flags
 * that combine into a plugin mask, log levels read from LogState, and numeric property keys: 200
 * to 215 for listeners and 100 to 112 for string and object settings. MODE_ALL, MODE_STABLE and
 * every LEVEL_ value come from method calls at class initialization, so they are not compile-time
 * constants. The nested annotations have SOURCE retention and leave nothing in compiled classes.
 */
package com.tencent.rmonitor;

import com.tencent.rmonitor.base.config.PluginCombination;
import com.tencent.rmonitor.common.logger.LogState;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 用来做一些属性设置的
 */

public interface RMonitorConstants {
    /**
     * Each MODE_ value is a single bit, so modes combine with bitwise OR; for example MODE_FILE_IO
     * | MODE_DB_IO is 1 + 2 = 3.
     */
    int MODE_FILE_IO = 1;
    int MODE_DB_IO = 1 << 1;

    int MODE_LOOPER = 1 << 2;

    /**
     * LOOPER_METRIC takes bit 4 (16) and DROP_FRAME below takes bit 3 (8), so the order in the
     * file does not follow bit order.
     */
    int MODE_LOOPER_METRIC = 1 << 4;

    int MODE_DROP_FRAME = 1 << 3;

    int MODE_WORK_THREAD_LAG = 1 << 5;

    int MODE_LEAK_INSPECTOR = 1 << 6;

    int MODE_CEILING = 1 << 7;

    /**
     * Bits 16 and 17 give 65536 and 131072, well above the low mode bits.
     */
    int MODE_BATTERY = 1 << 16;

    int MODE_BIG_BITMAP = 1 << 17;

    // native 内存
    int MODE_NAT_MEM = 1 << 21;

    // 文件句柄监控, fd-leak
    int MODE_FD_LEAK = 1 << 20;

    /**
     * Uses bit 9 (512), which no other mode here shares.
     */
    @Deprecated
    int MODE_RESOURCE = 1 << 9;
    /**
     * Set by a method call when the interface initializes, so unlike the literal flags it cannot
     * be used as a switch case label.
     */
    int MODE_ALL = PluginCombination.Companion.getModeAll();

    int MODE_STABLE = PluginCombination.Companion.getModeStable();

    // 日志输出级别
    int LEVEL_OFF = LogState.OFF.getValue();
    /**
     * Each level is read from LogState, so its number follows that enum's values rather than a
     * literal here.
     */
    int LEVEL_ERROR = LogState.ERROR.getValue();
    int LEVEL_WARN = LogState.WARN.getValue();
    int LEVEL_INFO = LogState.INFO.getValue();
    int LEVEL_DEBUG = LogState.DEBUG.getValue();
    int LEVEL_VERBOS = LogState.VERBOS.getValue();


    // 监听器
    int PROPERTY_CONFIG_UPDATER         = 200;  // 云配置更新的监听器
    int PROPERTY_MEMORY_LEAK_LISTENER   = 201;  // 内存泄漏上报回调
    int PROPERTY_MEMORY_CELLING_LISTENER= 202;  // 内存大小上报回调
    int PROPERTY_DROP_FRAME_LISTENER    = 203;  // 掉帧监听器
    int PROPERTY_RESOURCE_LISTENER      = 204;  // 资源监听器
    int PROPERTY_LOOPER_LISTENER        = 205;  // Looper监控
    int PROPERTY_CUSTOM_FIELD_SET_LISTENER = 206; // 用于获取自定义字段的监听器
    int PROPERTY_IO_TRACER_LISTENER     = 207;  // io tracer 的监听器
    int PROPERTY_NATMEM_LISTENER        = 209;  // natmem 监控统计的监听器
    int PROPERTY_FD_LEAK_LISTENER       = 208;  // fdleak 监控结果的监听器
    int PROPERTY_BIG_BITMAP_LISTENER    = 210;  // 大图监控的监听器
    int PROPERTY_DEVICE_INO_LISTENER    = 211;  // get device and ino listener
    int PROPERTY_BATTERY_LISTENER       = 212;  // battery 指标采样的监听器
    int PROPERTY_DB_TRACER_LISTENER     = 213;  // db 耗时监控的监听器
    int PROPERTY_ENABLE_CRASH_PROTECT   = 214;  // enable 捕捉系统crash， 是否全局启用
    int PROPERTY_PLUGIN_STATE_LISTENER  = 215;  // 插件状态监听器sup

    // 设置string 类
    int PROPERTY_KEY_APP_ID      = 101;
    int PROPERTY_KEY_APP_KEY     = 100;
    int PROPERTY_KEY_APP_VERSION = 103;
    int PROPERTY_KEY_USER_ID     = 102;

    int PROPERTY_KEY_HOST = 105;

    int PROPERTY_KEY_LOG_LEVEL = 104;

    @Deprecated
    int PROPERTY_KEY_QIMEI = 106;

    int PROPERTY_KEY_APP_INSTANCE = 107;

    int PROPERTY_KEY_BUILD_NUMBER = 109;

    /**
     * Shares 106 with the deprecated QIMEI key, so code that matches on the number treats both
     * names the same.
     */
    int PROPERTY_KEY_UNIQUE_ID = 106;

    int PROPERTY_APP_VERSION_MODE = 112;

    @Deprecated
    int PROPERTY_KEY_RDM_UUID = 109;

    int PROPERTY_KEY_CONFIG_VERSION = 110;

    int PROPERTY_SP_PROVIDER = 111;


    // 设置Object类型的属性
    int PROPERTY_KEY_CONFIG_FLAG = 108;


    /**
     * PropertyKeyStringValue注解类
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PropertyKeyStringValue {

    }

    /**
     * Java 层非String对象Key值的注解
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface PropertyKeyObjectValue {

    }

    @Retention(RetentionPolicy.SOURCE)
    @interface PropertyKeyUpdater {

    }

    /**
     * AppVersionMode
     */
    interface AppVersionMode {
        String DEBUG = "Debug";

        String UNKNOWN = "Unknown";

        String RELEASE = "Release";

        String GRAY = "Gray";
    }
}
