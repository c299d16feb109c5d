/*
 * Builds an empty template model, choosing the class from a template type code.
 */
package kd.epm.eb.spread.template;

import kd.epm.eb.common.enums.BgTemplateTypeEnum;
import kd.epm.eb.spread.template.afix.FixTemplateModel;

/**
 * 按模板类型建空的模板模型
 */
public final class TemplateFactory {

    /**
     * Private so the class only serves its static method.
     */
    private TemplateFactory() {
    }

    /**
     * @param templateType 模板类型编码（BgTemplateTypeEnum），固定模板得 FixTemplateModel，其余得 DefaultTemplateModel
     */
    public static ITemplateModel buildTemplateModel(String templateType) {
        // equals is called on the EBFIX number, so a null templateType falls through to
        // DefaultTemplateModel without throwing. Any other code also gets the dynamic model.
        return BgTemplateTypeEnum.EBFIX.getNumber().equals(templateType) ? new FixTemplateModel() : new DefaultTemplateModel();
    }
}
