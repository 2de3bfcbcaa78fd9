/*
 * Declares a loading flag, a last load time and an empty INextAction interface.
 */
package com.qq.reader.ad;

 public class LayerAdvHelper {

     private boolean loading = false;

     private long lastLoadTime = 0;

     public interface INextAction {
     }
 }
