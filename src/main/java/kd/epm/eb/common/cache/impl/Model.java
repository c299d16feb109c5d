/*
 * Carries only the inherited id, number and name of a model.
 */
package kd.epm.eb.common.cache.impl;

/**
 * 体系（epm_model）。
 */
public class Model extends BaseCache {

    private static final long serialVersionUID = 1L;
}
