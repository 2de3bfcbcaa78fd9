/*
 * Native page fragment that allows pull-to-load-more. After the base class handles a function
 * command, it forwards commands of type 12 to its hosting activity, but only when that activity
 * implements IEventListener.
 */
package com.qq.reader.module.game.fragment;

import android.os.Bundle;

import com.qq.reader.module.bookstore.qnative.fragment.NativePageFragmentforOther;
import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

public class GameCategoryFragment extends NativePageFragmentforOther{
	
    @Override
    protected Boolean configCanPullLoadMore(){
    	return true;
    }
	
	/**
     * 执行Function指令。
     * Fragment将处理不了的或者需要Activity处理的下放给Acitivty。
     * @param bundle
     */
    @Override
    public void doFunction(Bundle bundle) {
    	super.doFunction(bundle);
    	
        // getInt returns 0 when the key is missing, so such bundles are never forwarded.
        int functionType = bundle.getInt("function_type");
        
        if (12 == functionType && getActivity() instanceof IEventListener) {
        	((IEventListener) getActivity()).doFunction(bundle);
        }
    }
}
