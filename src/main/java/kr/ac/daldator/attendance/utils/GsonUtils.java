/*
 * Builds the app's shared Gson setup: fields marked with the nested Exclude annotation are skipped
 * both ways through ExcludeAnnotationStrategy, a ResponseMessage instance is registered as the
 * type adapter for ResponseMessage, and null fields are written out.
 */
package kr.ac.daldator.attendance.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import kr.ac.daldator.attendance.protocol.ResponseMessage;

public class GsonUtils {

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setExclusionStrategies(new ExcludeAnnotationStrategy());
        builder.registerTypeAdapter(ResponseMessage.class, new ResponseMessage());
        // Without this, Gson leaves null-valued fields out of the JSON it writes.
        builder.serializeNulls();
        Gson gson = builder.create();

        return gson;
    }

    /**
     * {@link Exclude}가 선언된 필드의 경우 Serialize 혹은 Deserialize 시 제외시킨다.
     */
    public static class ExcludeAnnotationStrategy implements ExclusionStrategy {

        @Override
        public boolean shouldSkipField(FieldAttributes fieldAttributes) {
            // This check only sees Exclude because that annotation has RUNTIME retention.
            return fieldAttributes.getAnnotation(Exclude.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> aClass) {
            return false;
        }
    }

    /**
     * Gson으로 Serialize 혹은 Deserialize 시 해당 필드가 제외된다.
     */
    @Target(ElementType.FIELD)
    @Retention(RetentionPolicy.RUNTIME)
    public @interface Exclude {
    }
}
