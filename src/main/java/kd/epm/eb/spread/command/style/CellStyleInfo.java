/*
 * Serializable bag of spread cell style properties with short field names. The of* methods set a
 * field and return this for chaining. equals and hashCode cover every field, so two instances with
 * equal values are interchangeable as map keys; SpreadCellStyleProxy relies on this to group cells
 * by style.
 */
package kd.epm.eb.spread.command.style;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

/**
 * 单元格样式信息
 **/
public class CellStyleInfo implements Serializable {


    /**
     * Border Line Style  单元格边框线样式
     */
    private List<String> bls;
    /**
     * Border Line Color  单元格边框颜色
     */
    private List<String> blc;

    /**
     * Background Color  单元格背景颜色
     */
    private String bkc;

    /**
     * Font Color  字体颜色
     */
    private String frc;


    /**
     * Item Format 单元格格式化
     */
    private String fm;


    /**
     Vertical alignment for an object.
     单元格垂直对齐方式 0 top | 1 center | 2 bottom
     */
    private int va = -1 ;
    /**
    Horizontal alignment for an object.
     单元格水平对齐方式 0 left | 1 center | 2 right
     */
    private int ha = -1 ;
    /**
     lock  是否锁定   true | false
     */
    private  Boolean l = null ;
    /**
     ww  是否换行   true | false
     */
    private  Boolean ww  = null ;

    /**
     * Like l and ww, null by default, so it has three states: null, true and false.
     */
    private Boolean stf  = null ;
    /**
     * 指示单元格是否为空的类型。
     */
    private Integer ti ;

    /**
     * Function Factory 单元格公式
     */
    private String f ;


    /**
     * 单元格提示信息
     */
    private String td ;




    public List<String> getBls() {
        return bls;
    }

    public void setBls(List<String> bls) {
        this.bls = bls;
    }

    public List<String> getBlc() {
        return blc;
    }

    public void setBlc(List<String> blc) {
        this.blc = blc;
    }

    public String getBkc() {
        return bkc;
    }

    public void setBkc(String bkc) {
        this.bkc = bkc;
    }

    /**
     * Chainable form, e.g. new CellStyleInfo().ofBkc("#FFFFFF").ofFrc("#000000") sets both colours
     * on one instance.
     */
    public CellStyleInfo ofBkc(String bkc) {
        this.bkc = bkc;
        return this ;
    }

    public String getFrc() {
        return frc;
    }

    public void setFrc(String frc) {
        this.frc = frc;
    }

    public CellStyleInfo ofFrc(String frc) {
        this.frc = frc;
        return this ;
    }

    public String getFm() {
        return fm;
    }

    public void setFm(String fm) {
        this.fm = fm;
    }

    public CellStyleInfo ofFm(String fm) {
        this.fm = fm;
        return this ;
    }

    /**
     * Returns -1 until an alignment has been set, otherwise the enum's index.
     */
    public int getVa() {
        return va;
    }

    /**
     * Dereferences the argument, so null throws NullPointerException, whereas ofVa leaves the
     * current value unchanged on null.
     */
    public void setVa(VerticalAlignEnum va) {
        this.va = va.getIndex();
    }
    public CellStyleInfo ofVa(VerticalAlignEnum va) {
        if(va != null) {
            this.va = va.getIndex();
        }
        return this ;
    }

    public int getHa() {
        return ha;
    }

    /**
     * Same as setVa: a null argument throws, while ofHa ignores null.
     */
    public void setHa(HorizontalAlignEnum ha) {
        this.ha = ha.getIndex();
    }

    public CellStyleInfo ofHa(HorizontalAlignEnum ha) {
        if(ha != null) {
            this.ha = ha.getIndex();
        }
        return this ;
    }

    /**
     * Maps null to false, so unset and explicit false read the same here, while equals still tells
     * null and false apart.
     */
    public Boolean isL() {
        if(l == null) {
            return false ;
        }
        return l ;
    }

    public void setL(Boolean l) {
        this.l = l;
    }

    /**
     * Returns the raw Boolean, which may be null; unboxing it straight into a boolean would throw.
     */
    public Boolean isWw() {
        return ww;
    }

    public void setWw(Boolean ww) {
        this.ww = ww;
    }

    public Boolean isStf() {
        return stf;
    }

    public void setStf(Boolean stf) {
        this.stf = stf;
    }

    public Integer getTi() {
        return ti;
    }

    public void setTi(Integer ti) {
        this.ti = ti;
    }

    public String getF() {
        return f;
    }

    public void setF(String f) {
        this.f = f;
    }
    public CellStyleInfo ofF(String f) {
        this.f = f ;
        return this ;
    }

    public String getTd() {
        return td;
    }

    /**
     * Returns this, unlike the other set methods.
     */
    public CellStyleInfo setTd(String td) {
        this.td = td;
        return this;
    }


    /**
     * Requires the exact same runtime class, compares va and ha by value and the lists element by
     * element through Objects.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        CellStyleInfo that = (CellStyleInfo) o;
        return va == that.va &&
                ha == that.ha &&
                Objects.equals(bls, that.bls) &&
                Objects.equals(blc, that.blc) &&
                Objects.equals(bkc, that.bkc) &&
                Objects.equals(frc, that.frc) &&
                Objects.equals(fm, that.fm) &&
                Objects.equals(l, that.l) &&
                Objects.equals(ww, that.ww) &&
                Objects.equals(stf, that.stf) &&
                Objects.equals(ti, that.ti) &&
                Objects.equals(f, that.f)
                && Objects.equals(td, that .td);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields equals compares, so changing a field of an instance already used
        // as a hash key changes its bucket.
        return Objects.hash(bls, blc, bkc, frc, fm, va, ha, l, ww,stf, ti ,f ,td);
    }
}
