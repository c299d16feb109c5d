/*
 * Classifies member numbers by prefix alone: any non-null number starting with "@" is a variable,
 * and one starting with "@@" is a system variable.
 */
package kd.epm.eb.spread.utils.ReportVar;

/**
 * 模板变量的识别。以 "@" 开头的成员编码是变量：报表变量（如 @Year）按过程的变量值替换；
 * 以 "@@" 开头的是系统变量（如 @@CurrentPeriod），不关联成员范围。
 */
public class TemplateVarCommonUtil {

    public static final String VAR_PREFIX = "@";

    public static final String SYS_VAR_PREFIX = "@@";

    public static boolean checkIsVar(String number, String dimNumber) {
        return number != null && number.startsWith(VAR_PREFIX);
    }

    /**
     * Every system variable also passes checkIsVar, so code that treats the two kinds differently
     * has to test for the system prefix first.
     */
    public static boolean checkIsSysVar(String number, Long id, String type) {
        return number != null && number.startsWith(SYS_VAR_PREFIX);
    }
}
