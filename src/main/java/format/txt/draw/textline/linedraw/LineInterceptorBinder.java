/*
 * Holds the static bindInterceptor hook that BaseLineDrawer.setLineInterceptor passes its drawer
 * and interceptor to.
 */
package format.txt.draw.textline.linedraw;

import com.ixlefen.reader.engine.common.ILineInterceptor;

public final class LineInterceptorBinder {

    public static void bindInterceptor(ILineDrawer lineDrawer, ILineInterceptor interceptor){
    }

}
