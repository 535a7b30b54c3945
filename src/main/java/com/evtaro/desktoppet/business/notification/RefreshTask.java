package com.evtaro.desktoppet.business.notification;

/**
 * Runnable posted by onTick to redraw the notification on the handler's thread.
 */
final class RefreshTask implements Runnable {
    final PowerNotifier owner;

    RefreshTask(PowerNotifier notifier) {
        owner = notifier;
    }

    @Override
    public final void run() {
        owner.refreshViews();
    }
}
