/*
 * Time span of one sentence or paragraph within synthesized audio, in the units of the server's
 * start_time and end_time. It also holds the paragraph index and a DataInfo describing the whole
 * source audio. The Gson names match the server's time-point JSON keys.
 */
package com.qq.reader.wxtts.parse;

import com.google.gson.annotations.SerializedName;

public class SentenceTimeInfo {

    public static class DataInfo {
        //原始音频大小
        public long audioSize;
        //原始音频时长
        public int audioLength;
        //原始音频码率，单位是bps
        public int bitRate;
        //原始音频声道数量
        public int channelCount;
        //原始音频采样率
        public int sampleRate;
        //原始音频采样位数
        public int sampleBits;
        //分段合成状态
        public int subState;
    }

    private DataInfo dataInfo;
    @SerializedName("start_time")
    private int startTime;
    @SerializedName("end_time")
    private int endTime;
    @SerializedName("para")
    private int para;

    public DataInfo getDataInfo() {
        return dataInfo;
    }

    /**
     * The fields are primitives, so getters box their values and setters unbox them. Passing null
     * to a setter throws NullPointerException.
     */
    public Integer getEndTime() {
        return endTime;
    }

    public Integer getStartTime() {
        return startTime;
    }

    public void setDataInfo(DataInfo dataInfo) {
        this.dataInfo = dataInfo;
    }

    public void setEndTime(Integer endTime) {
        this.endTime = endTime;
    }

    public void setPara(int para) {
        this.para = para;
    }

    public void setStartTime(Integer startTime) {
        this.startTime = startTime;
    }
}
