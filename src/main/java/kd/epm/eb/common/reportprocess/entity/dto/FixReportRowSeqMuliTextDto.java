/*
 * Holds one language's text for a row-number affix of an area, immutable after construction.
 * Equality covers area range, type, name and locale. Sets of these objects therefore drop exact
 * duplicates but keep the same text in two locales as separate entries.
 */
package kd.epm.eb.common.reportprocess.entity.dto;

import java.io.Serializable;
import java.util.Objects;

/**
 * 行次前后缀的一种语言文本(eb_floatseq_multilan 的一行)，type 为 AffixEnum 的 code
 */
public class FixReportRowSeqMuliTextDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String areaRange;
    /**
     * Compare this with AffixEnum codes, for example "1" for prefix and "2" for suffix.
     */
    private final String type;
    private final String name;
    private final String locale;

    public FixReportRowSeqMuliTextDto(String areaRange, String type, String name, String locale) {
        this.areaRange = areaRange;
        this.type = type;
        this.name = name;
        this.locale = locale;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FixReportRowSeqMuliTextDto)) {
            return false;
        }
        FixReportRowSeqMuliTextDto d = (FixReportRowSeqMuliTextDto) o;
        // All four fields must match, and Objects.equals lets null fields match each other.
        return Objects.equals(areaRange, d.areaRange) && Objects.equals(type, d.type)
                && Objects.equals(name, d.name) && Objects.equals(locale, d.locale);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares.
        return Objects.hash(areaRange, type, name, locale);
    }
}
