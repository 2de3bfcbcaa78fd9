/*
 * Singleton store for medal popups, created through the nested Holder class. It keeps three
 * things: a queue of medals to show, unique by id and in insertion order; the medal-group ids
 * waiting to be reported; and a separate fans-task medal. The collections are plain ArrayList and
 * HashSet without synchronization. MedalPopupController.reportPopupMedal calls cleanReportMedal
 * after a successful type-0 report.
 */
package com.qq.reader.module.medal;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashSet;

public class MedalPopupDataManager {

    private ArrayList<Medal> medalList = new ArrayList<Medal>();

    /**
     * The list keeps report order and the set gives a fast duplicate check. addReportMedal and
     * cleanReportMedal always change both, so they hold the same ids.
     */
    private ArrayList<String> reportMedalGroupIdList = new ArrayList<>();

    private HashSet<String> reportMedalGroupIdSet = new HashSet<>();

    private Medal fansTaskMedal ;



    public static MedalPopupDataManager getInstance() {
        return MedalPopupDataManager.Holder.instance;
    }

    /**
     * Appends unless a queued medal has the same id. For example, adding ids A, B, A leaves [A,
     * B]. The empty-list branch just skips the scan.
     */
    public void addMedal(Medal m){
        if(m == null){
            return;
        }

        if(medalList.size() == 0){
            medalList.add(m);
        }else{
           for(int i =0 ;i<medalList.size() ;i++){
               if(medalList.get(i).getMedalId().equals(m.getMedalId())){
                   return;
               }
           }

           medalList.add(m);
        }

    }

    public void addReportMedal(String medalGroupId){
        // Null or empty ids are ignored, and an id already queued is not added twice.
        if(TextUtils.isEmpty(medalGroupId)){
            return;
        }
        if(!reportMedalGroupIdSet.contains(medalGroupId)){
            reportMedalGroupIdSet.add(medalGroupId);
            reportMedalGroupIdList.add(medalGroupId);
        }
    }

    public void cleanReportMedal(){
        reportMedalGroupIdList.clear();
        reportMedalGroupIdSet.clear();
    }

    public void clearMedals(){
        medalList.clear();
    }

    public Medal getFansTaskMedal() {
        return fansTaskMedal;
    }

    /**
     * Peeks without removing, and returns null when nothing is queued.
     */
    public Medal getFirstMedal(){
        if(medalList.size() > 0){
            return  medalList.get(0);
        }
        return null;
    }

    /**
     * Returns the live list rather than a copy, so a later cleanReportMedal also empties what the
     * caller holds.
     */
    public ArrayList<String> getReportMedalList(){
        return reportMedalGroupIdList;
    }

    public void removeMedal(Medal m){
        if(medalList.size() == 0){
            return;
        }else{
            for(int i =0 ;i<medalList.size() ;i++){
                if(medalList.get(i).getMedalId().equals(m.getMedalId())){
                   medalList.remove(m);
                }
            }
        }
    }

    public void setFansTaskMedal(Medal medal) {
        this.fansTaskMedal = medal;
    }

    private MedalPopupDataManager(){

    }

    /**
     * The static field is set when Holder is initialized, which the JVM does once, on the first
     * getInstance call.
     */
    public static class Holder{
        public static MedalPopupDataManager instance = new MedalPopupDataManager();
    }
}
