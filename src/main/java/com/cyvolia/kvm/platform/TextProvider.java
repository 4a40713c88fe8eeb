/*
 * Text holder that ViewHandler reads into the input field and CommandTask writes back to.
 */
package com.cyvolia.kvm.platform;

public interface TextProvider {

    public void setText(String text);

    public String getText();
}
