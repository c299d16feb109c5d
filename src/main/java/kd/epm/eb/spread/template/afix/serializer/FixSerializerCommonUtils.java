/*
 * Turns JSON text held in Jackson nodes into typed maps: dimension properties grouped by string
 * key, and sets of cell hyperlinks grouped by string key. Both readers parse the node's text into
 * a Map of lists. They then use the first element of all flattened values to decide whether the
 * items are raw HashMaps, converted one by one by getPropertyObj or getCellHyperObj, or already
 * typed objects that are only cast. A missing node or empty text yields an empty, mutable HashMap
 * rather than null.
 */
package kd.epm.eb.spread.template.afix.serializer;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.dimension.property.PropertyEnum;
import kd.epm.eb.common.dimension.property.PropertyObj;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.spread.template.afix.multisetting.CellHyperLinkPOJO;

import org.apache.commons.lang3.StringUtils;

public class FixSerializerCommonUtils   {
      /**
       * All values under all keys must be of the same kind as the first one found; a list mixing
       * kinds makes the cast throw ClassCastException.
       */
      public static Map<String, List<PropertyObj>> getDimPropertys(JsonNode propertyNode) {
        Map<String, List<PropertyObj>> propertys = new HashMap<>();
        Map<String, List<Object>> desPpropertys = new HashMap<>();
        // A null node or one with empty text skips parsing and leaves the empty map, which the
        // next check returns.
        if (propertyNode != null && !StringUtils.isEmpty(propertyNode.asText())) {
            desPpropertys = SerializationUtils.fromJsonString(propertyNode.asText(), Map.class);
        }
        if (desPpropertys.size() == 0) {
            return propertys;
        }
        // Flattening every list lets one check cover all keys: for {"a":[],"b":[]} nothing is
        // returned even though keys exist.
        List<Object> propertyObjs = desPpropertys.values().stream().flatMap(list -> list.stream()).collect(Collectors.toList());
        if (propertyObjs.size() == 0) {
            return propertys;
        }
        Object firstValue = propertyObjs.get(0);
        // If the first element is neither a HashMap nor a PropertyObj, neither branch runs and the
        // result stays empty.
        if (firstValue instanceof HashMap) {
            for (Map.Entry<String, List<Object>> desPproperty : desPpropertys.entrySet()) {
                List<PropertyObj> curPropertys = Lists.newArrayListWithCapacity(desPproperty.getValue().size());
                for (Object map : desPproperty.getValue()) {
                    PropertyObj curProerty = getPropertyObj((HashMap) map);
                    curPropertys.add(curProerty);
                }
                propertys.put(desPproperty.getKey(), curPropertys);
            }
        } else if (firstValue instanceof PropertyObj) {
            for (Map.Entry<String, List<Object>> desPproperty : desPpropertys.entrySet()) {
                List<PropertyObj> curPropertys = desPproperty.getValue().stream().map(obj -> (PropertyObj) obj).collect(Collectors.toList());
                propertys.put(desPproperty.getKey(), curPropertys);
            }
        }
        return propertys;
    }
    /**
     * number and dseq are required, and a missing one throws NullPointerException; dseq must also
     * parse as an int. name defaults to "", type to PropertyEnum.LIST's type, and property value
     * entries to an empty list. For example, {number:"P1", dseq:"2"} gives name "", dseq 2 and
     * addMustInput true.
     */
    public static PropertyObj getPropertyObj(HashMap map) {
        Long id = IDUtils.toLong(map.get("id"));
        String number = map.get("number").toString();
        String name = map.get("name") == null ? "" : map.get("name").toString();
        String type = map.get("type") == null ? PropertyEnum.LIST.getType() : map.get("type").toString();
        int dseq = Integer.parseInt(map.get("dseq").toString());
        PropertyObj result = new PropertyObj(id, name, number);
        result.setType(type);
        result.setDseq(dseq);
        result.setPropertyValueEntries(new ArrayList<>(1));
        // An absent value counts as true. Otherwise Boolean.parseBoolean is true only for the text
        // "true" in any case, so "1" gives false.
        result.setAddMustInput(map.get("addMustInput") == null ||  Boolean.parseBoolean(map.get("addMustInput").toString()));
        return result;
    }
    /**
     * Follows the same steps as getDimPropertys, but each key maps to a HashSet. Links that
     * CellHyperLinkPOJO's equals and hashCode treat as equal collapse into one entry.
     */
    public static Map<String, Set<CellHyperLinkPOJO>> getCellHyperLinkMap(JsonNode linkNode){
        Map<String, Set<CellHyperLinkPOJO>> cellHyperLinkMap = new HashMap<>();
        Map<String, List<Object>> deslinkInfo = new HashMap<>();
        if (linkNode != null && !StringUtils.isEmpty(linkNode.asText())) {
            deslinkInfo = SerializationUtils.fromJsonString(linkNode.asText(), Map.class);
        }
        if(deslinkInfo.size() == 0){
            return cellHyperLinkMap;
        }
        List<Object> links = deslinkInfo.values().stream().flatMap(list -> list.stream()).collect(Collectors.toList());
        if(links.size() == 0){
            return cellHyperLinkMap;
        }
        Object firstValue = links.get(0);
        if(firstValue instanceof  HashMap){
            for(Map.Entry<String,List<Object>> cellLink : deslinkInfo.entrySet()){
                Set<CellHyperLinkPOJO> linkset = new HashSet<>(cellLink.getValue().size());
                for(Object map : cellLink.getValue()){
                    CellHyperLinkPOJO cellHyperLinkPOJO = getCellHyperObj((HashMap) map);
                    linkset.add(cellHyperLinkPOJO);
                }
                cellHyperLinkMap.put(cellLink.getKey(),linkset);
            }
        }else if(firstValue instanceof CellHyperLinkPOJO){
            for(Map.Entry<String,List<Object>> cellLink : deslinkInfo.entrySet()){
                Set<CellHyperLinkPOJO> linkset = cellLink.getValue().stream().map(obj -> (CellHyperLinkPOJO) obj).collect(Collectors.toSet());
                cellHyperLinkMap.put(cellLink.getKey(),linkset);
            }
        }
        return cellHyperLinkMap;
    }
    /**
     * Both keys are required and must parse as ints. r is passed first and c second, e.g.
     * {"r":3,"c":5} builds CellHyperLinkPOJO(3, 5).
     */
    public static CellHyperLinkPOJO getCellHyperObj(HashMap map){
        int c  = Integer.parseInt(map.get("c").toString());
        int r = Integer.parseInt(map.get("r").toString());
        CellHyperLinkPOJO  result = new CellHyperLinkPOJO(r,c);
        return result;
    }
}
