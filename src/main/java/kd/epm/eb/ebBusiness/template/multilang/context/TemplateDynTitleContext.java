/*
 * Carries a template's dynamic title texts together with a flag that says whether they changed, in
 * a serializable holder. Setters return this so that calls can be chained.
 */
package kd.epm.eb.ebBusiness.template.multilang.context;

import java.io.Serializable;
import java.util.List;

import kd.epm.eb.ebBusiness.template.multilang.entity.TemplateTitleLangCoreDto;

public class TemplateDynTitleContext implements Serializable {

    private static final long serialVersionUID = 4490919620443181519L;

    /**
     * 是否发生过改变
     */
    private Boolean changedBoolean;

    /**
     * 标题集合
     */
    private List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList;

    public Boolean getChangedBoolean() {
        return changedBoolean;
    }

    /**
     * The flag is a boxed Boolean and stays null until it is set, so callers that unbox it must
     * handle null.
     */
    public TemplateDynTitleContext setChangedBoolean(Boolean changedBoolean) {
        this.changedBoolean = changedBoolean;
        return this;
    }

    /**
     * Elements are typed as the core title dto, so TemplateTitleLangDto instances with ranges can
     * be held here too.
     */
    public List<TemplateTitleLangCoreDto> getTemplateTitleLangDtoList() {
        return templateTitleLangCoreDtoList;
    }

    public TemplateDynTitleContext setTemplateTitleLangDtoList(List<TemplateTitleLangCoreDto> templateTitleLangCoreDtoList) {
        this.templateTitleLangCoreDtoList = templateTitleLangCoreDtoList;
        return this;
    }
}
