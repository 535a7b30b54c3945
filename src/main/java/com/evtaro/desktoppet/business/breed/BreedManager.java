package com.evtaro.desktoppet.business.breed;

import com.evtaro.desktoppet.data2.DeviceInfoCategories;
import com.evtaro.desktoppet.util.ServiceBridge;

import java.util.List;

/**
 * Lazily created singleton, not synchronized, holding the handle of the current step request.
 */
public final class BreedManager {
    private static BreedManager instance;
    ServiceBridge.TaskHandle listener;

    private BreedManager() {
    }

    public static BreedManager getInstance() {
        if (instance == null) {
            instance = new BreedManager();
        }
        return instance;
    }

    final class BreedStepListener extends ServiceBridge.DefaultTaskListener {
        private BreedCallback callback;

        public BreedStepListener(BreedCallback callback2) {
            callback = callback2;
        }

        @Override
        public final void onStart(int step) {
            // Steps are 1-based while the category list is 0-based, so step 1 shows categories
            // entry 0.
            callback.onProgress(((DeviceInfoCategories.Category) new DeviceInfoCategories().categories.get(step - 1)).name);
        }

        @Override
        public final void onData(List data, int taskId) {
            // Task 8 is the last step; any earlier task requests the next one with the same
            // listener.
            if (taskId == 8) {
                callback.onBorn();
                return;
            }
            ServiceBridge.getInstance().request(taskId + 1, this);
        }
    }
}
