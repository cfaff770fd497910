/*
 * Serves localized UI strings from one JSON object keyed by language. It is seeded from the
 * bundled asset echat_lan.json or restored from shared preferences under "I18nRes", and a newer
 * asset "version" overrides the saved copy. getString looks a key up under the current language
 * and falls back to the "default" entry. updateRes merges server-sent language entries and
 * persists them. The LanguageChange bean, which describes echat_languageChange.json, is also used
 * by I18nRulesUtils to map long locale codes to resource keys.
 */
package com.landaria.echatsdk.utils.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.landaria.echatsdk.utils.JsonUtil;
import com.landaria.echatsdk.utils.LogUtils;
import com.landaria.echatsdk.utils.SPUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class I18nUtils {
    private static final String TAG = "EChat_I18nUtils";
    private static final String LINE_SEP = System.getProperty("line.separator");
    private static final String SAVE_KEY = "I18nRes";
    private static volatile I18nUtils mI18nUtils;
    private WeakReference<Context> mContext;
    private LanguageChange mLanguageChange;
    private JSONObject mResObject;
    private String lan;

    /**
     * Double-checked locking; `lan` is assigned before the instance is published, and later calls
     * ignore ctx.
     */
    public static I18nUtils getInstance(Context ctx) {

        if (mI18nUtils == null) {
            synchronized (I18nUtils.class) {
                if (mI18nUtils == null) {
                    // Wrapping the application Context rather than the caller's keeps the weak
                    // reference on a process-wide object instead of an Activity.
                    I18nUtils instance = new I18nUtils(ctx.getApplicationContext());
                    instance.lan = EChatPrivacyUtils.getLanguage(ctx);
                    mI18nUtils = instance;
                }
            }
        }

        return mI18nUtils;
    }

    private I18nUtils(Context ctx) {
        mContext = new WeakReference<>(ctx);
        mLanguageChange = JsonUtil.parseJson(readAssetsFile("echat_languageChange.json"), LanguageChange.class);
        loadRes();
        if (mResObject == null) {
            String mResStr = readAssetsFile("echat_lan.json");
            mResObject = JsonUtil.fromJson(mResStr);
            saveRes();
        } else {
            String mResStr = readAssetsFile("echat_lan.json");
            JSONObject mNewObj = JsonUtil.fromJson(mResStr);
            // optInt gives 0 for a missing "version"; for example, saved 2 and asset 4 makes the
            // asset overwrite the saved copy, including any merged server entries.
            if (mNewObj.optInt("version") > mResObject.optInt("version")) {
                //内置国际化资源比目前版本高，版本进行覆盖
                LogUtils.iTag(TAG, "本地国际化资源更新 old Version: " + mResObject.optInt("version") + ", new Version:" + mNewObj.optInt("version"));
                mResObject = mNewObj;
                saveRes();
            }
        }
    }

    /**
     * Reads the asset line by line, joins the lines with the platform separator minus the trailing
     * one, and returns "" on IOException.
     */
    private String readAssetsFile(String name) {
        BufferedReader reader;
        String res;
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.get().getAssets().open(name)));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(LINE_SEP);
            }

            reader.close();
            sb.delete(sb.length() - LINE_SEP.length(), sb.length());
            res = sb.toString();
        } catch (IOException e) {
            LogUtils.eTag(TAG, e);
            return "";
        }
        return res;
    }

    /**
     * Empty or unmapped codes keep the previous `lan`.
     */
    public void init(String language) {
        String change = getLanguage(language);
        if (!TextUtils.isEmpty(change)) {
            lan = change;
        }
    }

    /**
     * "de" passes through unchanged; a longer code such as "pt-BR" must exactly equal an
     * "original" entry, and the first match's "changeTo" is returned; otherwise null.
     */
    private String getLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        if (language.length() == 2) {//语言
            return language;
        }

        if (mLanguageChange != null) {
            List<LanguageChange.DataBean.ConvertInfoBean> mConverts = mLanguageChange.data.convertInfo;
            for (LanguageChange.DataBean.ConvertInfoBean mConvert : mConverts) {
                if (mConvert.original.equals(language)) {
                    return mConvert.changeTo;
                }
            }
        }

        return null;
    }

    private SPUtils getSPUtils() {
        SPUtils sp = SPUtils.getInstance("EChatSP");
        return sp;
    }

    private void saveRes() {
        getSPUtils().put(SAVE_KEY, mResObject.toString(), true);
    }

    /**
     * Invalid saved JSON is ignored, leaving mResObject null so the constructor reseeds from the
     * asset.
     */
    private void loadRes() {
        if (mResObject != null) {
            return;
        }

        String str = getSPUtils().getString(SAVE_KEY, "");
        if (!TextUtils.isEmpty(str)) {
            try {
                mResObject = new JSONObject(str);
            } catch (JSONException ignored) {
            }
        }
    }

    /**
     * If lan is "fr" and the "fr" entry lacks the key or holds "", the "default" value is
     * returned; `lan` itself is never changed here.
     */
    public String getString(String key) {
        LogUtils.iTag(TAG, "getString lan is " + lan);
        String res = "";
        if (mResObject.has(lan)) {
            res = readKey(mResObject.optJSONObject(lan), key);
        }
        if (TextUtils.isEmpty(res)) {
            res = readKey(mResObject.optJSONObject("default"), key);
        }
        return res;
    }

    /**
     * optString returns "" for a missing key, which is what triggers the fallback in getString.
     */
    private String readKey(JSONObject json, String key) {
        return json.optString(key);
    }

    /**
     * Whole language entries are replaced, not merged key by key; a non-object value becomes null,
     * which org.json's put treats as removing the key.
     */
    public void updateRes(JSONObject data) {
        if (data == null) {
            return;
        }
        Iterator<String> it = data.keys();
        while (it.hasNext()) {
            String key = it.next();
            try {
                mResObject.put(key, data.optJSONObject(key));
            } catch (JSONException e) {
                LogUtils.eTag(TAG, e);
            }
        }
        saveRes();
    }

    /**
     * Shape of echat_languageChange.json: data.convertInfo is a list of original/changeTo pairs
     * mapping a long locale code to a resource key.
     */
    public class LanguageChange {

        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public void setData(DataBean data) {
            this.data = data;
        }

        public class DataBean {
            private List<ConvertInfoBean> convertInfo;

            public List<ConvertInfoBean> getConvertInfo() {
                return convertInfo;
            }

            public void setConvertInfo(List<ConvertInfoBean> convertInfo) {
                this.convertInfo = convertInfo;
            }

            public class ConvertInfoBean {

                private String original;
                private String changeTo;

                public String getOriginal() {
                    return original;
                }

                public void setOriginal(String original) {
                    this.original = original;
                }

                public String getChangeTo() {
                    return changeTo;
                }

                public void setChangeTo(String changeTo) {
                    this.changeTo = changeTo;
                }
            }
        }
    }
}
