/*
 * Immutable pairing of a member number with the code of the partition it came from.
 * EbSpreadManager builds these with the axis letter plus the partition index, such as "r0" or
 * "c1", and stores null in a line slot where that partition lacks the dimension.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.io.Serializable;

/**
 * 行或列上某一维的成员，partition为其所属分区（动态表 r0、c1，固定表为区域起始位置）
 */
public class CellDimMember implements Serializable {

    private static final long serialVersionUID = -1693017562730861457L;

    private final String dimMemberNumber;
    private final String partition;

    public CellDimMember(String dimMemberNumber, String partition) {
        this.dimMemberNumber = dimMemberNumber;
        this.partition = partition;
    }

    public String getDimMemberNumber() {
        return dimMemberNumber;
    }

    public String getPartition() {
        return partition;
    }
}
