package com.solnonia;

/**
 * InputDialog确认输入时的监听对象。
 */
public interface OnConfirmListener {
    /**
     * 输入通过检查并确认时调用。。。
     */
    public void onConfirm();
}
