/*
 * Holds the spread manager, template model and form view that style controllers read. It also
 * collects the area styles they produce in one list. The three references are fixed at
 * construction, while the list grows as controllers run.
 */
package kd.epm.eb.spread.command.stylecontroller;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.IFormView;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;

/**
 * 样式控制器共享的上下文, 控制器把要下发的区域样式加入 areasStyles
 */
public class SpreadStyleControlContext {

    private final IEbSpreadManager ebSpreadManager;
    private final ITemplateModel templateModel;
    private final IFormView formView;
    /**
     * getAreasStyles returns this list itself, so controllers append in place. The order in which
     * controllers run sets the order of the list.
     */
    private final List<AreasStyle> areasStyles = new ArrayList<>();

    /**
     * No argument is checked, so a null passed in is stored and later returned as is.
     */
    public SpreadStyleControlContext(IEbSpreadManager ebSpreadManager, ITemplateModel templateModel, IFormView formView) {
        this.ebSpreadManager = ebSpreadManager;
        this.templateModel = templateModel;
        this.formView = formView;
    }

    public IEbSpreadManager getEbSpreadManager() {
        return ebSpreadManager;
    }

    public ITemplateModel getTemplateModel() {
        return templateModel;
    }

    public IFormView getFormView() {
        return formView;
    }

    public List<AreasStyle> getAreasStyles() {
        return areasStyles;
    }
}
