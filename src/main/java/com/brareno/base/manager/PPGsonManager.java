package com.brareno.base.manager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The SDK's shared Gson. Model fields are camelCase in Java and snake_case in the API's JSON
 * (JsonResult.resultCode = "result_code"), so the naming policy converts between them.
 */
public class PPGsonManager {

    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Gson instance = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .setDateFormat(DATE_FORMAT)
            .create();

    public static Gson getInstance() {
        return instance;
    }
}
