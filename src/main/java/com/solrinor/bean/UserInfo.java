package com.solrinor.bean;

/**
 * 旧版页面对本机保存的登录账号的叫法
 */
public class UserInfo extends UserAccountInfoBean {
}
