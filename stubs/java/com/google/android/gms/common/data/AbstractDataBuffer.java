/* Stand-in for Google Play services' data buffer (see games/Games). */
package com.google.android.gms.common.data;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractDataBuffer<T> implements Iterable<T>
{
    private final List<T> items;

    protected AbstractDataBuffer(List<T> items) { this.items = new ArrayList<>(items); }

    public int getCount() { return items.size(); }
    public T get(int index) { return items.get(index); }
    /**
     * Does nothing here, whereas a real buffer closes its data.
     */
    public void release() { }
    @Override public Iterator<T> iterator() { return items.iterator(); }
}
