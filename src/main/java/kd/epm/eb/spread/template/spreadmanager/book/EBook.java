/*
 * Holds a workbook's sheets in one list, in the order they were added, and serves them by position
 * or by iteration.
 */
package kd.epm.eb.spread.template.spreadmanager.book;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

public class EBook implements IEBook {

    private static final long serialVersionUID = -735629153618330265L;

    private final List<ISheet> sheets = new ArrayList<>(1);

    @Override
    public int getSheetCount() {
        return sheets.size();
    }

    @Override
    public ISheet getSheet(int index) {
        // An index outside 0 to size minus one gives null rather than throwing. With two sheets,
        // index 2 and index -1 both return null.
        return index < 0 || index >= sheets.size() ? null : sheets.get(index);
    }

    @Override
    public void addSheet(ISheet sheet) {
        // Null and repeated sheets are accepted and counted like any other.
        sheets.add(sheet);
    }

    @Override
    public Iterator<ISheet> iterator() {
        // The list's own iterator, so a sheet added while iterating makes the next step throw
        // ConcurrentModificationException.
        return sheets.iterator();
    }
}
