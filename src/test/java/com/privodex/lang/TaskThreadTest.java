package com.privodex.lang;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
// A plain application: these rules do not rest on the app's start.
@Config(application = android.app.Application.class)
public class TaskThreadTest {

    private static class PlainTask extends Task {
        PlainTask() { init(); }
    }

    @Test
    public void aTaskAddedAsTheWorkerFindsTheQueueEmptyStillRuns() throws Exception {
        CountDownLatch lateTaskRan = new CountDownLatch(1);
        PlainTask lateTask = new PlainTask();
        TaskThread<Task> thread = new TaskThread<Task>() {
            @Override
            public void tasking(Task task) {
                if (task == lateTask) lateTaskRan.countDown();
            }
        };

        // The first time the worker finds the queue empty, another thread adds a task before the
        // worker goes on: that adder sees the worker still running.
        Field deque = TaskThread.class.getDeclaredField("mTaskDeque");
        deque.setAccessible(true);
        deque.set(thread, new ConcurrentLinkedDeque<Task>() {
            boolean added;

            @Override
            public int size() {
                int size = super.size();
                if (size == 0 && !added && Thread.currentThread() == thread) {
                    added = true;
                    Thread adder = new Thread(() -> thread.addTask(lateTask));
                    adder.start();
                    try {
                        adder.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return size;
            }
        });

        thread.setDaemon(true);
        thread.start();
        thread.addTask(new PlainTask());

        try {
            assertTrue(lateTaskRan.await(10, TimeUnit.SECONDS));
        } finally {
            thread.destroy();
        }
    }
}
