/*
 * Keeps a fragment's view state across view destruction by storing a Bundle inside the fragment's
 * own arguments under a fixed key. onActivityCreated looks for that Bundle and passes it to
 * onRestoreState, or calls onFirstTimeLaunched when there is none. onDestroyView and
 * onSaveInstanceState capture fresh state through onSaveState and write it back. It also builds a
 * gift event receiver at construction, which addRookieUpdateListener registers, and forwards gift
 * refreshes to the app client API.
 */
package com.qq.reader.module.bookstore.qnative.fragment;

import android.os.Bundle;

import com.qq.reader.api.IAppClientApi;
import com.qq.reader.common.receiver.EventReceiver;
import com.qq.reader.gift.IDoRookieGiftRefresh;
import com.ixlefen.component.router.YWRouter;

/**
 * 提供保存 fragment的实例状态的Fragment
 * 当fragment销毁时，把savedState存到 arguments里，
 * 当fragment创建时，把state从arguments里取出来并保存
 * */
public class NativePageAutoSaveStateFragment extends NativePageFragment implements IDoRookieGiftRefresh {

    /**
     * Last captured state; it outlives the view, so a save made after the view is gone re-stores
     * this same Bundle.
     */
    Bundle savedState;

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // onFirstTimeLaunched runs only when no stored Bundle is found, including when the
        // fragment has no arguments at all.
        if(!restoreStateFromArguments())
            onFirstTimeLaunched();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        saveStateToArguments();
    }

    /**
     * Any exception from the parent save or from writing state is swallowed, so state loss here is
     * silent.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
            saveStateToArguments();
        }catch (Exception e){

        }
    }

    /**
     * First time the fragment is created
     */
    protected void onFirstTimeLaunched(){

    }

    /**
     * used to restore view state
     */
    protected void onRestoreState(Bundle savedInstanceState){

    }

    private boolean restoreStateFromArguments() {
        Bundle b = getArguments();
        if(b != null){
            savedState = b.getBundle("internalSavedViewState8954201239547"); //存到arguments里的数据真实存的位置
            if(savedState != null) {
                restoreState();
                return true;
            }
        }
        return false;
    }

    private void restoreState() {
        // Exceptions thrown by a subclass's onRestoreState are printed and ignored, and the
        // restore still counts as done.
        if (savedState != null) {
            try {
                onRestoreState(savedState);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveStateToArguments() {
        // Without a view, no new state is captured; for example, onSaveInstanceState after
        // onDestroyView writes back the Bundle captured when the view was destroyed.
        if(getView() != null)
            savedState = saveState();
        if(savedState != null) {
            Bundle b = getArguments();
            // Nothing is persisted when the fragment has no arguments Bundle, so callers must set
            // arguments for this to work.
            if(b != null)
                b.putBundle("internalSavedViewState8954201239547", savedState);
        }
    }

    private Bundle saveState(){
        Bundle state = new Bundle();
        // If onSaveState throws, the partly filled Bundle is still returned and stored.
        try {
            onSaveState(state);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return state;
    }

    protected void onSaveState(Bundle state) {

    }
    
    /**
     * Built in the field initializer, so the router provider must be available when the fragment
     * is constructed.
     */
    private EventReceiver giftEventReceiver = YWRouter.getProvider(IAppClientApi.class).getEventReceiver(this);
    
    protected void addRookieUpdateListener() {
        YWRouter.getProvider(IAppClientApi.class).registerEventReceiver(giftEventReceiver);
    }

    @Override
    public void doRookieGiftRefresh(boolean newUser, boolean toFinish) {
        // The fragment's handler and the fragment itself are passed on, so this must run while the
        // handler is valid.
        YWRouter.getProvider(IAppClientApi.class).initFragmentHandler(newUser,toFinish,getHandler(),this);
    }
    
}
