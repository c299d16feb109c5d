/*
 * Front-end spread method names, each held by a one-constant enum and read with k().
 */
package kd.epm.eb.spread.domain.view.js;

/**
 * 前端 spread 控件的方法名, 经 k() 取得
 */
public class SpreadProperties {

    public enum LockCellMethod {
        LOACKCELL("lockCells");

        /**
         * The exact method name sent to the front end; it is fixed per constant.
         */
        private final String k;

        LockCellMethod(String k) {
            this.k = k;
        }

        /**
         * Callers use this string to name the front-end command, not the constant's own name.
         */
        public String k() {
            return k;
        }
    }

    public enum UnlockCellMethod {
        UNLOACKCELL("unlockCells");

        private final String k;

        UnlockCellMethod(String k) {
            this.k = k;
        }

        public String k() {
            return k;
        }
    }

    public enum SetCellStyleMethod {
        SETCELLSTYLE("setCellStyle");

        private final String k;

        SetCellStyleMethod(String k) {
            this.k = k;
        }

        public String k() {
            return k;
        }
    }

    /**
     * 行列隐藏显示方式
     */
    public enum hideShowRowColumnMethod {
    }
}
