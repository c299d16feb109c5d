package kd.bos.servicehelper.operation;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;

/**
 * Stand-in for the host platform's saving service: rows stored in the in-memory store.
 */
public class SaveServiceHelper {

    public static DynamicObject[] save(DynamicObject[] dataEntities) {
        return Arrays.stream(dataEntities).map(DataStore::save).toArray(DynamicObject[]::new);
    }
}
