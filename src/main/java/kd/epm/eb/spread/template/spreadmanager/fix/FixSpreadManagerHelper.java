/*
 * Collects the members that a FixSpreadManager holds for one floating dimension entry list. The
 * lookup walks a nested map keyed by area index, then dimension number, then float sequence. It
 * then unions the members of every entry found at the end.
 */
package kd.epm.eb.spread.template.spreadmanager.fix;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.spread.template.arearangedim.IRowColDimensionEntry;
import kd.epm.eb.spread.template.dimension.IDimensionMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;

public class FixSpreadManagerHelper {

    private final static Log log = LogFactory.getLog(FixSpreadManagerHelper.class);

    /**
     * Collects the members of the floating dimension entries for the given area, dimension and float sequence.
     */
    public static Set<IDimensionMember> getFloatRangeMember(String dimNumber, String areaIndex, int floatSeq, IEbSpreadManager spreadManager) {
        // LinkedHashSet keeps first-seen order and drops duplicates, so entries holding [A, B] and
        // [B, C] give {A, B, C}.
        Set<IDimensionMember> members = new LinkedHashSet<>(16);
        // Any other manager type, and each missing or empty level below, returns this empty set
        // rather than null; only the missing levels are logged.
        if (!(spreadManager instanceof FixSpreadManager)) {
            return members;
        }

        FixSpreadManager fixSpreadManager = (FixSpreadManager) spreadManager;
        // The outer key is the area index passed in, so a manager with no float entries at all
        // stops at the check below.
        Map<String, Map<String, Map<Integer, List<IRowColDimensionEntry>>>> areaFloatDimEntryMap = fixSpreadManager.getAreaFloatDimEntryMap(true);
        if (MapUtils.isEmpty(areaFloatDimEntryMap)) {
            log.info("areaFloatDimEntryMap is empty");
            return members;
        }
        Map<String, Map<Integer, List<IRowColDimensionEntry>>> floatDimEntryMap = areaFloatDimEntryMap.get(areaIndex);
        if (MapUtils.isEmpty(floatDimEntryMap)) {
            log.info("floatDimEntryMap is empty, areaIndex:{}", areaIndex);
            return members;
        }
        Map<Integer, List<IRowColDimensionEntry>> floatDimEntryList = floatDimEntryMap.get(dimNumber);
        if (MapUtils.isEmpty(floatDimEntryList)) {
            log.info("floatDimEntryList is empty, dimNumber:{}", dimNumber);
            return members;
        }
        List<IRowColDimensionEntry> dimensionEntryList = floatDimEntryList.get(floatSeq);
        if (CollectionUtils.isEmpty(dimensionEntryList)) {
            log.info("dimensionEntryList is empty, dimNumber:{}", dimNumber);
            return members;
        }
        dimensionEntryList.forEach(e -> {
            // Entries whose member list is null or empty are skipped instead of failing the whole
            // lookup.
            if (CollectionUtils.isNotEmpty(e.getMembers())) {
                members.addAll(e.getMembers());
            }
        });
        return members;
    }
}
