/*
 * Rebuilds a FloatPasteInfo from JSON. The whole object is read into a tree. parseBaseInfo copies
 * the top-level scalar fields, and parseDimPropertys turns the dimPropertys array into PropertyObj
 * instances, with each one's propertyValueEntries converted by parsePropertyMemObj. Keys are
 * looked up by name, so their order in the input does not matter, but several keys must be present
 * or a NullPointerException follows.
 */
package kd.epm.eb.spread.fix;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.epm.eb.common.dimension.property.PropertyMemObj;
import kd.epm.eb.common.dimension.property.PropertyObj;

/**
 * 浮动数据粘贴信息反序列化器
 *
 */
public class FloatPasteInfoDeserialize extends JsonDeserializer<FloatPasteInfo> {

    @Override
    public FloatPasteInfo deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JacksonException {
        FloatPasteInfo pasteInfo = new FloatPasteInfo();

        // Reading the full tree first lets the helpers look up keys by name in any order, at the
        // cost of holding the whole object in memory.
        JsonNode jsonNode = jsonParser.getCodec().readTree(jsonParser);

        parseBaseInfo(pasteInfo,jsonNode);

        // An absent dimPropertys key makes get return null, which parseDimPropertys turns into an
        // empty list, so nothing is added.
        pasteInfo.getDimPropertys().addAll(parseDimPropertys(jsonNode.get("dimPropertys")));
        return pasteInfo;
    }

    private List<PropertyObj> parseDimPropertys(JsonNode jsonNode) {
        List<PropertyObj> propertyObjs = new ArrayList<>(10);
        if(jsonNode != null){
            // elements() walks the items of an array and the field values of an object, and yields
            // nothing for a scalar, so a dimPropertys that is not an array or object gives an
            // empty list.
            Iterator<JsonNode> jsonNodeIterator = jsonNode.elements();
            while(jsonNodeIterator.hasNext()){
                JsonNode node = jsonNodeIterator.next();
                if(node == null){
                    continue;
                }
                // "number" is required here: if it is absent, get returns null and the call throws
                // a NullPointerException. A missing "id" (a null id) reads back as null; "name" and
                // "type" are optional.
                Long id = node.get("id") == null ? null : node.get("id").asLong();
                String name =  !node.hasNonNull("name") ? "" : node.get("name").asText();
                String number =  node.get("number").asText();
                PropertyObj propertyObj = new PropertyObj(id, name, number);
                // Only an absent type falls back to "1"; an explicit JSON null is a NullNode whose
                // asText is the string "null".
                propertyObj.setType(node.get("type") == null ? "1" : node.get("type").asText());
                // Nested entries go through parsePropertyMemObj, which likewise returns an empty
                // list when propertyValueEntries is absent.
                propertyObj.getPropertyValueEntries().addAll(parsePropertyMemObj(node.get("propertyValueEntries")));
                propertyObjs.add(propertyObj);
            }
        }
        return propertyObjs;
    }

    private List<PropertyMemObj> parsePropertyMemObj(JsonNode jsonNode){
        List<PropertyMemObj> propertyMemObjs = new ArrayList<>(10);
        if(jsonNode != null){
            Iterator<JsonNode> jsonNodeIterator = jsonNode.elements();
            while(jsonNodeIterator.hasNext()){
                JsonNode node = jsonNodeIterator.next();
                if(node == null){
                    continue;
                }
                // A missing "id" (a null id) reads back as null; a missing or null "name" or
                // "number" becomes an empty string.
                Long id = node.get("id") == null ? null : node.get("id").asLong();
                String name = !node.hasNonNull("name") ? "" : node.get("name").asText();
                String number = !node.hasNonNull("number") ? "" : node.get("number").asText();
                PropertyMemObj propertyMemObj = new PropertyMemObj(id, name, number,10);
                propertyMemObjs.add(propertyMemObj);
            }
        }
        return propertyMemObjs;
    }

    /**
     * position, pasteValue, checkResult, deal, dimNumber and areaIndex are required: if one is
     * absent, get returns null and the chained call throws. An explicit JSON null instead reads as
     * the text "null" or as 0.
     */
    private void parseBaseInfo(FloatPasteInfo pasteInfo, JsonNode jsonNode){
        pasteInfo.setPosition(jsonNode.get("position").asText());
        pasteInfo.setPasteValue(jsonNode.get("pasteValue").asText());
        pasteInfo.setCheckResult(jsonNode.get("checkResult").asInt());
        pasteInfo.setDeal(jsonNode.get("deal").asInt());
        pasteInfo.setDimNumber(jsonNode.get("dimNumber").asText());

        // hasNonNull treats both an absent key and a JSON null as missing, so number, name and
        // parentNumber come back as "" rather than "null".
        pasteInfo.setNumber(!jsonNode.hasNonNull("number") ? "" : jsonNode.get("number").asText());
        pasteInfo.setName(!jsonNode.hasNonNull("name") ? "" : jsonNode.get("name").asText());
        pasteInfo.setParentNumber(!jsonNode.hasNonNull("parentNumber") ? "" : jsonNode.get("parentNumber").asText());

        // Only absence is checked here: an absent viewId or selectedId becomes 0, and a JSON null
        // also ends as 0 because NullNode.asLong returns 0.
        pasteInfo.setViewId(jsonNode.get("viewId") == null ? 0L : jsonNode.get("viewId").asLong());
        pasteInfo.setSelectedId(jsonNode.get("selectedId") == null ? 0L : jsonNode.get("selectedId").asLong());
        pasteInfo.setAreaIndex(jsonNode.get("areaIndex").asText());
        // An absent quickAddNew is false; otherwise asBoolean decides, e.g. true or the text
        // "true" gives true.
        pasteInfo.setQuickAddNew(jsonNode.get("quickAddNew") != null && jsonNode.get("quickAddNew").asBoolean());
    }


}
