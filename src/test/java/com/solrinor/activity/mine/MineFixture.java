package com.solrinor.activity.mine;

import com.solrinor.activity.camera.LiveViewFixture;
import com.solrinor.activity.camera.SettingsFixture;
import com.solrinor.stubs.ApiServer;
import com.solrinor.utils.SpUtil;

/** An account of the replacement cloud, logged in as the login screen leaves it, with the accounts it saved. */
class MineFixture {

    static void logIn(String uid, String password, String savedAccounts) throws Exception {
        ApiServer.start();
        LiveViewFixture.exchangeKeys();
        SettingsFixture.logIn(uid, password);
        SpUtil.putShareData("userName_userpass", savedAccounts);
    }
}
