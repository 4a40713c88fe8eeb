package com.cyvolia.kvm.platform;

/**
 * Dialog data shown by MessageHandler; subclasses react to the button pressed via onResult.
 */
public abstract class PromptDialog {
    /** Dialog title **/
    public String title;
    /** Dialog prompting message **/
    public String message;
    /** Text for the positive button **/
    public String positiveText;

    /** Text for the neutral button **/
    public String neutralText;

    /**
     * Creates a dialog with the default title.
     */
    public PromptDialog() {
	this.title = "温馨提示";
    }

    /**
     * @param title:
     *            dialog title
     * @param message:
     *            dialog messaging
     * @param positiveText:
     *            text for the positive button
     */
    public PromptDialog(String title, String message, String positiveText) {
	this.title = title;
	this.message = message;
	this.positiveText = positiveText;
    }

    /**
     * @param title:
     *            dialog title
     * @param message:
     *            dialog messaging
     * @param positiveText:
     *            text for the positive button
     * @param neutralText:
     *            text for the neutral button
     */
    public PromptDialog(String title, String message, String positiveText,
	    String neutralText) {
	this.title = title;
	this.message = message;
	this.positiveText = positiveText;
	this.neutralText = neutralText;
    }

    /**
     * buttonId is 0 for positive and 1 for neutral.
     */
    public abstract void onResult(int buttonId);
}
