/*
 * Lets callers address slots by index without first sizing the list.
 */
package kd.epm.eb.spread.template.spreadmanager.list;

import java.util.ArrayList;

/**
 * 按位置存取的列表：越界读取得到null，越界写入时以null补齐
 */
public class SPArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = -4460623702547405727L;

    @Override
    public E get(int index) {
        return index < 0 || index >= size() ? null : super.get(index);
    }

    @Override
    public E set(int index, E element) {
        // Grows one null at a time until the index exists. On an empty list, set(3, x) adds four
        // nulls, then replaces slot 3 and returns null.
        while (size() <= index) {
            add(null);
        }
        return super.set(index, element);
    }
}
