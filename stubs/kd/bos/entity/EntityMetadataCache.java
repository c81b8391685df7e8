/*
 * Stand-in for the host platform's API (kd.bos): the entities that exist, read from the project's
 * resource metadata.json ({entity: display name} or {entity: {name, props: {property: display name}}}).
 */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.exception.KDBizException;

public class EntityMetadataCache {

    private static JSONObject metadata;

    private static synchronized JSONObject metadata() {
        if (metadata == null) {
            try (InputStream in = EntityMetadataCache.class.getResourceAsStream("/metadata.json")) {
                metadata = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return metadata;
    }

    public static boolean exists(String entity) {
        return entity != null && metadata().containsKey(entity);
    }

    /** The entity's metadata; an entity that the metadata does not list fails. */
    public static MainEntityType getDataEntityType(String entity) {
        if (!exists(entity)) {
            throw new KDBizException("实体" + entity + "不存在。");
        }
        Object entry = metadata().get(entity);
        if (entry instanceof String) {
            return new MainEntityType(entity, (String) entry, new HashMap<>());
        }
        JSONObject json = (JSONObject) entry;
        Map<String, String> props = new HashMap<>();
        JSONObject jsonProps = json.getJSONObject("props");
        if (jsonProps != null) {
            jsonProps.forEach((k, v) -> props.put(k, String.valueOf(v)));
        }
        return new MainEntityType(entity, json.getString("name"), props);
    }
}
