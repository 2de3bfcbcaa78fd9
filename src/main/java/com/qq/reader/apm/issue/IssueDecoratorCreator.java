/*
 * Builds the decorator with a new float view, meant to run on the main thread, then wakes every
 * thread waiting on lock.
 */
package com.qq.reader.apm.issue;

import android.content.Context;

 class IssueDecoratorCreator implements Runnable {

    Context context;

    @Override
    public void run() {
        IssueDecorator.instance = new IssueDecorator(context, new IssueFloatView(context));
        synchronized (IssueDecorator.lock) {
            IssueDecorator.lock.notifyAll();
        }
    }
}
