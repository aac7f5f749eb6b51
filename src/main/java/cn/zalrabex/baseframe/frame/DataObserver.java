package cn.zalrabex.baseframe.frame;

/**
 * Observer of a data store: told when the store's data changes.
 */
public interface DataObserver {

    /**
     * Called after the observed data changed.
     *
     * @param data the changed object, as the store hands it (for example the store itself, or a row
     *             index)
     */
    void onUpdate(Object data);
}
