/*
 * Tests two race windows in TaskThread and the case of destroy during a running task. Each race
 * test swaps the private mTaskDeque, by reflection, for a ConcurrentLinkedDeque subclass that
 * fires at an exact moment: when the worker first sees an empty queue, or when a thinning pass has
 * walked the whole queue. In both cases a task added at that moment must not be lost. The destroy
 * test holds a task until destroy has begun, then checks that the worker thread ends.
 */
package com.privodex.lang;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
// A plain application: these rules do not rest on the app's start.
@Config(application = android.app.Application.class)
public class TaskThreadTest {

    /**
     * The smallest Task the tests can queue; its constructor runs init() and nothing else.
     */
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
        // The swap happens before start, so the worker only ever uses this deque.
        deque.set(thread, new ConcurrentLinkedDeque<Task>() {
            boolean added;

            @Override
            public int size() {
                int size = super.size();
                // This fires once, only on the worker thread, and only when the queue is empty;
                // the adder runs while the worker is still inside size().
                if (size == 0 && !added && Thread.currentThread() == thread) {
                    added = true;
                    Thread adder = new Thread(() -> thread.addTask(lateTask));
                    adder.start();
                    try {
                        // Joining makes the add finish before size returns its stale 0, so the
                        // late task is already queued when the worker acts on "empty".
                        adder.join();
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                }
                return size;
            }
        });

        // As a daemon, a stuck worker cannot keep the JVM alive after a failure.
        thread.setDaemon(true);
        thread.start();
        // The worker takes this first task; the next time it checks the queue, it finds it empty
        // and the late add fires.
        thread.addTask(new PlainTask());

        try {
            // The 10 second cap turns a lost task into a failed assert instead of a hang.
            assertTrue(lateTaskRan.await(10, TimeUnit.SECONDS));
        } finally {
            // destroy is in finally, so the worker is stopped even when the assert fails.
            thread.destroy();
        }
    }

    @Test
    public void destroyWhileATaskRunsEndsTheThread() throws Exception {
        AtomicBoolean destroying = new AtomicBoolean();
        CountDownLatch taskRunning = new CountDownLatch(1);
        TaskThread<Task> thread = new TaskThread<Task>() {
            @Override
            public void tasking(Task task) {
                taskRunning.countDown();
                // The task waits, taking interrupts, until destroy is called.
                while (!destroying.get()) {
                    try {
                        // A fresh latch is never counted down, so await blocks until an interrupt;
                        // the loop then checks the flag again.
                        new CountDownLatch(1).await();
                    } catch (InterruptedException ignore) {}
                }
            }

            @Override
            public void interrupt() {
                super.interrupt();
                // destroy goes on only once the worker is asleep again or has ended.
                while (destroying.get() && isAlive() && getState() != State.TIMED_WAITING) Thread.yield();
            }
        };
        thread.setDaemon(true);
        thread.start();
        thread.addTask(new PlainTask());
        // destroy must hit a running task, so the test waits until tasking has begun.
        assertTrue(taskRunning.await(10, TimeUnit.SECONDS));

        // The flag is set before destroy, so the task's loop can exit and interrupt's waiting loop
        // starts.
        destroying.set(true);
        thread.destroy();

        // join waits at most 10 s; isAlive false then proves the worker ended.
        thread.join(10000);
        assertFalse(thread.isAlive());
    }

    @Test
    public void aTaskAddedWhileTheQueueIsThinnedOutIsKept() throws Exception {
        PlainTask lateTask = new PlainTask();
        // The thread is never started here, so both queued tasks stay in the deque and
        // rearrangeTask runs on the test thread.
        TaskThread<Task> thread = new TaskThread<>(1, null);

        // Another add lands right after the thinning has gone through the queue.
        Field deque = TaskThread.class.getDeclaredField("mTaskDeque");
        deque.setAccessible(true);
        deque.set(thread, new ConcurrentLinkedDeque<Task>() {
            boolean added;

            @Override
            public Iterator<Task> iterator() {
                Iterator<Task> iterator = super.iterator();
                return new Iterator<Task>() {
                    @Override
                    public boolean hasNext() {
                        boolean hasNext = iterator.hasNext();
                        // The late add fires once, when the thinning pass has walked past the last
                        // element.
                        if (!hasNext && !added) {
                            added = true;
                            thread.addTask(lateTask);
                        }
                        return hasNext;
                    }

                    @Override
                    public Task next() {
                        return iterator.next();
                    }
                };
            }
        });
        thread.addTask(new PlainTask());
        thread.addTask(new PlainTask());

        thread.rearrangeTask(Task.Priority.NONE, null);

        // The late task must survive whatever the thinning pass removed or rebuilt.
        assertTrue(thread.getTaskDeque().contains(lateTask));
    }
}
