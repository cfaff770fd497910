/*
 * Subclass with no changes, so the MAC row copies exactly as CopyMacClickListener does.
 */
package com.solrinor.activity;

/** 点 MAC 地址那一行也复制它 */
class MacClickListener extends CopyMacClickListener {

    MacClickListener(EditDevInfoActivity activity) {
        super(activity);
    }
}
