/*
 * Builds a QFilter array from one starting condition.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * 组装 QFilter 数组。
 */
public class QFBuilder {

    /**
     * Filled by the constructor and turned into an array by toArray.
     */
    private final List<QFilter> filters = new ArrayList<>(4);

    public QFBuilder(String property, String cp, Object value) {
        filters.add(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return filters.toArray(new QFilter[0]);
    }
}
