/*
 * Describes a dimension by number, name, short number, member entity name and sequence, and owns
 * the list of its members. Members are appended through add and read through getMembers, which
 * returns the live list.
 */
package kd.epm.eb.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 维度及其成员
 */
public class Dimension implements Serializable {

    private static final long serialVersionUID = 1L;

    private String number;
    private String name;
    private String shortNumber;
    /**
     * 存放成员的实体
     */
    private String memberModel;
    /**
     * Defaults to 0 until set.
     */
    private int seq;
    /**
     * A final list kept in insertion order. add does not check for duplicates and does not set the
     * member's dimension, so a Member built for another Dimension can still be added here.
     */
    private final List<Member> members = new ArrayList<>(16);

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortNumber() {
        return shortNumber;
    }

    public void setShortNumber(String shortNumber) {
        this.shortNumber = shortNumber;
    }

    public String getMemberModel() {
        return memberModel;
    }

    public void setMemberModel(String memberModel) {
        this.memberModel = memberModel;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public List<Member> getMembers() {
        return members;
    }

    public void add(Member member) {
        members.add(member);
    }
}
