/*
 * Turns a fixed-template model into one JSON object through Jackson. serialize writes the
 * top-level keys in a fixed order, and each private helper writes one key. Most helpers leave
 * their key out when the source list or map is null or empty, so a reader must treat a missing key
 * as empty. Each area range nests its sheet through an ESheetSerializer that is shared by every
 * area in one call. Headers, hyperlinks, dimension properties and lock columns are stored as JSON
 * text inside string fields. Page entries and partition entries share one member writer, and the
 * three viewpoint-style lists share another.
 */
package kd.epm.eb.spread.template.afix.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportRowSeqDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportSortDiminfoDto;
import kd.epm.eb.common.reportprocess.entity.dto.FixReportTotalTitleFormatDto;
import kd.epm.eb.spread.template.BgTemplate;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.afix.multisetting.CellHyperLinkPOJO;
import kd.epm.eb.spread.template.afix.multisetting.FixTemplateDynTitle;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;
import kd.epm.eb.spread.template.afix.multisetting.MultiAreaSetting;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.partition.RowColPartition;
import kd.epm.eb.spread.template.spread.style.MetricCellStyleInfo;
import kd.epm.eb.spread.template.spreadmanager.serializer.ESheetSerializer;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds no fields; the only helper object, an ESheetSerializer, is created inside each serialize
 * call.
 */
public class FixTemplateSerializer extends JsonSerializer<FixTemplateModel> {

	@Override
	public void serialize(FixTemplateModel value, JsonGenerator gen, SerializerProvider serializers)
			throws IOException, JsonProcessingException {
		// One ESheetSerializer serves every area of this model; writeAreaRanges passes it down to
		// writeSheet for each area.
		ESheetSerializer eSheetSerializer=new ESheetSerializer();
        // Keys come out in the order of the calls below, from hidentry through filterDims, and the
        // matching reader must accept any of them being absent.
        gen.writeStartObject();  //{
        writeHideEntry(value.getHidedimentry(),gen);
        writeViewEntry(value.getViewpointmembentry(),gen);
        writePageEntry(value.getPagemembentry(),gen);
        writeBgtemplate(value.getTemplateBaseInfo(),gen);
        writeMetricCellStyle(value.getMetricCellStyleInfo(),gen);
        writeRowColDims(value.getRowcolDims(),gen);
        writeAreaRanges(value.getAreaRanges(),gen,eSheetSerializer,serializers);
        writeDimensionViews(value.getDimemsionViews(), gen);
        // The same helper writes two different map-of-maps under their own key names; for example
        // {"A1":{"k":"v"}} becomes "formulaMap":{"A1":{"k":"v"}}.
        writeFormulaMap(value.getFormulaMap(), "formulaMap", gen);
        writeFormulaMap(value.getOutAreaHyperLink(), "outAreaHyperLink", gen);
        writeFilterDims(value.getFilterDims(), gen);
        gen.writeEndObject(); //}
	}

	/**
	 * Writes a plain string array, and skips the key entirely when the list is null or empty.
	 */
	private void writeFilterDims(List<String> filterDims, JsonGenerator gen) throws IOException {
		if(filterDims != null && filterDims.size() > 0) {
			gen.writeArrayFieldStart("filterDims");
			for(String dim : filterDims) {
				gen.writeString(dim);
			}
			gen.writeEndArray();
		}
	}
	/**
	 * Writes two levels of objects: the outer key opens an object, and each inner entry becomes a
	 * string field. Every inner map must be non-null, because its entrySet is read without a
	 * check.
	 */
	private void writeFormulaMap(Map<String, Map<String, String>> formulaMap, String name, JsonGenerator gen) throws IOException {
		if(formulaMap == null || formulaMap.isEmpty()) {
			return;
		}
		gen.writeObjectFieldStart(name);
		for(Map.Entry<String, Map<String, String>> formula : formulaMap.entrySet()) {
			gen.writeObjectFieldStart(formula.getKey());
			for(Map.Entry<String, String> entry : formula.getValue().entrySet()) {
				gen.writeStringField(entry.getKey(), entry.getValue());
			}
			gen.writeEndObject();
		}
		gen.writeEndObject();
	}
	/**
	 * Each Long id is written as a JSON string, not a number; for example 123L becomes "123", and
	 * a null value becomes the text "null" through String.valueOf.
	 */
	private void writeDimensionViews(Map<String, Long> dimemsionViews, JsonGenerator gen) throws IOException {
        if(dimemsionViews == null || dimemsionViews.isEmpty()) {
            return;
        }
        gen.writeObjectFieldStart("dimemsionViews");
        for(Map.Entry<String, Long> dimView : dimemsionViews.entrySet()) {
            gen.writeStringField(dimView.getKey(), String.valueOf(dimView.getValue()));
        }
        gen.writeEndObject();
    }

	/**
	 * Each area becomes one object. Its rowdims and coldims are iterated without a null check, so
	 * both lists must be non-null. When they are empty, they still produce empty arrays.
	 */
	private void writeAreaRanges(List<IMultiAreaSetting> areaRanges, JsonGenerator gen, ESheetSerializer eSheetSerializer, SerializerProvider serializers)
			throws IOException {
		if(areaRanges!=null&&areaRanges.size()>0) {
			gen.writeArrayFieldStart("areaRanges");
			for(IMultiAreaSetting areaRange:areaRanges) {
				gen.writeStartObject();
				gen.writeStringField("areaRange", areaRange.getAreaRange());
				gen.writeStringField("startPosition", areaRange.getStartPosition());
				writeAreaViewEntry(areaRange.getAreaViewpointmembentry(),gen);
				gen.writeArrayFieldStart("rowdims");
				 for(String rowdim:areaRange.getRowdims()) {
					 gen.writeString(rowdim);
				 }
				 gen.writeEndArray();
				 gen.writeArrayFieldStart("coldims");
				 for(String coldim:areaRange.getColdims()) {
					 gen.writeString(coldim);
				 }
				 gen.writeEndArray();
				 // The headers are turned into JSON text and stored as a string value, so a reader
				 // has to parse this field a second time to get the structure back.
				 gen.writeStringField("rowheaders", SerializationUtils.toJsonString(areaRange.getRowHeaders()));
				 gen.writeStringField("colheaders",  SerializationUtils.toJsonString(areaRange.getColHeaders()));
				 // The area sheet is always written, even when it is null; see writeSheet.
				 writeSheet(areaRange.getAreaSheet(), gen, eSheetSerializer, serializers);
				 // floatOnWhere is always written as a number, whatever the other optional parts
				 // hold.
				 gen.writeNumberField("floatOnWhere", areaRange.getFloatOnWhere());
				 writeFloatInfos(areaRange.getFloatInfos(), gen);
				 writeDynamicTitle(areaRange.getFixTemplateDynTitle(),gen);
				 Map<String, Set<CellHyperLinkPOJO>> cellHyperLinkInfo = areaRange.getCellHyperLinkMap();
	             // With an empty-string default, the cellHyperLink key is always present. It holds
	             // "" when there are no links and the JSON text of the map otherwise.
	             String cellHyperLinkInfoStr = "";
                 if(cellHyperLinkInfo!=null&&cellHyperLinkInfo.size()>0) {
                     cellHyperLinkInfoStr = SerializationUtils.toJsonString(cellHyperLinkInfo);
                 }
                 gen.writeStringField("cellHyperLink",  cellHyperLinkInfoStr);
                 String propertysJsonStr = "";
                 // getDimPropertys() must be non-null, because size() is called on it directly. An
                 // empty collection is written as "".
                 if(areaRange.getDimPropertys().size()>0) {
                     propertysJsonStr = SerializationUtils.toJsonString(areaRange.getDimPropertys());
                 }
                 gen.writeStringField("DimPropertys",  propertysJsonStr);
                 gen.writeBooleanField("userStyle", areaRange.isUserStyle());
                 // The row sequence object is written after userStyle, and only when the area has
                 // one.
                 writeRowSeqSetting(areaRange.getRowSeq(), gen);
				gen.writeEndObject();
			}
			gen.writeEndArray();
		}
	}


	
	/**
	 * Each optional text or number is left out when null. totalRowNeedSeq is always written, so
	 * the object is never empty once it is opened.
	 */
	private void writeRowSeqSetting(FixReportRowSeqDto fixReportRowSeqDto, JsonGenerator gen) throws IOException {
		
		if (fixReportRowSeqDto == null) {
			return;
		}
		gen.writeObjectFieldStart("fixReportRowSeqDto");

		if (fixReportRowSeqDto.getSeqSuffix() != null) {
			gen.writeStringField("seqSuffix", fixReportRowSeqDto.getSeqSuffix());
		}
		if (fixReportRowSeqDto.getSeqPrefix() != null) {
			gen.writeStringField("seqPrefix", fixReportRowSeqDto.getSeqPrefix());
		}
		if (fixReportRowSeqDto.getSeqcol() != null) {
			gen.writeNumberField("seqcol", fixReportRowSeqDto.getSeqcol());
		}
		if (fixReportRowSeqDto.getSeqstart() != null) {
			gen.writeNumberField("seqstart", fixReportRowSeqDto.getSeqstart());
		}

		gen.writeBooleanField("totalRowNeedSeq", fixReportRowSeqDto.isTotalRowNeedSeq());

		gen.writeEndObject(); // }

	}

	/**
	 * Writes one object per title. tRange, tDim, tSpType, tSpCount, tSPosition and tEPosition are
	 * always present; the prefix and suffix depend on a null check, and tNumber on a blank check.
	 */
	private void writeDynamicTitle(List<FixTemplateDynTitle> fixTemplateDynTitles, JsonGenerator gen) throws IOException {
		if(fixTemplateDynTitles==null||fixTemplateDynTitles.size()==0) {
			return;
		}
		gen.writeArrayFieldStart("titles");
		for(FixTemplateDynTitle fixTemplateDynTitle:fixTemplateDynTitles) {
			gen.writeStartObject();
	    	gen.writeStringField("tRange", fixTemplateDynTitle.getTitleRange());
	    	if (fixTemplateDynTitle.getTitlePrefix() != null) {
				gen.writeStringField("tPrefix", fixTemplateDynTitle.getTitlePrefix());
			}
			gen.writeStringField("tDim", fixTemplateDynTitle.getTitleDimension());
			gen.writeStringField("tSpType", fixTemplateDynTitle.getTitleSplitType());
			gen.writeNumberField("tSpCount", fixTemplateDynTitle.getTitleSplitCount());
			if (fixTemplateDynTitle.getTitleSuffix() != null) {
				gen.writeStringField("tSuffix", fixTemplateDynTitle.getTitleSuffix());
			}
		
			gen.writeStringField("tSPosition", fixTemplateDynTitle.getTitleStartPosition());
			gen.writeStringField("tEPosition", fixTemplateDynTitle.getTitleEndPosition());
			// isNotBlank also skips empty and whitespace-only numbers, while the prefix and suffix
			// above are kept even when empty.
			if (StringUtils.isNotBlank(fixTemplateDynTitle.getNumberString())) {
				gen.writeStringField("tNumber", fixTemplateDynTitle.getNumberString());
			}
			
			gen.writeEndObject();
		}
		gen.writeEndArray();
		
	}

	/**
	 * Writes each float region's four offsets, rangeType, filterTopItems and partition every time.
	 * Lock columns, total-row sort info and total-row format info are added only when they are
	 * non-empty.
	 */
	private void writeFloatInfos(List<MultiAreaSetting.FloatInfo> floatInfos, JsonGenerator gen) throws IOException {
		if(floatInfos==null||floatInfos.size()==0) {
			return;
		}
		gen.writeArrayFieldStart("floatInfos");
		for(MultiAreaSetting.FloatInfo pojo:floatInfos) {
			gen.writeStartObject();
			gen.writeNumberField("row_offset", pojo.getRow_offset());
			gen.writeNumberField("rowEnd_offset", pojo.getRowEnd_offset());
			gen.writeNumberField("col_offset", pojo.getCol_offset());
			gen.writeNumberField("colEnd_offset", pojo.getColEnd_offset());
			
			// Lock columns are stored as JSON text in a string field, not as a JSON array.
			if (pojo.getLockCols() != null && pojo.getLockCols().size() > 0) {
				gen.writeStringField("lockcols",  SerializationUtils.toJsonString(pojo.getLockCols()));
			}
			
			gen.writeNumberField("rangeType", pojo.getRangeType());
			gen.writeBooleanField("filterTopItems", pojo.isFilterTopItems());
			
			// "partition" is always written as an object, even if empty. getPartition() must not
			// be null, because writeOneRCPartition dereferences it.
			gen.writeObjectFieldStart("partition");
			writeOneRCPartition(pojo.getPartition(),gen);
			gen.writeEndObject(); //}
			
			// The null and size checks are made here because writeTotalRowSortInfo and
			// writeTotalRowFormatInfo iterate their lists without checking them.
			if (pojo.getTotalRowSortInfos() != null && pojo.getTotalRowSortInfos().size() > 0) {
				writeTotalRowSortInfo(pojo, gen);
			}
			
			if (pojo.getTotalRowFormatInfos() != null && pojo.getTotalRowFormatInfos().size() > 0) {
				writeTotalRowFormatInfo(pojo, gen);

			}
			
			
			gen.writeEndObject();
		}
		gen.writeEndArray();
	}

	/**
	 * Writes one object per sort setting. Jackson writes a null string as JSON null, so all six
	 * keys are present in each element.
	 */
	private void writeTotalRowSortInfo(MultiAreaSetting.FloatInfo pojo, JsonGenerator gen) throws IOException {
		gen.writeArrayFieldStart("totalRowSortInfos");
		for (FixReportSortDiminfoDto diminfo : pojo.getTotalRowSortInfos()) {
			gen.writeStartObject();
			gen.writeStringField("dimnumber", diminfo.getDimnumber());// 维度
			gen.writeStringField("levelCombo", diminfo.getLevelCombo());// 汇总方式
			gen.writeStringField("sortOrder", diminfo.getSortOrder());// 升序/降序/自定义
			gen.writeStringField("orderBy", diminfo.getOrderBy());// 结果排序
			gen.writeNumberField("index", diminfo.getIndex());
			gen.writeBooleanField("custom", diminfo.isCustom());// 是否有自定义
			gen.writeEndObject();
		}
		gen.writeEndArray();

	}
	
	/**
	 * Writes dimnumber, format, suffix and prefix for each total-row format entry; null strings
	 * appear as JSON null instead of being left out.
	 */
	private void writeTotalRowFormatInfo(MultiAreaSetting.FloatInfo pojo, JsonGenerator gen) throws IOException {
		gen.writeArrayFieldStart("totalRowFormatInfos");
		for(FixReportTotalTitleFormatDto totalTitleFormatDto : pojo.getTotalRowFormatInfos()) {
			gen.writeStartObject();
			gen.writeStringField("dimnumber", totalTitleFormatDto.getDimNumber());
			gen.writeStringField("format", totalTitleFormatDto.getFormat());
			gen.writeStringField("suffix", totalTitleFormatDto.getSuffix());
			gen.writeStringField("prefix", totalTitleFormatDto.getPrefix());
			gen.writeEndObject();
		}
		gen.writeEndArray();

	}

	/**
	 * Opens and closes the areaSheet object here, around whatever eSheetSerializer writes into it.
	 * The shared serializer provider is passed through unchanged.
	 */
	private void writeSheet(ISheet areaSheet, JsonGenerator gen, 
			ESheetSerializer eSheetSerializer, SerializerProvider serializers) throws IOException {
		gen.writeObjectFieldStart("areaSheet");
		eSheetSerializer.serialize(areaSheet, gen, serializers);
		gen.writeEndObject();
	}

	/**
	 * The rowcolDims array is omitted when the list is null or empty.
	 */
	private void writeRowColDims(List<String> rowcolDims, JsonGenerator gen) throws IOException {
		 if(rowcolDims!=null&&rowcolDims.size()>0) {
			 gen.writeArrayFieldStart("rowcolDims");
			 for(String rowcolDim:rowcolDims) {
				 gen.writeString(rowcolDim);
			 }
			 gen.writeEndArray();
		 }
	}

	/**
	 * Writes the template base info as a flat baseinfo object and skips it only when the whole
	 * template is null. The key names are fixed strings that a reader must match exactly,
	 * including their spelling. Null string getters become JSON null.
	 */
	private void writeBgtemplate(BgTemplate templateBaseInfo, JsonGenerator gen) throws IOException {
		if(templateBaseInfo==null) {
			return;
		}
		gen.writeObjectFieldStart("baseinfo");  //{
		gen.writeNumberField("templateid", templateBaseInfo.getId());
	    gen.writeStringField("name", templateBaseInfo.getName());
	    gen.writeStringField("number", templateBaseInfo.getNumber());
	    gen.writeNumberField("catalog", templateBaseInfo.getCatalog());
	    gen.writeNumberField("model", templateBaseInfo.getModelID());
	    gen.writeNumberField("dataset", templateBaseInfo.getDatasetID());
	    gen.writeStringField("dataunit", templateBaseInfo.getDataunit());
	    gen.writeNumberField("templatetype", templateBaseInfo.getTemplatetype());
	    gen.writeStringField("varbaseforeb",  templateBaseInfo.getVarBase());
	    gen.writeStringField("spreadType",  templateBaseInfo.getSpreadType());
	    gen.writeStringField("taskDimMap",  templateBaseInfo.getTaskDimMap());
	    gen.writeStringField("sysDimMap",  templateBaseInfo.getSysDimMap());
	    gen.writeStringField("satatus",  templateBaseInfo.getStatus());
	    gen.writeStringField("isReadOnly",  templateBaseInfo.getIsReadOnly());
	    gen.writeStringField("isDimRelation",  templateBaseInfo.getIsDimRelation());
	    gen.writeEndObject(); //}
		
	
	}

	/**
	 * For each metric, metricnum, dt and fm are always written. mustinput, userptunit and unit are
	 * written only when non-null, which keeps "not set" apart from an explicit false or empty
	 * value.
	 */
	private void writeMetricCellStyle(List<MetricCellStyleInfo> metricCellStyleInfo, JsonGenerator gen) throws IOException {
		if(metricCellStyleInfo!=null&&!metricCellStyleInfo.isEmpty()) {
			gen.writeArrayFieldStart("metriccellstyle");
			for(MetricCellStyleInfo m:metricCellStyleInfo) {
				gen.writeStartObject();
				gen.writeStringField("metricnum", m.getMetricNumber());
		    	gen.writeNumberField("dt", m.getDatatype());
		    	gen.writeStringField("fm", m.getFm());
		    	if(m.getMustInput()!=null) {
		    		gen.writeBooleanField("mustinput", m.getMustInput());
		    	}
		    	if(m.getUseRptunit()!=null) {
		    		gen.writeBooleanField("userptunit", m.getUseRptunit());
		    	}
		    	if(m.getUnit()!=null) {
		    		gen.writeStringField("unit", m.getUnit());
		    	}
		    	gen.writeEndObject(); //}
			}
			gen.writeEndArray();
		}
	}

	/**
	 * Each page entry gets its own object, and writeOnePageEntry fills in the fields.
	 */
	private void writePageEntry(List<IPageDimensionEntry> pagemembentrys, JsonGenerator gen) throws IOException {
		 if(pagemembentrys!=null&&pagemembentrys.size()!=0) {
			 gen.writeArrayFieldStart("pageentry");
			 for(IPageDimensionEntry pagemembentry:pagemembentrys) {
			    	gen.writeStartObject();
			    	
			    	writeOnePageEntry(pagemembentry,gen);
			    	
			    	gen.writeEndObject(); //}
			    }
			 gen.writeEndArray();
		 }
		
	}

	/**
	 * Writes fields into an object that the caller has already opened. Page entries and row/col
	 * partition entries both use it. getDimension() must be non-null.
	 */
	private void writeOnePageEntry(IPageDimensionEntry pagemembentry, JsonGenerator gen) throws IOException {
		gen.writeStringField("dimnum", pagemembentry.getDimension().getNumber());
	    if(pagemembentry.getMembers()!=null&&pagemembentry.getMembers().size()>0) {
	    	gen.writeArrayFieldStart("mem");
	    	for(IDimensionMember member:pagemembentry.getMembers()) {
	    		gen.writeStartObject();
	    		gen.writeStringField("dimmemnum", member.getNumber());
	    		 // Type, long number and exclusion flag are added only for a DefaultDimMember
	    		 // whose type is non-null. scope is written for every member.
	    		 if(member instanceof DefaultDimMember){
	    			 if(((DefaultDimMember)member).getType()!=null) {
	    				 gen.writeStringField("dimmemtype", ((DefaultDimMember)member).getType());
	    				 gen.writeStringField("dimmemlongnum",((DefaultDimMember) member).getLongNumber());
	    				 gen.writeBooleanField("isExclude",((DefaultDimMember) member).getIsExclude());
	    			 }
		    	}
	    		gen.writeNumberField("scope", member.getScope());
	    		gen.writeEndObject();
	    	}
	    	gen.writeEndArray();
	    }
	    
	    // Each extra property string is wrapped in its own object, so ["p1"] becomes
	    // [{"expropnum":"p1"}].
	    if(pagemembentry.getExProp()!=null&&pagemembentry.getExProp().size()>0) {
	    	gen.writeArrayFieldStart("exprop");
	    	for(String entry:pagemembentry.getExProp()) {
	    		gen.writeStartObject();
	    		gen.writeStringField("expropnum", entry);
	    		
	    		gen.writeEndObject();
	    	}
	    	gen.writeEndArray();
	    }
	}

	/**
	 * Writes into the partition object that writeFloatInfos opened. When there are no entries,
	 * nothing is written here and the partition stays {}.
	 */
	private void writeOneRCPartition(RowColPartition rowColPartition, JsonGenerator gen) throws IOException {
		if (rowColPartition.getRowColDimensionEntries() != null && rowColPartition.getRowColDimensionEntries().size() > 0) {
			gen.writeArrayFieldStart("rowColDimensionEntries");
			for (IRowColDimensionEntry rcEntity : rowColPartition.getRowColDimensionEntries()) {
				gen.writeStartObject();
				gen.writeBooleanField("isFloat", rcEntity.isFloat());
				// isQAdd is written only when it is true, so a false value leaves no key.
				// addpnumber can appear only together with it.
				if (rcEntity.isQuickAddNew()) {
					gen.writeBooleanField("isQAdd", true);
					if (rcEntity.getDefaultParentNum() != null) {
						gen.writeStringField("addpnumber", rcEntity.getDefaultParentNum());
					}
				}
				// The dimension number, members and extra properties are written through the
				// page-entry writer, which accepts an IRowColDimensionEntry as an
				// IPageDimensionEntry.
				writeOnePageEntry(rcEntity, gen);
				gen.writeEndObject();
			}
			gen.writeEndArray();
		}
	}

	/**
	 * Writes the model-level viewpoint members under the viewentry key.
	 */
	private void writeViewEntry(List<IViewPointDimensionEntry> viewpointmembentrys, JsonGenerator gen) throws IOException {
		 writeOneDimEntry(viewpointmembentrys,"viewentry",gen);
		
	}
	
	/**
	 * Writes an area's own viewpoint members under areaviewentry, using the same element format as
	 * viewentry.
	 */
	private void writeAreaViewEntry(List<IViewPointDimensionEntry> areaviewpointmembentrys, JsonGenerator gen) throws IOException {
		 writeOneDimEntry(areaviewpointmembentrys,"areaviewentry",gen);
		
	}
	
	/**
	 * Writes the hidden dimensions under hidentry; this is the first key that serialize writes.
	 */
	private void writeHideEntry(List<IViewPointDimensionEntry> hidedimentrys, JsonGenerator gen)
			throws IOException {
		writeOneDimEntry(hidedimentrys,"hidentry",gen);
	}

	/**
	 * Writes the list under the given key as one object per entry, and skips it when the list is
	 * null or empty. For example, dimension "Entity" with member "E01" becomes
	 * {"dimnum":"Entity","dimmemnum":"E01"}, and with no member only dimnum is written.
	 * getDimension() must be non-null.
	 */
	private void writeOneDimEntry(List<IViewPointDimensionEntry> entrys,String prefix,JsonGenerator gen) throws IOException {
		if(entrys!=null&&entrys.size()!=0) {
	    	gen.writeArrayFieldStart(prefix);
	    	for(IViewPointDimensionEntry entry:entrys) {
	    		gen.writeStartObject();
	    		gen.writeStringField("dimnum", entry.getDimension().getNumber());
	    		IDimensionMember member = entry.getMember();
	    		if(member != null){
	    			gen.writeStringField("dimmemnum", entry.getMember().getNumber());
	    		}
	    		gen.writeEndObject();
	    	}
	    	gen.writeEndArray();
	    }
		
	}

}
