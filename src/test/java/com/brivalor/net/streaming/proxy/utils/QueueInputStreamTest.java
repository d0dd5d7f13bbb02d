/*
 * A producer thread puts byte chunks into a QueueInputStream while the test thread reads them
 * back, and the bytes must arrive in order across both read forms. A second test shows that close
 * wakes a writer blocked in put and that every later read returns -1.
 */
package com.brivalor.net.streaming.proxy.utils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;

public class QueueInputStreamTest {

    @Test(timeout = 10000)
    public void consumerReadsWhatTheProducerPutsInOrder() throws Exception {
        // The argument is smaller than each 50-byte put; in the close test, a 10-byte put into 4
        // leaves the writer waiting, so the threads here must take turns.
        final QueueInputStream queue = new QueueInputStream(7);
        final byte[] data = new byte[1000];
        for (int i = 0; i < data.length; i++) {
            // Multiplying by 31 spreads the values, so a dropped or swapped byte shows in the
            // comparison.
            data[i] = (byte) (i * 31);
        }
        Thread producer = new Thread() {
            @Override
            public void run() {
                for (int offset = 0; offset < data.length; offset += 50) {
                    queue.put(java.util.Arrays.copyOfRange(data, offset, offset + 50));
                }
            }
        };
        producer.start();

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        byte[] chunk = new byte[13];
        while (received.size() < data.length) {
            // Reads alternate between the one-byte form and the range form. Offset 1 checks that
            // read(byte[], int, int) writes from the offset, and only the n bytes it reports are
            // kept.
            if (received.size() % 2 == 0) {
                received.write(queue.read());
            } else {
                int n = queue.read(chunk, 1, 12);
                received.write(chunk, 1, n);
            }
        }
        producer.join();
        assertArrayEquals(data, received.toByteArray());
    }

    @Test(timeout = 10000)
    public void closeEndsBlockedReaderAndWriter() throws Exception {
        final QueueInputStream queue = new QueueInputStream(4);
        Thread writer = new Thread() {
            @Override
            public void run() {
                queue.put(new byte[10]);
            }
        };
        writer.start();
        // The first byte of the writer's zero-filled array.
        assertEquals(0, queue.read());
        // Close is called only once the writer is blocked inside put, so the test covers waking a
        // waiting thread rather than racing it.
        while (writer.getState() != Thread.State.WAITING) {
            Thread.sleep(5);
        }
        queue.close();
        writer.join();
        // After close both read forms return -1, even though the writer's other bytes were never
        // read.
        assertEquals(-1, queue.read());
        assertEquals(-1, queue.read(new byte[4], 0, 4));
    }
}
