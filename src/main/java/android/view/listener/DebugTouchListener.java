/*
 * Touch listener that lets the wrapped listener handle each event first, then reports the touch
 * info to LocalStatisicManager.
 */
package android.view.listener;

import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.qq.reader.common.monitor.debug.LocalStatisicManager;
import com.qq.reader.common.monitor.debug.ViewStatUtils;

import org.json.JSONObject;

public class DebugTouchListener implements OnTouchListener {

	private OnTouchListener mOldListener;
	
	public DebugTouchListener()
	{
		
	}
	
	public DebugTouchListener(OnTouchListener pListener)
	{
		if(mOldListener instanceof DebugTouchListener)
		{
			return;
		}
		mOldListener = pListener;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// With no wrapped listener this returns false, so the event is not consumed and the view's
		// own touch handling still runs.
		boolean ret = false;
		if(mOldListener != null && !(mOldListener instanceof DebugTouchListener))
		{
			ret = mOldListener.onTouch(v, event);
		}
		// The report is sent after the wrapped listener, which is the reverse of
		// DebugClickListener's order.
		JSONObject touchInfo = ViewStatUtils.buildTouchInfo(v, event);
		LocalStatisicManager.getInstance().report(v, null, touchInfo);
		return ret;
	}

}
