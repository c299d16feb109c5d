/*
 * Two template versions; the constant name, such as "V2", is the stored value.
 */
package kd.epm.eb.common.orm;

/**
 * 模板版本，eb_templateentity.tempversion 保存其名称。
 */
public enum EbTemplateVersionEnum {
    V1,
    V2
}
