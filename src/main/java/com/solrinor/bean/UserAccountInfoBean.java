/*
 * Holds one saved login plus two static helpers that cut the saved text apart: splitAccounts on
 * the whole text first, then splitAccount on each piece.
 */
package com.solrinor.bean;

/**
 * 本机保存的登录账号：账号、密码、是否记住密码
 */
public class UserAccountInfoBean {
    public String name;
    public String pwd;
    public boolean isRemember;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public boolean isRemember() {
        return isRemember;
    }

    public void setRemember(boolean remember) {
        isRemember = remember;
    }

    /**
     * 保存格式 name/pwd/remember，多个账号以逗号分隔；密码里可以有 "," 和 "/"，
     * 所以只在 "/true" 或 "/false" 之后的逗号处分开
     */
    public static String[] splitAccounts(String saved) {
        // The lookbehind splits only at a comma that follows "/true" or "/false", e.g.
        // "a/p,q/true,b/x/false" gives "a/p,q/true" and "b/x/false".
        return saved.split("(?<=/(true|false)),");
    }

    /** 一个账号按第一个和最后一个 "/" 分成 name、pwd、remember */
    public static String[] splitAccount(String account) {
        // The name must hold no "/" and the account at least two of them, else substring throws;
        // "b/x/y/false" gives "b", "x/y" and "false".
        int first = account.indexOf("/");
        int last = account.lastIndexOf("/");
        return new String[] { account.substring(0, first), account.substring(first + 1, last), account.substring(last + 1) };
    }
}
