/*
 * Turns AreasStyle objects into the lists and maps the front-end spread control receives. Each
 * entry pairs the area's ranges with a compact style map keyed by short codes. A static method
 * filters entries and properties, and a private helper leaves out null values.
 */
package kd.epm.eb.spread.control;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.style.CellStyleInfo;

import org.apache.commons.collections4.CollectionUtils;

/**
 * spread 控件容器
 */
public class SpreadContainer {

    /**
     * 把区域样式打包成前端参数: [{range: [{r, c, rc, cc}...], style: {已设置的样式属性}}]。
     * 没有样式或区域的项跳过; 全部跳过(或入参为空)时返回 null, 表示没有可下发的内容。
     * 样式里只放设置过的属性: 对齐方式为 -1 不放, 锁定只在为 true 时放, 以免样式命令解锁单元格。
     */
    public static Object packageAreaStyles(List<AreasStyle> areasStyles) {
        // Null or empty input returns null at once, the same result as when every entry is
        // skipped.
        if (CollectionUtils.isEmpty(areasStyles)) {
            return null;
        }
        List<Map<String, Object>> packages = new ArrayList<>(areasStyles.size());
        for (AreasStyle areasStyle : areasStyles) {
            if (areasStyle == null || areasStyle.getStyle() == null || CollectionUtils.isEmpty(areasStyle.getRange())) {
                continue;
            }
            CellStyleInfo info = areasStyle.getStyle();
            // A LinkedHashMap keeps insertion order, so style keys always reach the front end in
            // the order of the calls below.
            Map<String, Object> style = new LinkedHashMap<>(16);
            putIfNotNull(style, "bls", info.getBls());
            putIfNotNull(style, "blc", info.getBlc());
            putIfNotNull(style, "bkc", info.getBkc());
            putIfNotNull(style, "frc", info.getFrc());
            putIfNotNull(style, "fm", info.getFm());
            // A negative alignment means unset. Example: va of -1 adds no key, while va 2 (bottom)
            // is sent as 2.
            putIfNotNull(style, "va", info.getVa() < 0 ? null : info.getVa());
            putIfNotNull(style, "ha", info.getHa() < 0 ? null : info.getHa());
            // A false or null lock both drop the key, so only a lock request is sent.
            putIfNotNull(style, "l", Boolean.TRUE.equals(info.isL()) ? Boolean.TRUE : null);
            // Unlike the lock flag, word wrap and shrink-to-fit are sent even when false, as long
            // as they are not null.
            putIfNotNull(style, "ww", info.isWw());
            putIfNotNull(style, "stf", info.isStf());
            putIfNotNull(style, "ti", info.getTi());
            putIfNotNull(style, "f", info.getF());
            putIfNotNull(style, "td", info.getTd());
            Map<String, Object> pack = new LinkedHashMap<>(4);
            // The range list is placed as is, not copied.
            pack.put("range", areasStyle.getRange());
            pack.put("style", style);
            packages.add(pack);
        }
        return packages.isEmpty() ? null : packages;
    }

    /**
     * Leaves out only nulls; a Boolean false still goes into the map.
     */
    private static void putIfNotNull(Map<String, Object> map, String key, Object value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
