/*
 * Feeds DataQueue with 0x46 video packets and checks how it releases frames. The chunks of a frame
 * are held until all have arrived, then joined in chunk order, whatever order they came in. After
 * a missing frame index, P-frames are withheld until an I-frame comes. Each test first sets the
 * Wi-Fi channel, and put writes both header layouts, so either layout can be read.
 */
package com.solrinor.mediaVideo;

import com.solrinor.utils.NetChannelUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The video framing rules: packets of a frame come together, a P-frame after a gap waits for an I-frame. */
@RunWith(RobolectricTestRunner.class)
public class DataQueueTest {
    private final DataQueue queue = new DataQueue();

    @Before
    public void setUp() {
        NetChannelUtils.setCURRENT_CHANNEL(NetChannelUtils.WIFI_CHANNEL);
    }

    /** A 0x46 packet as the camera sends it, with both header layouts filled. */
    private void put(int frame, boolean p, int chunk, int chunks, byte... body) {
        // The header is 25 bytes: type, length, flags and chunk (5 bytes), then 20 bytes of
        // little-endian fields. The flags byte is chunks<<2 | P, so 3 chunks of an I-frame give
        // 12.
        ByteBuffer b = ByteBuffer.allocate(25 + body.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0x46).putShort((short) body.length).put((byte) (chunks << 2 | (p ? 1 : 0))).put((byte) chunk)
                .putInt(frame).putInt(0).putInt(40).putShort((short) chunks).putShort((short) chunk).putInt(0).put(body);
        // putData is called while holding the queue's lock.
        synchronized (queue.getLock()) {
            assertTrue(queue.putData(b.array(), null));
        }
    }

    private VideoFrame next() {
        assertTrue(queue.checkAvaliableFrame(null));
        return queue.getVideoFrame(true);
    }

    @Test
    public void aFrameSplitOverPacketsIsReassembledInChunkOrder() {
        put(1, false, 2, 3, (byte) 5, (byte) 6);
        put(1, false, 0, 3, (byte) 1, (byte) 2);
        // With two of the three chunks in, no frame is available yet.
        assertEquals(false, queue.checkAvaliableFrame(null));
        put(1, false, 1, 3, (byte) 3, (byte) 4);

        VideoFrame frame = next();
        assertTrue(frame.getbIFrame());
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, frame.getData());
    }

    @Test
    public void aPFrameAfterAGapIsDroppedUntilTheNextIFrame() {
        put(1, false, 0, 1, (byte) 1);
        put(2, true, 0, 1, (byte) 2);
        put(4, true, 0, 1, (byte) 4);
        put(5, false, 0, 1, (byte) 5);

        assertEquals(1, next().getFrameIndex());
        assertEquals(2, next().getFrameIndex());
        // Frame 3 never came and frame 4 is a P-frame, so a frame is reported available but
        // getVideoFrame gives null; frame 5, an I-frame, then comes out.
        assertNull(next());
        assertEquals(5, next().getFrameIndex());
    }
}
