package com.lanmetro.common.library.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/** The shared JSON mapper; fields a reply has beyond the model's are ignored. */
public class QCL_JacksonUtil {
    /**
     * One mapper for the whole app. Configure it only here: ObjectMapper is thread-safe once
     * configured.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getJsonMapper() {
        return mapper;
    }
}
