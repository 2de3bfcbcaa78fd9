/*
 * Wraps a JsBridge, forwarding message dispatch, handler registration and tags to it, plus helpers
 * that adjust an IWebView. After release() the bridge is null: setJsHandler and setBridgeTag do
 * nothing, and dispatchJs catches the resulting exception and returns false.
 */
package com.qq.reader.component.offlinewebview.web.core;

public class WebBrowserJsEx {
     public JsBridge jsBridge = null;

     public WebBrowserJsEx() {


          jsBridge = new JsBridge();
     }

     /**
      * Any exception from dispatch, including one raised after release(), is printed and reported
      * as false.
      */
     public boolean dispatchJs(IWebView view, String msg) {
          try {
               return jsBridge.dispatch(view, msg);
          } catch (Exception e) {
               e.printStackTrace();
          }
          return false;
     }

     public void setJsHandler(JsBridge.JsHandler handler, String group) {
          if (jsBridge != null) {
               jsBridge.setHandler(handler, group);
          }
     }

     public void removeJsInterfaces(IWebView view) {
          view.removeJavascriptInterface("searchBoxJavaBridge_");
          view.removeJavascriptInterface("accessibility");
          view.removeJavascriptInterface("accessibilityTraversal");
     }

     public void setUserAgent(IWebView view) {
          // On YFixedWebView, setUA appends this suffix to the existing user agent.
          view.setUA("V1_AND_SQ_5.0.1 XXReader ");
     }

     public void release() {
          if (jsBridge != null) {
               // The tag is cleared before the reference is dropped.
               jsBridge.setTag(null);
               jsBridge = null;
          }
     }

     public void setBridgeTag(String tag) {
          if (jsBridge != null) {
               jsBridge.setTag(tag);
          }
     }
}
