package kd.epm.eb;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.DataStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Rows the tests store in the host stand-in: a model, its dimensions and their member trees.
 */
public final class HostData {

    private HostData() {
    }

    /**
     * An empty store and a fresh request context (user admin, id 1, zh_CN).
     */
    public static void reset() {
        DataStore.clear();
        RequestContext.set(new RequestContext());
    }

    /**
     * Stores one row of the entity with the given name/value pairs.
     */
    public static DynamicObject save(String entity, Object... nameValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        // Arguments come in name, value pairs. An odd count throws ArrayIndexOutOfBoundsException,
        // and a non-String name throws ClassCastException.
        for (int i = 0; i < nameValues.length; i += 2) {
            row.set((String) nameValues[i], nameValues[i + 1]);
        }
        // Returns the saved row, which carries the stored primary key.
        return SaveServiceHelper.save(new DynamicObject[]{row})[0];
    }

    public static long model(String number) {
        return (Long) save("epm_model", "number", number, "name", number, "shownumber", number).getPkValue();
    }

    /**
     * Stores a dimension and its members, each given by its long number ("Dim!A!B", parents
     * first); the first is the root. A member without children is a leaf. Returns the dimension
     * id.
     */
    public static long dimension(long modelId, String number, String memberEntity, String... longNumbers) {
        long dimId = (Long) save("epm_dimension", "number", number, "name", number, "model", modelId,
                "membermodel", memberEntity).getPkValue();
        Map<String, Long> ids = new HashMap<>();
        for (int i = 0; i < longNumbers.length; i++) {
            String longNumber = longNumbers[i];
            // For a number without "!" cut is -1: the whole string is the member number and the
            // parent id is 0.
            int cut = longNumber.lastIndexOf('!');
            String memberNumber = longNumber.substring(cut + 1);
            boolean leaf = true;
            for (String other : longNumbers) {
                // Comparing with the trailing "!" keeps "Dim!A" from counting "Dim!AB" as its
                // child.
                leaf &= !other.startsWith(longNumber + "!");
            }
            // The conditional unboxes to long, so a parent not stored earlier in the list makes
            // ids.get return null and throws NullPointerException; parents must come first. level
            // is the segment count ("Dim!A!B" gives 3), and dseq is the position in the list.
            long id = (Long) save(memberEntity, "number", memberNumber, "name", memberNumber + "name",
                    "model", modelId, "dimension", dimId, "parent", cut < 0 ? 0L : ids.get(longNumber.substring(0, cut)),
                    "longnumber", longNumber, "isleaf", leaf, "level", longNumber.split("!").length, "dseq", i,
                    "view", 0L).getPkValue();
            ids.put(longNumber, id);
        }
        return dimId;
    }

    /**
     * The stored member row of that number, to change and save again.
     */
    public static DynamicObject member(String memberEntity, String number) {
        return BusinessDataServiceHelper.loadSingle(memberEntity, "", new QFilter("number", "=", number).toArray());
    }
}
