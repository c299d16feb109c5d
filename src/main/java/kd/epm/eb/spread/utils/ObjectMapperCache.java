/*
 * Keeps one Jackson ObjectMapper per class key, created on first request and set to read
 * floating-point numbers as BigDecimal.
 */
package kd.epm.eb.spread.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 按类型缓存的ObjectMapper，同一类型共用一个（ObjectMapper线程安全）
 */
public class ObjectMapperCache {

    private static final Map<Class<?>, ObjectMapper> MAPPERS = new ConcurrentHashMap<>(8);

    public static ObjectMapper getObjectMapper(Class<?> type) {
        // computeIfAbsent on the concurrent map makes concurrent first calls for one type share a
        // single mapper.
        return MAPPERS.computeIfAbsent(type, t -> new ObjectMapper().enable(DeserializationFeature.USE_BIG_DECIMAL_FOR_FLOATS));
    }
}
