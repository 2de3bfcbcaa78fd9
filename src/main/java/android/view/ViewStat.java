/*
 * Debug-only check of view tree depth. When IsOpenViewStat is set, stat measures the tree under a
 * view at once and again on every global layout, passing it through stateview, countView and
 * Assert. Assert logs an error past depth 15, throws past 23, and shows a Toast naming the deepest
 * leaf's id resource and class. The other helpers reach View's listener fields by reflection,
 * using the ListenerInfo holder on API 14 and up and plain View fields below it, so existing click
 * and touch listeners can be wrapped in DebugClickListener and DebugTouchListener. The singleton
 * shares lastid across all callers.
 */
package android.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.listener.DebugClickListener;
import android.view.listener.DebugTouchListener;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;
import com.xx.reader.ReaderApplication;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewStat {

	/**
	 * Global switch read by stat; while it is false, stat returns before measuring anything or
	 * registering a listener.
	 */
	public static boolean IsOpenViewStat;
	
	/**
	 * Built eagerly, so every caller of getInstance shares the same lastid.
	 */
	private static ViewStat mInstance = new ViewStat();
	
	/**
	 * Id of the view last passed to Assert, starting at 0; it lets the Toast appear only when the
	 * deepest view changes.
	 */
	private int lastid = 0;
	
	/**
	 * Receives the deepest leaf from countView; pDeep is the number of ViewGroup levels above that
	 * leaf.
	 */
	private void Assert(int pDeep,View pView)
	{
		// A depth of 24 or more aborts with a RuntimeException, while depths 16 to 23 only log an
		// error.
		if(pDeep > 23)
		{
			throw new RuntimeException("View has OverFlow for depth = "+pDeep + " viewinfo " + pView.getClass().getName() + " " + pView.getContext() + "  请优化你的xml层级，蛤蛤！！");
		}
		
		if(pDeep > 15)
		{
			Log.e("view", "View has OverFlow for depth = "+pDeep + " viewinfo " + pView.getClass().getName() + " " + pView.getContext());
		}
		
		// Content stays empty when pView is null. The resource name is looked up only for positive
		// ids.
		String content = "";
		if(pView != null && pView.getId() > 0)
		{
			int resid = pView.getId();
			Resources res = ReaderApplication.getApplicationImp().getResources();
			String idname = null;
			try
			{
				idname = res.getResourceName(resid);
			}
			catch (Resources.NotFoundException e)
			{
				// An id with no resource name falls back to a message with the depth and class
				// only.
				content = "View deep : " + pDeep +"  Class : " + pView.getClass().getSimpleName();
			}
			if(idname != null)
			{
				content = "View deep : " + pDeep +" ResourceName : " +idname + "  Class : " + pView.getClass().getSimpleName();
			}
		}
		else if(pView != null )
		{
			content = "View deep : " + pDeep +"  Class : " + pView.getClass().getSimpleName();
		}
		
		if(pView != null)
		{
			// The Toast shows only for a positive id that differs from the previous call, so
			// repeated layouts with the same deepest view stay quiet. Because lastid is updated
			// even for views without an id, the sequence A(5), B(no id), A(5) shows A twice.
			if(lastid  != pView.getId() && pView.getId() > 0)
			{
				Toast.makeText(ReaderApplication.getApplicationImp(), content, Toast.LENGTH_SHORT).show();
			}
			
			lastid = pView.getId();
		}
		
	}
	
	
	
	public static ViewStat getInstance()
	{
		return mInstance;
	}
	
	/**
	 * Returns the view's click listener, or null on any reflection failure; from API 14 the field
	 * sits in View$ListenerInfo, before that directly in View.
	 */
	private OnClickListener getOnClickListener(View view)
	{
		OnClickListener listener = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			listener = getOnClickListenerV14(view);
		}
		else
		{
			listener = getOnClickListenerV(view);
		}
		return listener;
	}
	
	/**
	 * Pre-14 path: reads View.mOnClickListener. Each caught failure is logged at debug level and
	 * yields null.
	 */
	private OnClickListener getOnClickListenerV(View view)
	{
		Object retObj = null;

		try
		{
			Class<?> c = Class.forName("android.view.View");
			Field field = c.getDeclaredField("mOnClickListener");
			retObj = field.get(view); // 取得私有變數的值

		}
		catch (NoSuchFieldException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "No Such Field.");
		}
		catch (IllegalAccessException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Illegal Access.");
		}
		catch (ClassNotFoundException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Class Not Found.");
		}
		return (OnClickListener) retObj;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	private OnClickListener getOnClickListenerV14(View view)
	{
		Object retObj = null;

		try
		{
			// Fetches the hidden ListenerInfo holder through ReflectMonitor.invoke; a null holder
			// leaves the result null.
			Method method = View.class.getDeclaredMethod("getListenerInfo");
			method.setAccessible(true);
			Object listenerInfo = ReflectMonitor.invoke(method, view, null);
			Class<?> listenerInfoClz = Class.forName("android.view.View$ListenerInfo");
			Field field = listenerInfoClz.getDeclaredField("mOnClickListener");
			if(field != null && listenerInfo != null)
			{
				retObj= field.get(listenerInfo); // 取得私有變數的值
			}

		}
		catch (NoSuchFieldException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "No Such Field.");
		}
		catch (IllegalAccessException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Illegal Access.");
		}
		catch (ClassNotFoundException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Class Not Found.");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return (OnClickListener) retObj;
	}
	
	/**
	 * The same API-level split as getOnClickListener, for the touch listener.
	 */
	private OnTouchListener getOnTouchListener(View view)
	{
		OnTouchListener listener = null;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			listener = getOnTouchListenerV14(view);
		}
		else
		{
			listener = getOnTouchListenerV(view);
		}
		return listener;
	}
	
	private OnTouchListener getOnTouchListenerV(View view)
	{
		Object retObj = null;

		try
		{
			Class<?> c = Class.forName("android.view.View");
			Field field = c.getDeclaredField("mOnTouchListener");
			retObj = field.get(view); // 取得私有變數的值

		}
		catch (NoSuchFieldException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "No Such Field.");
		}
		catch (IllegalAccessException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Illegal Access.");
		}
		catch (ClassNotFoundException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Class Not Found.");
		}
		return (OnTouchListener) retObj;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	private OnTouchListener getOnTouchListenerV14(View view)
	{
		Object retObj = null;

		try
		{
			Method method = View.class.getDeclaredMethod("getListenerInfo");
			method.setAccessible(true);
			Object listenerInfo = ReflectMonitor.invoke(method, view, null);
			Class<?> listenerInfoClz = Class.forName("android.view.View$ListenerInfo");
			Field field = listenerInfoClz.getDeclaredField("mOnTouchListener");
			// The ListenerInfo field is private, so it is opened before reading.
			field.setAccessible(true);
			if(listenerInfo != null)
			{
				retObj= field.get(listenerInfo); // 取得私有變數的值
			}

		}
		catch (NoSuchFieldException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "No Such Field.");
		}
		catch (IllegalAccessException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Illegal Access.");
		}
		catch (ClassNotFoundException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Class Not Found.");
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return (OnTouchListener) retObj;
	}
	
	
	/**
	 * Wraps an existing click listener once. Nothing happens when there is no listener or it is
	 * already a DebugClickListener, so repeated calls do not stack wrappers.
	 */
	private void initOnClickIntercepter(View view)
	{
		OnClickListener listener = getOnClickListener(view);
		
		if(listener != null && !(listener instanceof DebugClickListener))
		{
			DebugClickListener otherlistener = new DebugClickListener(listener);
			com.qq.reader.common.monitor.Log.debug("viewstat", "initOnClickIntercepter " + view.getClass().getSimpleName() +"  originallistener " + listener + "  Debuglistener " +otherlistener);
			view.setOnClickListener(otherlistener);
		}
	}
	
	/**
	 * Unlike the click version, this installs a DebugTouchListener even when the view has no touch
	 * listener, so every view passed in reports touches. An existing DebugTouchListener is left in
	 * place.
	 */
	private void initOnTouchIntercepter(View view)
	{
		
		
		OnTouchListener listener = getOnTouchListener(view);
		if(listener != null && (listener instanceof DebugTouchListener))
		{
			return;
		}
		
		if(listener == null)
		{
			DebugTouchListener otherlistener = new DebugTouchListener();
			com.qq.reader.common.monitor.Log.debug("viewstat", "initOnTouchIntercepter " + view.getClass().getSimpleName() +" originallistener " + listener + " Debuglistener " +otherlistener);
			view.setOnTouchListener(otherlistener);
		}
		else
		{
			DebugTouchListener otherlistener = new DebugTouchListener(listener);
			com.qq.reader.common.monitor.Log.debug("viewstat", "initOnTouchIntercepter " + view.getClass().getSimpleName() +" originallistener " + listener + " Debuglistener " +otherlistener);
			view.setOnTouchListener(otherlistener);
		}
		
	}
	
	/**
	 * Pre-14 write that sets View.mOnClickListener directly instead of calling setOnClickListener.
	 */
	private void setOnClickListenerV(View view,OnClickListener listener)
	{
		try
		{
			Class<?> c = Class.forName("android.view.View");
			Field field = c.getDeclaredField("mOnClickListener");

			field.set(view, listener);

		}
		catch (NoSuchFieldException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "No Such Field.");
		}
		catch (IllegalAccessException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Illegal Access.");
		}
		catch (ClassNotFoundException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Class Not Found.");
		}
		
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
	private void setOnClickListenerV14(View view, OnClickListener retObj)
	{
		try
		{
			Class<?> c = Class.forName("android.view.View");
			// Reads the mListenerInfo field rather than calling getListenerInfo, so a view whose
			// holder is still null gets nothing written.
			Field listenerinfoField = c.getDeclaredField("mListenerInfo");
			Object listenerinfo = null;
			if(listenerinfoField != null)
			{
				listenerinfoField.setAccessible(true);
				listenerinfo = listenerinfoField.get(view); // 取得私有變數的值
			}
			
			Class<?> listenerInfoClz = Class.forName("android.view.View$ListenerInfo");
			Field field = listenerInfoClz.getDeclaredField("mOnClickListener");
			if(field != null && listenerinfo != null)
			{
				field.set(listenerinfo, retObj);
			}

		}
		catch (NoSuchFieldException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "No Such Field.");
		}
		catch (IllegalAccessException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Illegal Access.");
		}
		catch (ClassNotFoundException e)
		{
			com.qq.reader.common.monitor.Log.debug("Reflection", "Class Not Found.");
		}
		
		
		
	}
	
	/**
	 * Picks the writer by API level, as the getters do.
	 */
	private void setonClickListener(View view,OnClickListener listener)
	{
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			setOnClickListenerV14(view,listener);
		}
		else
		{
			setOnClickListenerV(view,listener);
		}
	
	}
	
	
	private void stateview(View view)
	{
		// Only the single deepest leaf reaches Assert, not every view.
		DeepInfo info = countView(view,0);
		Assert(info.deep,info.view);
	}

	


	/**
	 * Depth-first search that returns the deepest leaf with its depth; each ViewGroup adds one
	 * level. A ViewGroup with no children returns itself at the incremented depth. Example: a root
	 * group holds a TextView and a group that contains an ImageView. The TextView gives 1 and the
	 * ImageView gives 2, so the ImageView with depth 2 wins.
	 */
	public DeepInfo countView(View view,int deep)
	{
		if(view instanceof ViewGroup)
		{
			deep++;
			DeepInfo retinfo = null;
			for(int index = 0; index < ((ViewGroup)view).getChildCount();index++)
			{
				View v = ((ViewGroup)view).getChildAt(index);
				DeepInfo info = countView(v, deep);
				if(retinfo == null)
				{
					retinfo= info;
				}else if(info.deep > retinfo.deep)
				{
					retinfo = info;
				}
			}
			if(retinfo != null)
			{
				return retinfo;
			}
			
		}
		return new DeepInfo(view,deep);
	}
	
	/**
	 * Runs the same depth walk but returns only the number, and installs a touch intercepter on
	 * each non-group view it reaches.
	 */
	public int deepcount(View view,int deep)
	{
		
		if(view instanceof ViewGroup)
		{
			deep++;
			// Because max starts at 0, a ViewGroup without children returns 0 rather than its own
			// depth.
			int max = 0;
			for(int index = 0; index < ((ViewGroup)view).getChildCount();index++)
			{
				View v = ((ViewGroup)view).getChildAt(index);
				int count = deepcount(v, deep);
				
				if(count > max)
				{
					max = count;
				}
			}
			return max;
		}
		else
		{
			initOnTouchIntercepter(view);
		}
		
		return deep;
		
	}
	
	/**
	 * Each call registers a further layout listener, so calling stat twice on one view runs
	 * stateview twice per layout.
	 */
	public void stat(final View v)
	{
		
		if(!IsOpenViewStat)
		{
			return;
		}
		
		stateview(v);
		
		LocalOnGlobalLayoutListener tmp = new LocalOnGlobalLayoutListener(v) {
			
			@Override
			public void onGlobalLayout() {
				// The base callback is empty; the check uses v, captured from stat.
				super.onGlobalLayout();
				stateview(v);

			}
		};
		v.getViewTreeObserver().addOnGlobalLayoutListener(tmp);
		
	}
	
	/**
	 * Result pair from countView: the deepest leaf and its depth.
	 */
	class DeepInfo
	{
		View view;
		int deep;
		
		public DeepInfo(View pView,int pDeep)
		{
			view = pView;
			deep = pDeep;
		}
	}
	
	/**
	 * FrameLayout that logs each touch event at debug level before normal dispatch.
	 */
	class IntercepterView extends FrameLayout
	{

		public IntercepterView(Context context) {
			super(context);
		}
		
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			com.qq.reader.common.monitor.Log.debug("dis", " " + ev.toString());
			return super.dispatchTouchEvent(ev);
		}
		
	}
	
	 /**
	  * Base listener with an empty callback that keeps the view; stat subclasses it anonymously to
	  * add the depth check.
	  */
	 static class LocalOnGlobalLayoutListener implements OnGlobalLayoutListener
	{
	    
		private View view;
		
		public LocalOnGlobalLayoutListener(View pView)
		{
			view = pView;
		}
		
		@Override
		public void onGlobalLayout() {
		}	
		
	}
	
}
