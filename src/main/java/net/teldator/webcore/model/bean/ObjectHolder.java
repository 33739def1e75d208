package net.teldator.webcore.model.bean;

/**
 * 一个对象持有器
 * <p>
 * 主要用于传递Bitmap等比较耗内存的数据源。在不需要这些对象后，请调用方务必调用{@link ObjectHolder#clear()}以及时清除对象。
 * </p>
 *
 * @param <T> 要持有的对象类型
 */
public class ObjectHolder<T> {

    private T mObject;

    /**
     * 在Holder中设置要持有的对象
     *
     * @param object 要持有的对象
     */
    public void set(T object) {
        mObject = object;
    }

    /**
     * 获取Holder中持有的对象
     *
     * @return 持有的对象
     */
    public T get() {
        return mObject;
    }

    /**
     * 清除Holder中持有的对象
     */
    public void clear() {
        // Drops only this reference. The held object itself is not released in any other way.
        mObject = null;
    }
}
