/*
 * Rebuilds a DiffAnalyzeSpreadManager from its JSON tree. The base object comes first, either
 * decoded from the serialized "sm" string or created fresh. The remaining fields are then written
 * onto it in turn: the scalar ids and flags when their keys exist, the dimension views, the row,
 * column and common dimensions, the row and column cell members, and finally a new book built
 * sheet by sheet. Small readers turn dimension and member nodes into model objects, and cell
 * members are read recursively through their parent chain.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.common.utils.ObjectSerialUtil;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.spread.template.spreadmanager.DiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IDiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.book.EBook;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;
import kd.epm.eb.spread.template.spreadmanager.list.SPArrayList;
import kd.epm.eb.spread.template.spreadmanager.sheet.ESheet;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public class DiffAnalyzeSpreadManagerDeserializer extends JsonDeserializer<DiffAnalyzeSpreadManager> {

    @Override
    public DiffAnalyzeSpreadManager deserialize(JsonParser jsonParser, DeserializationContext deserializationContext) throws IOException, JsonProcessingException {
        // The whole tree is read once so the helpers below can look fields up by name in any
        // order.
        JsonNode rootNode = jsonParser.getCodec().readTree(jsonParser);

        // This must run before any setter, since every later step writes onto the object it
        // returns; scalar keys missing from the JSON leave the values restored from "sm".
        DiffAnalyzeSpreadManager spreadManager = readSpreadManager(rootNode);

        if (rootNode.get("modelid") != null) {
            spreadManager.setModelid(rootNode.get("modelid").asLong());
        }
        if (rootNode.get("datasetid") != null) {
            spreadManager.setDatasetid(rootNode.get("datasetid").asLong());
        }
        if (rootNode.get("busmodelid") != null) {
            spreadManager.setBusmodelid(rootNode.get("busmodelid").asLong());
        }
        if (rootNode.get("hideemptyrows") != null) {
            spreadManager.setHideEmptyRows(rootNode.get("hideemptyrows").asBoolean());
        }
        if (rootNode.get("dataunit") != null) {
            spreadManager.setDataUnit(rootNode.get("dataunit").asText());
        }
        if (rootNode.get("memberDisplayType") != null) {
            spreadManager.setMemberDisplayType(rootNode.get("memberDisplayType").asInt());
        }

        // putAll merges into the manager's existing map, so keys from the JSON overwrite
        // same-named entries and the others remain; it relies on getDimemsionViews returning a
        // non-null, modifiable map.
        spreadManager.getDimemsionViews().putAll(readDimensionViews(rootNode));
        // Unlike the scalar fields, these setters run unconditionally: a missing "rowDim" or
        // "colDim" key sets null, and a missing cell-member key sets a null list.
        spreadManager.setRowDimension(readOneDimension(rootNode, "rowDim"));
        spreadManager.setColDimension(readOneDimension(rootNode, "colDim"));
        spreadManager.setCommonDimension(readCommonDimension(rootNode));
        spreadManager.setRowCellDimMembers(readCellDimMembers(rootNode, "rowCellDimMem"));
        spreadManager.setColCellDimMembers(readCellDimMembers(rootNode, "colCellDimMem"));

        // The book is read last and replaces whatever book the restored object carried.
        readBook(rootNode, spreadManager, deserializationContext);
        return spreadManager;
    }


    private List<Dimension> readCommonDimension(JsonNode rootNode) {
        List<Dimension> dimensions = new LinkedList<>();
        // A missing "commonDim" gives an empty list rather than null; each array element is itself
        // a dimension node, hence the null key below.
        if (rootNode == null || rootNode.get("commonDim") == null)
            return dimensions;
        Iterator<JsonNode> dims = rootNode.get("commonDim").elements();
        while (dims.hasNext()) {
            dimensions.add(readOneDimension(dims.next(), null));
        }
        return dimensions;
    }

    private Dimension readOneDimension(JsonNode rootNode, String fieldKey) {
        Dimension dimension = null;
        JsonNode dimNode = null;
        // With a key, the dimension is looked up under it; with a null key the given node is the
        // dimension itself.
        if (fieldKey != null) {
            dimNode = rootNode.get(fieldKey);
        } else {
            dimNode = rootNode;
        }
        if (dimNode == null)
            return null;
        dimension = new Dimension();
        if (dimNode.get("number") != null)
            dimension.setNumber(dimNode.get("number").textValue());
        if (dimNode.get("name") != null)
            dimension.setName(dimNode.get("name").textValue());
        if (dimNode.get("shortnum") != null)
            dimension.setShortNumber(dimNode.get("shortnum").textValue());
        if (dimNode.get("memmodel") != null)
            dimension.setMemberModel(dimNode.get("memmodel").textValue());
        if (dimNode.get("seq") != null)
            dimension.setSeq(dimNode.get("seq").asInt());
        if (dimNode.get("mems") != null) {
            Iterator<JsonNode> membNodes = dimNode.get("mems").elements();
            while (membNodes.hasNext()) {
                // Members are created with no owning dimension and then added to it; a JSON null
                // element yields a null member passed to add.
                dimension.add(readOneDimensionMember(null, membNodes.next()));
            }
        }
        return dimension;
    }

    private Member readOneDimensionMember(Dimension dimension, JsonNode membNode) {
        // textValue gives null for non-text nodes, so a value stored as a JSON number rather than
        // a string leaves that field null.
        if (membNode == null || membNode.isNull())
            return null;
        Member member = new Member(dimension);
        if (membNode.get("number") != null)
            member.setNumber(membNode.get("number").textValue());
        if (membNode.get("longnum") != null)
            member.setLongNumber(membNode.get("longnum").textValue());
        if (membNode.get("name") != null)
            member.setName(membNode.get("name").textValue());
        if (membNode.get("level") != null)
            member.setLevel(membNode.get("level").asInt());
        if (membNode.get("isLeaf") != null)
            member.setLeaf(membNode.get("isLeaf").asBoolean());
        if (membNode.get("shownumber") != null)
            member.setShowNumber(membNode.get("shownumber").textValue());
        return member;
    }


    private List<DiffCellDimMember> readCellDimMembers(JsonNode rootNode, String fieldKey) {
        // Returns null when the key is absent but an empty SPArrayList when it holds an empty
        // array; null elements stay in the list as null entries.
        List<DiffCellDimMember> membs = null;
        JsonNode membersNode = rootNode.get(fieldKey);
        if (membersNode != null) {
            Iterator<JsonNode> membNodes = membersNode.elements();
            membs = new SPArrayList<>();
            while (membNodes.hasNext()) {
                JsonNode membNode = membNodes.next();
                membs.add(readOneCellDimMember(membNode));
            }
        }
        return membs;
    }

    private DiffCellDimMember readOneCellDimMember(JsonNode membNode) {
        if (membNode == null || membNode.isNull())
            return null;
        // dimNum and memNum use path, so a missing key gives null text, while the numeric and flag
        // fields use get. The parent is read recursively, so a chain of nested "parent" nodes ends
        // where a parent is absent or JSON null.
        return new DiffCellDimMember(
                membNode.path("dimNum").textValue(),
                membNode.path("memNum").textValue(),
                membNode.get("level").asInt(),
                membNode.get("gnt").asInt(),
                membNode.get("drill").asInt(),
                membNode.get("ti").asInt(),
                membNode.get("isLeaf").asBoolean(),
                membNode.get("refreshed").asBoolean(),
                readOneCellDimMember(membNode.get("parent")));
    }

    /**
     * Each value is taken as text and parsed as a long, so {"dimemsionViews":{"D1":"42"}} gives D1
     * mapped to 42L.
     */
    private Map<String, Long> readDimensionViews(JsonNode rootNode) {
        Map<String, Long> dimensionViews = new HashMap<>();
        JsonNode node = rootNode.get("dimemsionViews");
        if (node != null) {
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                if (field.getKey() != null && field.getValue() != null) {
                    dimensionViews.put(field.getKey(), Long.parseLong(field.getValue().textValue()));
                }
            }
        }
        return dimensionViews;
    }


    private DiffAnalyzeSpreadManager readSpreadManager(JsonNode node) {
        // A missing "sm" key or an empty string gives a fresh manager; otherwise the string is
        // decoded by ObjectSerialUtil and cast to DiffAnalyzeSpreadManager.
        if (node == null || node.get("sm") == null)
            return new DiffAnalyzeSpreadManager();
        String smStr = node.get("sm").textValue();
        if (StringUtils.isNotEmpty(smStr))
            return (DiffAnalyzeSpreadManager) ObjectSerialUtil.deSerializedBytes(smStr);
        return new DiffAnalyzeSpreadManager();
    }

    private void readBook(JsonNode node, IDiffAnalyzeSpreadManager ebSpreadManager,
                          DeserializationContext deserializationContext) {
        // Every sheet node goes through the same DiffESheetDeSerializer, created once with the
        // current context.
        ESheetDeSerializer eSheetDeSerializer = new DiffESheetDeSerializer(deserializationContext);

        IEBook eBook = new EBook();
        ebSpreadManager.setEbook(eBook);
        JsonNode bookenode = node.get("book");

        // no book node: start with one empty sheet
        if (null == bookenode) {
            eBook.addSheet(new ESheet());
        } else {
            // A present but empty array leaves the book with no sheets, unlike the missing-key
            // case; null elements are skipped.
            Iterator<JsonNode> sheets = bookenode.elements();

            while (sheets != null && sheets.hasNext()) {
                JsonNode sheetNode = sheets.next();
                if (null != sheetNode) {
                    ISheet sheet = eSheetDeSerializer.readSheet(sheetNode,
                            deserializationContext);

                    eBook.addSheet(sheet);
                }
            }
        }
    }
}
