package kd.bos.dataentity.entity;

import java.io.Serializable;

/**
 * Stand-in for the host platform's multi-language text.
 */
public interface ILocaleString extends Serializable {

    String getLocaleValue();

    void setLocaleValue(String value);

    String getItem(String lang);

    void setItem(String lang, String value);
}
