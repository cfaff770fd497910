/*
 * Converts between JSON control messages and an encrypted UDP packet: a 16-byte header with the
 * message type in byte 0, the body length from byte 1 and a random factor from byte 12, followed
 * by the encoded JSON. Both directions form the cipher key by appending that random factor to the
 * user's key from UserInfoBean, so packag and parser must agree on its position. Any exception is
 * printed and the method returns null.
 */
package com.solrinor.network.udt;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.Log;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.Headers;
import com.solrinor.utils.RandomNum;

import java.util.Map;

import org.json.JSONObject;

public class UDPParser
{
    private static String TAG = UDPParser.class.getSimpleName();
    private static Dec_Enc des_dnc = new Dec_Enc();
    
    /**
     * json(string)转码---json(object)
     * @param parseData 待转码的字节数组
     * @param offset 协议头长度
     * @return 返回被转码的json(object)
     */
    public static JSONObject parser(byte[] parseData, int offset)
    {
        JSONObject jsonObject = null;
        try
        {
            // 获得随机因子
            byte[] key1Bytes = new byte[4];
            // The random factor is read from bytes 12 to 15 whatever offset is; a packet shorter
            // than 16 bytes throws, so null is returned.
            System.arraycopy(parseData, 12, key1Bytes, 0, 4);
            String key1 = new String(key1Bytes);
            
            // 获得密钥
            String key0 = UserInfoBean.getInstance().getKey();
            Log.i(TAG, "key1==" + key1 + ",hex key1==" + Headers.printBuffer(key1Bytes, 0, 4));
            // 转码
            String data = new String(parseData, offset, parseData.length - offset);
            // Same key pair packag used: user key followed by this packet's random factor.
            String body = des_dnc.Decode(data, key0 + key1);
            Log.i(TAG, "body=" + body);
            jsonObject = new JSONObject(body);
            Log.i(TAG, "parser jsonObject=" + jsonObject);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return jsonObject;
    }
    
    /**
     * 对json(object)进行转码并封装成包
     * @param hash 待转码的数据
     * @param msg 消息类型
     * @return 返回封装好的包(字节数组)
     */
    public static byte[] packag(Map<String, String> hash, int msg)
    {
        byte[] pack = null;
        try
        {
            String key0 = UserInfoBean.getInstance().getKey();
            // A fresh factor per packet, stored in the header so the receiver can rebuild the key.
            String key1 = RandomNum.genRandomNum(4);
            Log.i(TAG, "key1=" + key1);
            // 将json(object)转码成json(string)
            JSONObject jsonObject = new JSONObject(hash);
            String json = des_dnc.Encode(jsonObject.toString(), key0 + key1).trim();
            // Byte length, not character count, since it sizes the array and the copy; a 40-byte
            // body gives a 56-byte packet.
            int jsonLen = json.getBytes().length;
            // 填充数据报
            pack = new byte[jsonLen + 16];
            // 填充消息
            pack[0] = (byte) (msg & 0xFF);
            // Writes the body length starting at byte 1 of the header.
            Headers.shortToBytes(pack, jsonLen, 1);
            // 填充随机数
            System.arraycopy(key1.getBytes(), 0, pack, 12, key1.getBytes().length);
            // 填充json数据
            System.arraycopy(json.getBytes(), 0, pack, 16, jsonLen);
            Log.i(TAG, "packag json=" + json + ",jsonLen=" + jsonLen + ",head Hex===" + Headers.printBuffer(pack, 0, 16));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        return pack;
    }
}
