/*
 * Packs a string map into an encrypted frame and parses such frames back into JSON. A frame has an
 * 8-byte header before the encoded text: byte 0 is type 50, the payload length is at offset 1, and
 * a key suffix is at offset 3. Both sides use the user key plus that suffix. Both methods lock on
 * the class around one shared Dec_Enc.
 */
package com.solrinor.network;

import com.solrinor.bean.UserInfoBean;
import com.solrinor.log.Log;
import com.solrinor.utils.Dec_Enc;
import com.solrinor.utils.Headers;
import com.solrinor.utils.RandomNum;

import java.util.Map;

import org.json.JSONObject;

/**
 * Description: 通信报文的加密打包与解密解析。
 */
public class CommunicatParser {
    private static String TAG = CommunicatParser.class.getSimpleName();
    private static Dec_Enc desCipher = new Dec_Enc();

    //解析数据
    public synchronized static JSONObject parser(byte[] msg, int off, int length) {
        JSONObject jsonObject = null;
        try {
            byte[] secKey = new byte[4];
            // The suffix is always read from bytes 3 to 6 of msg, whatever off is; a buffer
            // shorter than 7 bytes lands in the outer catch and yields null.
            System.arraycopy(msg, 3, secKey, 0, 4);
            String skey = UserInfoBean.getInstance().getKey() + new String(secKey);
            try {
                String json = new String(msg, off, length).trim();
                jsonObject = new JSONObject(desCipher.Decode(json, skey));
            } catch (Exception e) {
                Log.e(TAG, e);
                e.printStackTrace();
                // A decode or JSON error returns null rather than a partial object.
                return null;
            }
            Log.i(TAG, "parser jsonObject=" + jsonObject.toString());
        } catch (Exception e) {
            Log.e(TAG, e);
            e.printStackTrace();
        }
        return jsonObject;
    }

    //报文打包
    public synchronized static byte[] packag(Map<String, String> param) {
        try {
            String key = UserInfoBean.getInstance().getKey();
            String randomKey = RandomNum.genRandomNum(4);
            String skey = key + randomKey;
            String data = new JSONObject(param).toString();
            String json = desCipher.Encode(data, skey).trim();
            int jsonLen = json.getBytes().length;
            // Eight header bytes precede the payload, e.g. a 20-byte payload gives a 28-byte
            // frame; byte 7 is never written and stays zero.
            byte[] sndData = new byte[jsonLen + 8];
            // 协议类型
            sndData[0] = 50;
            Headers.shortToBytes(sndData, jsonLen, 1);
            System.arraycopy(randomKey.getBytes(), 0, sndData, 3, randomKey.getBytes().length);
            System.arraycopy(json.getBytes(), 0, sndData, 8, jsonLen);
            Log.i(TAG, "packag json=" + json + ",jsonLen=" + jsonLen);
            return sndData;
        } catch (Exception e) {
            Log.e(TAG, e);
            e.printStackTrace();
        }
        return null;
    }
}
