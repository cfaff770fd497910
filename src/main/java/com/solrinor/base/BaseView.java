/*
 * Declares what a screen offers for showing and hiding its loading, error and empty-search states.
 */
package com.solrinor.base;

/**
 * 表示层: 加载、错误、空页面
 */
public interface BaseView {

    void showError(String msg);

    void showNoSearchInfo(String msg);

    void showLoading(String msg);

    void showLoading(String msg, boolean iscovered);

    void hideLoading();

    void hideError();
}
