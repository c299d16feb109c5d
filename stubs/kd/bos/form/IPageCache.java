package kd.bos.form;

/**
 * Stand-in for the host platform's page cache: string values by key, kept per page.
 */
public interface IPageCache {

    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
