/*
 * Builds JSON records that describe a view, and optionally a touch on it, and logs each record at
 * debug level. Both methods collect the view's hit rectangle, class name, id and resource name.
 * The resource name is looked up through the application's resources only when the id is positive.
 */
package com.qq.reader.common.monitor.debug;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.qq.reader.common.monitor.Log;
import com.xx.reader.ReaderApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class ViewStatUtils {
    public static JSONObject buildViewInfo(View view){
        // This array is never filled in this method, so touchpointx and touchpointy are always
        // written as 0.
        int []location = new int[2];
        Rect bounds = new Rect();
        // The hit rectangle is in the parent's coordinate space, not the screen's.
        view.getHitRect(bounds);
        Class<? extends View> clazz = view.getClass();
        String clazzName = clazz.getName();
        int resourceId = view.getId();
        // views without an id have no resource name
        String resourceName = "";
        try {
            // An unknown id leaves resourceName empty instead of failing the whole record.
            resourceName = resourceId > 0 ? ReaderApplication.getApplicationImp().getResources().getResourceName(resourceId) : "";
        } catch (Resources.NotFoundException e) {
        }
        JSONObject info = new JSONObject();
        try {
            info.put("touchpointx", location[0]);
            info.put("touchpointy", location[1]);
            info.put("class", clazzName);
            info.put("resourceid", resourceId);
            info.put("resourcename", resourceName);
            info.put("location", bounds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.debug("ViewStatUtils", ""+info.toString());
        return info;
    }

    public static JSONObject buildTouchInfo(View view, MotionEvent event) {

        int []location = new int[2];
        Rect bounds = new Rect();
        view.getHitRect(bounds);
        // Float coordinates are truncated toward zero, so 12.7 becomes 12.
        location[0] = (int)event.getX();
        location[1] = (int)event.getY();
        int action = event.getAction();
        Class<? extends View> clazz = view.getClass();
        String clazzName = clazz.getName();
        int resourceId = view.getId();
        JSONObject info = new JSONObject();
        try {

            // The lookup runs inside the try before any put, so a NotFoundException here leaves
            // the returned object empty.
            String resourceName = resourceId > 0 ? ReaderApplication.getApplicationImp().getResources().getResourceName(resourceId) : "";
            info.put("event", event.toString());
            info.put("action", action);
            info.put("touchpointx", location[0]);
            info.put("touchpointy", location[1]);
            info.put("class", clazzName);
            info.put("resourceid", resourceId);
            info.put("resourcename", resourceName);
            info.put("location", bounds);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Resources.NotFoundException e2) {

        }
        Log.debug("ViewStatUtils", ""+info.toString());
        return info;
    }
}
