/*
 * Rebuilds a template model from stored JSON. The text is first read as a Jackson tree, and marker
 * keys in it decide the format. A fixed template is bound by Jackson to FixTemplateModel. Any
 * other JSON is parsed from the original string by com.alibaba.fastjson into DefaultTemplateModel.
 * A static block registers implementation readers for interface types with fastjson2 once, when
 * the class loads. A parse or binding error is logged and returned as null.
 */
package kd.epm.eb.spread.template;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson2.JSONFactory;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.spread.template.afix.FixTemplateModel;
import kd.epm.eb.spread.template.arearangedim.DefaultAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.DefaultRowColDimensionEntry;
import kd.epm.eb.spread.template.arearangedim.IAreaRangeEntry;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;
import kd.epm.eb.spread.template.dimension.DefaultDimension;
import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.metric.DefaultMetricDimMember;
import kd.epm.eb.spread.template.metric.IMetricDimMmeber;
import kd.epm.eb.spread.template.pagedim.DefaultPageDimensionEntry;
import kd.epm.eb.spread.template.pagedim.IPageDimensionEntry;
import kd.epm.eb.spread.template.partition.DefaultPartitionSetting;
import kd.epm.eb.spread.template.partition.IPartitionSetting;
import kd.epm.eb.spread.template.viewpointdim.DefaultViewPointDimensionEntry;
import kd.epm.eb.spread.template.viewpointdim.IViewPointDimensionEntry;

import org.apache.commons.lang3.StringUtils;

/**
 * 模板 data（JSON）转模板模型。
 * 固定模板是 FixTemplateSerializer 写的格式（只有它写 baseinfo、hidentry、viewentry、pageentry、metriccellstyle 和非空的 areaRanges），
 * 其余按 fastjson 写的动态模板读。
 */
public final class TemplateModelJSONUtil {

    private static final Log log = LogFactory.getLog(TemplateModelJSONUtil.class);

    /**
     * One shared mapper. Decimal numbers become BigDecimal nodes rather than doubles, which keeps
     * their exact digits.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS);

    static {
        // 动态模板里接口类型的属性按默认实现读
        register(IDimension.class, DefaultDimension.class);
        register(IDimensionMember.class, DefaultDimMember.class);
        register(IMetricDimMmeber.class, DefaultMetricDimMember.class);
        register(IViewPointDimensionEntry.class, DefaultViewPointDimensionEntry.class);
        register(IPageDimensionEntry.class, DefaultPageDimensionEntry.class);
        register(IRowColDimensionEntry.class, DefaultRowColDimensionEntry.class);
        register(IAreaRangeEntry.class, DefaultAreaRangeEntry.class);
        register(IPartitionSetting.class, DefaultPartitionSetting.class);
    }

    private TemplateModelJSONUtil() {
    }

    private static void register(Class<?> type, Class<?> impl) {
        // Registers the implementation's reader for the interface type in fastjson2's global
        // registry, so it applies to every fastjson2 read of that type in the process.
        com.alibaba.fastjson2.JSON.register(type, JSONFactory.getDefaultObjectReaderProvider().getObjectReader(impl));
    }

    /**
     * @return 模板模型，data 为空或读不出时为 null
     */
    public static ITemplateModel parseITemplateModel(String data) {
        // Blank input (null, empty or whitespace) returns null before any parsing.
        if (StringUtils.isBlank(data)) {
            return null;
        }
        try {
            // Reading the tree once lets the key checks look at top-level fields without binding
            // them.
            JsonNode node = MAPPER.readTree(data);
            // Any marker key, or an areaRanges value that has elements, means the fixed format.
            // Example: a document with only "areaRanges": [] goes to the dynamic branch, because
            // its size() is 0, as is a missing node's.
            if (node.has("baseinfo") || node.has("hidentry") || node.has("viewentry") || node.has("pageentry")
                    || node.has("metriccellstyle") || node.path("areaRanges").size() > 0) {
                // Binds the tree that is already parsed, so the text is not read a second time.
                return MAPPER.treeToValue(node, FixTemplateModel.class);
            }
            // This branch parses the raw string again with fastjson, and the Jackson tree is
            // dropped.
            return JSON.parseObject(data, DefaultTemplateModel.class);
        } catch (Exception e) {
            // Malformed JSON and binding failures end here as well; callers get null and must
            // check for it.
            log.error("parse template data failed: " + e.getMessage(), e);
            return null;
        }
    }
}
