package com.lanravel.utils;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class EntityUtilsX
{
    /**
     * Consumes the entity's content. A null entity and I/O errors are ignored.
     */
    public static void consumeQuietly(HttpEntity entity)
    {
        EntityUtils.consumeQuietly(entity);
    }
}
