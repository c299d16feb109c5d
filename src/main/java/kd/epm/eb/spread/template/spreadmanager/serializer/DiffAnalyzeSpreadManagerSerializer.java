/*
 * Turns a DiffAnalyzeSpreadManager into a single JSON object. The object holds the model, dataset
 * and business-model ids, display flags, an optional data unit, the dimension-view map, the row,
 * column and common dimensions with their members, the row and column cell-member lists, and a
 * "book" array of sheets. serialize calls one private helper per section in a fixed order, and all
 * of them share the same JsonGenerator. Most helpers write nothing for null input, so the key is
 * missing instead of being written as null.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.Member;
import kd.epm.eb.spread.template.spreadmanager.DiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.book.IEBook;

/**
 * 模板——Json写
 */
public class DiffAnalyzeSpreadManagerSerializer extends JsonSerializer<DiffAnalyzeSpreadManager> {
	
	/**
	 * Sheets are written through DiffESheetSerializer, whose writeTable override writes every cell
	 * only for the first two table rows and just the first cell of each later row.
	 */
	private final ESheetSerializer eSheetSerializer = new DiffESheetSerializer();

	@Override
	public void serialize(DiffAnalyzeSpreadManager spreadManager, JsonGenerator jsonGenerator,
			SerializerProvider serializerProvider) throws IOException, JsonProcessingException {
		
		// The generator must be positioned where a value may start, because this opens and closes
		// the whole top-level object itself.
		jsonGenerator.writeStartObject();
        jsonGenerator.writeNumberField("modelid", spreadManager.getModelid());
        jsonGenerator.writeNumberField("datasetid", spreadManager.getDatasetid());
        jsonGenerator.writeNumberField("busmodelid", spreadManager.getBusmodelid());
        jsonGenerator.writeBooleanField("hideemptyrows", spreadManager.isHideEmptyRows());
        jsonGenerator.writeNumberField("memberDisplayType", spreadManager.getMemberDisplayType());
        // A null data unit leaves out the "dataunit" key entirely, so readers must treat a missing
        // key as no unit.
        if (spreadManager.getDataUnit() != null) {
        	jsonGenerator.writeStringField("dataunit", spreadManager.getDataUnit());
        }
		
		// A null or empty map writes no "dimemsionViews" key at all; the key is spelled as it
		// stands.
		writeDimensionViews(spreadManager.getDimemsionViews(),jsonGenerator);
		
		// 行维度、列维度、公有维度
		writeOneDimension(spreadManager.getRowDimension(),"rowDim",jsonGenerator);
		writeOneDimension(spreadManager.getColDimension(),"colDim",jsonGenerator);
		writeCommonDimension(spreadManager.getCommonDimension(),jsonGenerator);
		
		// 行维度、列维度无穷区域的成员
		writeCellDimMembers(spreadManager.getRowCellDimMembers(),true,jsonGenerator);
		writeCellDimMembers(spreadManager.getColCellDimMembers(),false,jsonGenerator);
		
		// 电子表格
		writeBook(spreadManager.getEbook(),jsonGenerator,serializerProvider);
		
		jsonGenerator.writeEndObject();
	}

	/**
	 * 写公有维度
	 * @param commonDimension
	 * @param jsonGenerator
	 * @throws IOException
	 */
	private void writeCommonDimension(List<Dimension> commonDimension, JsonGenerator jsonGenerator) throws IOException {
		// A null or empty list writes no "commonDim" key, not an empty array.
		if (commonDimension == null || commonDimension.size() <= 0) {
			return;
		}
		jsonGenerator.writeArrayFieldStart("commonDim");
		for (Dimension dimension : commonDimension) {
			// Passing a null field name makes each dimension an unnamed object inside the array;
			// null entries write nothing, so the array can be shorter than the list.
			writeOneDimension(dimension,null,jsonGenerator);
		}
		jsonGenerator.writeEndArray();
	}

	/**
	 * 写一个维度，这里jsonGenerator 传 是为了允许不写 object 字段头，因为在数组中，不需要有字段名
	 * @param dimension
	 * @param dimTypeString 
	 * @param jsonGenerator
	 * @throws IOException 
	 */
	private void writeOneDimension(Dimension dimension, String dimTypeString, JsonGenerator jsonGenerator) throws IOException {
		// A null dimension writes nothing, not even its field name, so for example "rowDim" is
		// simply absent.
		if (dimension == null) {
			return;
        }
        List<Member> members = dimension.getMembers();
        // A field name opens a named object field; without one an anonymous object is opened,
        // which is what an array element needs.
        if (dimTypeString != null) {
        	jsonGenerator.writeObjectFieldStart(dimTypeString);
        } else {
        	jsonGenerator.writeStartObject();
        }
        
        if (dimension.getNumber() != null) {
        	jsonGenerator.writeStringField("number", dimension.getNumber());
        }
        if (dimension.getName() != null) {
        	jsonGenerator.writeStringField("name", dimension.getName());
        }
        if (dimension.getShortNumber() != null) {
        	jsonGenerator.writeStringField("shortnum", dimension.getShortNumber());
        }
        if (dimension.getMemberModel() != null) {
        	jsonGenerator.writeStringField("memmodel", dimension.getMemberModel());
        }
        // "seq" is always written, while the string fields above are written only when non-null.
        jsonGenerator.writeNumberField("seq", dimension.getSeq());

		// The "mems" array is left out when there are no members.
		if (members != null && members.size() > 0) {
			jsonGenerator.writeArrayFieldStart("mems");
			for (Member m : members) {
				writeOneDimensionMember(m,jsonGenerator);
			}
			jsonGenerator.writeEndArray();
		}
        jsonGenerator.writeEndObject();
		
	}

	/**
	 * 写维度的一个成员
	 * @param m
	 * @param jsonGenerator
	 * @throws IOException 
	 */
	private void writeOneDimensionMember(Member m, JsonGenerator jsonGenerator) throws IOException {
		// A null member is skipped rather than written as null, so later members move up one index
		// in "mems".
		if (m == null) {
			return;
		}
		jsonGenerator.writeStartObject();
		if (m.getNumber() != null) {
			jsonGenerator.writeStringField("number", m.getNumber());
		}
		if (m.getLongNumber() != null) {
			jsonGenerator.writeStringField("longnum", m.getLongNumber());
		}
		if (m.getName() != null) {
			jsonGenerator.writeStringField("name", m.getName());
		}
		if (m.getShowNumber() != null) {
			jsonGenerator.writeStringField("shownumber", m.getShowNumber());
		}
		// Level and leaf flag are written for every member that is written, whatever the string
		// fields hold.
		jsonGenerator.writeNumberField("level", m.getLevel());
		jsonGenerator.writeBooleanField("isLeaf", m.isLeaf());
		jsonGenerator.writeEndObject();
	}

	/**
	 * 写无穷维度  一行或者一列的成员集合
	 * @param cellDimMembers
	 * @param isRow 
	 * @param jsonGenerator
	 * @throws IOException
	 */
	private void writeCellDimMembers(List<DiffCellDimMember> cellDimMembers, boolean isRow, JsonGenerator jsonGenerator) throws IOException {
		// A null list writes no key, but an empty list still writes an empty array.
		if (cellDimMembers == null) {
			return;
		}
		// The flag only picks the key, "rowCellDimMem" or "colCellDimMem"; both lists use the same
		// element shape.
		if (isRow) {
			jsonGenerator.writeArrayFieldStart("rowCellDimMem");
		} else {
			jsonGenerator.writeArrayFieldStart("colCellDimMem");
		}
		for (DiffCellDimMember cellMemb : cellDimMembers) {
			if (cellMemb != null) {
				// false means this call opens its own object, because array elements have no
				// enclosing object opened for them.
				writeOneRowCellDimMember(cellMemb,false,jsonGenerator);
			} else {
				// Null entries are written as JSON null so array positions stay aligned with list
				// positions, e.g. [a, null, b] becomes [{...}, null, {...}].
				jsonGenerator.writeNull();
			}
		}
		jsonGenerator.writeEndArray();
	}

	/**
	 * 写无穷维度某一行(列)的    一个成员
	 * @param cellMemb
	 * @param jsonGenerator
	 * @param isParent 否是  父级成员
	 * @throws IOException 
	 */
	private void writeOneRowCellDimMember(DiffCellDimMember cellMemb, boolean isParent, JsonGenerator jsonGenerator) throws IOException {
		if (cellMemb != null) {
			// When isParent is true the caller has already opened the object with
			// writeObjectFieldStart("parent"), so opening another would nest it wrongly.
			if (!isParent) {
				jsonGenerator.writeStartObject();
			}
			if (cellMemb.getDimNumber() != null) {
				jsonGenerator.writeStringField("dimNum", cellMemb.getDimNumber());
			}
			if (cellMemb.getMemNumber() != null) {
				jsonGenerator.writeStringField("memNum", cellMemb.getMemNumber());
			}
			jsonGenerator.writeNumberField("level", cellMemb.getLevel());
			jsonGenerator.writeNumberField("gnt", cellMemb.getGroupNodeType());
			jsonGenerator.writeNumberField("drill", cellMemb.getDrill());
			jsonGenerator.writeNumberField("ti", cellMemb.getTi());
			jsonGenerator.writeBooleanField("isLeaf", cellMemb.isIsleaf());
			jsonGenerator.writeBooleanField("refreshed", cellMemb.isRefreshed());
			// The parent chain is written by recursion as nested "parent" objects, e.g. member M
			// with parent P with parent Q gives {..., "parent":{..., "parent":{...}}}; each
			// level's writeEndObject closes the object opened for that level.
			if (cellMemb.getParent() != null) {
				jsonGenerator.writeObjectFieldStart("parent");
				writeOneRowCellDimMember(cellMemb.getParent(),true,jsonGenerator);
			}
			jsonGenerator.writeEndObject();
		}
		
	}

	/**
	 * 写维度视图映射关系
	 * @param dimensionViews
	 * @param jsonGenerator
	 * @throws IOException
	 */
	private void writeDimensionViews(Map<String, Long> dimensionViews, JsonGenerator jsonGenerator) throws IOException {
		// A null or empty map writes no key at all.
		if (dimensionViews == null || dimensionViews.isEmpty()) {
			return;
		} else {
			jsonGenerator.writeObjectFieldStart("dimemsionViews");
			for (Map.Entry<String,Long> dimView : dimensionViews.entrySet()) {
				// Entries with a null key or value are dropped, and each Long is written as a
				// decimal string, e.g. 1001L becomes "1001".
				if (dimView.getKey() != null && dimView.getValue() != null) {
					jsonGenerator.writeStringField(dimView.getKey(), String.valueOf(dimView.getValue()));
				}
			}
			jsonGenerator.writeEndObject();
		}
	}

	/**
	 * 写电子表格
	 * @param ebook
	 * @param jsonGenerator
	 * @param serializerProvider 
	 * @throws IOException
	 */
	private void writeBook(IEBook ebook, JsonGenerator jsonGenerator, SerializerProvider serializerProvider) throws IOException {
		// "book" is written even when there are no sheets, and sheets go in index order from 0 to
		// getSheetCount() - 1.
		jsonGenerator.writeArrayFieldStart("book");
		int j = ebook.getSheetCount();
		for (int i = 0; i < j; i++) {
			// The sheet serializer is called between this start and end, so whatever it writes
			// lands inside that sheet's own object.
			jsonGenerator.writeStartObject();
			eSheetSerializer.serialize(ebook.getSheet(i), jsonGenerator, serializerProvider);
			jsonGenerator.writeEndObject();
		}
		jsonGenerator.writeEndArray();
	}

}
