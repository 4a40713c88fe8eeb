/*
 * Posted to the UI thread by onSubmit on "exit"; run does nothing.
 */
package channel.sdk.impl;

final class ExitRunnable implements Runnable {
	final ChannelSdkImpl owner;

	ExitRunnable(final ChannelSdkImpl channelSdkImpl) {
		owner = channelSdkImpl;
	}

	@Override
	public final void run() {
	}
}
