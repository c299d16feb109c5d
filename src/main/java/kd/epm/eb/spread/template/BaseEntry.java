/*
 * Plain IBaseEntry bean holding an id, number and name. The no-argument constructor leaves all
 * three null for setters to fill later.
 */
package kd.epm.eb.spread.template;

public class BaseEntry implements IBaseEntry {
    /**
     * Pinned so serialized entries keep matching while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;
    private Long id;
    private String number;
    private String name;

    public BaseEntry() {
    }

    /**
     * Stores the three values as given; none is checked for null.
     */
    public BaseEntry(Long id, String number, String name) {
        this.id = id;
        this.number = number;
        this.name = name;
    }

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
