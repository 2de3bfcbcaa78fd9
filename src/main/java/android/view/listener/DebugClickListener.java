/*
 * Click listener that reports each click's view info to LocalStatisicManager, then forwards the
 * click to the wrapped listener.
 */
package android.view.listener;

import android.view.View;
import android.view.View.OnClickListener;

import com.qq.reader.common.monitor.debug.LocalStatisicManager;
import com.qq.reader.common.monitor.debug.ViewStatUtils;

import org.json.JSONObject;

public class DebugClickListener implements OnClickListener{

	private OnClickListener mOldListener;
	
	public DebugClickListener()
	{
		
	}
	
	public DebugClickListener(OnClickListener pListener)
	{
		if(mOldListener instanceof DebugClickListener)
		{
			return;
		}
		mOldListener = pListener;
	}
	
	@Override
	public void onClick(View v) {
		JSONObject viewInfo = ViewStatUtils.buildViewInfo(v);
		// The report is sent before the wrapped listener runs.
		LocalStatisicManager.getInstance().report(v, null, viewInfo);
		
		// Skipping a wrapped DebugClickListener keeps nested wrappers from reporting one click
		// twice.
		if(mOldListener != null && !(mOldListener instanceof DebugClickListener))
		{
			mOldListener.onClick(v);
		}
		
	}

}
