package com.solnonia;

/**
 * 菜单关闭时的监听
 * 
 */
public interface BackListener {

    /**
     * 菜单关闭时调用
     */
    void onBack();
}
