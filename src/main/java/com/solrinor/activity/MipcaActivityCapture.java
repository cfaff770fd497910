package com.solrinor.activity;

import com.solrinor.activity.gateway.AddTerminalToQrActivity;

/**
 * 旧版页面对扫码添加终端的叫法: 同一个扫码页面 (extras sid; 添加成功时结果带 add)
 */
public class MipcaActivityCapture extends AddTerminalToQrActivity {
}
