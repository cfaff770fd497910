package com.solrinor.activity;

/** 返回: 带着网关的名称和报警设置关闭页面 */
class GatewayBackClickListener extends AboutBackClickListener {

    GatewayBackClickListener(MulGatewayDeviceActivity activity) {
        super(activity);
    }
}
