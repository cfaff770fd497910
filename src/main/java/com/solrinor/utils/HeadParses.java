/*
 * Parses two wire formats: a stream message made of a 16-byte header, whose bytes 4-7 hold a
 * little-endian body length, followed by a JSON body; and an audio packet carrying a length,
 * sequence number, timestamp and payload. getHeadContent reads the header with readData and then
 * the body with readBody, which itself loops over readData in chunks. The static helpers convert
 * between little-endian byte runs and ints in both directions.
 */
package com.solrinor.utils;

import android.util.Log;

import com.solrinor.mediaAudio.AudioDataBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;

import org.json.JSONObject;

public class HeadParses {

    private String TAG = HeadParses.class.getSimpleName();

    /**
     * Returns null on any failure: end of stream, a negative length, or a body that is not a JSON
     * object. An empty body also gives null, because org.json rejects an empty string.
     */
    public JSONObject getHeadContent(InputStream is) {
        byte[] bytes = new byte[16];
        JSONObject jsonObject = null;
        try {
            readData(bytes, bytes.length, is);
            byte tcpflag = bytes[0];
            int jsonlen = bytesToInt(bytes, 4);
            System.out.println("包体长度=" + jsonlen);
            byte[] json = readBody(jsonlen, is);
            System.out.println("包体=" + new String(json));
            jsonObject = new JSONObject(new String(json).trim());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }


    /**
     * Layout read here: bytes 1-2 hold the payload length, 3-6 the sequence number, 7-10 the
     * timestamp, and the payload starts at byte 11; byte 0 is not read. A packet shorter than 11
     * plus the stated length makes the copy throw, and every exception yields null.
     */
    public AudioDataBean getDataBean(byte[] bean) {
        if (bean == null)
            return null;
        try {
            int dataLen = HeadParses.bytesToShort(bean, 1);
            if (dataLen < 0) {
                Log.e(TAG, "错误包的序列号=====" + HeadParses.bytesToInt(bean, 3));
                Log.e(TAG, "错误包的时间戳=====" + HeadParses.bytesToInt(bean, 7));
                throw new RuntimeException("错误包！！！！！！！");
            }
            AudioDataBean dataBean = new AudioDataBean();
            byte[] data = new byte[dataLen];
            System.arraycopy(bean, 11, data, 0, data.length);
            dataBean.setData(data);
            dataBean.setSequenceNumber(HeadParses.bytesToInt(bean, 3));
            dataBean.setTimeStamp(HeadParses.bytesToInt(bean, 7));
            return dataBean;
        } catch (Exception e) {
            return null;
        }
    }

    ////////////////////////字节数组等基本数据类型转换///////////////////////////////////////////
    //////////从字节数组到short的转换//////////////////////////
    public static int bytesToShort(byte[] b, int offset) {
        // Reads two bytes least significant first as an unsigned value from 0 to 65535. For
        // example, {0x10, 0x01} gives 0x0110 = 272; masking each byte with 0xff stops its sign bit
        // from spreading.
        int s = 0;
        for (int i = 1; i >= 0; i--) {
            if (i > 0)
                s |= (b[offset + i] & 0xff) << (8 * i);
            else
                s |= b[offset + i] & 0xff;
        }
        return s;
    }

    //////////从字节数组到int的转换//////////////////////////
    public static int bytesToInt(byte[] b, int offset) {
        // Same little-endian read over four bytes. The top byte lands in bit 31, so {0x01, 0, 0,
        // 0x80} gives 0x80000001, a negative int.
        int s = 0;
        for (int i = 3; i >= 0; i--) {
            if (i > 0)
                s |= (b[offset + i] & 0xff) << (8 * i);
            else
                s |= b[offset + i] & 0xff;
        }
        return s;
    }

    //////////从int到字节数组的转换//////////////////////////
    public static void intTobytes(byte[] buff, long src, int offset) {
        // Inverse of bytesToInt: writes the low 32 bits of src least significant byte first, and
        // any higher bits of the long are dropped.
        buff[offset] = (byte) ((src) & 0xFF);
        buff[offset + 1] = (byte) ((src >> 8) & 0xFF);
        buff[offset + 2] = (byte) ((src >> 16) & 0xFF);
        buff[offset + 3] = (byte) ((src >> 24) & 0xFF);
    }

    //////////从short到字节数组的转换//////////////////////////
    public static void shortTobytes(byte[] buff, int src, int offset) {
        buff[offset] = (byte) ((src) & 0xFF);
        buff[offset + 1] = (byte) ((src >> 8) & 0xFF);
    }


    /**
     * 阻塞读取固定长度的流数据。
     *
     * @param buff 接收读取流的数据存储区。
     * @param len  要读取的长度。
     * @return 返回的实际已读取的字节数。
     * @throws IOException 流产生IO错误。
     */
    private byte[] readBody(int len, InputStream inputStream) throws IOException {
        if (len < 0)
            throw new IOException("Invalid body length: " + len);
        // Reads in chunks of at most 8192 bytes, so a length of 20000 takes reads of 8192, 8192
        // and 3616. The output buffer grows as data arrives instead of being sized from the header
        // value.
        byte[] chunk = new byte[8192];
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len, chunk.length));
        int remaining = len;
        while (remaining > 0) {
            int n = Math.min(chunk.length, remaining);
            int l = readData(chunk, n, inputStream);
            out.write(chunk, 0, l);
            // A short chunk means readData stopped on a socket timeout, so the bytes gathered so
            // far are returned, possibly fewer than len.
            if (l < n)
                break;
            remaining -= l;
        }
        return out.toByteArray();
    }

    /**
     * Loops until len bytes sit in buff from index 0. End of stream throws, while a socket read
     * timeout stops early and returns the count read so far, so the result can be below len.
     */
    private int readData(byte[] buff, int len, InputStream inputStream) throws IOException {
        int retlen = 0;
        try {
            while (retlen < len) {
                int l = inputStream.read(buff, retlen, len - retlen);
                if (l < 0)
                    throw new IOException("End of stream");
                retlen += l;
            }
        } catch (SocketTimeoutException e) {
            // 读取超时，返回已读取的长度
        }
        return retlen;
    }
}
