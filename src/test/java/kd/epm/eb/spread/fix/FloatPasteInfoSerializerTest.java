/*
 * Round-trips FloatPasteInfo through one Jackson ObjectMapper to pin down which fields survive,
 * which are written but not read, and which defaults fill fields left out. The text helper joins
 * the scalar fields into one string, so each case is checked in one assertion.
 */
package kd.epm.eb.spread.fix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;

import com.fasterxml.jackson.databind.ObjectMapper;

import kd.epm.eb.common.dimension.property.PropertyMemObj;
import kd.epm.eb.common.dimension.property.PropertyObj;

class FloatPasteInfoSerializerTest {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void pasteInfoRoundTripsAndLeftOutFieldsTakeTheirDefaults() throws Exception {
        // Fills every scalar field and one property with one value entry, so the first round trip
        // covers them all.
        FloatPasteInfo info = new FloatPasteInfo();
        info.setPosition("C5");
        info.setPasteValue("Rent");
        info.setCheckResult(2);
        info.setDeal(1);
        info.setDimNumber("Account");
        info.setNumber("A9");
        info.setName("Rent");
        info.setParentNumber("A");
        info.setViewId(5L);
        info.setSelectedId(7L);
        info.setAreaIndex("B2");
        info.setQuickAddNew(true);
        PropertyObj prop = new PropertyObj(3L, "colour", "c");
        prop.setType("2");
        // The value entry goes out with scope 20.
        prop.getPropertyValueEntries().add(new PropertyMemObj(8L, "red", "r", 20));
        info.getDimPropertys().add(prop);
        info.getDefaultProp().put("c", Map.of("A9", "r"));

        FloatPasteInfo back = MAPPER.readValue(MAPPER.writeValueAsString(info), FloatPasteInfo.class);
        assertEquals("C5 Rent 2 1 Account A9 Rent A 5 7 B2 true", text(back));
        // The first property and its first value entry, as read back.
        PropertyObj p = back.getDimPropertys().get(0);
        PropertyMemObj v = p.getPropertyValueEntries().get(0);
        // members come back with scope 10; default values are written only
        assertEquals("3 colour c 2 8 red r 10", p.getId() + " " + p.getName() + " " + p.getNumber() + " " + p.getType() + " "
                + v.getId() + " " + v.getName() + " " + v.getNumber() + " " + v.getScope());
        assertTrue(back.getDefaultProp().isEmpty());

        // left out when null: read back as 0 and type "1"
        info.setViewId(null);
        info.setSelectedId(null);
        prop.setType(null);
        // Same object with both ids and the property type cleared.
        back = MAPPER.readValue(MAPPER.writeValueAsString(info), FloatPasteInfo.class);
        assertEquals("C5 Rent 2 1 Account A9 Rent A 0 0 B2 true", text(back));
        assertEquals("1", back.getDimPropertys().get(0).getType());

        // A hand-written document without number, name, parentNumber, quickAddNew or value entries
        // shows the read-side defaults: empty strings, false, ids of 0 and an empty list.
        back = MAPPER.readValue("{\"position\":\"C5\",\"pasteValue\":\"Rent\",\"checkResult\":0,\"deal\":0,\"dimNumber\":\"Account\","
                + "\"areaIndex\":\"B2\",\"dimPropertys\":[{\"id\":3,\"number\":\"c\"}]}", FloatPasteInfo.class);
        assertEquals("C5 Rent 0 0 Account    0 0 B2 false", text(back));
        assertEquals("", back.getDimPropertys().get(0).getName());
        assertTrue(back.getDimPropertys().get(0).getPropertyValueEntries().isEmpty());
    }

    /**
     * Empty strings leave runs of spaces, as in "Account    0" when number, name and parentNumber
     * are all empty.
     */
    private static String text(FloatPasteInfo i) {
        return String.join(" ", i.getPosition(), i.getPasteValue(), "" + i.getCheckResult(), "" + i.getDeal(), i.getDimNumber(),
                i.getNumber(), i.getName(), i.getParentNumber(), "" + i.getViewId(), "" + i.getSelectedId(), i.getAreaIndex(),
                "" + i.isQuickAddNew());
    }
}
