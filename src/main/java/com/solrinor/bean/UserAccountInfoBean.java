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
}
