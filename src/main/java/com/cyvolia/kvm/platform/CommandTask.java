/*
 * Queued by GameSurfaceView.postCommand and run on its draw thread, writing the trimmed command
 * into the view's current TextProvider.
 */
package com.cyvolia.kvm.platform;

final class CommandTask implements Runnable {

    final GameSurfaceView owner;
    private final String command;

    CommandTask(GameSurfaceView owner, String cmd) {
        this.owner = owner;
        command = cmd;
    }

    @Override
    public void run() {
        owner.currentCallback.setText(command.trim());
    }
}
