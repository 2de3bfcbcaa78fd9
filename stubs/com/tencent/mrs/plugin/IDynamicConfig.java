// Stand-in for Tencent Matrix's dynamic config (com.tencent.mrs): the keys and typed lookups a config answers.
package com.tencent.mrs.plugin;

/**
 * ExptEnum holds only part of Matrix's keys, and the startup threshold keys that TraceConfig reads
 * are not among them.
 */
public interface IDynamicConfig {
    enum ExptEnum {
        clicfg_matrix_trace_fps_enable,
        clicfg_matrix_trace_fps_time_slice,
        clicfg_matrix_trace_evil_method_enable,
        clicfg_matrix_trace_evil_method_threshold,
        clicfg_matrix_trace_anr_enable,
        clicfg_matrix_trace_startup_enable,
        clicfg_matrix_io_file_io_main_thread_enable,
        clicfg_matrix_io_main_thread_enable_threshold,
        clicfg_matrix_io_small_buffer_enable,
        clicfg_matrix_io_small_buffer_threshold,
        clicfg_matrix_io_repeated_read_enable,
        clicfg_matrix_io_repeated_read_threshold,
        clicfg_matrix_io_closeable_leak_enable
    }

    String get(String key, String defStr);
    int get(String key, int defInt);
    long get(String key, long defLong);
    boolean get(String key, boolean defBool);
    float get(String key, float defFloat);
}
