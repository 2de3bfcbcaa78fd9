/*
 * Base class for startup tasks, where a subclass supplies doTask and run() drives it. When
 * dependOn is null, run() calls executeTask directly. Otherwise it first takes the dependency's
 * lock and waits on that lock's condition, then runs executeTask. executeTask runs doTask under
 * this task's own lock, sets done and wakes every waiter. If doTask throws, the exception is
 * printed and swallowed, and done is not set.
 */
package com.xx.reader.launch.task

import com.qq.reader.component.logger.Logger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

abstract class AbsInitTask : Runnable {

    private var dependOn: AbsInitTask? = null
    private val taskName: String = "InitTask"
    private val lock = ReentrantLock()
    private var condition: Condition = lock.newCondition()
    private var done = false

    protected abstract fun doTask()

    /**
     * Because the lock is held for the whole of doTask, a thread waiting on this condition cannot
     * get past await until done is set and signalAll runs.
     */
    private fun executeTask() {
        try {
            lock.lock()
            doTask()
            done = true
            condition.signalAll()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        } finally {
            lock.unlock()
        }
    }

    override fun run() {
        Logger.i(taskName, "do task start.")
        if (dependOn == null) {
            Logger.i(taskName, "do task normally")
            executeTask()
        } else {
            Logger.i(taskName, "do task with dependOn")
            try {
                // Holds the dependency's lock and waits on its condition until signalled
                dependOn?.lock?.lock()
                while (!done) {
                    // await releases the dependency's lock while blocked and takes it back before
                    // the loop checks done again.
                    dependOn?.condition?.await()
                }
                executeTask()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                dependOn?.lock?.unlock()
            }
        }
        Logger.i(taskName, "do task end.")
    }

}
