/*
 * Receives the index of the TipDialog button that was pressed.
 */
package com.solnonia.audio;

public interface TipChoiceListener
{
    boolean onChoice(int choice);
}
