package app.core.storage.task;

import io.reactivex.functions.Consumer;

/**
 * An Rx consumer that runs a fixed action for each item, ignoring the item itself.
 */
public class ActionConsumer implements Consumer<Object> {
    public final Runnable action;

    public ActionConsumer(Runnable action) {
        this.action = action;
    }

    @Override
    public void accept(Object item) {
        action.run();
    }
}
