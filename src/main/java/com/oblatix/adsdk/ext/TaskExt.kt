package com.oblatix.adsdk.ext

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * Background work of the SDK (storage writes, file clean-up): one small pool of daemon threads, so
 * tasks never run on the caller's (often the main) thread.
 */
private val taskExecutor: ExecutorService by lazy {
    val count = AtomicInteger()
    Executors.newFixedThreadPool(2, ThreadFactory { runnable ->
        Thread(runnable, "oblatix-ad-task-${count.incrementAndGet()}").apply { isDaemon = true }
    })
}

/**
 * 在后台线程执行任务
 */
fun executeTask(task: () -> Unit) {
    taskExecutor.execute {
        try {
            task()
        } catch (e: Throwable) {
            adLog("executeTask error: ${e.message}")
        }
    }
}

@JvmName("executeSelf")
fun (() -> Unit).executeTask() = executeTask(this)
