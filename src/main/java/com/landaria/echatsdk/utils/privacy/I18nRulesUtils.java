/*
 * Keeps one JSON object of message-rule sets keyed by language, seeded from the bundled asset
 * echat_rule.json or restored from shared preferences under "I18nRulesRes". On construction the
 * saved copy is loaded first. If there is none, the asset is taken and saved; otherwise the asset
 * replaces it only when its top-level integer "version" is higher. The current language key `lan`
 * is set at creation and can be changed through init, which maps long codes using
 * echat_languageChange.json. getRules and getVersion read the entry for `lan` and fall back to
 * "default", and the updateRes overloads overwrite entries and persist the whole object again.
 */
package com.landaria.echatsdk.utils.privacy;

import android.content.Context;
import android.text.TextUtils;

import com.landaria.echatsdk.model.MessageRules;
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

public class I18nRulesUtils {
    private static final String TAG = "EChat_I18nRulesUtils";
    private static final String LINE_SEP = System.getProperty("line.separator");
    private static final String SAVE_KEY = "I18nRulesRes";
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile I18nRulesUtils mI18nUtils;
    /**
     * Held weakly so the singleton keeps no strong reference to the Context; only readAssetsFile
     * reads it, and only the constructor calls that.
     */
    private WeakReference<Context> mContext;
    /**
     * Top-level keys are language codes or "default", each holding a rules object with "rules" and
     * "version", plus a top-level integer "version" used only for the asset comparison.
     */
    private JSONObject mResObject;
    private String lan;

    private I18nUtils.LanguageChange mLanguageChange;

    /**
     * `lan` is assigned before the instance is published, so other threads never see it unset; ctx
     * is used only on the first call and ignored afterwards.
     */
    public static I18nRulesUtils getInstance(Context ctx) {
        if (mI18nUtils == null) {
            synchronized (I18nRulesUtils.class) {
                if (mI18nUtils == null) {
                    I18nRulesUtils instance = new I18nRulesUtils(ctx);
                    instance.lan = EChatPrivacyUtils.getLanguage(ctx);
                    mI18nUtils = instance;
                }
            }
        }
        return mI18nUtils;
    }

    private I18nRulesUtils(Context ctx) {
        mContext = new WeakReference<>(ctx);
        mLanguageChange = JsonUtil.parseJson(readAssetsFile("echat_languageChange.json"), I18nUtils.LanguageChange.class);
        loadRes();
        if (mResObject == null) {
            String mResStr = readAssetsFile("echat_rule.json");
            mResObject = JsonUtil.fromJson(mResStr);
            saveRes();
        } else {
            String mResStr = readAssetsFile("echat_rule.json");
            JSONObject mNewObj = JsonUtil.fromJson(mResStr);
            // optInt yields 0 when "version" is absent; for example, saved 3 and asset 5 makes the
            // asset replace everything, including entries written by updateRes.
            if (mNewObj.optInt("version") > mResObject.optInt("version")) {
                LogUtils.iTag(TAG, "rule i18n update, old Version: " + mResObject.optInt("version") + ", new Version:" + mNewObj.optInt("version"));
                mResObject = mNewObj;
                saveRes();
            }
        }
    }

    /**
     * Joins the asset's lines with the platform separator and strips the trailing one; returns ""
     * if the asset cannot be opened or read.
     */
    private String readAssetsFile(String name) {
        BufferedReader reader = null;
        String res = "";
        try {
            reader = new BufferedReader(new InputStreamReader(mContext.get().getAssets().open(name)));
            StringBuilder sb = new StringBuilder();
            String line = "";
            while ((line = reader.readLine()) != null) {
                sb.append(line).append(LINE_SEP);
            }

            reader.close();
            // With lines "a" and "b" the builder holds "a\nb\n", which becomes "a\nb".
            sb.delete(sb.length() - LINE_SEP.length(), sb.length());
            res = sb.toString();
        } catch (IOException e) {
            LogUtils.eTag(TAG, e);
        }
        return res;
    }

    /**
     * A null, empty or unmapped code leaves the current `lan` unchanged.
     */
    public void init(String language) {
        String change = getLanguage(language);
        if (!TextUtils.isEmpty(change)) {
            lan = change;
        }
    }

    /**
     * A two-character code such as "en" is returned as is; any other code, such as "zh-CN", must
     * exactly match an "original" entry, and the first match's "changeTo" wins; otherwise null.
     */
    private String getLanguage(String language) {
        if (TextUtils.isEmpty(language)) {
            return null;
        }
        if (language.length() == 2) {//语言
            return language;
        }
        if (mLanguageChange != null) {
            List<I18nUtils.LanguageChange.DataBean.ConvertInfoBean> mConverts = mLanguageChange.getData().getConvertInfo();
            for (I18nUtils.LanguageChange.DataBean.ConvertInfoBean mConvert : mConverts) {
                if (mConvert.getOriginal().equals(language)) {
                    return mConvert.getChangeTo();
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
     * Leaves mResObject null when nothing is saved or the saved text is not valid JSON, which
     * makes the constructor fall back to the asset.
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

    public List<MessageRules.DataRule> getRules() {
        RulesBean bean = null;
        // If `lan` has no entry, or it yields no bean, `lan` is switched to "default" for good.
        // Later getVersion calls and updateRes(String) then use "default".
        if (mResObject.has(lan)) {
            bean = JsonUtil.toBean(mResObject.optString(lan), RulesBean.class);
        }

        if (bean == null) {
            lan = "default";
            bean = JsonUtil.toBean(mResObject.optString(lan), RulesBean.class);
        }
        LogUtils.iTag(TAG, String.format("getRules lan: %s, rules version: %s ", lan, bean.version));
        return bean.getRules();
    }

    /**
     * Unlike getRules, falling back to "default" here does not change `lan`; it also happens when
     * the language entry exists but its version is empty.
     */
    public String getVersion() {
        LogUtils.iTag(TAG, "getRules lan is " + lan);
        String res = null;
        if (mResObject.has(lan)) {
            res = JsonUtil.toBean(mResObject.optString(lan), RulesBean.class).version;
        }
        if (TextUtils.isEmpty(res)) {
            res = JsonUtil.toBean(mResObject.optString("default"), RulesBean.class).version;
        }
        return res;
    }

    public void updateRes(String jsonRule) {
//       只替换内容不为空的内容
        if(TextUtils.isEmpty(jsonRule)){
            return;
        }
        RulesBean beanRules = JsonUtil.toBean(jsonRule, RulesBean.class);
        // The payload is stored under the current `lan` only if it carries a non-empty rules list,
        // but saveRes runs either way.
        if (beanRules.rules != null && !beanRules.rules.isEmpty()) {
            try {
                mResObject.putOpt(lan, JsonUtil.fromJson(jsonRule));
                LogUtils.iTag(TAG, "update ：language:" + lan + ", " + jsonRule);
            } catch (JSONException e) {
                LogUtils.eTag(TAG, e);
            }
        }
        saveRes();
    }

    /**
     * Each top-level key of data replaces the whole entry of that key; a value that is not a JSON
     * object becomes null, and org.json's put removes the key in that case.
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
     * Shape of one language entry: the rule list and its version string.
     */
    public static class RulesBean {
        private List<MessageRules.DataRule> rules;
        private String version;

        public List<MessageRules.DataRule> getRules() {
            return rules;
        }

        public void setRules(List<MessageRules.DataRule> rules) {
            this.rules = rules;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

    }
}
