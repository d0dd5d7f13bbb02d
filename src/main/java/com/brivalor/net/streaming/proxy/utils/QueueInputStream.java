package com.brivalor.net.streaming.proxy.utils;

import java.io.IOException;
import java.io.InputStream;

/// Queue base input stream class, it can be safely use by multiple thread to write and read data.
public class QueueInputStream extends InputStream
{
    private final byte[] buffer;

    /**
     * -1 means the buffer is empty. Otherwise, readIndex equal to writeIndex means it is full. The
     * writer fills at writeIndex and the reader drains from readIndex, and both wrap at
     * buffer.length.
     */
    private int readIndex = -1;
    private int writeIndex = 0;

    private boolean open = false;


    public QueueInputStream(int a_size)
    {
        buffer = new byte[a_size];
        open = true;
    }


    public void put(byte[] a_buffer)
    {
        put(a_buffer, a_buffer.length);
    }


    public void put(byte[] a_buffer, int a_length)
    {
        int writeIndexSave, lengthToWrite, readIndexOrEnd;
        int bufferOffset = 0;

        // Wait until all data has been written
        while(bufferOffset < a_length) {
            // Critical section
            synchronized(this) {
                // Wait until there is room available in the buffer and the stream is open
                try {
                    // When the buffer is full, this blocks until a reader frees room or close() is
                    // called.
                    while(open && readIndex == writeIndex) {
                        wait();
                    }
                } catch (InterruptedException e) {
                    // On interrupt, the remaining bytes are dropped and put returns normally.
                    break;
                }

                // After close(), the unwritten rest of a_buffer is discarded.
                if (open == true) {
                    // Compute the number of bytes to copy to the buffer
                    lengthToWrite = a_length - bufferOffset;

                    // Keep the old writeIndex value for notify read thread if needed
                    writeIndexSave = writeIndex;

                    // Free space runs to the buffer end when the writer is ahead of the reader,
                    // which is always the case when the buffer is empty because readIndex is -1.
                    // Otherwise it runs only up to readIndex.
                    if (writeIndex > readIndex)
                        readIndexOrEnd = buffer.length;
                    else
                        readIndexOrEnd = readIndex;

                    // Limit the number of bytes to write if the length is greater than what is available in the buffer
                    if ((writeIndex + lengthToWrite) >= readIndexOrEnd)
                        lengthToWrite = readIndexOrEnd - writeIndex;

                    // Copy all buffer bytes or the limited number of bytes in the buffer as needed
                    System.arraycopy(a_buffer, bufferOffset, buffer, writeIndex, lengthToWrite);
                    // Example with size 8, readIndex 2, writeIndex 6, writing 5 bytes: this pass
                    // copies 2 bytes (6-7) and wraps to 0. The next pass copies 2 more up to
                    // readIndex, which fills the buffer, and the last byte waits.
                    writeIndex += lengthToWrite;
                    bufferOffset += lengthToWrite;

                    // Cross the end of buffer ?
                    if (writeIndex == buffer.length) {
                        writeIndex = 0;
                    }

                    // Notify any process waiting for data if needed
                    // (Must be done when data has been written to the buffer) in order to avoid a runtime conditions
                    if (readIndex < 0) {
                        // Only the empty-to-non-empty change needs a wake-up. readIndex points
                        // where this pass began and is set after the copy, so a reader never sees
                        // unwritten bytes.
                        readIndex = writeIndexSave;
                        notify();
                    }
                } else
                    break;
            }
        }
    }


    /** Read the next byte of data from the input stream. The value byte is returned as an int in the range 0 to 255.
     * If no byte is available because the end of the stream has been reached -1 is returned.
     *  This method blocks until input data is available unless end of the stream has been reached or an exception is thrown.
     */
    @Override
    public int read() throws IOException
    {
        // -1 is returned when interrupted or closed, even if data was still buffered at close.
        int data = -1;

        // Critical section
        synchronized(this) {
            // Wait for the buffer to have some data and the stream to be open
            try {
                while (open && readIndex < 0) {
                    wait();
                }
            } catch (InterruptedException e) {
                return data;
            }

            // If the stream is open the read index should have a valid value because data is available now
            if (open) {
                // Read the data from inner buffer
                data = buffer[readIndex] & 0xFF;

                // Increment and wrap the read position index
                readIndex++;
                // After wrapping, reaching writeIndex means the buffer is now empty, which is
                // marked by -1.
                if (readIndex == buffer.length)
                    readIndex = 0;

                // Check if all data has been consumed on this round to start a new round
                if (readIndex == writeIndex)
                    readIndex = -1;

                // Notify any process waiting for the data to be read
                // (Must be done after the data has been read to the buffer) in order to avoid a runtime conditions
                notify();
            }
        }

        return data;
    }


    /** Read up to size bytes of data from the input stream into array.
     * If no more data is available because the end of the stream has been reached, the value -1 is returned. This method
     * blocks until some input is available unless end of the stream has been rached or an exception is thrown.
     */
    @Override
    public int read(byte[] data, int offset, int size) throws IOException
    {
        int dataReadLength = 0, lengthToRead, readIndexOrEnd;
        int dataReadIndex = offset;

        // Critical section
        synchronized(this) {
            // Wait for the buffer to have some data and the stream to be open
            try {
                while (open && readIndex < 0) {
                    wait();
                }
            } catch (InterruptedException e)  {
                // An interrupt returns -1, which callers take as end of stream.
                return -1;
            }

            // If the stream is open the read index should have a valid value because data is available now
            if (open) {
                // Figure out the last index position to read data on this data round
                // See first if the data has crossed the end of the circular buffer
                if (writeIndex > readIndex) {
                    // Contiguous data ends at writeIndex. If the data wraps or the buffer is full,
                    // the first run ends at buffer.length.
                    readIndexOrEnd = writeIndex;
                } else {
                    readIndexOrEnd = buffer.length;
                }

                // Check if data round cannot be performed because the requested number of bytes to read
                // overlaps the current read index position and the last index position (readIndexOrEnd)
                if ((readIndex + size) >= readIndexOrEnd) {
                    // Example with size 8, readIndex 6, writeIndex 3, request 4: this copies bytes
                    // 6-7, the wrap branch copies bytes 0-1, and the call returns 4 with readIndex
                    // 2.
                    lengthToRead = readIndexOrEnd - readIndex;
                } else {
                    lengthToRead = size;
                }

                // Do the data round from the current read index position to last position to read
                System.arraycopy(buffer, readIndex, data, dataReadIndex, lengthToRead);
                dataReadIndex += lengthToRead;
                dataReadLength += lengthToRead;
                size -= lengthToRead;
                readIndex += lengthToRead;

                // If there is more data left to read (the buffer has wrapped) read those bytes too
                if (size > 0 && readIndex == buffer.length) {
                    // The second run happens only when the first stopped at the buffer end and
                    // more was requested. It is capped at writeIndex.
                    readIndex = 0;

                    // Limit the number of bytes to read if needed
                    if ((readIndex + size) >= writeIndex)
                        lengthToRead = writeIndex - readIndex;
                    else
                        lengthToRead = size;

                    // Read the remaining bytes
                    System.arraycopy(buffer, readIndex, data, dataReadIndex, lengthToRead);
                    dataReadLength += lengthToRead;
                    readIndex += lengthToRead;
                }

                // Check if the read index has crossed the end of the buffer to put it back to zero
                if (readIndex == buffer.length)
                    readIndex = 0;

                // Check if all data has been consumed on this round to start a new round
                if (readIndex == writeIndex)
                    readIndex = -1;

                // Notify any process waiting for the data to be written
                // (Must be done after the data has been read to the buffer) in order to avoid a runtime conditions
                notify();
            } else {
                // Return an invalid data length if the stream is closed
                dataReadLength = -1;
            }
        }

        return dataReadLength;
    }


    @Override
    public void close()
    {
        // Critical section
        synchronized(this) {
            // Unread bytes are discarded. open is never set true again, so a closed stream stays
            // closed, and every blocked reader and writer wakes and returns.
            readIndex = -1;
            writeIndex = 0;
            open = false;
            notifyAll();
        }
    }
}
